package com.jalnovia.biframe.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnovia.biframe.TestApp;
import com.jalnovia.biframe.privilege.base.listener.SessionListener;

import org.junit.Test;

/** A path under PrivilegeSSOFilter goes to the CAS stand-in and comes back logged in. */
public class PrivilegeSSOFilterTest {

	@Test
	public void casTicketLogsInOnce() throws Exception {
		String[] toCas = TestApp.http("/sso/index.html", null, null, null);
		assertEquals("http://localhost:8082/cas/login?service=http%3A%2F%2Flocalhost%3A8080%2Fsso%2Findex.html", toCas[2]);
		String back = TestApp.http(toCas[2] + "&user=USER3", null, null, null)[2];
		assertTrue(back.startsWith("http://localhost:8080/sso/index.html?ticket=ST-"));
		String[] page = TestApp.http(back, null, null, toCas[3]);
		assertEquals("200", page[0]);
		assertTrue(SessionListener.isLoggedIn("USER3"));
		assertFalse(toCas[3].equals(page[3])); // the login gave the session a new id
		assertEquals("USER3", TestApp.db().queryForObject("select USERID from USER_LOGIN_HISTORY where SESSIONID = ?", String.class,
				TestApp.sessionId(page[3])));
		assertEquals("200", TestApp.http("/sso/index.html", null, null, page[3])[0]);
		assertEquals("500", TestApp.http(back, null, null, null)[0]); // the ticket was used
	}
}
