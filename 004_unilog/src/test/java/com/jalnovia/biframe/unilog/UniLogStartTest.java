/*
 * Checks the unilog activator's start. The log service returns LOG_DEFINE values from the cached
 * define table, with 999 for an unknown type. Starting the activator closes this product's open
 * login rows with logout type 2 and leaves another product's open row untouched; the inserted rows
 * and the login's log rows are removed at the end.
 */
package com.jalnovia.biframe.unilog;

import static org.junit.Assert.assertEquals;

import com.jalnovia.biframe.TestApp;
import com.jalnovia.biframe.log.ILogService;
import com.jalnovia.biframe.manager.context.ContextManager;
import com.jalnovia.biframe.unilog.base.constants.UniLogCodes;
import com.jalnovia.biframe.unilog.base.listener.UniLogActivatorImpl;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** The unilog start caches LOG_DEFINE and closes the open login rows of this product only. */
public class UniLogStartTest {

	@Test
	public void startCachesLogDefinesAndClosesOpenLogins() throws Exception {
		JdbcTemplate db = TestApp.db();
		ILogService logService = TestApp.bean("logService");
		assertEquals("2", logService.getLogDefineValue(2, "LOGTYPE_LOGONFAILURE"));
		assertEquals("999", logService.getLogDefineValue(2, "NO_SUCH_TYPE"));

		String session = TestApp.sessionId(TestApp.loginFrom4A("ADMIN"));
		// An open login row of another product, which start must not close.
		db.update("insert into USER_LOGIN_HISTORY (SESSIONID, USERID, LOGINTIME, PRODUCTID) values ('s2', 'u1', SYSDATE, 'other')");
		new UniLogActivatorImpl().start(new ContextManager());
		// ADMIN's open login row now has a logout time and logout type 2.
		assertEquals("2", db.queryForObject("select LOGOUTTYPE from USER_LOGIN_HISTORY where SESSIONID = ? and LOGOUTTIME is not null", String.class, session));
		assertEquals(null, db.queryForObject("select LOGOUTTYPE from USER_LOGIN_HISTORY where SESSIONID = 's2'", String.class));
		assertEquals(true, new ContextManager().getCacheService(UniLogCodes.CACHE_KEY_LOG_DEFINE) != null);
		db.update("delete from USER_LOGIN_HISTORY where SESSIONID in (?, 's2')", session);
		OperLogWriteTest.deleteLogsOf(db, "biframe-ADMIN");
	}
}
