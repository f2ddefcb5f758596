/*
 * Moves rows of USER_OPER_LOG older than a configured number of months into per-month tables named
 * USER_OPER_LOG_ plus year and month, writes each month table to a delimited text file, and then
 * deletes the moved rows from the main table. run() reads its switch and retention from the
 * AIBI_UNILOG_PROPERTIES configuration and finds the oldest OPERATE_DATE. It then builds the list
 * of months up to the cutoff and handles the months in order. Two connections share the work:
 * sqlca carries every data change and one final commit, while infoSqlca records each month's
 * progress in LOG_MAINTAIN_INFO under an id from getNewId.
 */
package com.jalnovia.biframe.unilog.hit.servlet;

import com.jalnovia.biframe.exception.ServiceException;
import com.jalnovia.biframe.unilog.base.constants.UniLogCodes;
import com.jalnovia.biframe.utils.config.Configure;
import com.jalnovia.biframe.utils.database.jdbc.ConnectionEx;
import com.jalnovia.biframe.utils.database.jdbc.SqlcaPst;
import com.jalnovia.biframe.utils.date.DateUtil;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * log操作记录转储
 * 配置文件 AIBI_UNILOG_PROPERTIES 中读取：FILENAME、FILEPATH、IS_COPY、KEEP_DATA_TIME
 */
public class CopyServlet {
	private static Log log = LogFactory.getLog(CopyServlet.class);

	/**
	 * Every failure is logged and rethrown as ServiceException with the same localized message, so
	 * callers can't tell which step failed from the message alone.
	 */
	public void run() {
		String isCopy = "";
		String keepDataTime = "";
		try {
			isCopy = Configure.getInstance().getProperty(UniLogCodes.AIBI_UNILOG_PROPERTIES,
					"IS_COPY");
			keepDataTime = Configure.getInstance().getProperty(
					UniLogCodes.AIBI_UNILOG_PROPERTIES, "KEEP_DATA_TIME");
		} catch (Exception e) {
			log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.copy.m1"), e);
			throw new ServiceException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.copy.m1"), e);
		}
		// Only the exact value "false" turns the transfer off; any other value, including an empty
		// or missing one, lets it run.
		if ("false".equals(isCopy)) {
			return;
		}

		SqlcaPst sqlca = null;
		SqlcaPst infoSqlca = null;

		String selectSql;

		Date keepDataDate;
		try {
			sqlca = new SqlcaPst(new ConnectionEx());
			infoSqlca = new SqlcaPst(new ConnectionEx());

			// Only sqlca runs in manual-commit mode, so month-table copies and main-table deletes
			// for every month wait for the single commit. The LOG_MAINTAIN_INFO writes on infoSqlca
			// fall outside that commit and rollback.
			sqlca.setAutoCommit(false);

			// The oldest log time becomes the first month of the list; an empty main table yields
			// a null min, handled below.
			selectSql = "select min(OPERATE_DATE) operateDate from USER_OPER_LOG";
			keepDataDate = null;
		} catch (Exception e) {
			log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.copy.m1"), e);
			throw new ServiceException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.copy.m1"), e);
		}

		try {
			sqlca.execute(selectSql);

			// The aggregate returns a single row, so the loop just keeps that one value.
			while (sqlca.next()) {
				keepDataDate = sqlca.getTimestamp("operateDate");
			}
		} catch (Exception e) {
			sqlca.closeAll();
			infoSqlca.closeAll();
			log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.copy.m1"), e);
			throw new ServiceException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.copy.m1"), e);
		}

		// Nothing to move: both connections close with no commit.
		if (keepDataDate == null) {
			sqlca.closeAll();
			infoSqlca.closeAll();
			return;
		}

		String keepDataTimeStart = DateUtil.date2String(keepDataDate,
				"yyyy-MM-dd HH:mm:ss");
		String timeStr = DateUtil.getToday();
		// KEEP_DATA_TIME is negated so the offset goes back that many months from today; it must
		// parse as an integer, or parseInt throws NumberFormatException here.
		Date curtime = DateUtil.getOffsetDate(timeStr,
				-Integer.parseInt(keepDataTime), "month");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Only the yyyy-MM-dd part of the offset date feeds the end bound, so its time of day
		// plays no part.
		String keepDataTimeTmp = sdf.format(curtime);

		String keepDataTimeEnd = DateUtil.getLastDateOfMonth(keepDataTimeTmp);

		String[] monthStr = DateUtil.getMonthList(keepDataTimeStart,
				keepDataTimeEnd);

		// With no month to process, both connections close with nothing committed.
		if (monthStr.length == 0) {
			sqlca.closeAll();
			infoSqlca.closeAll();
			return;
		}

		String fileName = "";
		String filePath = "";

		String copyDateStart = "";
		String copyDateEnd = "";
		try {
			for (int i = 0; i < monthStr.length; i++) {
				// The id is made before any work so the catch below can mark this month failed;
				// months skipped for having no rows never use it.
				String infoId = getNewId();
				BufferedWriter bufferedWriter = null;
				try {
					// Each entry must be year, a dash, then month; the month part is 1-based and
					// is reduced by one because Calendar months count from 0.
					String[] monarr = monthStr[i].split("-");
					Calendar caldTmp = Calendar.getInstance();
					caldTmp.set(Integer.parseInt(monarr[0]),
							Integer.parseInt(monarr[1]) - 1, 1);
					// Starting from day 1, adding a month and stepping back a day gives the
					// month's last day, with no overflow from long months; month part 02 of a leap
					// year ends on day 29.
					caldTmp.add(Calendar.MONTH, 1);
					caldTmp.add(Calendar.DAY_OF_MONTH, -1);
					copyDateEnd = DateUtil.date2String(caldTmp.getTime(),
							"yyyy-MM-dd");
					copyDateStart = DateUtil.getFirstDateOfMonth(copyDateEnd);

					// The two parts are joined as written, so any zero padding in the month part
					// carries into the table name.
					String tableMonth = monarr[0] + monarr[1];
					try {
						// Used only as a probe: any exception from this select is taken to mean
						// the month table is missing.
						String sqlIsExist = "select 1 from USER_OPER_LOG_" + tableMonth;
						sqlca.execute(sqlIsExist);
					} catch (Exception e) {
						String createTbSql = "";

						String dbType = sqlca.getDBMSType();
						// On Oracle the where 1=2 copy takes the column layout with no rows; other
						// DBMS types get CREATE TABLE ... LIKE.
						if ("ORACLE".equals(dbType)) {
							createTbSql = "CREATE TABLE USER_OPER_LOG_" + tableMonth
									+ " as select LOGID, SESSIONID, OPERATORID, OPERATORNAME,"
									+ " HOST_ADDRESS, CLIENT_ADDRESS, OPERATE_DATE, RESOURCETYPE, "
									+ "OPERATERTYPE, RESOURCEID, RESOURCENAME, MSG, MSG_CLOB, "
									+ " OPERATION_RESULT, LOG_LEVEL, BANKAPPROVE, BANKFLAG, RESOURCEPATH,"
									+ "RESOURCEPATHID, APPID, APPNAME,AUDIT_CONTENT,"
									+ " AUDIT_STATUS,AUDIT_USER,AUDIT_TIME,LOG_SENSTIVE_LEVER"
									+ " from USER_OPER_LOG where 1=2";
						} else {
							createTbSql = "CREATE TABLE USER_OPER_LOG_" + tableMonth
									+ " like USER_OPER_LOG";
						}

						sqlca.setSql(createTbSql);
						sqlca.execute();
					}

					// The current millisecond is appended to the configured prefix; the same name
					// is stored as INFO_NAME.
					fileName = Configure.getInstance().getProperty(
							UniLogCodes.AIBI_UNILOG_PROPERTIES, "FILENAME")
							+ System.currentTimeMillis() + ".csv";
					String querySqlMinDateSql = "select min(a.OPERATE_DATE) operateDate from USER_OPER_LOG a where a.OPERATE_DATE >=? and a.OPERATE_DATE<=? ";
					String querySqlMaxDateSql = "select max(a.OPERATE_DATE) operateDate from USER_OPER_LOG a where a.OPERATE_DATE >=? and a.OPERATE_DATE<=? ";
					Date querySqlMinDateTmp = null;
					Date querySqlMaxDateTmp = null;
					try {
						// The bounds span the whole month, from midnight on day 1 to 23:59:59 on
						// the last day.
						String copyDateStartTmp = copyDateStart + " 00:00:00";

						String copyDateEndTmp = copyDateEnd + " 23:59:59";

						Timestamp copyDateStartOk = new Timestamp(DateUtil
								.string2Date(copyDateStartTmp,
										"yyyy-MM-dd HH:mm:ss").getTime());

						Timestamp copyDateEndOk = new Timestamp(DateUtil
								.string2Date(copyDateEndTmp, "yyyy-MM-dd HH:mm:ss")
								.getTime());

						// The actual min and max of this month's rows, not the month bounds, are
						// what the month-table delete, the copy and the main-table delete use
						// below.
						sqlca.setSql(querySqlMinDateSql);
						sqlca.setTimestamp(1, copyDateStartOk);
						sqlca.setTimestamp(2, copyDateEndOk);
						sqlca.execute();

						while (sqlca.next()) {
							querySqlMinDateTmp = sqlca.getTimestamp("operateDate");
						}

						sqlca.setSql(querySqlMaxDateSql);
						sqlca.setTimestamp(1, copyDateStartOk);
						sqlca.setTimestamp(2, copyDateEndOk);
						sqlca.execute();

						while (sqlca.next()) {
							querySqlMaxDateTmp = sqlca.getTimestamp("operateDate");
						}
					} catch (Exception e) {
						log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.copy.m1"), e);
						throw new ServiceException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.copy.m1"), e);
					}

					// A month with no rows is skipped with no LOG_MAINTAIN_INFO row and no file.
					if ((querySqlMinDateTmp == null) || (querySqlMaxDateTmp == null)) {
						continue;
					}

					Timestamp querySqlMinDate = new Timestamp(
							querySqlMinDateTmp.getTime());
					Timestamp querySqlMaxDate = new Timestamp(
							querySqlMaxDateTmp.getTime());
					Timestamp currentTime = new Timestamp(
							System.currentTimeMillis());

					// The row starts with INFO_TYPE 1 and STATUS 3; STATUS becomes 1 after the
					// month succeeds, or 2 in the catch.
					String insertLogMaintainInfoSql = "insert into LOG_MAINTAIN_INFO (INFO_ID,INFO_NAME,INFO_TYPE,START_TIME,END_TIME,EXEC_TIME,STATUS) values (?,?,?,?,?,?,?)";
					infoSqlca.setSql(insertLogMaintainInfoSql);
					infoSqlca.setString(1, infoId);
					infoSqlca.setString(2, fileName);
					infoSqlca.setInteger(3, Integer.valueOf(1));
					infoSqlca.setTimestamp(4, querySqlMinDate);
					infoSqlca.setTimestamp(5, querySqlMaxDate);
					infoSqlca.setTimestamp(6, currentTime);
					infoSqlca.setInteger(7, Integer.valueOf(3));
					infoSqlca.execute();

					// Clearing this range in the month table first keeps a rerun from duplicating
					// rows that an earlier run copied there.
					String deleteMonthSql = "delete from USER_OPER_LOG_" + tableMonth
							+ " a where a.OPERATE_DATE >=? and a.OPERATE_DATE<=? ";
					sqlca.setSql(deleteMonthSql);
					sqlca.setTimestamp(1, querySqlMinDate);
					sqlca.setTimestamp(2, querySqlMaxDate);
					sqlca.execute();

					// The column lists are named on both sides, so the month table's column order
					// doesn't have to match.
					String insertSql = "insert into USER_OPER_LOG_"
							+ tableMonth
							+ "  (LOGID, SESSIONID, OPERATORID, OPERATORNAME, HOST_ADDRESS, "
							+ " CLIENT_ADDRESS, OPERATE_DATE, RESOURCETYPE, OPERATERTYPE, RESOURCEID, RESOURCENAME, MSG,"
							+ " MSG_CLOB,  OPERATION_RESULT, LOG_LEVEL, BANKAPPROVE, BANKFLAG, RESOURCEPATH,RESOURCEPATHID,"
							+ " APPID, APPNAME,AUDIT_CONTENT, AUDIT_STATUS,AUDIT_USER,AUDIT_TIME,LOG_SENSTIVE_LEVER)"
							+ " select LOGID, SESSIONID, OPERATORID, OPERATORNAME,"
							+ " HOST_ADDRESS, CLIENT_ADDRESS, OPERATE_DATE, RESOURCETYPE, "
							+ "OPERATERTYPE, RESOURCEID, RESOURCENAME, MSG, MSG_CLOB, "
							+ " OPERATION_RESULT, LOG_LEVEL, BANKAPPROVE, BANKFLAG, RESOURCEPATH,"
							+ "RESOURCEPATHID, APPID, APPNAME,AUDIT_CONTENT,"
							+ " AUDIT_STATUS,AUDIT_USER,AUDIT_TIME,LOG_SENSTIVE_LEVER"
							+ " from USER_OPER_LOG where OPERATE_DATE >=? and OPERATE_DATE<=? ";

					sqlca.setSql(insertSql);
					sqlca.setTimestamp(1, querySqlMinDate);
					sqlca.setTimestamp(2, querySqlMaxDate);
					sqlca.execute();

					// Reads the whole month table, not just the range copied above, so the file
					// also holds rows put there by earlier runs.
					String queryMonthSql = "select LOGID, SESSIONID, OPERATORID, OPERATORNAME, HOST_ADDRESS, "
							+ "CLIENT_ADDRESS, OPERATE_DATE, RESOURCETYPE, OPERATERTYPE, RESOURCEID, "
							+ "RESOURCENAME, MSG, MSG_CLOB,  OPERATION_RESULT, LOG_LEVEL, BANKAPPROVE, "
							+ "BANKFLAG, RESOURCEPATH,RESOURCEPATHID, APPID, APPNAME,AUDIT_CONTENT, AUDIT_STATUS,"
							+ "AUDIT_USER,AUDIT_TIME,LOG_SENSTIVE_LEVER from USER_OPER_LOG_"
							+ tableMonth + " order by OPERATE_DATE asc";

					sqlca.execute(queryMonthSql);

					filePath = Configure.getInstance().getProperty(
							UniLogCodes.AIBI_UNILOG_PROPERTIES, "FILEPATH");

					File directory = new File(filePath);

					// The mkdirs result is ignored; the exists check decides whether to go on.
					directory.mkdirs();

					if (!directory.exists()) {
						throw new ServiceException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.copy.m1"));
					}

					File file = new File(filePath + File.separator + fileName);

					// createNewFile returns false for an existing file, which still passes isFile
					// and is then truncated by FileOutputStream.
					file.createNewFile();
					if (!file.isFile()) {
						throw new ServiceException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.copy.m1"));
					}

					bufferedWriter = new BufferedWriter(
							new OutputStreamWriter(new FileOutputStream(file),
									"UTF-8"));

					// Each record is the fields joined by "$%" and ended by "#####" plus a line
					// break; MSG is left out, MSG_CLOB is written, the audit fields come before
					// APPID and APPNAME, a null AUDIT_TIME becomes an empty field, and a null from
					// any other getter is written as the text null.
					while (sqlca.next()) {
						String operateDate = DateUtil.date2String(
								sqlca.getDate("OPERATE_DATE"), "yyyy-MM-dd HH:mm:ss");

						Date auditDate = sqlca.getDate("AUDIT_TIME");
						String auditTime = "";
						if (auditDate != null) {
							auditTime = DateUtil.date2String(
									sqlca.getDate("AUDIT_TIME"),
									"yyyy-MM-dd HH:mm:ss");
						}

						String line = sqlca.getString("LOGID") + "$%"
								+ sqlca.getString("SESSIONID") + "$%"
								+ sqlca.getString("OPERATORID") + "$%"
								+ sqlca.getString("OPERATORNAME") + "$%"
								+ sqlca.getString("HOST_ADDRESS") + "$%"
								+ sqlca.getString("CLIENT_ADDRESS") + "$%" + operateDate
								+ "$%" + sqlca.getInteger("RESOURCETYPE") + "$%"
								+ sqlca.getInteger("OPERATERTYPE") + "$%"
								+ sqlca.getString("RESOURCEID") + "$%"
								+ sqlca.getString("RESOURCENAME") + "$%"
								+ sqlca.getString("MSG_CLOB") + "$%"
								+ sqlca.getString("OPERATION_RESULT") + "$%"
								+ sqlca.getString("LOG_LEVEL") + "$%"
								+ sqlca.getString("BANKAPPROVE") + "$%"
								+ sqlca.getString("BANKFLAG") + "$%"
								+ sqlca.getString("RESOURCEPATH") + "$%"
								+ sqlca.getString("RESOURCEPATHID") + "$%"
								+ sqlca.getString("AUDIT_CONTENT") + "$%"
								+ sqlca.getString("AUDIT_STATUS") + "$%"
								+ sqlca.getString("AUDIT_USER") + "$%" + auditTime
								+ "$%" + sqlca.getString("APPID") + "$%"
								+ sqlca.getString("APPNAME") + "$%"
								+ sqlca.getInteger("LOG_SENSTIVE_LEVER") + "#####";

						bufferedWriter.write(line);
						bufferedWriter.newLine();
					}

					// The file is complete and closed before the main-table delete, so a write
					// failure leaves the main rows in place.
					bufferedWriter.flush();
					bufferedWriter.close();

					// Uses the same min..max bounds as the copy, so only rows that were copied are
					// removed.
					String deleteSql = "delete from USER_OPER_LOG a where a.OPERATE_DATE >=? and a.OPERATE_DATE<=? ";

					sqlca.setSql(deleteSql);
					sqlca.setTimestamp(1, querySqlMinDate);
					sqlca.setTimestamp(2, querySqlMaxDate);
					sqlca.execute();

					String updateLogMaintainInfoSql = "update LOG_MAINTAIN_INFO set STATUS = ? where INFO_ID = ?";
					infoSqlca.setSql(updateLogMaintainInfoSql);
					infoSqlca.setInteger(1, Integer.valueOf(1));
					infoSqlca.setString(2, infoId);
					infoSqlca.execute();
				} catch (Exception e) {
					// If the failure came before the STATUS 3 insert, this update matches no row;
					// the rethrow stops the loop and leaves the remaining months unprocessed.
					String updateLogMaintainInfoSqlFail = "update LOG_MAINTAIN_INFO set STATUS = ? where INFO_ID = ?";
					infoSqlca.setSql(updateLogMaintainInfoSqlFail);
					infoSqlca.setInteger(1, Integer.valueOf(2));
					infoSqlca.setString(2, infoId);
					infoSqlca.execute();
					if (bufferedWriter != null) {
						bufferedWriter.close();
					}

					log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.copy.m1"), e);
					throw new ServiceException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.copy.m1"), e);
				}
			}

			// A single commit covers every month's copies and deletes on sqlca.
			sqlca.commit();
		} catch (Exception e) {
			try {
				// The rollback covers only uncommitted sqlca work; files already written for
				// earlier months stay on disk.
				sqlca.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.copy.m1"), e);
			throw new ServiceException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.copy.m1"), e);
		} finally {
			// Closes both connections on every path that reaches the loop, whether it succeeds or
			// fails.
			sqlca.closeAll();
			infoSqlca.closeAll();
		}
	}

	/**
	 * Builds a 25-character id: an 18-character timestamp (SSSS pads milliseconds to four digits)
	 * plus a random integer from 1000000 to 9999999, since Math.random()*9000000 truncates to
	 * 0..8999999 before 1000000 is added.
	 */
	private static String getNewId() {
		SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
		String id = timestampFormat.format(new Date());
		id = id + String.valueOf((int) (Math.random() * 9000000) + 1000000);
		return id;
	}
}
