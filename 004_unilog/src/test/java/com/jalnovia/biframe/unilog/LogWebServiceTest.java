/*
 * A CXF client with Aegis binding calls each log operation, and postLog1 sends log1 as a raw
 * envelope. Stored rows are read back concatenated and sorted, so one string comparison checks
 * message, session, client address, result, level, resource path and review fields together. Calls
 * that name no session take it from the operator's login, and an operator with no login is
 * rejected.
 */
package com.jalnovia.biframe.unilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalnovia.biframe.TestApp;
import com.jalnovia.biframe.unilog.log.webservices.service.IWSLogService;

import java.sql.Timestamp;

import org.apache.cxf.aegis.databinding.AegisDatabinding;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A SOAP client calls each operation of /services/WSLogService and the rows are stored, with the session and
 * client address of the user's login where the call names none.
 */
public class LogWebServiceTest {

	@After
	public void deleteRows() throws Exception {
		JdbcTemplate db = TestApp.db();
		OperLogWriteTest.deleteLogsOf(db, "USER1", "USER3", "NOBODY", "biframe-USER1", "biframe-USER3");
		db.update("delete from USER_LOGIN_HISTORY where USERID in ('USER1', 'USER3')");
		db.update("delete from ESB_PROXY_SERVICE_DETAIL_LOG where REQUEST_USER_ID = 'USER1'");
	}

	/** log1 as a plain SOAP request: the 14 (or other) parameters in the XML WebServiceTemplate reads. */
	static String[] postLog1(String... parameters) throws Exception {
		StringBuilder xml = new StringBuilder("<request><parameters>");
		for (String parameter : parameters) {
			xml.append("<parameter>").append(parameter).append("</parameter>");
		}
		xml.append("</parameters></request>");
		// Escapes & before <, so the &lt; it produces is not escaped a second time; the XML thus
		// reaches log1 as the text of arg0.
		String envelope = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<ws:log1 xmlns:ws=\"http://service.webservices.log.unilog.biframe.jalnovia.com/\"><ws:arg0>"
				+ xml.toString().replace("&", "&amp;").replace("<", "&lt;") + "</ws:arg0></ws:log1></soap:Body></soap:Envelope>";
		// Element 0 of the answer is the HTTP status as text, which the tests compare with "200".
		return TestApp.http("/services/WSLogService", envelope, "text/xml; charset=UTF-8", null);
	}

	@Test
	public void eachOperationStoresItsRowWithTheUsersLogin() throws Exception {
		JdbcTemplate db = TestApp.db();
		String user1Session = TestApp.sessionId(TestApp.loginFrom4A("USER1"));
		String user3Session = TestApp.sessionId(TestApp.loginFrom4A("USER3"));
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(IWSLogService.class);
		factory.setAddress(TestApp.URL + "/services/WSLogService");
		factory.setDataBinding(new AegisDatabinding());
		IWSLogService ws = (IWSLogService) factory.create();
		try {
			// NOBODY has no login, so no session can be found, and the error message must mention
			// sessionId.
			ws.log("NOBODY", "无", "10.0.0.1", "1", "50", "313", "商铺", "log2", null, null, "1", "2");
			fail("a user without a login has no session");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("sessionId"));
		}

		ws.log("USER3", "3员工", "10.0.0.1", "1", "50", "313", "商铺", "log2", OperLogWriteTest.table("T", "C_列", "a"),
				OperLogWriteTest.table("T", "C_列", "b"), "1", "2");
		// The extra argument is a path of resource ids; the stored path comes back as their names
		// joined by a hyphen.
		ws.log("USER1", "1员工", "10.0.0.1", "1", "50", "312", "大厦", "log3", null, null, "1", "1", "1231-312");
		// This overload takes a session and a client address, and the row keeps them instead of
		// the login's.
		ws.log("ws-4", "USER1", "1员工", "10.0.0.1", "10.0.0.4", "1", "50", "312", "大厦", "log4", null, null, "0", "3", "1231");
		ws.logBankFor4A("USER1", "1员工", "10.0.0.1", "1", "50", "312", "大厦", "logBankFor4A", null, null, "1", "2", "张三", "F1");
		ws.logBankFor4A("USER1", "1员工", "10.0.0.1", "1", "50", "312", "大厦", "logBankFor4A2", null, null, "1", "2", "李四", "F2", "312");
		assertEquals("200", postLog1("ws-5", "USER1", "1员工", "10.0.0.1", "10.0.0.5", "1", "50", "312", "大厦", "log1", "", "", "0", "2")[0]);
		// Rows sort by the whole concatenated text, and empty parts leave double spaces. Rows
		// written without a session show the login's session and client address.
		assertEquals("[log1 ws-5 10.0.0.5 0 2  , "
				+ "log2" + OperLogWriteTest.TEMP_RIGHT + " " + user3Session + " 127.0.0.1 1 2  , "
				+ "log3 " + user1Session + " 127.0.0.1 1 1 客户分析-大厦 , "
				+ "log4 ws-4 10.0.0.4 0 3 客户分析 , "
				+ "logBankFor4A " + user1Session + " 127.0.0.1 1 2  张三F1, "
				+ "logBankFor4A2 " + user1Session + " 127.0.0.1 1 2 大厦 李四F2]", db.queryForList("select MSG_CLOB || ' ' || SESSIONID || ' ' || "
				+ "CLIENT_ADDRESS || ' ' || OPERATION_RESULT || ' ' || LOG_LEVEL || ' ' || RESOURCEPATH || ' ' || BANKAPPROVE || BANKFLAG"
				+ " from USER_OPER_LOG where OPERATORID in ('USER1', 'USER3') order by 1", String.class).toString());
		// The before table is stored with flag 0 and the after table with flag 1.
		assertEquals("[0 a, 1 b]", db.queryForList("select d.MODIFIEDFLAG || ' ' || d.COLUMNVALUE from USER_OPER_LOG_DETAIL d, USER_OPER_LOG l"
				+ " where d.LOGID = l.LOGID and l.OPERATORID = 'USER3' order by 1", String.class).toString());

		// Times here are epoch milliseconds. The Timestamp overload below also sets the extra
		// fields, including the type description shown last.
		String id = ws.logESB("P1", "代理", "10.0.0.2", "10.0.0.1", "USER1", 1000L, "<req/>", 2000L, "", 5L, 1L);
		ws.logESBUpdate(id, 3000L, "<resp/>", 7L, 2L);
		ws.logESB("P2", "代理2", "10.0.0.2", "10.0.0.1", "USER1", new Timestamp(5000L), "req", new Timestamp(6000L), "resp",
				5L, 1L, 3L, 4L, "select 1", "select 2", "7", "查询");
		// DATEDIFF from the epoch turns the response time back into milliseconds, showing that the
		// update's 3000 replaced the first call's 2000.
		assertEquals("[P1 3000 <resp/> 7 2 , P2 6000 resp 5 1 查询]", db.queryForList("select PROXY_SERVICE_ID || ' ' || "
				+ "DATEDIFF('MILLISECOND', TIMESTAMP '1970-01-01 00:00:00', RESPONSE_COMPLETE_TIME) || ' ' || RESPONSE_RESULT_MSG || ' ' || "
				+ "MISSION_ELAPSED_TIME || ' ' || MISSION_STATUS_ID || ' ' || LOG_TYPE_DESC from ESB_PROXY_SERVICE_DETAIL_LOG"
				+ " where REQUEST_USER_ID = 'USER1' order by 1", String.class).toString());
	}

	@Test
	public void aUserWithoutALoginGetsNoSessionOfAnEarlierCall() throws Exception {
		TestApp.loginFrom4A("USER1");
		// Called on the Spring bean directly, without SOAP.
		IWSLogService ws = TestApp.bean("wsLogService");
		ws.logBankFor4A("USER1", "1员工", "10.0.0.1", "1", "50", "312", "大厦", "复核", null, null, "1", "2", "李四", "F2", "312");
		try {
			// The earlier call's session must not carry over to a different operator.
			ws.logBankFor4A("NOBODY", "无", "10.0.0.1", "1", "50", "312", "大厦", "复核", null, null, "1", "2", "李四", "F2", "312");
			fail("a user without a login has no session");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("sessionId"));
		}
	}

	@Test
	public void log1WithAnotherParameterCountStoresNothing() throws Exception {
		// Thirteen parameters instead of fourteen: the call still answers 200, but no row is
		// stored.
		String[] answer = postLog1("ws-6", "USER1", "1员工", "10.0.0.1", "10.0.0.5", "1", "50", "312", "大厦", "log1", "", "0", "2");
		assertEquals("200", answer[0]);
		assertEquals(0, TestApp.db().queryForObject("select count(*) from USER_OPER_LOG where SESSIONID = 'ws-6'", Integer.class).intValue());
	}
}
