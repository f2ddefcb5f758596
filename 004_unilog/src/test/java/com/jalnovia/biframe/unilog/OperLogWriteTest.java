/*
 * Checks what the log service stores in USER_OPER_LOG and USER_OPER_LOG_DETAIL. It covers the
 * full-argument log call, the LogInfo call whose session values come from static setters, the bank
 * variant, and the suffix added to the message when a temporary right grants the resource. It also
 * checks that bad arguments are rejected before any row is stored. Rows are written as USER1 and
 * USER3, and the shared deleteLogsOf helper removes them after each test.
 */
package com.jalnovia.biframe.unilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalnovia.biframe.TestApp;
import com.jalnovia.biframe.log.ILogService;
import com.jalnovia.biframe.log.LogInfo;
import com.jalnovia.biframe.log.LogLevelEnum;
import com.jalnovia.biframe.log.OperResultEnum;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** The log service stores operation logs with their detail rows, resource paths and temporary rights. */
public class OperLogWriteTest {

	/**
	 * Text the service must append to USER3's message, compared verbatim.
	 */
	static final String TEMP_RIGHT = "[临时权限 申请单APPLY-0001，2026-12-01至2027-03-31]";

	@After
	public void deleteRows() throws Exception {
		deleteLogsOf(TestApp.db(), "USER1", "USER3");
	}

	/**
	 * For each operator, detail rows go first because they are found through the parent rows
	 * deleted next.
	 */
	static void deleteLogsOf(JdbcTemplate db, String... operators) {
		for (String operator : operators) {
			db.update("delete from USER_OPER_LOG_DETAIL where LOGID in (select LOGID from USER_OPER_LOG where OPERATORID = ?)", operator);
			db.update("delete from USER_OPER_LOG where OPERATORID = ?", operator);
		}
	}

	/**
	 * Builds a one-table map from alternating key and value arguments; LinkedHashMap keeps the
	 * column order. For example, table("T", "A_a", "1") gives {T={A_a=1}}. An odd argument count
	 * throws on the last key.
	 */
	static Map<String, Map<String, String>> table(String name, String... keysAndValues) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		map.put(name, row);
		return map;
	}

	@Test
	public void logStoresRowDetailsAndPathTitles() throws Exception {
		ILogService logService = TestApp.bean("logService");
		JdbcTemplate db = TestApp.db();
		// Logged with a failure result, critical level and resource path id 1231-312.
		logService.log("S1", "USER1", "1员工", "10.0.0.1", "10.0.0.2", "3", "50", "312", "大厦", "改名",
				table("USER_USER", "USERNAME_名称", "旧", "NOLABEL", "x"), table("USER_USER", "USERNAME_名称", "", "NOLABEL", "y"),
				OperResultEnum.Failure, LogLevelEnum.Critical, "1231-312");
		Map<String, Object> row = db.queryForMap("select * from USER_OPER_LOG where OPERATORID = 'USER1'");
		// Failure is stored as 0 and Critical as 3, and the path ids 1231-312 are stored as the
		// titles 客户分析-大厦.
		assertEquals("S1|1员工|10.0.0.1|10.0.0.2|3|50|312|大厦|改名|0|3|客户分析-大厦|1231-312",
				row.get("SESSIONID") + "|" + row.get("OPERATORNAME") + "|" + row.get("HOST_ADDRESS") + "|" + row.get("CLIENT_ADDRESS")
						+ "|" + row.get("OPERATERTYPE") + "|" + row.get("RESOURCETYPE") + "|" + row.get("RESOURCEID") + "|"
						+ row.get("RESOURCENAME") + "|" + row.get("MSG_CLOB") + "|" + row.get("OPERATION_RESULT") + "|"
						+ row.get("LOG_LEVEL") + "|" + row.get("RESOURCEPATH") + "|" + row.get("RESOURCEPATHID"));
		// old values skip keys without a label; new values keep them; an empty value reads "null"
		assertEquals("[0 USERNAME 名称 旧, 1 NOLABEL  y, 1 USERNAME 名称 null]", db.queryForList(
				"select MODIFIEDFLAG || ' ' || COLUMNNAME || ' ' || COLUMNCHN || ' ' || COLUMNVALUE from USER_OPER_LOG_DETAIL"
						+ " where LOGID = ? and TABLENAME = 'USER_USER' order by 1", String.class, row.get("LOGID")).toString());

		// The static setters carry session, operator and addresses into the LogInfo logged next,
		// so they must be called before log(info).
		LogInfo.setSessionID("S2");
		LogInfo.setOperatorID("USER1");
		LogInfo.setOperatorName("1员工");
		LogInfo.setHostAddress("10.0.0.1");
		LogInfo.setClientAddress("10.0.0.3");
		LogInfo info = new LogInfo();
		info.setOperaterType("1");
		info.setResourceType("2");
		info.setResourceID("22");
		info.setResourceName("报表");
		info.setMsg("查看");
		logService.log(info);
		// A LogInfo with no result or level set stores 1 for both, and the client address comes
		// from the static setter.
		assertEquals("10.0.0.3 1 1", db.queryForObject("select CLIENT_ADDRESS || ' ' || OPERATION_RESULT || ' ' || LOG_LEVEL"
				+ " from USER_OPER_LOG where SESSIONID = 'S2'", String.class));

		// The bank variant also stores the approver and flag arguments in BANKAPPROVE and
		// BANKFLAG.
		logService.logBankFor4A("S3", "USER1", "1员工", "10.0.0.1", "10.0.0.2", "1", "50", "312", "大厦", "复核", null, null,
				OperResultEnum.Success, LogLevelEnum.Important, "张三", "F1");
		assertEquals("张三 F1", db.queryForObject("select BANKAPPROVE || ' ' || BANKFLAG from USER_OPER_LOG where SESSIONID = 'S3'", String.class));
	}

	@Test
	public void aTemporaryRightIsToldAfterTheMessage() throws Exception {
		ILogService logService = TestApp.bean("logService");
		JdbcTemplate db = TestApp.db();
		// USER3 holds menu 313 by right application APPLY-0001, USER1 holds menu 312 for good
		logService.log("S1", "USER3", "3员工", "10.0.0.1", "10.0.0.2", "1", "50", "313", "商铺", "查看", null, null);
		logService.log("S1", "USER1", "1员工", "10.0.0.1", "10.0.0.2", "1", "50", "312", "大厦", "查看", null, null);
		// USER3 reaches menu 313 only through a right application, so the suffix follows its
		// message; USER1's message is stored unchanged.
		assertEquals("查看" + TEMP_RIGHT, db.queryForObject("select MSG_CLOB from USER_OPER_LOG where OPERATORID = 'USER3'", String.class));
		assertEquals("查看", db.queryForObject("select MSG_CLOB from USER_OPER_LOG where OPERATORID = 'USER1'", String.class));
	}

	@Test
	public void aBlankOrNonNumericArgumentStoresNothing() throws Exception {
		ILogService logService = TestApp.bean("logService");
		try {
			// A client address of a single space counts as blank and is rejected with this exact
			// message.
			logService.log("S1", "USER1", "1员工", "10.0.0.1", " ", "1", "50", "312", "大厦", "查看", null, null);
			fail();
		} catch (RuntimeException e) {
			assertEquals("记录日志失败，参数校验不通过：客户端IP不能为空", e.getMessage());
		}
		try {
			// A non-numeric operate type is also rejected; only the message's opening is fixed.
			logService.log("S1", "USER1", "1员工", "10.0.0.1", "10.0.0.2", "x", "50", "312", "大厦", "查看", null, null);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("记录日志失败"));
		}
		// Neither rejected call left a row.
		assertEquals(0, TestApp.db().queryForObject("select count(*) from USER_OPER_LOG where OPERATORID = 'USER1'", Integer.class).intValue());
	}
}
