/*
 * Exercises the operation-log archive and cleanup jobs against the test database. Rows are written
 * under this class's own operator id through the log service, then backdated. CopyServlet or
 * LogCleaner is then run directly, and the live table, the month table, LOG_MAINTAIN_INFO and the
 * archive file under target/unilog are checked. logOldRows is the shared setup that ages rows, and
 * cleanUp runs after each test to drop every month table and delete the maintenance, log and
 * detail rows a run left. One test drives the DAO's copy, delete and maintenance-record methods
 * one at a time instead of through the job.
 */
package com.jalnovia.biframe.unilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnovia.biframe.TestApp;
import com.jalnovia.biframe.log.ILogService;
import com.jalnovia.biframe.unilog.hit.servlet.CopyServlet;
import com.jalnovia.biframe.unilog.hit.servlet.LogCleaner;
import com.jalnovia.biframe.unilog.log.dao.impl.UserOperLogDao;
import com.jalnovia.biframe.unilog.model.LogMaintainInfo;
import com.jalnovia.biframe.unilog.model.UserOperLog;
import com.jalnovia.biframe.utils.config.Configure;
import com.jalnovia.biframe.utils.date.DateUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * CopyServlet moves my rows older than KEEP_DATA_TIME months into
 * their month table and a file; LogCleaner keeps one of each repeated detail row.
 */
public class OperLogArchiveTest {

	/**
	 * Operator id put on every row these tests write, so the counts and cleanUp only touch their
	 * own rows.
	 */
	private static final String OP = "i10arch";

	@After
	public void cleanUp() throws Exception {
		JdbcTemplate db = TestApp.db();
		// The escape character '!' makes each underscore literal instead of a LIKE wildcard, so
		// only tables named USER_OPER_LOG_ plus a yyyyMM suffix match, and the live log table is
		// never dropped.
		for (String table : db.queryForList("select TABLE_NAME from USER_TABLES where TABLE_NAME like 'USER!_OPER!_LOG!_2%' escape '!'", String.class)) {
			db.update("drop table " + table);
		}
		// Clears the maintenance rows an archive run writes as well as the single row the DAO test
		// inserts under the name i10.
		db.update("delete from LOG_MAINTAIN_INFO where INFO_NAME like 'user_oper_log_%' or INFO_NAME = 'i10'");
		// Detail rows are found through their parent LOGIDs, so they must go before the next
		// statement deletes those parents.
		db.update("delete from USER_OPER_LOG_DETAIL where LOGID in (select LOGID from USER_OPER_LOG where OPERATORID = ?)", OP);
		db.update("delete from USER_OPER_LOG where OPERATORID = ?", OP);
	}

	/** Two rows of mine, aged to the given month ago (KEEP_DATA_TIME is 6); returns the month as yyyy-MM. */
	private static String logOldRows(int monthsAgo) throws Exception {
		ILogService logService = TestApp.bean("logService");
		// Two type-1 rows with no old or new column maps, so they carry no detail rows.
		OperLogQueryTest.log(logService, OP, "1", "r1", "old one", null, null);
		OperLogQueryTest.log(logService, OP, "1", "r2", "old two", null, null);
		Calendar when = Calendar.getInstance();
		when.add(Calendar.MONTH, -monthsAgo);
		// Moving back monthsAgo months and then pinning the day to 10 gives a mid-month date
		// inside that month, whatever today's day is.
		when.set(Calendar.DAY_OF_MONTH, 10);
		// Ages every row of this operator, including rows from an earlier call in the same test,
		// so a second call re-dates all of them.
		TestApp.db().update("update USER_OPER_LOG set OPERATE_DATE = ? where OPERATORID = ?", when.getTime(), OP);
		// Returns the month as yyyy-MM; callers strip the dash to get the yyyyMM month-table
		// suffix.
		return DateUtil.date2String(when.getTime(), "yyyy-MM");
	}

	@Test
	public void archiveRunMovesMyOldRowsIntoTheMonthTableAndTheFile() throws Exception {
		JdbcTemplate db = TestApp.db();
		// Seven months back is older than the keep time of 6, so both rows qualify for archiving.
		String month = logOldRows(7);
		String table = "USER_OPER_LOG_" + month.replace("-", "");
		// Runs the archive job synchronously on this thread, so its effects can be checked
		// straight after.
		new CopyServlet().run();

		assertEquals(0, db.queryForInt("select count(*) from USER_OPER_LOG where OPERATORID = ?", OP));
		assertEquals(2, db.queryForInt("select count(*) from " + table + " where OPERATORID = ?", OP));
		// queryForMap throws unless exactly one row matches, so the run must have written exactly
		// one INFO_TYPE 1 record.
		Map<String, Object> info = db.queryForMap("select INFO_NAME, STATUS from LOG_MAINTAIN_INFO where INFO_TYPE = 1");
		assertEquals(1, ((Number) info.get("STATUS")).intValue());
		// The maintenance record's INFO_NAME doubles as the archive file's name under
		// target/unilog.
		String file = new String(Files.readAllBytes(new File("target/unilog", (String) info.get("INFO_NAME")).toPath()),
				StandardCharsets.UTF_8);
		// Fields in the file are wrapped in the "$%" delimiter, so these checks find the operator
		// id and message as whole fields.
		assertTrue(file, file.contains("$%" + OP + "$%") && file.contains("$%old two$%"));

		UserOperLogDao dao = TestApp.bean("userOperLogDao");
		UserOperLog filter = new UserOperLog();
		filter.setOperatorId(OP);
		filter.setQueryArchiveDateStr(month);
		// The archive query picks the month table from the filter's yyyy-MM month and returns its
		// total as a Long.
		Map page = dao.getPagedArchiveOperLogs(filter, 0, 10);
		assertEquals(2L, page.get("total"));
		String logId = ((UserOperLog) ((List) page.get("result")).get(0)).getLogId();
		// The audit also takes the month, which selects the table the row now lives in.
		dao.auditArchiveOperationLog(logId, "archived ok", month, "auditor");
		assertEquals("1", db.queryForObject("select AUDIT_STATUS from " + table + " where LOGID = ?", String.class, logId));
		filter.setQueryArchiveDateStr("1999-01");
		// The expected 0 is boxed as an Integer, unlike the 2L above, so a month with no archive
		// table must report its total as an Integer.
		assertEquals(0, dao.getPagedArchiveOperLogs(filter, 0, 10).get("total"));
	}

	@Test
	public void archiveRunDoesNothingWhenOffOrWhenNothingIsOldEnough() throws Exception {
		JdbcTemplate db = TestApp.db();
		BasicDataSource pool = TestApp.bean("dataSource");
		// Two months is inside the keep time, so this run must leave both rows in place.
		logOldRows(2);
		// Counts the pool's borrowed connections before the run so the next checks can show a run
		// with nothing to move returns every connection it takes.
		int active = pool.getNumActive();
		new CopyServlet().run();
		assertEquals(2, db.queryForInt("select count(*) from USER_OPER_LOG where OPERATORID = ?", OP));
		assertEquals(active, pool.getNumActive());

		// Re-ages all four of this operator's rows to eight months, so only the switched-off flag
		// can keep them from moving.
		logOldRows(8);
		File off = File.createTempFile("logService", ".properties");
		// The temporary file keeps the keep time at 6 but sets IS_COPY to false.
		Files.write(off.toPath(), "IS_COPY=false\nKEEP_DATA_TIME=6\n".getBytes(StandardCharsets.UTF_8));
		// Points the AIBI_UNILOG_PROPERTIES configuration at the temporary file for the next run
		// only.
		Configure.getInstance().addConfFileName("AIBI_UNILOG_PROPERTIES", off.getPath());
		try {
			new CopyServlet().run();
		} finally {
			// Restoring in finally means later tests read the real configuration even if the run
			// throws.
			Configure.getInstance().addConfFileName("AIBI_UNILOG_PROPERTIES", "WEB-INF/classes/config/aibi_logService/logService.properties");
			off.delete();
		}
		assertEquals("true", Configure.getInstance().getProperty("AIBI_UNILOG_PROPERTIES", "IS_COPY"));
		assertEquals(4, db.queryForInt("select count(*) from USER_OPER_LOG where OPERATORID = ?", OP));
		// A switched-off run writes no maintenance record at all, not even a failed one.
		assertEquals(0, db.queryForInt("select count(*) from LOG_MAINTAIN_INFO"));
	}

	@Test
	public void cleaningRunLeavesOneCopyOfEachRepeatedDetailRow() throws Exception {
		JdbcTemplate db = TestApp.db();
		// The same map is passed as both old and new values for r1, so each of its two detail rows
		// repeats the other's column and value; the apostrophe in the value must not stop the
		// match.
		Map<String, Map<String, String>> same = Collections.singletonMap("T_ORDER",
				Collections.singletonMap("STATUS_状态", "it's open"));
		Map<String, Map<String, String>> changed = Collections.singletonMap("T_ORDER",
				Collections.singletonMap("STATUS_状态", "closed"));
		OperLogQueryTest.log((ILogService) TestApp.bean("logService"), OP, "2", "r1", "edit", same, same);
		OperLogQueryTest.log((ILogService) TestApp.bean("logService"), OP, "2", "r2", "edit", same, changed);
		String detailCount = "select count(*) from USER_OPER_LOG_DETAIL d, USER_OPER_LOG l where d.LOGID = l.LOGID and l.OPERATORID = ?";
		// Each call stores one old and one new detail row, giving 4 before cleaning.
		assertEquals(4, db.queryForInt(detailCount, OP));
		new LogCleaner().run();
		// Only r1's identical pair collapses to one row: 4 - 1 = 3. r2 keeps both rows because its
		// values differ.
		assertEquals(3, db.queryForInt(detailCount, OP));
		assertEquals(1, db.queryForInt(detailCount + " and l.RESOURCEID = 'r1'", OP));
	}

	@Test
	public void daoCopiesToAFileDeletesAndKeepsMaintenanceRecords() throws Exception {
		UserOperLogDao dao = TestApp.bean("userOperLogDao");
		OperLogQueryTest.log((ILogService) TestApp.bean("logService"), OP, "1", "r1", "to clone", null, null);
		Date when = DateUtil.string2Date("2001-02-03 04:05:06");
		TestApp.db().update("update USER_OPER_LOG set OPERATE_DATE = ? where OPERATORID = ?", when, OP);
		// A start and end of the same second select exactly the backdated row; the file lands
		// under target/unilog.
		dao.cloneUserOperLog(when, when, "i10clone.txt");
		File clone = new File("target/unilog/i10clone.txt");
		assertTrue(new String(Files.readAllBytes(clone.toPath()), StandardCharsets.UTF_8).contains("$%to clone$%"));
		clone.delete();
		// Deleting with the same range removes the row from USER_OPER_LOG.
		dao.deleteLog(when, when);
		assertEquals(0, TestApp.db().queryForInt("select count(*) from USER_OPER_LOG where OPERATORID = ?", OP));

		LogMaintainInfo info = new LogMaintainInfo();
		info.setInfoId("i10info");
		info.setInfoName("i10");
		info.setInfoType(1);
		info.setStartTime(DateUtil.string2Date("2020-01-01 00:00:00"));
		info.setEndTime(DateUtil.string2Date("2020-01-31 23:59:59"));
		info.setExecTime(new Date());
		info.setStatus(3);
		// The row is inserted with status 3, then updated to status 1, so the find below only
		// matches if the update took effect.
		dao.logMaintainInfo(info);
		info.setStatus(1);
		dao.updatelogMaintainInfo(info);

		LogMaintainInfo filter = new LogMaintainInfo();
		// "i1" still finds the row named "i10", so the name filter matches on part of the name.
		filter.setInfoName("i1");
		filter.setStatus(1);
		Map page = dao.findlogMaintainInfo(filter, 0, 10);
		assertEquals(1L, page.get("total"));
		assertEquals("i10info", ((LogMaintainInfo) ((List) page.get("result")).get(0)).getInfoId());
		assertEquals(Integer.valueOf(1), dao.findlogMaintainInfoById("i10info").getStatus());
		// With this the only maintenance row, the last copy time is its end time.
		assertEquals(info.getEndTime().getTime(), dao.getLastCopyTime().getTime());
	}
}
