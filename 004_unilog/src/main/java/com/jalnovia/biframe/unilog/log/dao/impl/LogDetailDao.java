/*
 * Persists user operation logs through Hibernate, and queries, deletes and reads login history
 * through the SqlcaPst JDBC wrapper. Each log overload validates its text arguments, builds a
 * UserOperLog whose logid comes from getNewId, and saves it. It then saves one UserOperLogDetail
 * per column of the first table in the old and new snapshot maps, each pointing back through that
 * logid. The two getOperatorLogList variants build HQL with optional clauses and bind positional
 * parameters in the same order the clauses were appended. The deleteOperLog variants remove detail
 * rows before the master row for each logid, and the last log overload routes the same steps
 * through validateParameter, setResourcePath and logOperateDetail.
 */
package com.jalnovia.biframe.unilog.log.dao.impl;

import com.jalnovia.biframe.exception.BaseRuntimeException;
import com.jalnovia.biframe.exception.ValidateException;
import com.jalnovia.biframe.log.LogLevelEnum;
import com.jalnovia.biframe.log.OperResultEnum;
import com.jalnovia.biframe.unilog.base.othercomponent.SpringUtil;
import com.jalnovia.biframe.unilog.base.util.ValidateUtil;
import com.jalnovia.biframe.unilog.cache.object.LogDefineCache;
import com.jalnovia.biframe.unilog.log.dao.ILogDetailDao;
import com.jalnovia.biframe.unilog.log.publish.LogDetail;
import com.jalnovia.biframe.unilog.model.LogDefine;
import com.jalnovia.biframe.unilog.model.UserOperLog;
import com.jalnovia.biframe.unilog.model.UserOperLogDetail;
import com.jalnovia.biframe.utils.database.jdbc.ConnectionEx;
import com.jalnovia.biframe.utils.database.jdbc.SqlcaPst;
import com.jalnovia.biframe.utils.date.DateUtil;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * @clsdesc 日志信息的dao实现
 */
public class LogDetailDao extends HibernateDaoSupport implements ILogDetailDao {
	/**
	 * Shared by every method here; the log overloads write each failure to it before rethrowing.
	 */
	private static Log log = LogFactory.getLog(LogDetailDao.class);

	/**
	 * 获得一个新的id，一般用logid字段
	 * 
	 * @return logid字段
	 */
	private static String getNewId() {
		// Four S letters pad the millisecond field to four digits, so the formatted prefix is
		// always 18 digits: 14 for date and time and 4 for milliseconds.
		SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
		String id = timestampFormat.format(new Date());
		// Math.random() * 9000000 truncates to 0..8999999, and adding 1000000 gives
		// 1000000..9999999, so the suffix is always seven digits and the whole id 25 characters;
		// two ids made in the same millisecond differ only in this random part.
		id += String.valueOf(((int) (Math.random() * 9000000)) + 1000000);
		return id;
	}

	/**
	 * 保存log
	 */
	@SuppressWarnings("unchecked")
	public void log(String sessionId, String operatorId, String operatorName,
			String serverIp, String clientIp, String operateType,
			String resourceType, String resourceId, String resourceName,
			String msg, Map<String, Map<String, String>> oldMap,
			Map<String, Map<String, String>> newMap, OperResultEnum operResult,
			LogLevelEnum logLevel) {
		try {
			// The checks run in this order and the first blank field ends validation, so that
			// field's localized label is the one named in the error; only sessionId passes a fixed
			// label instead of a localized one.
			ValidateUtil.assertNotBlank(sessionId, "sessionId");
			ValidateUtil.assertNotBlank(operatorId, LocaleUtil
					.getLocaleMessage("logService", "uniLog.java.ldd.m1"));
			ValidateUtil.assertNotBlank(operatorName, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.operator"));
			ValidateUtil.assertNotBlank(serverIp, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.serverIp"));
			ValidateUtil.assertNotBlank(clientIp, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.clientIp"));
			ValidateUtil.assertNotBlank(operateType, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.OpType"));
			ValidateUtil.assertNotBlank(resourceType, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.resouceType"));
			ValidateUtil.assertNotBlank(resourceId, LocaleUtil
					.getLocaleMessage("logService", "uniLog.java.ldd.m2"));
			ValidateUtil.assertNotBlank(resourceName, LocaleUtil
					.getLocaleMessage("logService", "uniLog.java.ldd.m3"));
			ValidateUtil.assertNotBlank(msg, LocaleUtil.getLocaleMessage(
					"logService", "uniLog.java.ldd.m4"));
			// This one id becomes the master logid and also the logid of every detail row saved
			// below.
			String newID = getNewId();
			UserOperLog operLog = new UserOperLog();
			operLog.setLogId(newID);
			operLog.setSessionId(sessionId);
			operLog.setOperatorId(operatorId);
			operLog.setOperatorName(operatorName);
			operLog.setHostAddress(serverIp);
			operLog.setClientAddress(clientIp);
			operLog.setOperateDate(new Date());
			// operateType and resourceType must be decimal integers; a value such as "abc" throws
			// NumberFormatException, which the generic Exception handler turns into the m6 error.
			operLog.setOperaterType(Integer.valueOf(operateType));
			operLog.setResourceType(Integer.valueOf(resourceType));
			// Single quotes are stripped before the length limits are applied, so the limits count
			// the stripped text.
			resourceId = resourceId.replaceAll("'", "");
			resourceName = resourceName.replaceAll("'", "");
			// 資源id,資源名稱若過長則截斷
			operLog.setResourceId((resourceId.length() > 256) ? resourceId
					.substring(0, 255) : resourceId);
			// An id over 256 characters keeps its first 255, so a 300-character id is stored as
			// 255 while one of exactly 256 stays whole; a name over 512 characters keeps its first
			// 511 in the same way.
			operLog.setResourceName((resourceName.length() > 512) ? resourceName
					.substring(0, 511)
					: resourceName);
			operLog.setMsg(msg);
			// operResult and logLevel get no check here and are passed to the entity as received.
			operLog.setOperResult(operResult);
			operLog.setLogLevel(logLevel);
			// The master row is saved before any detail row, so every detail created below can
			// carry its logid.
			getHibernateTemplate().save(operLog);
			// Only the first key the oldMap iterator yields is read, so a snapshot with several
			// tables records just that one table; an empty map saves no details.
			if (oldMap != null) {
				Iterator<String> itOld = oldMap.keySet().iterator();
				Map<String, String> oldRecord = new HashMap<String, String>();
				if (itOld.hasNext()) {
					String oldTableName = itOld.next();
					// If the first table maps to null, the keySet call below throws
					// NullPointerException and the call ends with the m6 error.
					oldRecord = oldMap.get(oldTableName);
					Iterator<String> it = oldRecord.keySet().iterator();
					while (it.hasNext()) {
						String columnName = it.next();
						// 获得字段对应的值
						String columnValue = "null";
						// A fresh id is drawn for every column, including keys that the underscore
						// check below skips.
						String lid = getNewId();
						// Null and empty values are both recorded as the four-letter text null, so
						// the detail table cannot tell the two apart.
						if (oldRecord.get(columnName) != null) {
							columnValue = String.valueOf(oldRecord
									.get(columnName));
							if (columnValue.equals("")) {
								columnValue = "null";
							}
						}
						// 获得中文字段名称
						int nPos = columnName.lastIndexOf("_");
						// 如果没有中文字段名称就不做处理
						if (nPos < 0) {
							// Old-snapshot keys must have the form column_label; a key with no
							// underscore, such as amount, produces no detail row at all.
							continue;
						}
						// Splitting at the last underscore turns a key like user_name_Name into
						// column user_name and label Name; a key ending in an underscore gives an
						// empty label.
						String columnChn = columnName.substring(nPos + 1,
								columnName.length());
						columnName = columnName.substring(0, nPos);
						UserOperLogDetail detail = new UserOperLogDetail();
						detail.setDetailId(lid);
						detail.setLogId(newID);
						detail.setTableName(oldTableName);
						detail.setColumnName(columnName);
						// A label over 128 characters keeps its first 127.
						detail
								.setColumnChn((columnChn.length() > 128) ? columnChn
										.substring(0, 127)
										: columnChn);
						// A value over 4000 characters is cut to 3990 and given six dots, 3996
						// characters in all; a value of exactly 4000 is kept whole.
						detail
								.setColumnValue((columnValue.length() > 4000) ? columnValue
										.substring(0, 3990) + "......"
										: columnValue);
						// Flag 0 marks a before-change value; the new-snapshot loop writes 1.
						detail.setModifiedFlag(0);
						getHibernateTemplate().save(detail);
					}
				}
			}
			// The new snapshot follows the same first-table-only rule as the old one.
			if (newMap != null) {
				Iterator<String> itNew = newMap.keySet().iterator();
				Map<String, String> newRecord = new HashMap<String, String>();
				if (itNew.hasNext()) {
					String newTableName = itNew.next();
					newRecord = newMap.get(newTableName);
					Iterator<String> it = newRecord.keySet().iterator();
					while (it.hasNext()) {
						String columnName = it.next();
						String lid = getNewId();
						// 获得字段对应的值
						String columnValue = "null";
						if (newRecord.get(columnName) != null) {
							columnValue = String.valueOf(newRecord
									.get(columnName));
							if (columnValue.equals("")) {
								columnValue = "null";
							}
						}
						// 获得中文字段名称
						int nPos = columnName.lastIndexOf("_");
						// Unlike the old snapshot, a key without an underscore is still saved,
						// with its whole text as column name and an empty label.
						String columnChn = "";
						if (nPos >= 0) {
							columnChn = columnName.substring(nPos + 1,
									columnName.length());
							columnName = columnName.substring(0, nPos);
						}
						UserOperLogDetail detail = new UserOperLogDetail();
						detail.setDetailId(lid);
						detail.setLogId(newID);
						detail.setTableName(newTableName);
						detail.setColumnName(columnName);
						detail
								.setColumnChn((columnChn.length() > 128) ? columnChn
										.substring(0, 127)
										: columnChn);
						detail
								.setColumnValue((columnValue.length() > 4000) ? columnValue
										.substring(0, 3990) + "......"
										: columnValue);
						detail.setModifiedFlag(1);
						getHibernateTemplate().save(detail);
					}
				}
			}
		} catch (ValidateException e) {
			// Validation failures are logged and rethrown with the m5 text followed by the
			// validator's message, so callers learn which field was blank.
			log.error(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.ldd.m5"), e);
			throw new RuntimeException(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.ldd.m5")
					+ e.getMessage(), e);
		} catch (Exception e) {
			// Any other failure, such as number parsing or a Hibernate save error, becomes a
			// RuntimeException with the m6 text and the original as its cause.
			log.error(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.ldd.m6"), e);
			throw new RuntimeException(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.ldd.m6"), e);
		}
	}

	/**
	 * 保存log，附带CA认证信息和工号
	 * bankApprove CA认证信息
	 * bankFlag    工号
	 */
	@SuppressWarnings("unchecked")
	public void log(String sessionId, String operatorId, String operatorName,
			String serverIp, String clientIp, String operateType,
			String resourceType, String resourceId, String resourceName,
			String msg, Map<String, Map<String, String>> oldMap,
			Map<String, Map<String, String>> newMap, OperResultEnum operResult,
			LogLevelEnum logLevel,String bankApprove,String bankFlag) {
		try {
			// Validation, id creation, truncation and detail recording follow the first log
			// overload; this variant also stores bankApprove and bankFlag on the master row.
			ValidateUtil.assertNotBlank(sessionId, "sessionId");
			ValidateUtil.assertNotBlank(operatorId, LocaleUtil
					.getLocaleMessage("logService", "uniLog.java.ldd.m1"));
			ValidateUtil.assertNotBlank(operatorName, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.operator"));
			ValidateUtil.assertNotBlank(serverIp, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.serverIp"));
			ValidateUtil.assertNotBlank(clientIp, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.clientIp"));
			ValidateUtil.assertNotBlank(operateType, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.OpType"));
			ValidateUtil.assertNotBlank(resourceType, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.resouceType"));
			ValidateUtil.assertNotBlank(resourceId, LocaleUtil
					.getLocaleMessage("logService", "uniLog.java.ldd.m2"));
			ValidateUtil.assertNotBlank(resourceName, LocaleUtil
					.getLocaleMessage("logService", "uniLog.java.ldd.m3"));
			ValidateUtil.assertNotBlank(msg, LocaleUtil.getLocaleMessage(
					"logService", "uniLog.java.ldd.m4"));
			String newID = getNewId();
			UserOperLog operLog = new UserOperLog();
			operLog.setLogId(newID);
			operLog.setSessionId(sessionId);
			operLog.setOperatorId(operatorId);
			operLog.setOperatorName(operatorName);
			operLog.setHostAddress(serverIp);
			operLog.setClientAddress(clientIp);
			operLog.setOperateDate(new Date());
			operLog.setOperaterType(Integer.valueOf(operateType));
			operLog.setResourceType(Integer.valueOf(resourceType));
			resourceId = resourceId.replaceAll("'", "");
			resourceName = resourceName.replaceAll("'", "");
			// 資源id,資源名稱若過長則截斷
			operLog.setResourceId((resourceId.length() > 256) ? resourceId
					.substring(0, 255) : resourceId);
			operLog.setResourceName((resourceName.length() > 512) ? resourceName
					.substring(0, 511)
					: resourceName);
			operLog.setMsg(msg);
			operLog.setOperResult(operResult);
			operLog.setLogLevel(logLevel);
			// bankApprove and bankFlag are not validated, so blank or null values are set just as
			// they arrive.
			operLog.setBankApprove(bankApprove);
			operLog.setBankFlag(bankFlag);
			
			getHibernateTemplate().save(operLog);
			// Old-snapshot details get flag 0 and skip keys without an underscore; new-snapshot
			// details get flag 1 and keep them, as in the first overload.
			if (oldMap != null) {
				Iterator<String> itOld = oldMap.keySet().iterator();
				Map<String, String> oldRecord = new HashMap<String, String>();
				if (itOld.hasNext()) {
					String oldTableName = itOld.next();
					oldRecord = oldMap.get(oldTableName);
					Iterator<String> it = oldRecord.keySet().iterator();
					while (it.hasNext()) {
						String columnName = it.next();
						// 获得字段对应的值
						String columnValue = "null";
						String lid = getNewId();
						if (oldRecord.get(columnName) != null) {
							columnValue = String.valueOf(oldRecord
									.get(columnName));
							if (columnValue.equals("")) {
								columnValue = "null";
							}
						}
						// 获得中文字段名称
						int nPos = columnName.lastIndexOf("_");
						// 如果没有中文字段名称就不做处理
						if (nPos < 0) {
							continue;
						}
						String columnChn = columnName.substring(nPos + 1,
								columnName.length());
						columnName = columnName.substring(0, nPos);
						UserOperLogDetail detail = new UserOperLogDetail();
						detail.setDetailId(lid);
						detail.setLogId(newID);
						detail.setTableName(oldTableName);
						detail.setColumnName(columnName);
						detail
								.setColumnChn((columnChn.length() > 128) ? columnChn
										.substring(0, 127)
										: columnChn);
						detail
								.setColumnValue((columnValue.length() > 4000) ? columnValue
										.substring(0, 3990) + "......"
										: columnValue);
						detail.setModifiedFlag(0);
						getHibernateTemplate().save(detail);
					}
				}
			}
			if (newMap != null) {
				Iterator<String> itNew = newMap.keySet().iterator();
				Map<String, String> newRecord = new HashMap<String, String>();
				if (itNew.hasNext()) {
					String newTableName = itNew.next();
					newRecord = newMap.get(newTableName);
					Iterator<String> it = newRecord.keySet().iterator();
					while (it.hasNext()) {
						String columnName = it.next();
						String lid = getNewId();
						// 获得字段对应的值
						String columnValue = "null";
						if (newRecord.get(columnName) != null) {
							columnValue = String.valueOf(newRecord
									.get(columnName));
							if (columnValue.equals("")) {
								columnValue = "null";
							}
						}
						// 获得中文字段名称
						int nPos = columnName.lastIndexOf("_");
						String columnChn = "";
						if (nPos >= 0) {
							columnChn = columnName.substring(nPos + 1,
									columnName.length());
							columnName = columnName.substring(0, nPos);
						}
						UserOperLogDetail detail = new UserOperLogDetail();
						detail.setDetailId(lid);
						detail.setLogId(newID);
						detail.setTableName(newTableName);
						detail.setColumnName(columnName);
						detail
								.setColumnChn((columnChn.length() > 128) ? columnChn
										.substring(0, 127)
										: columnChn);
						detail
								.setColumnValue((columnValue.length() > 4000) ? columnValue
										.substring(0, 3990) + "......"
										: columnValue);
						detail.setModifiedFlag(1);
						getHibernateTemplate().save(detail);
					}
				}
			}
		} catch (ValidateException e) {
			// Same two-level error mapping as the first overload: m5 plus the validator text for
			// blank fields, m6 for everything else.
			log.error(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.ldd.m5"), e);
			throw new RuntimeException(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.ldd.m5")
					+ e.getMessage(), e);
		} catch (Exception e) {
			log.error(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.ldd.m6"), e);
			throw new RuntimeException(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.ldd.m6"), e);
		}
	}

	/**
	 * 按type和key从日志定义缓存中获得log_type_value，找不到时返回999
	 */
	public String getLogDefineValue(int defineType, String defineKey) {
		// The cache key joins type and key with a pipe, so type 3 with key login looks up 3|login.
		LogDefine define = (LogDefine) LogDefineCache.getInstance()
				.getObjectByKey(defineType + "|" + defineKey);
		if (null != define) {
			return String.valueOf(define.getLogTypeValue());
		}
		// A missing definition falls back to the LogDetail default constant, so this method never
		// returns null.
		return String.valueOf(LogDetail.LOGDEFINE_DEFAULTVALUE);
	}

	/**
	 * 查询日志的功能，查询条件包括：资源类型，操作类型(可为空)，开始时间(可为空),结束时间(可为空),用户Id(可为空)，资源ID(可为空)，日志内容(可为空，模糊匹配)
	 */
	@SuppressWarnings("unchecked")
	public List<UserOperLog> getOperatorLogList(final String userId,
			final String operateType, final String resourceType,
			final String resourceId, final String beginTime,
			final String endTime, final String msg) {
		// executeFind runs the callback with a Hibernate session and returns its result as a raw
		// List, assigned unchecked to the typed list.
		List<UserOperLog> list = getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						// resourceType is the one filter always applied; every other clause is
						// appended only when its argument is non-blank, and because parameters are
						// positional the binding block below must test the same conditions in the
						// same order.
						String hql = "from UserOperLog a where a.resourceType =? ";
						if (!StringUtils.isBlank(operateType)) {
							hql += " and a.operaterType =? ";
						}
						if (StringUtils.isNotBlank(beginTime)) {
							hql += " and a.operateDate >=? ";
						}
						if (StringUtils.isNotBlank(endTime)) {
							hql += " and a.operateDate <=? ";
						}
						if (StringUtils.isNotBlank(userId)) {
							hql += " and a.operatorId = ? ";
						}
						if (StringUtils.isNotBlank(resourceId)) {
							hql += " and a.resourceId = ? ";
						}
						if (StringUtils.isNotBlank(msg)) {
							hql += " and a.msg like ? ";
						}
						// Newest logs come first.
						hql += " order by a.operateDate desc ";
						Query query = s.createQuery(hql);
						// index advances once per bound value, so with operateType blank and
						// beginTime set, beginTime takes position 1, right after resourceType.
						int index = 0;
						// resourceType is bound in every case; a blank or non-numeric value throws
						// NumberFormatException out of the callback.
						query.setInteger(index++, Integer.valueOf(resourceType));
						if (!StringUtils.isBlank(operateType)) {
							query.setInteger(index++, Integer
									.valueOf(operateType));
						}
						if (StringUtils.isNotBlank(beginTime)) {
							// Appending 00:00:00 to beginTime and 23:59:59 to endTime lets
							// date-only inputs cover from the start of the first day to the last
							// second of the final day.
							query.setTimestamp(index++, DateUtil
									.string2Date(beginTime + " 00:00:00"));
						}
						if (StringUtils.isNotBlank(endTime)) {
							query.setTimestamp(index++, DateUtil
									.string2Date(endTime + " 23:59:59"));
						}
						if (StringUtils.isNotBlank(userId)) {
							query.setString(index++, userId);
						}
						if (StringUtils.isNotBlank(resourceId)) {
							query.setString(index++, resourceId);
						}
						if (StringUtils.isNotBlank(msg)) {
							// msg is wrapped in percent signs, so the like test matches any log
							// whose message contains it anywhere.
							query.setString(index++, '%' + msg + '%');
						}
						return query.list();
					}
				});
		return list;
	}

	/**
	 * 查询日志的功能，查询条件包括：资源类型，操作类型(可为空)，开始时间(可为空),结束时间(可为空),用户名(可为空，模糊匹配)，资源ID(可为空)
	 */
	@SuppressWarnings("unchecked")
	public List<UserOperLog> getOperatorLogList(final String userName,
			final String operateType, final String resourceType,
			final String resourceId, final String beginTime, final String endTime) {
		List<UserOperLog> list = getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session s)
							throws HibernateException, SQLException {
						// Same clause-and-binding scheme as the seven-argument variant, except the
						// user filter is a substring match on operatorName rather than an exact
						// operatorId, and there is no message filter.
						String hql = "from UserOperLog a where a.resourceType =? ";
						if (!StringUtils.isBlank(operateType)) {
							hql += " and a.operaterType =? ";
						}
						if (StringUtils.isNotBlank(beginTime)) {
							hql += " and a.operateDate >=? ";
						}
						if (StringUtils.isNotBlank(endTime)) {
							hql += " and a.operateDate <=? ";
						}
						if (StringUtils.isNotBlank(userName)) {
							hql += " and a.operatorName like ? ";
						}
						if (StringUtils.isNotBlank(resourceId)) {
							hql += " and a.resourceId = ? ";
						}
						hql += " order by a.operateDate desc ";
						Query query = s.createQuery(hql);
						int index = 0;
						// Binding order is resourceType, operateType, beginTime, endTime,
						// userName, resourceId, each skipped exactly when its clause was skipped.
						query.setInteger(index++, Integer.valueOf(resourceType));
						if (!StringUtils.isBlank(operateType)) {
							query.setInteger(index++, Integer
									.valueOf(operateType));
						}
						if (StringUtils.isNotBlank(beginTime)) {
							query.setTimestamp(index++, DateUtil
									.string2Date(beginTime + " 00:00:00"));
						}
						if (StringUtils.isNotBlank(endTime)) {
							query.setTimestamp(index++, DateUtil
									.string2Date(endTime + " 23:59:59"));
						}
						if (StringUtils.isNotBlank(userName)) {
							// Surrounding percent signs make userName a contains match, so a name
							// fragment returns every operator whose name includes it.
							query.setString(index++, '%' + userName + '%');
						}
						if (StringUtils.isNotBlank(resourceId)) {
							query.setString(index++, resourceId);
						}
						return query.list();
					}
				});
		return list;
	}

	/**
	 * 按logid删除日志
	 */
	public void deleteOperLog(String logid) {
		// A blank logid makes the call do nothing.
		if (StringUtils.isNotBlank(logid)) {
			SqlcaPst sqlcaPst = null;
			try {
				// One wrapper runs both deletes; detail rows are removed first so none is left
				// pointing at a deleted master row.
				sqlcaPst = new SqlcaPst(new ConnectionEx());
				String strSql = "delete from user_oper_log_detail where logid =?";
				sqlcaPst.setSql(strSql);
				sqlcaPst.setString(1, logid);
				sqlcaPst.execute();
				strSql = "delete from user_oper_log where logid =?";
				sqlcaPst.setSql(strSql);
				sqlcaPst.setString(1, logid);
				sqlcaPst.execute();
			} catch (Exception ex) {
				// Any failure is replaced by a BaseRuntimeException that carries only the
				// localized message.
				throw new BaseRuntimeException(LocaleUtil.getLocaleMessage(
						"logService", "uniLog.java.ld.m5"));
			} finally {
				// closeAll runs whether the deletes succeeded or not.
				if (sqlcaPst != null)
					sqlcaPst.closeAll();
			}
		}
	}

	/**
	 * 按条件删除日志
	 */
	public void deleteOperLog(String operateType, String resourceType,
			String userId, String beginTime, String endTime) {
		// At least one criterion must be non-blank; without this check the where 1=1 query would
		// match every log and all of them would be deleted.
		if (StringUtils.isNotBlank(operateType)
				|| StringUtils.isNotBlank(resourceType)
				|| StringUtils.isNotBlank(userId)
				|| StringUtils.isNotBlank(beginTime)
				|| StringUtils.isNotBlank(endTime)) {

			// Only logid is selected, since each match is deleted by id in the loop below.
			String fromSql = " select a.logid from user_oper_log a ";
			// where 1=1 lets every optional condition begin with and.
			String whereSql = " where 1=1 ";
			// These are raw table column names such as operatertype and operate_date, not the HQL
			// property names used by the queries above.
			if (StringUtils.isNotBlank(operateType))
				whereSql += " and a.operatertype =? ";
			if (StringUtils.isNotBlank(resourceType))
				whereSql += " and a.resourcetype =? ";
			if (StringUtils.isNotBlank(userId))
				whereSql += " and a.operatorid =? ";
			if (StringUtils.isNotBlank(beginTime))
				whereSql += " and a.operate_date >=? ";
			if (StringUtils.isNotBlank(endTime))
				whereSql += " and a.operate_date <=? ";

			log.debug("sql = " + fromSql + whereSql);
			SqlcaPst sqlcaPst = null;
			try {
				sqlcaPst = new SqlcaPst(new ConnectionEx());
				sqlcaPst.setSql(fromSql + whereSql);
				// JDBC-style parameter indices start at 1, and each set call below must follow the
				// order of the conditions appended above.
				int index = 1;
				if (StringUtils.isNotBlank(operateType))
					sqlcaPst.setInteger(index++, Integer
							.parseInt(operateType));
				if (StringUtils.isNotBlank(resourceType))
					sqlcaPst.setInteger(index++, Integer
							.parseInt(resourceType));
				if (StringUtils.isNotBlank(userId))
					sqlcaPst.setString(index++, userId);
				if (StringUtils.isNotBlank(beginTime))
					sqlcaPst.setTimestamp(index++, new Timestamp(DateUtil
							.string2Date(beginTime + " 00:00:00").getTime()));
				if (StringUtils.isNotBlank(endTime))
					sqlcaPst.setTimestamp(index++, new Timestamp(DateUtil
							.string2Date(endTime + " 23:59:59").getTime()));
				sqlcaPst.execute();
				// For each matched logid a separate wrapper on a new ConnectionEx deletes details
				// and then the master row, while the outer result set stays open.
				while (sqlcaPst.next()) {
					String logid = sqlcaPst.getString("logid");
					SqlcaPst sqlca = null;
					try {
						sqlca = new SqlcaPst(new ConnectionEx());
						String strSql = "delete from user_oper_log_detail where logid =?";
						sqlca.setSql(strSql);
						sqlca.setString(1, logid);
						sqlca.execute();
						strSql = "delete from user_oper_log where logid =?";
						sqlca.setSql(strSql);
						sqlca.setString(1, logid);
						sqlca.execute();
					} catch (Exception e) {
						// An inner failure is thrown here, caught by the outer handler and
						// rethrown with the same message; this method has no step that restores
						// logs removed earlier in the loop.
						throw new BaseRuntimeException(LocaleUtil
								.getLocaleMessage("logService",
										"uniLog.java.ld.m5"));
					} finally {
						// Each inner wrapper is closed before the next row is read.
						if (sqlca != null)
							sqlca.closeAll();
					}
				}
			} catch (Exception e) {
				// Failures in the select or the loop surface as the same localized
				// BaseRuntimeException as the single-id delete.
				throw new BaseRuntimeException(LocaleUtil.getLocaleMessage(
						"logService", "uniLog.java.ld.m5"));
			} finally {
				if (sqlcaPst != null)
					sqlcaPst.closeAll();
			}
		}
	}

	/**
	 * 获取user_login_history中上一次登录的时间（按登录时间倒序的第二条记录）
	 */
	public String getLastLoginTime(String userId) {
		// A blank userId skips the query and returns null.
		if (StringUtils.isNotBlank(userId)) {
			SqlcaPst sqlcaPst = null;
			try {
				sqlcaPst = new SqlcaPst(new ConnectionEx());
				// getSql2ColumnName supplies the select expression for logintime, aliased
				// login_time so getString can read it by that name.
				String strSql = "select "
						+ sqlcaPst.getSql2ColumnName("logintime")
						+ " as login_time "
						+ " from user_login_history t where t.userid =? order by t.logintime desc ";
				sqlcaPst.setSql(strSql);
				sqlcaPst.setString(1, userId);
				sqlcaPst.execute();
				int i = 0;
				// Rows come newest first and the counter returns the second one, the login before
				// the most recent; with zero or one row the loop ends and null is returned.
				while (sqlcaPst.next()) {
					if (++i == 2) {
						return sqlcaPst.getString("login_time");
					}
				}
			} catch (Exception ex) {
				throw new BaseRuntimeException(LocaleUtil.getLocaleMessage(
						"logService", "uniLog.java.lastLoginTime.error"));
			} finally {
				if (sqlcaPst != null)
					sqlcaPst.closeAll();
			}
		}
		return null;
	}

	/**
	 * 记录操作日志
	 */
	@SuppressWarnings("unchecked")
	public void log(String sessionId, String operatorId, String operatorName,
			String serverIp, String clientIp, String operateType,
			String resourceType, String resourceId, String resourceName,
			String msg, Map<String, Map<String, String>> oldMap,
			Map<String, Map<String, String>> newMap, OperResultEnum operResult,
			LogLevelEnum logLevel, String resourcePath) {
		try {
			// Validation and master fields match the first log overload; this variant also
			// resolves resourcePath before the master row is saved.
			ValidateUtil.assertNotBlank(sessionId, "sessionId");
			ValidateUtil.assertNotBlank(operatorId, LocaleUtil
					.getLocaleMessage("logService", "uniLog.java.ldd.m1"));
			ValidateUtil.assertNotBlank(operatorName, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.operator"));
			ValidateUtil.assertNotBlank(serverIp, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.serverIp"));
			ValidateUtil.assertNotBlank(clientIp, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.clientIp"));
			ValidateUtil.assertNotBlank(operateType, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.OpType"));
			ValidateUtil.assertNotBlank(resourceType, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.resouceType"));
			ValidateUtil.assertNotBlank(resourceId, LocaleUtil
					.getLocaleMessage("logService", "uniLog.java.ldd.m2"));
			ValidateUtil.assertNotBlank(resourceName, LocaleUtil
					.getLocaleMessage("logService", "uniLog.java.ldd.m3"));
			ValidateUtil.assertNotBlank(msg, LocaleUtil.getLocaleMessage(
					"logService", "uniLog.java.ldd.m4"));
			String newID = getNewId();
			UserOperLog operLog = new UserOperLog();
			operLog.setLogId(newID);
			operLog.setSessionId(sessionId);
			operLog.setOperatorId(operatorId);
			operLog.setOperatorName(operatorName);
			operLog.setHostAddress(serverIp);
			operLog.setClientAddress(clientIp);
			operLog.setOperateDate(new Date());
			operLog.setOperaterType(Integer.valueOf(operateType));
			operLog.setResourceType(Integer.valueOf(resourceType));
			resourceId = resourceId.replaceAll("'", "");
			resourceName = resourceName.replaceAll("'", "");
			// 資源id,資源名稱若過長則截斷
			operLog.setResourceId((resourceId.length() > 256) ? resourceId
					.substring(0, 255) : resourceId);
			operLog.setResourceName((resourceName.length() > 512) ? resourceName
					.substring(0, 511)
					: resourceName);
			operLog.setMsg(msg);
			operLog.setOperResult(operResult);
			operLog.setLogLevel(logLevel);
			
			// A blank resourcePath leaves both path fields unset.
			if(StringUtils.isNotBlank(resourcePath)){
				// When assertNumOrLine accepts the path, the raw text is kept as the path id and
				// each hyphen-separated segment is looked up as a resource name.
				if(ValidateUtil.assertNumOrLine(resourcePath)){
					operLog.setResourcePathId(resourcePath);
					
					String[] resourcePathId = resourcePath.split("-");
					String resourcePathName = "";
					for(String pathId : resourcePathId){
						// getResourceName is called with the fixed arguments 1 and 50 plus the
						// segment; a segment whose title is blank is left out.
						String title = SpringUtil.getPrivilegeService().getResourceName(1, 50, pathId);
						if(StringUtils.isNotBlank(title)){
							resourcePathName += title + "-";
						}
					}
					if(StringUtils.isNotBlank(resourcePathName)){
						// Drops the trailing hyphen, so segments 12-34 with titles A and B give
						// A-B, and if only 34 has a title the result is B.
						resourcePathName = resourcePathName.substring(0,resourcePathName.length()-1);
					}else {
						// When no segment resolves to a title, the raw path is also stored as the
						// display path.
						resourcePathName = resourcePath;
					}
					
					operLog.setResourcePath(resourcePathName);
				}else {
					// A path the check rejects is stored verbatim as the display path, with no
					// path id set.
					operLog.setResourcePath(resourcePath);
				}
			}
			
			// Saved only after the path is resolved, so a failing title lookup ends the call
			// before any row is written.
			getHibernateTemplate().save(operLog);
			
			// Details follow the first overload's rules: first table only, flag 0 for old values
			// and 1 for new.
			if (oldMap != null) {
				Iterator<String> itOld = oldMap.keySet().iterator();
				Map<String, String> oldRecord = new HashMap<String, String>();
				if (itOld.hasNext()) {
					String oldTableName = itOld.next();
					oldRecord = oldMap.get(oldTableName);
					Iterator<String> it = oldRecord.keySet().iterator();
					while (it.hasNext()) {
						String columnName = it.next();
						// 获得字段对应的值
						String columnValue = "null";
						String lid = getNewId();
						if (oldRecord.get(columnName) != null) {
							columnValue = String.valueOf(oldRecord
									.get(columnName));
							if (columnValue.equals("")) {
								columnValue = "null";
							}
						}
						// 获得中文字段名称
						int nPos = columnName.lastIndexOf("_");
						// 如果没有中文字段名称就不做处理
						if (nPos < 0) {
							continue;
						}
						String columnChn = columnName.substring(nPos + 1,
								columnName.length());
						columnName = columnName.substring(0, nPos);
						UserOperLogDetail detail = new UserOperLogDetail();
						detail.setDetailId(lid);
						detail.setLogId(newID);
						detail.setTableName(oldTableName);
						detail.setColumnName(columnName);
						detail
								.setColumnChn((columnChn.length() > 128) ? columnChn
										.substring(0, 127)
										: columnChn);
						detail
								.setColumnValue((columnValue.length() > 4000) ? columnValue
										.substring(0, 3990) + "......"
										: columnValue);
						detail.setModifiedFlag(0);
						getHibernateTemplate().save(detail);
					}
				}
			}
			if (newMap != null) {
				Iterator<String> itNew = newMap.keySet().iterator();
				Map<String, String> newRecord = new HashMap<String, String>();
				if (itNew.hasNext()) {
					String newTableName = itNew.next();
					newRecord = newMap.get(newTableName);
					Iterator<String> it = newRecord.keySet().iterator();
					while (it.hasNext()) {
						String columnName = it.next();
						String lid = getNewId();
						// 获得字段对应的值
						String columnValue = "null";
						if (newRecord.get(columnName) != null) {
							columnValue = String.valueOf(newRecord
									.get(columnName));
							if (columnValue.equals("")) {
								columnValue = "null";
							}
						}
						// 获得中文字段名称
						int nPos = columnName.lastIndexOf("_");
						String columnChn = "";
						if (nPos >= 0) {
							columnChn = columnName.substring(nPos + 1,
									columnName.length());
							columnName = columnName.substring(0, nPos);
						}
						UserOperLogDetail detail = new UserOperLogDetail();
						detail.setDetailId(lid);
						detail.setLogId(newID);
						detail.setTableName(newTableName);
						detail.setColumnName(columnName);
						detail
								.setColumnChn((columnChn.length() > 128) ? columnChn
										.substring(0, 127)
										: columnChn);
						detail
								.setColumnValue((columnValue.length() > 4000) ? columnValue
										.substring(0, 3990) + "......"
										: columnValue);
						detail.setModifiedFlag(1);
						getHibernateTemplate().save(detail);
					}
				}
			}
		} catch (ValidateException e) {
			// Same error mapping as the other overloads: m5 plus the validator text, otherwise m6.
			log.error(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.ldd.m5"), e);
			throw new RuntimeException(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.ldd.m5")
					+ e.getMessage(), e);
		} catch (Exception e) {
			log.error(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.ldd.m6"), e);
			throw new RuntimeException(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.ldd.m6"), e);
		}
	}

	/**
	 * 记录操作日志
	 */
	@SuppressWarnings("unchecked")
	public void log(String sessionId, String operatorId, String operatorName,
			String serverIp, String clientIp, String operateType,
			String resourceType, String resourceId, String resourceName,
			String msg, Map<String, Map<String, String>> oldMap,
			Map<String, Map<String, String>> newMap, OperResultEnum operResult,
			LogLevelEnum logLevel,String bankApprove,String bankFlag,String resourcePath) {
		// Validation runs outside the try, so its RuntimeException with the m5 text reaches the
		// caller as it is instead of being rewrapped as m6.
		validateParameter(sessionId, operatorId, operatorName, serverIp,
				clientIp, operateType, resourceType, resourceId, resourceName,msg);
		try {
			// From here on the steps match the other overloads, with path resolution and detail
			// writing handed to the helpers below.
			String newID = getNewId();
			UserOperLog operLog = new UserOperLog();
			operLog.setLogId(newID);
			operLog.setSessionId(sessionId);
			operLog.setOperatorId(operatorId);
			operLog.setOperatorName(operatorName);
			operLog.setHostAddress(serverIp);
			operLog.setClientAddress(clientIp);
			operLog.setOperateDate(new Date());
			operLog.setOperaterType(Integer.valueOf(operateType));
			operLog.setResourceType(Integer.valueOf(resourceType));
			resourceId = resourceId.replaceAll("'", "");
			resourceName = resourceName.replaceAll("'", "");
			// 資源id,資源名稱若過長則截斷
			operLog.setResourceId((resourceId.length() > 256) ? resourceId
					.substring(0, 255) : resourceId);
			operLog.setResourceName((resourceName.length() > 512) ? resourceName
					.substring(0, 511)
					: resourceName);
			operLog.setMsg(msg);
			operLog.setOperResult(operResult);
			operLog.setLogLevel(logLevel);
			operLog.setBankApprove(bankApprove);
			operLog.setBankFlag(bankFlag);
			// Must run before the save so the path fields are persisted together with the master
			// row.
			setResourcePath(resourcePath, operLog);
			
			getHibernateTemplate().save(operLog);
			
			// Details are written only after the master row is saved, each carrying newID as its
			// logid.
			logOperateDetail(oldMap, newMap, newID);
			
		} catch (Exception e) {
			// Any failure in this block, including one thrown inside the helpers, becomes an m6
			// RuntimeException with the original as cause.
			log.error(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.ldd.m6"), e);
			throw new RuntimeException(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.ldd.m6"), e);
		}
	}

	/**
	 * Checks the ten text arguments in the same order as the inline versions and turns the first
	 * ValidateException into a RuntimeException whose message is m5 followed by the validator's
	 * text; no argument is changed.
	 */
	private void validateParameter(String sessionId, String operatorId,
			String operatorName, String serverIp, String clientIp,
			String operateType, String resourceType, String resourceId,
			String resourceName, String msg) {
		try {
			ValidateUtil.assertNotBlank(sessionId, "sessionId");
			ValidateUtil.assertNotBlank(operatorId, LocaleUtil
					.getLocaleMessage("logService", "uniLog.java.ldd.m1"));
			ValidateUtil.assertNotBlank(operatorName, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.operator"));
			ValidateUtil.assertNotBlank(serverIp, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.serverIp"));
			ValidateUtil.assertNotBlank(clientIp, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.clientIp"));
			ValidateUtil.assertNotBlank(operateType, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.OpType"));
			ValidateUtil.assertNotBlank(resourceType, LocaleUtil
					.getLocaleMessage("logService", "uniLog.label.resouceType"));
			ValidateUtil.assertNotBlank(resourceId, LocaleUtil
					.getLocaleMessage("logService", "uniLog.java.ldd.m2"));
			ValidateUtil.assertNotBlank(resourceName, LocaleUtil
					.getLocaleMessage("logService", "uniLog.java.ldd.m3"));
			ValidateUtil.assertNotBlank(msg, LocaleUtil.getLocaleMessage(
					"logService", "uniLog.java.ldd.m4"));
		} catch (ValidateException e) {
			log.error(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.ldd.m5"), e);
			throw new RuntimeException(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.ldd.m5")
					+ e.getMessage(), e);
		}
	}

	/**
	 * Fills the path id and display path of operLog the same way the third log overload does
	 * inline: accepted paths keep the raw text as id and get hyphen-joined titles, other non-blank
	 * paths are stored verbatim, and blank paths change nothing.
	 */
	private void setResourcePath(String resourcePath, UserOperLog operLog) {
		if(StringUtils.isNotBlank(resourcePath)){
			if(ValidateUtil.assertNumOrLine(resourcePath)){
				operLog.setResourcePathId(resourcePath);
				
				String[] resourcePathId = resourcePath.split("-");
				String resourcePathName = "";
				for(String pathId : resourcePathId){
					// Each segment costs one privilege-service call, so a path with n segments
					// makes n lookups.
					String title = SpringUtil.getPrivilegeService().getResourceName(1, 50, pathId);
					if(StringUtils.isNotBlank(title)){
						resourcePathName += title + "-";
					}
				}
				if(StringUtils.isNotBlank(resourcePathName)){
					// Removes the single hyphen left after the last resolved title.
					resourcePathName = resourcePathName.substring(0,resourcePathName.length()-1);
				}else {
					resourcePathName = resourcePath;
				}
				
				operLog.setResourcePath(resourcePathName);
			}else {
				operLog.setResourcePath(resourcePath);
			}
		}
	}

	/**
	 * From each map only the first table is used; null maps are ignored and empty maps write
	 * nothing.
	 */
	private void logOperateDetail(Map<String, Map<String, String>> oldMap,
			Map<String, Map<String, String>> newMap, String logId) {
		if (oldMap != null) {
			Iterator<String> itOld = oldMap.keySet().iterator();
			Map<String, String> oldRecord = new HashMap<String, String>();
			if (itOld.hasNext()) {
				String oldTableName = itOld.next();
				oldRecord = oldMap.get(oldTableName);
				Iterator<String> it = oldRecord.keySet().iterator();
				while (it.hasNext()) {
					String columnName = it.next();
					// 获得字段对应的值
					String columnValue = "null";
					// getNewId is called per column, so every detail id has the same 25-character
					// shape as the master id but is made separately.
					String lid = getNewId();
					if (oldRecord.get(columnName) != null) {
						columnValue = String.valueOf(oldRecord
								.get(columnName));
						// Empty and null values both end up as the text null.
						if (columnValue.equals("")) {
							columnValue = "null";
						}
					}
					// 获得中文字段名称
					int nPos = columnName.lastIndexOf("_");
					// 如果没有中文字段名称就不做处理
					if (nPos < 0) {
						// An old-snapshot key without an underscore is skipped, so only keys of
						// the form column_label are recorded as before-values.
						continue;
					}
					String columnChn = columnName.substring(nPos + 1,
							columnName.length());
					columnName = columnName.substring(0, nPos);
					UserOperLogDetail detail = new UserOperLogDetail();
					detail.setDetailId(lid);
					detail.setLogId(logId);
					detail.setTableName(oldTableName);
					detail.setColumnName(columnName);
					detail
							.setColumnChn((columnChn.length() > 128) ? columnChn
									.substring(0, 127)
									: columnChn);
					// A value over 4000 characters becomes its first 3990 plus six dots; shorter
					// values are stored whole.
					detail
							.setColumnValue((columnValue.length() > 4000) ? columnValue
									.substring(0, 3990) + "......"
									: columnValue);
					// 0 marks before-change values; the new-snapshot branch below uses 1.
					detail.setModifiedFlag(0);
					getHibernateTemplate().save(detail);
				}
			}
		}
		// An old map alone records only before-values, and a new map alone only after-values;
		// neither depends on the other.
		if (newMap != null) {
			Iterator<String> itNew = newMap.keySet().iterator();
			Map<String, String> newRecord = new HashMap<String, String>();
			if (itNew.hasNext()) {
				String newTableName = itNew.next();
				newRecord = newMap.get(newTableName);
				Iterator<String> it = newRecord.keySet().iterator();
				while (it.hasNext()) {
					String columnName = it.next();
					String lid = getNewId();
					// 获得字段对应的值
					String columnValue = "null";
					if (newRecord.get(columnName) != null) {
						columnValue = String.valueOf(newRecord
								.get(columnName));
						if (columnValue.equals("")) {
							columnValue = "null";
						}
					}
					// 获得中文字段名称
					int nPos = columnName.lastIndexOf("_");
					String columnChn = "";
					// New-snapshot keys are kept even without an underscore: the whole key is the
					// column name and the label stays empty.
					if (nPos >= 0) {
						columnChn = columnName.substring(nPos + 1,
								columnName.length());
						columnName = columnName.substring(0, nPos);
					}
					UserOperLogDetail detail = new UserOperLogDetail();
					detail.setDetailId(lid);
					detail.setLogId(logId);
					detail.setTableName(newTableName);
					detail.setColumnName(columnName);
					detail
							.setColumnChn((columnChn.length() > 128) ? columnChn
									.substring(0, 127)
									: columnChn);
					detail
							.setColumnValue((columnValue.length() > 4000) ? columnValue
									.substring(0, 3990) + "......"
									: columnValue);
					// 1 marks after-change values, the counterpart of the 0 written for the old
					// snapshot.
					detail.setModifiedFlag(1);
					getHibernateTemplate().save(detail);
				}
			}
		}
	}
}
