/*
 * Writes an ESB row through the log service and updates it by the returned id. It then pages it by
 * requesting user and checks that the user's name is filled in from the user cache. A second test
 * checks that updating an id with no row throws, naming that id.
 */
package com.jalnovia.biframe.unilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalnovia.biframe.TestApp;
import com.jalnovia.biframe.exception.BaseRuntimeException;
import com.jalnovia.biframe.log.ILogService;
import com.jalnovia.biframe.unilog.base.othercomponent.CacheUtil;
import com.jalnovia.biframe.unilog.log.service.IEsbProxyServiceDetailLogService;
import com.jalnovia.biframe.unilog.model.EsbProxyServiceDetailLog;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** ESB proxy logs are stored, updated and paged with the requesting user's name. */
public class EsbProxyLogTest {

	@Test
	public void logUpdateAndPageWithUserName() throws Exception {
		ILogService logService = TestApp.bean("logService");
		IEsbProxyServiceDetailLogService service = TestApp.bean("esbProxyServiceDetailLogService");
		JdbcTemplate db = TestApp.db();
		db.update("insert into USER_USER (USERID, USERNAME) values ('esb-u1', 'ESB用户')");
		// Refreshed after the insert so the cache picks up the new user's name before the paged
		// row is built.
		CacheUtil.getUserCache().refreshByKey("esb-u1");
		try {
			String id = logService.logESB("P1", "代理", "10.0.0.2", "10.0.0.1", "esb-u1", Timestamp.valueOf("2026-01-02 03:04:05.6"),
					"<req a=\"1&amp;2\"/>", Timestamp.valueOf("2026-01-02 03:04:06"), null, 5L, 1L);
			// The expected text below shows the request time and message still as first logged.
			// Response time, result message, elapsed time and status take this update's values.
			logService.logESBUpdate(id, null, null, null, null, null, null, null, Timestamp.valueOf("2026-01-02 03:04:09"),
					"done ok", 9L, 2L);
			EsbProxyServiceDetailLog query = new EsbProxyServiceDetailLog();
			query.setRequestUserId("esb-u1");
			Map page = service.getPagedList(query, 0, 10);
			assertEquals(1L, page.get("total"));
			EsbProxyServiceDetailLog log = (EsbProxyServiceDetailLog) ((List) page.get("result")).get(0);
			// The request time loses its fraction of a second, and messages come back HTML-escaped
			// with spaces as &nbsp;. The &amp; already in the request text is escaped again, to
			// &amp;amp;.
			assertEquals(id + " P1 ESB用户 2026-01-02 03:04:05 2026-01-02 03:04:09 &lt;req&nbsp;a=&quot;1&amp;amp;2&quot;/&gt; done&nbsp;ok 9 2",
					log.getLogId() + " " + log.getProxyServiceId() + " " + log.getRequestUserName() + " "
							+ log.getStringValueOfRequestTime() + " " + log.getStringValueOfResponseCompleteTime() + " "
							+ log.getStringValueOfRequestMsg() + " " + log.getStringValueOfResponseResultMsg() + " "
							+ log.getMissionElapsedTime() + " " + log.getMissionStatusId());
		} finally {
			db.update("delete from ESB_PROXY_SERVICE_DETAIL_LOG where REQUEST_USER_ID = 'esb-u1'");
			db.update("delete from USER_USER where USERID = 'esb-u1'");
			// Refreshed again after the delete so later tests see no cached name for the removed
			// user.
			CacheUtil.getUserCache().refreshByKey("esb-u1");
		}
	}

	@Test
	public void updateOfAnUnknownIdNamesIt() throws Exception {
		ILogService logService = TestApp.bean("logService");
		try {
			logService.logESBUpdate("no-such-log", null, null, null, null, null, null, null, null, "x", 1L, 1L);
			fail();
		} catch (BaseRuntimeException e) {
			assertEquals("没有该ID的ESB接口日志：no-such-log", e.getMessage());
		}
	}
}
