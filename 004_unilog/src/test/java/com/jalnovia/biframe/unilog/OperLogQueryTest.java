/*
 * Checks reading, filtering, paging, auditing and deleting operation logs through the log service
 * and the operation-log service, and the last-login lookup. Each test writes rows under its own
 * operator id with the static log helper, which the archive tests also call. cleanUp then removes
 * those rows along with their details, login history and group mappings.
 */
package com.jalnovia.biframe.unilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalnovia.biframe.TestApp;
import com.jalnovia.biframe.log.ILogService;
import com.jalnovia.biframe.unilog.log.service.IUserOperLogService;
import com.jalnovia.biframe.unilog.model.UserOperLog;
import com.jalnovia.biframe.utils.date.DateUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** My operation log rows come back filtered and paged, are audited and deleted; last login time. */
public class OperLogQueryTest {

	/**
	 * Operator id that tags every row these tests write.
	 */
	private static final String OP = "i10op";

	@After
	public void cleanUp() throws Exception {
		JdbcTemplate db = TestApp.db();
		// Detail rows are deleted first because they are found through their parent rows.
		db.update("delete from USER_OPER_LOG_DETAIL where LOGID in (select LOGID from USER_OPER_LOG where OPERATORID = ?)", OP);
		db.update("delete from USER_OPER_LOG where OPERATORID = ?", OP);
		db.update("delete from USER_LOGIN_HISTORY where USERID = ?", OP);
		db.update("delete from USER_GROUP_MAP where USERID = ?", OP);
	}

	/**
	 * Fixes the session, both addresses and resource type 5. The operator name is the id plus "
	 * name", which the name search below relies on.
	 */
	static void log(ILogService logService, String operator, String operateType, String resourceId, String msg,
			Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap) {
		logService.log("i10session", operator, operator + " name", "10.0.0.1", "10.9.9.9", operateType, "5",
				resourceId, "resource " + resourceId, msg, oldMap, newMap);
	}

	@Test
	public void myRowsAreFilteredPagedAuditedAndDeleted() throws Exception {
		ILogService logService = TestApp.bean("logService");
		IUserOperLogService operLogService = TestApp.bean("userOperLogService");
		JdbcTemplate db = TestApp.db();
		Map<String, Map<String, String>> detail = Collections.singletonMap("T_ORDER",
				Collections.singletonMap("STATUS_状态", "open"));
		// Three rows: one create of type 1 and two changes of type 2, on resources r1 and r2; the
		// first two carry detail maps.
		log(logService, OP, "1", "r1", "created order", null, detail);
		log(logService, OP, "2", "r1", "changed order", detail, detail);
		log(logService, OP, "2", "r2", "changed invoice", null, null);
		String today = DateUtil.getToday();

		// Filters by operator, operate type 2, resource type 5, resource r1, today's range and the
		// message text "order"; only "changed order" satisfies all of them.
		List<UserOperLog> rows = logService.getOperatorLogList(OP, "2", "5", "r1", today, today, "order");
		assertEquals(1, rows.size());
		assertEquals("changed order", rows.get(0).getMsg());
		// The six-argument form finds both type-2 rows by "op name", which is part of the operator
		// name "i10op name".
		assertEquals(2, logService.getOperatorLogList("op name", "2", "5", null, today, today).size());
		// An empty resource type with no dates gives null, not an empty list.
		assertNull(logService.getOperatorLogList(OP, "2", "", null, null, null, null));

		UserOperLog filter = new UserOperLog();
		filter.setOperatorId(OP);
		filter.setMsg("changed");
		// With a page size of 1 the total still counts both "changed" rows.
		Map page = operLogService.getPagedOperLogs(filter, 0, 1);
		assertEquals(2L, page.get("total"));
		String first = ((UserOperLog) ((List) page.get("result")).get(0)).getMsg();
		String second = ((UserOperLog) ((List) operLogService.getPagedOperLogs(filter, 1, 1).get("result")).get(0)).getMsg();
		// Page order is not fixed, so the two single-row pages are compared as a set.
		assertEquals(new HashSet<String>(Arrays.asList("changed order", "changed invoice")),
				new HashSet<String>(Arrays.asList(first, second)));

		String logId = rows.get(0).getLogId();
		// Sets the audit status to 1 along with the auditor and content, which the concatenated
		// query reads back.
		operLogService.auditOperationLog(logId, "looks fine", "auditor");
		assertEquals("1|auditor|looks fine", db.queryForObject(
				"select AUDIT_STATUS || '|' || AUDIT_USER || '|' || AUDIT_CONTENT from USER_OPER_LOG where LOGID = ?", String.class, logId));
		filter.setAuditContent("all seen");
		// Audits every row the filter matches (this operator, message containing "changed"),
		// re-auditing the row just audited.
		operLogService.auditAllLog(filter, "auditor2");
		assertEquals(2, db.queryForInt("select count(*) from USER_OPER_LOG where OPERATORID = ? and AUDIT_USER = 'auditor2'", OP));

		// The "changed order" row stored one old and one new detail row.
		assertEquals(2, db.queryForInt("select count(*) from USER_OPER_LOG_DETAIL where LOGID = ?", logId));
		logService.deleteOperatorLog(logId);
		// Deleting by log id removes the row's detail rows along with it.
		assertEquals(0, db.queryForInt("select count(*) from USER_OPER_LOG_DETAIL where LOGID = ?", logId));
		assertEquals(2, db.queryForInt("select count(*) from USER_OPER_LOG where OPERATORID = ?", OP));
		// Deletes by operate type 1, resource type 5, operator and date range, which removes only
		// the create row.
		logService.deleteOperatorLog("1", "5", OP, today, today);
		assertEquals(1, db.queryForInt("select count(*) from USER_OPER_LOG where OPERATORID = ?", OP));
	}

	@Test
	public void auditOfAllRowsOfNoKnownApplicationAuditsTheRowsListed() throws Exception {
		IUserOperLogService operLogService = TestApp.bean("userOperLogService");
		log((ILogService) TestApp.bean("logService"), OP, "1", "r1", "created order", null, null);
		UserOperLog filter = new UserOperLog();
		filter.setOperatorId(OP);
		filter.setAppId("999"); // rows whose application is none of USER_APPLICATION
		// The application id matches no row of USER_APPLICATION, yet the paged query still lists
		// the row, and the audit-all below must reach it too.
		assertEquals(1L, operLogService.getPagedOperLogs(filter, 0, 10).get("total"));
		operLogService.auditAllLog(filter, "auditor");
		assertEquals(1, TestApp.db().queryForInt("select count(*) from USER_OPER_LOG where OPERATORID = ? and AUDIT_USER = 'auditor'", OP));
	}

	@Test
	public void aUserInTwoOfTheGroupsCountsEachRowOnce() throws Exception {
		JdbcTemplate db = TestApp.db();
		db.update("insert into USER_GROUP_MAP (USERID, GROUP_ID) values (?, 'i10g1')", OP);
		// The user belongs to both groups filtered on below.
		db.update("insert into USER_GROUP_MAP (USERID, GROUP_ID) values (?, 'i10g2')", OP);
		log((ILogService) TestApp.bean("logService"), OP, "1", "r1", "created order", null, null);
		UserOperLog filter = new UserOperLog();
		filter.setGroupIdList(Arrays.asList("i10g1", "i10g2"));
		Map page = ((IUserOperLogService) TestApp.bean("userOperLogService")).getPagedOperLogs(filter, 0, 10);
		// A join over both group mappings could list the row twice; both the total and the page
		// must count it once.
		assertEquals(1L, page.get("total"));
		assertEquals(1, ((List) page.get("result")).size());
	}

	@Test
	public void lastLoginTimeIsTheLoginBeforeThisOne() throws Exception {
		ILogService logService = TestApp.bean("logService");
		JdbcTemplate db = TestApp.db();
		// Clears ADMIN's history so the first login has no earlier one.
		db.update("delete from USER_LOGIN_HISTORY where USERID = 'ADMIN'");
		String first = TestApp.sessionId(TestApp.loginFrom4A("ADMIN"));
		// Only the current login exists, so there is no previous login time.
		assertNull(logService.getLastLoginTime("ADMIN"));
		// Waits one second so the two logins differ at the seconds precision of the returned time.
		Thread.sleep(1000);
		TestApp.loginFrom4A("ADMIN");
		// The last login time is the first session's login, formatted as YYYY-MM-DD HH24:MI:SS.
		assertEquals(db.queryForObject("select TO_CHAR(LOGINTIME, 'YYYY-MM-DD HH24:MI:SS') from USER_LOGIN_HISTORY where SESSIONID = ?",
				String.class, first), logService.getLastLoginTime("ADMIN"));
		db.update("delete from USER_LOGIN_HISTORY where USERID = 'ADMIN'");
		// Logging in also writes operation log rows under the operator "biframe-ADMIN", which are
		// removed here.
		OperLogWriteTest.deleteLogsOf(db, "biframe-ADMIN");
	}
}
