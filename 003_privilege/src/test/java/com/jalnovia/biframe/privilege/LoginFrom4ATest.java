/*
 * Logs in through the 4A entry over HTTP and follows the session through the SSO page,
 * SessionListener, the operation log and the login history. A bad token on the same session then
 * ends the login. Each test deletes its rows as its last steps.
 */
package com.jalnovia.biframe.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnovia.biframe.TestApp;
import com.jalnovia.biframe.privilege.base.listener.SessionListener;

import java.net.InetAddress;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** A login from the 4A portal through LoginFrom4AServlet, the token checked by the 4A stand-in, kept in USER_LOGIN_HISTORY. */
public class LoginFrom4ATest {

	@Test
	public void knownTokenLogsInAndUnknownTokenEndsTheLogin() throws Exception {
		JdbcTemplate db = TestApp.db();
		// The result is read by index: 0 is the status, 2 the redirect target, and 3 the session
		// sent back on later calls.
		String[] ok = TestApp.http("/loginFrom4A?appAcctId=biframe-USER1&token=4A-TOKEN-USER1", null, null, null);
		assertEquals("http://localhost:8080/sso/index.html", ok[2]);
		assertEquals("200", TestApp.http(ok[2], null, null, ok[3])[0]); // logged in: no detour to CAS
		assertTrue(SessionListener.isLoggedIn("USER1"));
		// The operation log keeps the full appAcctId as operator id, while SessionListener and the
		// login history use the bare user id.
		Map<String, Object> log = db.queryForMap("select RESOURCETYPE, HOST_ADDRESS, CLIENT_ADDRESS from USER_OPER_LOG where OPERATORID = 'biframe-USER1'");
		assertEquals("1", log.get("RESOURCETYPE").toString()); // LOGTYPE_USERLOGIN
		assertEquals(InetAddress.getLocalHost().getHostAddress(), log.get("HOST_ADDRESS"));
		assertEquals("10.1.5.21", log.get("CLIENT_ADDRESS")); // as the 4A server saw the user
		// Builds one text per history row. NVL shows '-' until a logout type is set, and NVL2
		// shows 'in' until a logout time is set, so an open login reads '... biframe - in'.
		String history = "select USERID || ' ' || CLIENTADDRESS || ' ' || PRODUCTID || ' ' || NVL(LOGOUTTYPE, '-') || ' ' || NVL2(LOGOUTTIME, 'out', 'in')"
				+ " from USER_LOGIN_HISTORY where SESSIONID = ?";
		// The history keeps the test's own local address, not the one 4A reported.
		assertEquals("USER1 127.0.0.1 biframe - in", db.queryForObject(history, String.class, TestApp.sessionId(ok[3])));

		String[] bad = TestApp.http("/loginFrom4A?appAcctId=biframe-USER1&token=NO-SUCH-TOKEN", null, null, ok[3]);
		assertEquals("http://localhost:8080/loginFailed.html", bad[2]);
		assertTrue(TestApp.http("/sso/index.html", null, null, ok[3])[2].startsWith("http://localhost:8082/cas/login"));
		assertFalse(SessionListener.isLoggedIn("USER1"));
		assertEquals("USER1 127.0.0.1 biframe 1 out", db.queryForObject(history, String.class, TestApp.sessionId(ok[3]))); // active logout
		// The refused token adds exactly one row of resource type 2 for the same operator.
		assertEquals(Integer.valueOf(1), db.queryForObject("select count(*) from USER_OPER_LOG where OPERATORID = 'biframe-USER1' and RESOURCETYPE = 2", Integer.class));
		db.update("delete from USER_OPER_LOG where OPERATORID = 'biframe-USER1'");
		db.update("delete from USER_LOGIN_HISTORY where USERID = 'USER1'");
	}

	@Test
	public void loginGivesTheSessionItCameWithANewId() throws Exception {
		String before = TestApp.http("/sso/index.html", null, null, null)[3]; // a session without a login
		String[] ok = TestApp.http("/loginFrom4A?appAcctId=biframe-USER1&token=4A-TOKEN-USER1", null, null, before);
		// Login replaces the session id instead of keeping the one the client already held.
		assertFalse(before.equals(ok[3]));
		assertTrue(TestApp.http("/sso/index.html", null, null, before)[2].startsWith("http://localhost:8082/cas/login"));
		assertEquals("200", TestApp.http("/sso/index.html", null, null, ok[3])[0]);
		// A bad token logs USER1 out again, as the first test shows, so later tests start without
		// this login.
		TestApp.http("/loginFrom4A?appAcctId=biframe-USER1&token=NO-SUCH-TOKEN", null, null, ok[3]);
		TestApp.db().update("delete from USER_OPER_LOG where OPERATORID = 'biframe-USER1'");
		TestApp.db().update("delete from USER_LOGIN_HISTORY where USERID = 'USER1'");
	}
}
