/*
 * Pages, audits, exports and deletes user operation log rows, and stores and pages log maintenance
 * records, mostly through Hibernate native SQL on the Spring HibernateTemplate or the current
 * session. A JdbcTemplate handles deletes, and a Sqlca connection reads the date bounds. Search
 * and audit filters travel in a UserOperLog: getWhereSql writes the where clause with named
 * placeholders, setQueryParameter binds the same names, and the bulk audit methods repeat those
 * conditions inline. Monthly archive tables are named USER_OPER_LOG_ plus six digits cut from a
 * date string; each archive method first calls checkTableIfNotExist, driven by dbType and, for
 * DB2, currentSchema, and skips its SQL when the table is absent. Each paged read runs a count
 * query, then a page query with the same where clause, and returns both in a map under "total" and
 * "result".
 */
package com.jalnovia.biframe.unilog.log.dao.impl;

import com.jalnovia.biframe.exception.DaoException;
import com.jalnovia.biframe.exception.ServiceException;
import com.jalnovia.biframe.unilog.base.constants.UniLogCodes;
import com.jalnovia.biframe.unilog.log.dao.IUserOperLogDao;
import com.jalnovia.biframe.unilog.model.LogMaintainInfo;
import com.jalnovia.biframe.unilog.model.UserOperLog;
import com.jalnovia.biframe.utils.config.Configure;
import com.jalnovia.biframe.utils.database.jdbc.ConnectionEx;
import com.jalnovia.biframe.utils.database.jdbc.Sqlca;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Needs its Hibernate session factory, jdbcTemplate, dbType and currentSchema injected before use.
 * A jdbcTemplate is needed only by deleteLog, and currentSchema only by the DB2 table check.
 */
public class UserOperLogDao extends HibernateDaoSupport implements
		IUserOperLogDao {

	private static final Log log = LogFactory.getLog(UserOperLogDao.class);

	private JdbcTemplate jdbcTemplate;

	/**
	 * Compared case-sensitively against "ORACLE" and "DB2" only. Any other value, including null,
	 * makes every archive table count as missing.
	 */
	private String dbType;
	/**
	 * Schema name matched against SYSCAT.TABLES.TABSCHEMA as given, without upper-casing, so it
	 * must match the stored catalog value exactly.
	 */
	private String currentSchema;

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getCurrentSchema() {
		return currentSchema;
	}

	public void setCurrentSchema(String currentSchema) {
		this.currentSchema = currentSchema;
	}

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * currPage is zero-based. The count and the page come from two separate queries built from the
	 * same filter, so rows inserted between them can make the total and the page disagree.
	 */
	public Map getPagedOperLogs(final UserOperLog operLog, final int currPage, final int pageSize)
			throws DaoException {

		log.debug(" in getPagedOperLogs");
		HashMap map = new HashMap();

		try {
			// 查询总数
			Long totals = (Long) getHibernateTemplate().execute(
					new HibernateCallback() {
						public Object doInHibernate(Session s)
								throws HibernateException, SQLException {

							// The alias "count" must match the addScalar name below, which makes
							// Hibernate return the value as a Long for the cast above.
							String listSql = "select count(*) as count from USER_OPER_LOG a ";

							// getWhereSql always begins with " where 1=1", so appending it
							// directly to the from clause is valid even when no filter is set.
							listSql += getWhereSql(operLog);

							log.info("----listSql=" + listSql);
							Query query = s.createSQLQuery(listSql).addScalar(
									"count", Hibernate.LONG);
							// Must follow getWhereSql on the same operLog, since only the
							// placeholders that method appended may be bound.
							setQueryParameter(operLog, query);

							// A count query returns exactly one row, so get(0) is always present.
							return query.list().get(0);
						}
					});

			// 查询数据

			List list = getHibernateTemplate().executeFind(
					new HibernateCallback() {
						public Object doInHibernate(Session s)
								throws HibernateException, SQLException {

							String listSql = "select a.* from USER_OPER_LOG a ";
							listSql += getWhereSql(operLog);
							// Newest first. The paging below is applied to this ordered result.
							listSql += " order by a.OPERATE_DATE desc";

							log.info("----listSql=" + listSql);
							Query query = s.createSQLQuery(listSql).addEntity(
									UserOperLog.class);
							setQueryParameter(operLog, query);

							// Skips currPage * pageSize rows: currPage 2 with pageSize 20 skips 40
							// rows and returns rows 41 to 60.
							query.setFirstResult(currPage * pageSize);
							query.setMaxResults(pageSize);
							return query.list();
						}
					});

			log.debug("--total:" + totals + ",size:" + list.size());

			map.put("total", totals);
			map.put("result", list);
			log.debug(" end getPagedOperLogs");
			return map;
		} catch (DataAccessException e) {
			log.error(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.uold.m1"), e);
			map.put("total", new Integer(0));
			map.put("result", new ArrayList());
			throw e;
		}
	}
	
	/**
	 * The target table comes from the first seven characters of queryArchiveDateStr. An empty
	 * string, or a table that does not exist, returns total 0 with an empty list and logs an error
	 * instead of querying.
	 */
	public Map getPagedArchiveOperLogs(final UserOperLog operLog,
			final int currPage, final int pageSize) throws DaoException{
		log.debug(" in getPagedArchiveOperLogs");
		HashMap map = new HashMap();
		String queryArchiveDateStr = operLog.getQueryArchiveDateStr();
		if (StringUtils.isEmpty(queryArchiveDateStr)) {
			map.put("total", new Integer(0));
			map.put("result", new ArrayList());
			log.error("QueryArchiveDate 为空");
			return map;
		}
		try {
			// Takes characters 0 to 3 and 5 to 6, skipping the separator at index 4. Four year
			// digits, a dash and two month digits therefore give a six-digit suffix. A string
			// shorter than seven characters throws StringIndexOutOfBoundsException, which is not a
			// DataAccessException and so passes through the catch below.
			final String archiveDate = queryArchiveDateStr.substring(0, 4)
					+ queryArchiveDateStr.substring(5, 7);
			// A table name cannot be a bind parameter, so it is concatenated into the SQL text.
			// The same name is rebuilt in the page query below.
			final String tableName = "USER_OPER_LOG_" + archiveDate;
			// Returns true when the table is absent, and also when dbType is neither ORACLE nor
			// DB2.
			if(checkTableIfNotExist(tableName)){
				map.put("total", new Integer(0));
				map.put("result", new ArrayList());
				log.error("查询的历史归档表 不存在");
				return map;
			}

			
			// 查询总数
			Long totals = (Long) getHibernateTemplate().execute(
					new HibernateCallback() {
						public Object doInHibernate(Session s)
								throws HibernateException, SQLException {
							String listSql = "select count(*) as count from " + tableName +" a ";

							listSql += getWhereSql(operLog);

							log.info("----listSql=" + listSql);
							Query query = s.createSQLQuery(listSql).addScalar(
									"count", Hibernate.LONG);
							setQueryParameter(operLog, query);

							return query.list().get(0);
						}
					});

			// 查询数据

			List list = getHibernateTemplate().executeFind(
					new HibernateCallback() {
						public Object doInHibernate(Session s)
								throws HibernateException, SQLException {

							// Builds the same table name as tableName above, from the same
							// archiveDate.
							String listSql = "select a.* from USER_OPER_LOG_"
									+ archiveDate + " a ";
							listSql += getWhereSql(operLog);
							listSql += " order by a.OPERATE_DATE desc";

							log.info("----listSql=" + listSql);
							Query query = s.createSQLQuery(listSql).addEntity(
									UserOperLog.class);
							setQueryParameter(operLog, query);

							query.setFirstResult(currPage * pageSize);
							query.setMaxResults(pageSize);
							return query.list();
						}
					});

			log.debug("--total:" + totals + ",size:" + list.size());

			map.put("total", totals);
			map.put("result", list);
			log.debug(" end getPagedOperLogs");
			return map;
		} catch (DataAccessException e) {
			log.error(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.uold.m1"), e);
			map.put("total", new Integer(0));
			map.put("result", new ArrayList());
			throw e;
		}
	}

	/**
	 * 组装查询条件
	 */
	private String getWhereSql(UserOperLog operLog) {
		// Starting with "1=1" lets every later clause begin with " and" whatever subset of filters
		// is set. With no filters the clause matches every row.
		StringBuilder whereHql = new StringBuilder(256).append(" where 1=1");

		// Blank strings count as unset here, so a whitespace-only filter is ignored rather than
		// matched.
		if (StringUtils.isNotBlank(operLog.getOperatorId())) {
			whereHql.append(" and a.OPERATORID  = :operatorId");
		}
		// The group filters are exists subqueries, so a user in several of the groups still
		// matches each log row once.
		if (StringUtils.isNotBlank(operLog.getGroupId())) {
			whereHql.append(" and exists(select 1 from user_group_map ugm where ugm.userid=a.OPERATORID and ugm.group_id=:groupId ) ");
		}

		// The single group and the group list are independent filters. When both are set, the
		// operator must belong to the one group and also to one of the listed groups.
		if (CollectionUtils.isNotEmpty(operLog.getGroupIdList())) {
			whereHql.append(" and exists(select 1 from user_group_map ugm where ugm.userid=a.OPERATORID and ugm.group_id in (:groupIds) ) ");
		}

		if (StringUtils.isNotBlank(operLog.getHostAddress())) {
			// The LIKE filters match anywhere in the column, because setQueryParameter wraps each
			// value in %. Any % or _ typed by the user also acts as a wildcard.
			whereHql.append(" and a.HOST_ADDRESS  like :hostAddress");
		}

		if (StringUtils.isNotBlank(operLog.getClientAddress())) {
			whereHql.append(" and a.CLIENT_ADDRESS  like :clientAddress");
		}

		if (StringUtils.isNotBlank(operLog.getMsg())) {
			whereHql.append(" and a.MSG_CLOB like :msg");
		}

		if (StringUtils.isNotBlank(operLog.getResourceName())) {
			whereHql.append(" and a.RESOURCENAME like :resourceName");
		}
		
		// Rows with a null APPID also pass, because a null never equals any APPLICATION_ID, so the
		// subquery finds nothing.
		if("999".equals(operLog.getAppId())){//列出数据库表user_oper_log里字段appid为空及字段appid无效（不存在于表user_application）的数据 
			whereHql.append(" and not exists (select b.APPLICATION_ID from USER_APPLICATION b where a.APPID=b.APPLICATION_ID)");
		}

		// Excludes "999" so that the sentinel never binds :appId, which keeps it in step with the
		// check in setQueryParameter.
		if (StringUtils.isNotBlank(operLog.getAppId()) && !"999".equals(operLog.getAppId())) {
			whereHql.append(" and a.APPID = :appId");
		}

		// The date filter applies only when both ends are set; a lone begin or end date is
		// ignored. Both bounds are inclusive.
		if (operLog.getQueryBeginDate() != null
				&& operLog.getQueryEndDate() != null) {
			whereHql.append(" and a.OPERATE_DATE >=:beginDate and a.OPERATE_DATE<=:endDate");
		}
		return whereHql.toString();

	}

	/**
	 * 设置参数
	 */
	private void setQueryParameter(UserOperLog operLog, Query query) {
		if (StringUtils.isNotBlank(operLog.getOperatorId())) {
			query.setString("operatorId", operLog.getOperatorId());
		}
		if (StringUtils.isNotBlank(operLog.getGroupId())) {
			query.setString("groupId", operLog.getGroupId());
		}
		if (CollectionUtils.isNotEmpty(operLog.getGroupIdList())) {
			// setParameterList expands :groupIds into one bind value per list element inside the
			// IN clause.
			query.setParameterList("groupIds", operLog.getGroupIdList());
		}

		if (StringUtils.isNotBlank(operLog.getHostAddress())) {
			query.setString("hostAddress", "%" + operLog.getHostAddress()
					+ "%");
		}

		if (StringUtils.isNotBlank(operLog.getClientAddress())) {
			query.setString("clientAddress",
					"%" + operLog.getClientAddress() + "%");

		}

		if (StringUtils.isNotBlank(operLog.getMsg())) {
			query.setString("msg", "%" + operLog.getMsg() + "%");

		}

		if (StringUtils.isNotBlank(operLog.getResourceName())) {
			query.setString("resourceName", "%" + operLog.getResourceName()
					+ "%");

		}

		if (StringUtils.isNotBlank(operLog.getAppId()) && !"999".equals(operLog.getAppId())) {
			query.setString("appId", operLog.getAppId());
		}

		if (operLog.getQueryBeginDate() != null
				&& operLog.getQueryEndDate() != null) {
			// Bound as timestamps, so the time-of-day part of each date takes part in the
			// inclusive comparison.
			query.setTimestamp("beginDate", operLog.getQueryBeginDate());
			query.setTimestamp("endDate", operLog.getQueryEndDate());
		}
	}

	/**
	 * Marks one row of the live table as audited, with status "1", the given user and the current
	 * time. The index increments follow the order of the ? markers, so the statements must stay in
	 * that order. An unknown logId updates nothing and raises no error.
	 */
	public void auditOperationLog(String logId, String auditUserId) {
		String queryString = "update user_oper_log set audit_status=?, audit_user=?, audit_time=? where logid=? ";
		// Runs on the session Hibernate currently holds rather than inside a HibernateTemplate
		// callback.
		SQLQuery query = getSession().createSQLQuery(queryString);
		int index = 0;
		query.setString(index++, "1");
		query.setString(index++, auditUserId);
		query.setTimestamp(index++, new Date());
		query.setString(index++, logId);
		query.executeUpdate();
	}

	/**
	 * 日志审计-全量
	 */
	public void auditAllLog(UserOperLog userOperLog, String auditUserId) {
		String listSql = "";
		try {
			// The set clause binds the audit fields first; the where clause below adds the filter
			// placeholders. With no filters set, every row of the live table is marked.
			listSql = "update user_oper_log a set audit_status=:audit_status, audit_user=:audit_user, audit_time=:audit_time, audit_content=:audit_content ";
			StringBuilder whereHql = new StringBuilder(256).append(" where 1=1");

			// The conditions below are the same as in getWhereSql, so an audit covers the rows the
			// paged query lists for the same filter. A change to one must be made in the other.
			if (StringUtils.isNotBlank(userOperLog.getOperatorId())) {
				// 查询条件: 操作员号
				whereHql.append(" and a.OPERATORID  = :operatorId");
			}

			// The group filters use correlated exists subqueries, as the paged queries do, so a user
			// in several matching groups still has each log row updated once.
			if(StringUtils.isNotBlank(userOperLog.getGroupId())){
				// 查询条件：操作员组织号
				whereHql.append(" and exists(select 1 from user_group_map ugm where ugm.userid=a.OPERATORID and ugm.group_id=:groupId ) ");
			}
			if(CollectionUtils.isNotEmpty(userOperLog.getGroupIdList())){
				// 查询条件：操作员组织号
				whereHql.append(" and exists(select 1 from user_group_map ugm where ugm.userid=a.OPERATORID and ugm.group_id in (:groupIds) ) ");
			}
			
			if (StringUtils.isNotBlank(userOperLog.getHostAddress())) {
				// 查询条件: 服务器地址
				whereHql.append(" and a.HOST_ADDRESS  like :hostAddress");
			}

			if (StringUtils.isNotBlank(userOperLog.getClientAddress())) {
				// 查询条件: 客户端地址
				whereHql.append(" and a.CLIENT_ADDRESS  like :clientAddress");
			}

			if (StringUtils.isNotBlank(userOperLog.getMsg())) {
				// 查询条件: 操作内容描述
				whereHql.append(" and a.MSG_CLOB like :msg");
			}

			if (StringUtils.isNotBlank(userOperLog.getResourceName())) {
				// 查询条件: 资源名称
				whereHql.append(" and a.RESOURCENAME like :resourceName");
			}

			// "999" selects the rows of no known application, as in getWhereSql.
			if("999".equals(userOperLog.getAppId())){
				whereHql.append(" and not exists (select b.APPLICATION_ID from USER_APPLICATION b where a.APPID=b.APPLICATION_ID)");
			}
			if (StringUtils.isNotBlank(userOperLog.getAppId()) && !"999".equals(userOperLog.getAppId())) {
				// 查询条件：系统字段
				whereHql.append(" and a.APPID = :appId");
			}

			if (userOperLog.getQueryBeginDate() != null
					&& userOperLog.getQueryEndDate() != null) {
				// 查询条件：操作时间
				whereHql.append(" and a.OPERATE_DATE >=:beginDate and a.OPERATE_DATE<=:endDate");
			}

			// The where clause begins with a space, so it joins the set clause correctly.
			listSql += whereHql.toString();

			SQLQuery query = getSession().createSQLQuery(listSql);

			query.setString("audit_status", "1");
			query.setString("audit_user", auditUserId);
			query.setTimestamp("audit_time", new Date());
			// auditContent is written to every matched row, overwriting any earlier audit text.
			query.setString("audit_content", userOperLog.getAuditContent());

			if (StringUtils.isNotBlank(userOperLog.getOperatorId())) {
				query.setString("operatorId", userOperLog.getOperatorId());
			}

			if (StringUtils.isNotBlank(userOperLog.getGroupId())) {
				query.setString("groupId", userOperLog.getGroupId());
			}

			if (CollectionUtils.isNotEmpty(userOperLog.getGroupIdList())) {
				query.setParameterList("groupIds", userOperLog.getGroupIdList());
			}

			if (StringUtils.isNotBlank(userOperLog.getHostAddress())) {
				query.setString("hostAddress", "%" + userOperLog.getHostAddress() + "%");

			}

			if (StringUtils.isNotBlank(userOperLog.getClientAddress())) {
				query.setString("clientAddress", "%" + userOperLog.getClientAddress() + "%");
			}

			if (StringUtils.isNotBlank(userOperLog.getMsg())) {
				query.setString("msg", "%" + userOperLog.getMsg() + "%");
			}

			if (StringUtils.isNotBlank(userOperLog.getResourceName())) {
				query.setString("resourceName", "%" + userOperLog.getResourceName() + "%");
			}

			if (StringUtils.isNotBlank(userOperLog.getAppId()) && !"999".equals(userOperLog.getAppId())) {
				query.setString("appId", userOperLog.getAppId());
			}

			if (userOperLog.getQueryBeginDate() != null && userOperLog.getQueryEndDate() != null) {
				query.setTimestamp("beginDate", userOperLog.getQueryBeginDate());
				query.setTimestamp("endDate", userOperLog.getQueryEndDate());
			}

			query.executeUpdate();
		} catch (Exception e) {

			// Every failure, including a bad parameter or an SQL error, is printed and rethrown,
			// so the caller learns that nothing was updated.
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 历史归档日志审计-全量
	 */
	public void auditAllArchiveLog(UserOperLog userOperLog, String auditUserId){
		String queryArchiveDateStr = userOperLog.getQueryArchiveDateStr();
		if (StringUtils.isEmpty(queryArchiveDateStr)) {
			return;
		}
		String listSql = "";
		try {
			
			// Cuts the same six-digit suffix as getPagedArchiveOperLogs, so both address the same
			// table for the same date string.
			String archiveDate = queryArchiveDateStr.substring(0, 4)
			+ queryArchiveDateStr.substring(5, 7);
			String tableName = "USER_OPER_LOG_" + archiveDate;
			if(checkTableIfNotExist(tableName)){
				return;
			}
			
			// The table name is concatenated rather than bound, and it carries the alias "a" that
			// the filter clauses use.
			listSql = "update "+tableName+" a "
				+" set audit_status=:audit_status, audit_user=:audit_user, audit_time=:audit_time, audit_content=:audit_content ";
			
			
			StringBuilder whereHql = new StringBuilder(256).append(" where 1=1");

			// These filter conditions mirror getWhereSql and auditAllLog, so all three must be
			// changed together.
			if (StringUtils.isNotBlank(userOperLog.getOperatorId())) {
				// 查询条件: 操作员号
				whereHql.append(" and a.OPERATORID  = :operatorId");
			}

			if(StringUtils.isNotBlank(userOperLog.getGroupId())){
				// 查询条件：操作员组织号
				whereHql.append(" and exists(select 1 from user_group_map ugm where ugm.userid=a.OPERATORID and ugm.group_id=:groupId ) ");
			}
			if(CollectionUtils.isNotEmpty(userOperLog.getGroupIdList())){
				// 查询条件：操作员组织号
				whereHql.append(" and exists(select 1 from user_group_map ugm where ugm.userid=a.OPERATORID and ugm.group_id in (:groupIds) ) ");
			}
			
			if (StringUtils.isNotBlank(userOperLog.getHostAddress())) {
				// 查询条件: 服务器地址
				whereHql.append(" and a.HOST_ADDRESS  like :hostAddress");
			}

			if (StringUtils.isNotBlank(userOperLog.getClientAddress())) {
				// 查询条件: 客户端地址
				whereHql.append(" and a.CLIENT_ADDRESS  like :clientAddress");
			}

			if (StringUtils.isNotBlank(userOperLog.getMsg())) {
				// 查询条件: 操作内容描述
				whereHql.append(" and a.MSG_CLOB like :msg");
			}

			if (StringUtils.isNotBlank(userOperLog.getResourceName())) {
				// 查询条件: 资源名称
				whereHql.append(" and a.RESOURCENAME like :resourceName");
			}

			if("999".equals(userOperLog.getAppId())){
				whereHql.append(" and not exists (select b.APPLICATION_ID from USER_APPLICATION b where a.APPID=b.APPLICATION_ID)");
			}
			if (StringUtils.isNotBlank(userOperLog.getAppId()) && !"999".equals(userOperLog.getAppId())) {
				// 查询条件：系统字段
				whereHql.append(" and a.APPID = :appId");
			}

			if (userOperLog.getQueryBeginDate() != null
					&& userOperLog.getQueryEndDate() != null) {
				// 查询条件：操作时间
				whereHql.append(" and a.OPERATE_DATE >=:beginDate and a.OPERATE_DATE<=:endDate");
			}

			listSql += whereHql.toString();

			SQLQuery query = getSession().createSQLQuery(listSql);

			query.setString("audit_status", "1");
			query.setString("audit_user", auditUserId);
			query.setTimestamp("audit_time", new Date());
			query.setString("audit_content", userOperLog.getAuditContent());

			if (StringUtils.isNotBlank(userOperLog.getOperatorId())) {
				query.setString("operatorId", userOperLog.getOperatorId());
			}

			if (StringUtils.isNotBlank(userOperLog.getGroupId())) {
				query.setString("groupId", userOperLog.getGroupId());
			}

			if (CollectionUtils.isNotEmpty(userOperLog.getGroupIdList())) {
				query.setParameterList("groupIds", userOperLog.getGroupIdList());
			}

			if (StringUtils.isNotBlank(userOperLog.getHostAddress())) {
				query.setString("hostAddress", "%" + userOperLog.getHostAddress() + "%");

			}

			if (StringUtils.isNotBlank(userOperLog.getClientAddress())) {
				query.setString("clientAddress", "%" + userOperLog.getClientAddress() + "%");
			}

			if (StringUtils.isNotBlank(userOperLog.getMsg())) {
				query.setString("msg", "%" + userOperLog.getMsg() + "%");
			}

			if (StringUtils.isNotBlank(userOperLog.getResourceName())) {
				query.setString("resourceName", "%" + userOperLog.getResourceName() + "%");
			}

			if (StringUtils.isNotBlank(userOperLog.getAppId()) && !"999".equals(userOperLog.getAppId())) {
				query.setString("appId", userOperLog.getAppId());
			}

			if (userOperLog.getQueryBeginDate() != null && userOperLog.getQueryEndDate() != null) {
				query.setTimestamp("beginDate", userOperLog.getQueryBeginDate());
				query.setTimestamp("endDate", userOperLog.getQueryEndDate());
			}

			query.executeUpdate();
		} catch (Exception e) {

			// Same as auditAllLog: a bad date string or an SQL failure is rethrown; a missing table
			// returns above without an error.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Works like the two-argument overload but also stores auditContent. The positional order is
	 * status, user, time, content, then logId.
	 */
	public void auditOperationLog(String logId, String auditContent,
			String auditUserId) {
		String queryString = "update user_oper_log set audit_status=?, audit_user=?, audit_time=?, audit_content=? where logid=? ";
		SQLQuery query = getSession().createSQLQuery(queryString);
		int index = 0;
		query.setString(index++, "1");
		query.setString(index++, auditUserId);
		query.setTimestamp(index++, new Date());
		query.setString(index++, auditContent);
		query.setString(index++, logId);
		query.executeUpdate();	
		
	}
	
	/**
	 * 审核历史归档日志
	 * 
	 */
	public void auditArchiveOperationLog(String logId, String auditContent,
			String archiveDateStr,String auditUserId) {
		// An empty date string or a missing table ends the call silently, leaving the row
		// unaudited.
		if (StringUtils.isEmpty(archiveDateStr)) {
			return;
		}
		String archiveDate = archiveDateStr.substring(0, 4)
				+ archiveDateStr.substring(5, 7);
		if (checkTableIfNotExist("USER_OPER_LOG_" + archiveDate)) {
			return;
		}
		// Unquoted identifiers are case-insensitive in Oracle and DB2, so this lower-case name
		// reaches the same table that was checked in upper case.
		String queryString = "update user_oper_log_"+archiveDate+" a "
				+" set audit_status=?, audit_user=?, audit_time=?, audit_content=? where logid=? ";
		SQLQuery query = getSession().createSQLQuery(queryString);
		int index = 0;
		query.setString(index++, "1");
		query.setString(index++, auditUserId);
		query.setTimestamp(index++, new Date());
		query.setString(index++, auditContent);
		query.setString(index++, logId);
		query.executeUpdate();
	}

	/**
	 * 查询所有的系统应用
	 */
	public List getAllUserApplication() {
		// HQL over the mapped UserApp entity, with no filter or ordering.
		return getHibernateTemplate().find("from UserApp");
	}

	/**
	 * Writes every live log row to fileName under the FILEPATH setting, filtered by operate date
	 * only when both dates are given and ordered oldest first. A failure in the query itself is
	 * not wrapped, while a failure while writing becomes a ServiceException.
	 */
	public void cloneUserOperLog(final Date startDate, final Date endDate,
			String fileName) {

		// 查询数据

		List list = getHibernateTemplate().executeFind(new HibernateCallback() {
			public Object doInHibernate(Session s) throws HibernateException,
					SQLException {
				try {
					String listSql = "select a.* from USER_OPER_LOG a";
					StringBuilder whereHql = new StringBuilder().append(" where 1=1");
					if (startDate != null && endDate != null) {
						whereHql.append(" and a.OPERATE_DATE >=:beginDate and a.OPERATE_DATE<=:endDate");
					}
					listSql += whereHql.toString();
					listSql += " order by a.OPERATE_DATE asc";

					Query query = s.createSQLQuery(listSql).addEntity(
							UserOperLog.class);
					if (startDate != null && endDate != null) {
						query.setTimestamp("beginDate", startDate);
						query.setTimestamp("endDate", endDate);
					}

					return query.list();
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
		});

		// 写入日志
		try {

			// The directory comes from the unilog properties file. A null value makes new File
			// throw, and that error is wrapped below.
			String filePath = Configure.getInstance().getProperty(
					UniLogCodes.AIBI_UNILOG_PROPERTIES,
					"FILEPATH");

			// 获取文件路径，若没有则创建
			File directory = new File(filePath);
			// mkdirs returns false when the directory already exists, so success is judged by
			// exists() instead.
			directory.mkdirs();
			if (!directory.exists()) {
				// 日志记录失败，未创建文件夹
				return;
			}

			// 创建文本
			File file = new File(filePath + File.separator + fileName);
			// createNewFile returns false when the file already exists; isFile then still passes,
			// and the FileOutputStream below truncates the old contents.
			file.createNewFile();
			if (!file.isFile()) {
				// 日志记录失败，未创建文件
				return;
			}

			// 写入文本
			BufferedWriter bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));

			for (int i = 0; i < list.size(); i++) {
				UserOperLog userOperLog = (UserOperLog) list.get(i);
				// Fields are joined with "$%" and each record ends with "#####" before a newline,
				// in this fixed column order. Null fields are written as the text "null".
				// getOperResult and getLogLevel must be non-null, or the NullPointerException is
				// wrapped as a ServiceException.
				String line = userOperLog.getLogId()+"$%"+
					userOperLog.getSessionId() + "$%" + userOperLog.getOperatorId() + "$%"
						+ userOperLog.getOperatorName() + "$%"
						+ userOperLog.getHostAddress() + "$%"
						+ userOperLog.getClientAddress() + "$%"
						+ userOperLog.getOperateDate() + "$%"
						+ userOperLog.getResourceType() + "$%"
						+ userOperLog.getOperaterType() + "$%"
						+ userOperLog.getResourceId() + "$%"
						+ userOperLog.getResourceName() + "$%"
						+ userOperLog.getMsg() + "$%"
						+ userOperLog.getOperResult().getValue() + "$%"
						+ userOperLog.getLogLevel().getValue() + "$%"
						+ userOperLog.getBankApprove() + "$%"
						+ userOperLog.getBankFlag() + "$%"
						+ userOperLog.getResourcePath() + "$%"
						+ userOperLog.getResourcePathId() + "$%"
						+ userOperLog.getAuditContent() + "$%"
						+ userOperLog.getAuditStatus() + "$%"
						+ userOperLog.getAuditUser() + "$%"
						+ userOperLog.getAuditTime() + "$%"
						+ userOperLog.getAppId()+ "$%"
						+ userOperLog.getAppName()+ "$%"+ userOperLog.getLogSenstiveLever() + "#####";
				bufferedWriter.write(line);
				bufferedWriter.newLine();
			}
			// 关闭文本
			bufferedWriter.flush();
			// Closing also releases the underlying FileOutputStream.
			bufferedWriter.close();
		} catch (Exception e) {
			log.error(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.copy.m1"), e);
			throw new ServiceException(LocaleUtil.getLocaleMessage(
					"logService", "uniLog.java.copy.m1"), e);
		}
	}

	public void logMaintainInfo(LogMaintainInfo logMaintainInfo) {
		// Inserts a new row. An id generated by the mapping is assigned to the object.
		getHibernateTemplate().save(logMaintainInfo);

	}

	public void updatelogMaintainInfo(LogMaintainInfo logMaintainInfo) {
		// Clearing the session first stops Hibernate from rejecting the update when another
		// instance with the same id is already loaded. It also discards every unflushed change on
		// other objects in the session.
		getHibernateTemplate().clear();
		getHibernateTemplate().update(logMaintainInfo);

		// Flushing sends the UPDATE now instead of at transaction end.
		getHibernateTemplate().flush();

	}

	/**
	 * Same two-query paging as getPagedOperLogs, over LOG_MAINTAIN_INFO newest EXEC_TIME first.
	 * The base SQL supplies "where 1=1" itself, because this getWhereSql overload appends only "
	 * and" clauses.
	 */
	public Map findlogMaintainInfo(final LogMaintainInfo logMaintainInfo,
			final int currPage, final int pageSize) {

		log.debug(" in getPagedOperLogs");
		HashMap map = new HashMap();

		try {

			Long totals = (Long) getHibernateTemplate().execute(
					new HibernateCallback() {
						public Object doInHibernate(Session s)
								throws HibernateException, SQLException {

							String listSql = "select count(*) as count from LOG_MAINTAIN_INFO a where 1=1 ";

							listSql += getWhereSql(logMaintainInfo);

							log.info("----listSql=" + listSql);
							Query query = s.createSQLQuery(listSql).addScalar(
									"count", Hibernate.LONG);
							setQueryParameter(logMaintainInfo, query);

							return query.list().get(0);
						}
					});

			List list = getHibernateTemplate().executeFind(
					new HibernateCallback() {
						public Object doInHibernate(Session s)
								throws HibernateException, SQLException {

							String listSql = "select a.* from LOG_MAINTAIN_INFO a where 1=1  ";
							listSql += getWhereSql(logMaintainInfo);

							// No leading space is needed here: the base SQL and every clause from
							// getWhereSql end with a space.
							listSql += "order by a.EXEC_TIME desc";

							log.info("----listSql=" + listSql);
							Query query = s.createSQLQuery(listSql).addEntity(
									LogMaintainInfo.class);
							setQueryParameter(logMaintainInfo, query);

							query.setFirstResult(currPage * pageSize);
							query.setMaxResults(pageSize);
							return query.list();
						}
					});

			log.debug("--total:" + totals + ",size:" + list.size());

			map.put("total", totals);
			map.put("result", list);
			log.debug(" end getPagedOperLogs");
			return map;
		} catch (DataAccessException e) {
			log.error(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.uold.m1"), e);
			map.put("total", new Integer(0));
			map.put("result", new ArrayList());
			throw e;
		}

	}

	/**
	 * 组装查询条件
	 */
	private String getWhereSql(LogMaintainInfo logMaintainInfo) {
		// Unlike the UserOperLog overload, this one returns an empty string when no filter is set,
		// and it relies on the caller having written the where keyword.
		StringBuilder whereHql = new StringBuilder(256);

		if (StringUtils.isNotBlank(logMaintainInfo.getInfoName())) {
			whereHql.append(" and a.INFO_NAME  LIKE :infoName ");
		}
		// infoType and status are tested for null, not zero, so a value of 0 is a real filter.
		if (logMaintainInfo.getInfoType() != null) {
			whereHql.append(" and a.INFO_TYPE= :infoType ");
		}
		if (logMaintainInfo.getStatus() != null) {
			whereHql.append(" and a.STATUS  = :status ");
		}

		return whereHql.toString();

	}

	/**
	 * 设置参数
	 */
	private void setQueryParameter(LogMaintainInfo logMaintainInfo, Query query) {
		if (StringUtils.isNotBlank(logMaintainInfo.getInfoName())) {
			query.setString("infoName", "%" + logMaintainInfo.getInfoName()
					+ "%");
		}
		if (logMaintainInfo.getInfoType() != null) {
			query.setInteger("infoType", logMaintainInfo.getInfoType().intValue());
		}
		if (logMaintainInfo.getStatus() != null) {
			query.setInteger("status", logMaintainInfo.getStatus().intValue());
		}

	}

	/**
	 * Returns the latest END_TIME among maintenance rows with STATUS 1 and INFO_TYPE 1. MAX always
	 * yields one row, so get(0) exists, and its value is null when no row qualifies.
	 */
	public Date getLastCopyTime() {

		List list = getHibernateTemplate().executeFind(new HibernateCallback() {
			public Object doInHibernate(Session s) throws HibernateException,
					SQLException {
				String listSql = "select max(END_TIME) from LOG_MAINTAIN_INFO where STATUS = 1 and INFO_TYPE= 1 ";
				Query query = s.createSQLQuery(listSql);
				return query.list();
			}
		});
		return (Date) list.get(0);
	}

	/**
	 * Opens its own Sqlca connection outside Hibernate; closeAll in the finally block releases it
	 * on success or failure.
	 */
	public Date queryMinOperateDate() {
		Sqlca sqlca = null;
		Date keepDataTimeStart = null;
		try {
			sqlca = new Sqlca(new ConnectionEx());
			// MIN over an empty table yields a single null row, so null means an empty table; a
			// failing query throws DaoException.
			String queryMinSql = "select min(OPERATE_DATE) operateDate from USER_OPER_LOG";
			sqlca.execute(queryMinSql);
			// MIN returns a single row, so the loop body runs once.
			while (sqlca.next()) {
				keepDataTimeStart = sqlca.getTimestamp("operateDate");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DaoException(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.uold.m1"), e);
		} finally {
			if (sqlca != null) {
				sqlca.closeAll();
			}
		}

		return keepDataTimeStart;

	}

	/**
	 * Returns the newest OPERATE_DATE in the live table, read the same way as queryMinOperateDate.
	 */
	public Date queryMaxOperateDate() {
		Sqlca sqlca = null;
		Date keepDataTimeEnd = null;
		try {
			sqlca = new Sqlca(new ConnectionEx());
			// Same rule as queryMinOperateDate: null on an empty table, DaoException on a failure.
			String queryMaxSql = "select max(OPERATE_DATE) operateDate from USER_OPER_LOG";
			sqlca.execute(queryMaxSql);
			while (sqlca.next()) {
				keepDataTimeEnd = sqlca.getTimestamp("operateDate");
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new DaoException(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.uold.m1"), e);
		} finally {
			if (sqlca != null) {
				sqlca.closeAll();
			}
		}
		return keepDataTimeEnd;
	}

	/**
	 * Returns the first row matching infoId, or null when there is none.
	 */
	public LogMaintainInfo findlogMaintainInfoById(final String infoId) {

		List list = getHibernateTemplate().executeFind(new HibernateCallback() {
			public Object doInHibernate(Session s) throws HibernateException,
					SQLException {

				String listSql = "select a.* from LOG_MAINTAIN_INFO a where INFO_ID = :infoId ";

				log.info("----listSql=" + listSql);
				Query query = s.createSQLQuery(listSql).addEntity(
						LogMaintainInfo.class);
				query.setString("infoId", infoId);

				return query.list();
			}
		});
		if (list.size() > 0) {
			return (LogMaintainInfo) list.get(0);
		}
		return null;

	}

	/**
	 * Deletes live rows whose OPERATE_DATE falls within both bounds inclusive, through
	 * jdbcTemplate rather than the Hibernate session. Both dates must be non-null, since getTime
	 * is called on each.
	 */
	public void deleteLog(Date startTime, Date endTime) {
		// Converted to java.sql.Timestamp so that JDBC binds the full date and time instead of a
		// date only.
		Timestamp startDate = new Timestamp(startTime.getTime());
		Timestamp endDate = new Timestamp(endTime.getTime());
		String deleteSql = "delete from USER_OPER_LOG a where a.OPERATE_DATE >=? and a.OPERATE_DATE <= ? ";
		getJdbcTemplate().update(deleteSql, new Object[] { startDate, endDate });
	}
	
	/**
	 * Returns true, meaning "treat as missing", unless dbType selects a catalog lookup that finds
	 * the table.
	 */
	private boolean checkTableIfNotExist(String tableName){
		boolean ifNotExist = true;
		if ("ORACLE".equals(this.dbType)) {
			ifNotExist = checkeTableIfNotExistOracle(tableName);
		} else if ("DB2".equals(this.dbType)) {
			ifNotExist = checkeTableIfNotExistDB2(tableName);
		}
		return ifNotExist;
	}
	/**
	 * 判断表是否存在
	 * 
	 */
	public synchronized boolean checkeTableIfNotExistOracle(String tableName) {
		// 表名大写
		final String tabName = tableName.toUpperCase();
		// USER_TABLES lists only the tables owned by the connected user, so a table in another
		// schema counts as missing.
		final String isExistSql = "SELECT COUNT(*) FROM USER_TABLES WHERE TABLE_NAME  = ?";

		List list = getHibernateTemplate().executeFind(new HibernateCallback() {
			public Object doInHibernate(Session s) throws HibernateException,
					SQLException {
				Query query = s.createSQLQuery(isExistSql);
				query.setString(0, tabName);
				return query.list();
			}
		});
		// COUNT(*) comes back as a BigDecimal from Oracle (NUMBER), not as an Integer.
		Number count = (Number) list.get(0);
		return count.intValue() == 0;
	}

	/**
	 * Looks the table up in the DB2 catalog within currentSchema, which must be set; a null schema
	 * binds null, and no row can match it.
	 */
	public synchronized boolean checkeTableIfNotExistDB2(String tableName) {
		// 表名大写
		final String tabName = tableName.toUpperCase();
		final String schema = this.currentSchema;
		// TABNAME and TABSCHEMA together identify one table, so the count is 0 or 1.
		final String isExistSql = "SELECT COUNT(*) FROM SYSCAT.TABLES WHERE TABNAME  = ?"
				+ " AND TABSCHEMA=?";

		List list = getHibernateTemplate().executeFind(new HibernateCallback() {
			public Object doInHibernate(Session s) throws HibernateException,
					SQLException {
				Query query = s.createSQLQuery(isExistSql);
				query.setString(0, tabName);
				query.setString(1, schema);
				return query.list();
			}
		});
		// DB2 returns COUNT(*) as an INTEGER, hence the Integer cast here, unlike the Oracle path.
		Integer count = (Integer) list.get(0);
		return count.intValue() == 0;
	}
}
