/*
 * Seeds users, group memberships and logins, then filters paged login history by user, client
 * address or group. A group filter includes child groups, and the root group turns the filter off.
 * User names come from the user cache, which is refreshed whenever users are added or removed.
 */
package com.jalnovia.biframe.unilog;

import static org.junit.Assert.assertEquals;

import com.jalnovia.biframe.TestApp;
import com.jalnovia.biframe.unilog.base.othercomponent.CacheUtil;
import com.jalnovia.biframe.unilog.log.service.IUserLoginHistoryService;
import com.jalnovia.biframe.unilog.model.UserLoginHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** Login history of a user, or of a group with its child groups (WebOS), with user names from the user cache. */
public class LoginHistoryQueryTest {

	@After
	public void cleanUp() throws Exception {
		JdbcTemplate db = TestApp.db();
		db.update("delete from USER_LOGIN_HISTORY where USERID like 'i10u%' or USERID = 'USER3'");
		OperLogWriteTest.deleteLogsOf(db, "biframe-USER3");
		db.update("delete from USER_GROUP_MAP where USERID like 'i10u%' or USERID = 'USER3'");
		db.update("delete from USER_USER where USERID like 'i10u%'");
		// Refreshes after the delete so no cached name outlives its user.
		for (String user : new String[] { "i10u1", "i10u2", "i10u3" }) {
			CacheUtil.getUserCache().refreshByKey(user);
		}
	}

	/**
	 * Formats each row as id:name so a page can be compared as one string.
	 */
	private static List<String> users(Map page) {
		List<String> users = new ArrayList<String>();
		for (Object row : (List) page.get("result")) {
			users.add(((UserLoginHistory) row).getUserId() + ":" + ((UserLoginHistory) row).getUserName());
		}
		return users;
	}

	@Test
	public void pagesLoginsOfAUserOrOfAGroupAndItsChildGroups() throws Exception {
		JdbcTemplate db = TestApp.db();
		// WebOS knows GroupA > GROUPB > 111
		String[][] users = { { "i10u1", "GROUPB", "一号" }, { "i10u2", "111", "二号" }, { "i10u3", "GroupA", "三号" } };
		for (int i = 0; i < users.length; i++) {
			db.update("insert into USER_USER (USERID, USERNAME) values (?, ?)", users[i][0], users[i][2]);
			db.update("insert into USER_GROUP_MAP (USERID, GROUP_ID) values (?, ?)", users[i][0], users[i][1]);
			CacheUtil.getUserCache().refreshByKey(users[i][0]);
			// User i gets a login on day i+1 of the month, so login times differ and set the page
			// order.
			db.update("insert into USER_LOGIN_HISTORY (SESSIONID, USERID, CLIENTADDRESS, LOGINTIME, SERVERADDRESS) values (?, ?, '10.1.1.1', TIMESTAMP '2024-06-0" + (i + 1) + " 08:00:00', '10.0.0.1')",
					"i10s" + i, users[i][0]);
		}
		db.update("insert into USER_LOGIN_HISTORY (SESSIONID, USERID, CLIENTADDRESS, LOGINTIME, SERVERADDRESS) values ('i10s9', 'i10u1', '10.2.2.2', TIMESTAMP '2024-06-09 08:00:00', '10.0.0.1')");
		IUserLoginHistoryService service = TestApp.bean("userLoginHistoryService");

		// Earlier USER3 logins are removed so the new login is the only one that can match.
		db.update("delete from USER_LOGIN_HISTORY where USERID = 'USER3'");
		String session = TestApp.sessionId(TestApp.loginFrom4A("USER3"));
		UserLoginHistory filter = new UserLoginHistory();
		filter.setUserId("USER3");
		// A fragment of the login's client address still matches, so the address filter is a
		// partial match.
		filter.setClientAddress("127.0");
		Map page = service.getPagedLoginLogs(filter, 0, 10);
		assertEquals(1L, page.get("total"));
		assertEquals(session, ((UserLoginHistory) ((List) page.get("result")).get(0)).getSessionId());
		filter.setClientAddress("10.2");
		assertEquals(0L, service.getPagedLoginLogs(filter, 0, 10).get("total"));

		filter = new UserLoginHistory();
		filter.setGroupId("GROUPB");
		// GROUPB covers i10u1 (two logins) and i10u2 in child group 111, for a total of 3. i10u3
		// sits in the parent group and is left out. Rows come newest first, so page 0 of size 2
		// holds the day-9 and day-2 logins.
		page = service.getPagedLoginLogs(filter, 0, 2);
		assertEquals(3L, page.get("total"));
		assertEquals("[i10u1:一号, i10u2:二号]", users(page).toString());
		// The second argument is a page index, not a row offset: page 1 of size 2 holds only the
		// third row, the oldest i10u1 login.
		assertEquals("[i10u1:一号]", users(service.getPagedLoginLogs(filter, 1, 2)).toString());

		filter = new UserLoginHistory();
		filter.setUserId("i10u3");
		filter.setGroupId("1"); // the root: no group filter
		assertEquals("[i10u3:三号]", users(service.getPagedLoginLogs(filter, 0, 10)).toString());
	}

	@Test
	public void aUserInTwoOfTheGroupsCountsEachLoginOnce() throws Exception {
		JdbcTemplate db = TestApp.db();
		// WebOS knows GroupA > GROUPB > 111
		db.update("insert into USER_GROUP_MAP (USERID, GROUP_ID) values ('USER3', 'GROUPB')");
		// With USER3 in both GROUPB and its child 111, a join over group membership could return
		// the login twice. The checks require it once, in both the total and the list.
		db.update("insert into USER_GROUP_MAP (USERID, GROUP_ID) values ('USER3', '111')");
		db.update("delete from USER_LOGIN_HISTORY where USERID = 'USER3'");
		TestApp.loginFrom4A("USER3");
		UserLoginHistory filter = new UserLoginHistory();
		filter.setUserId("USER3");
		filter.setGroupId("GROUPB");
		Map page = ((IUserLoginHistoryService) TestApp.bean("userLoginHistoryService")).getPagedLoginLogs(filter, 0, 10);
		assertEquals(1L, page.get("total"));
		assertEquals(1, ((List) page.get("result")).size());
	}
}
