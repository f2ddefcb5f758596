/*
 * Reads and writes ESB proxy service detail log records through Spring's HibernateTemplate: find
 * by log id, save, update, and a paged search. The search runs two native SQL queries in separate
 * callbacks, a count and then one page of rows ordered newest request first. Both build their
 * where clause with getWhereSql and bind values with setQueryParameter from the same filter
 * object. Because the placeholders are positional, the two helpers must test the same conditions
 * in the same order. The result is a map with "total" and "result" keys.
 */
package com.jalnovia.biframe.unilog.log.dao.impl;

import com.jalnovia.biframe.unilog.base.constants.UIConstants;
import com.jalnovia.biframe.unilog.log.dao.IEsbProxyServiceDetailLogDao;
import com.jalnovia.biframe.unilog.model.EsbProxyServiceDetailLog;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class EsbProxyServiceDetailLogDaoImpl extends HibernateDaoSupport implements IEsbProxyServiceDetailLogDao {
    private static Log log = LogFactory.getLog(EsbProxyServiceDetailLogDaoImpl.class);

    public EsbProxyServiceDetailLog find(EsbProxyServiceDetailLog esbProxyServiceDetailLog) {
    	EsbProxyServiceDetailLog esbLog;
    	log.debug("saving EsbProxyServiceDetailLog instance");
    	// Only the argument's logId is used; HibernateTemplate.get returns null when no row has
    	// that id.
    	esbLog = this.getHibernateTemplate().get(EsbProxyServiceDetailLog.class, esbProxyServiceDetailLog.getLogId());
    	log.debug("save successful");

    	return esbLog;
    }

    public void save(EsbProxyServiceDetailLog esbProxyServiceDetailLog) {
        log.debug("saving EsbProxyServiceDetailLog instance");
        this.getHibernateTemplate().save(esbProxyServiceDetailLog);
        log.debug("save successful");

    }

    public void update(EsbProxyServiceDetailLog esbProxyServiceDetailLog) {
        log.debug("saving EsbProxyServiceDetailLog instance");
        log.debug("**********dao update:"+esbProxyServiceDetailLog.getLogId());
        this.getHibernateTemplate().update(esbProxyServiceDetailLog);
        log.debug("save successful");
    }

    public Map getPagedList(final EsbProxyServiceDetailLog esbProxyServiceDetailLog, final int currPage, final int pageSize) {
        log.debug(" in getPagedList");
        Map map = new HashMap();
        try {
            Long totals = (Long) this.getHibernateTemplate().execute(new HibernateCallback() {
                public Object doInHibernate(Session s) throws HibernateException, SQLException {
                    String listSql = "select count(*) as count from ESB_PROXY_SERVICE_DETAIL_LOG a ";
                    // USER_GROUP_MAP joins the FROM list only under the same test that makes
                    // getWhereSql add its join condition, so the two stay in step.
                    if (StringUtils.isNotBlank(esbProxyServiceDetailLog.getGroupId())) {
                        listSql += " ,USER_GROUP_MAP ugm";
                    }
                    listSql += getWhereSql(esbProxyServiceDetailLog);

                    log.info("----listSql=" + listSql);

                    Query query = s.createSQLQuery(listSql).addScalar("count", Hibernate.LONG);

                    setQueryParameter(esbProxyServiceDetailLog, query);

                    // count(*) yields exactly one row, so get(0) reads the total as the Long
                    // declared by addScalar.
                    return query.list().get(0);
                }
            });

            // executeFind expects the callback to return a List, which query.list() provides.
            List list = this.getHibernateTemplate().executeFind(new HibernateCallback() {
                public Object doInHibernate(Session s) throws HibernateException, SQLException {
                    String listSql = "select a.* from ESB_PROXY_SERVICE_DETAIL_LOG a ";
                    if (StringUtils.isNotBlank(esbProxyServiceDetailLog.getGroupId())) {
                        listSql += " ,USER_GROUP_MAP ugm";
                    }
                    listSql += getWhereSql(esbProxyServiceDetailLog) + " order by a.REQUEST_TIME desc";

                    log.info("----listSql=" + listSql);
                    Query query = s.createSQLQuery(listSql).addEntity(EsbProxyServiceDetailLog.class);

                    setQueryParameter(esbProxyServiceDetailLog, query);

                    // currPage is zero-based: currPage 2 with pageSize 20 skips 40 rows and
                    // returns rows 40 to 59.
                    query.setFirstResult(currPage * pageSize);
                    query.setMaxResults(pageSize);

                    return query.list();
                }
            });

            log.debug("--total:" + totals + ",size:" + list.size());
            map.put("total", totals);
            map.put("result", list);
            log.debug(" end getPagedList");

            return map;
        } catch (DataAccessException e) {
            log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.uold.m1"), e);
            map.put("total", new Integer(0));
            map.put("result", new ArrayList());
            throw e;
        }
    }

    /**
     * 生成查询条件的Sql
     * 
     * @param esbLog
     * @return
     */
    private String getWhereSql(EsbProxyServiceDetailLog esbLog) {
        // Starting with " where 1=1" lets every optional condition be appended as " and ...",
        // whichever ones are present.
        StringBuilder whereHql = new StringBuilder(256).append(" where 1=1");
        // The requester filter is skipped when the id is blank or equals UIConstants.QUERY_ALL;
        // setQueryParameter repeats this exact test.
        if (StringUtils.isNotBlank(esbLog.getRequestUserId()) && !UIConstants.QUERY_ALL.equals(esbLog.getRequestUserId())) {
            whereHql.append(" and a.REQUEST_USER_ID  = ?");  // 请求用户
        }
        if (StringUtils.isNotBlank(esbLog.getGroupId())) {
            // The group filter works as a join: a request row is kept only if its user has a
            // mapping row for the given GROUP_ID.
            whereHql.append(" and a.REQUEST_USER_ID  = ugm.USERID and ugm.GROUP_ID= ?");
        }

        if (StringUtils.isNotBlank(esbLog.getRequestServerIp())) {
            whereHql.append(" and a.REQUEST_SERVER_IP  like ?");    // 服务端ip
        }
        if (StringUtils.isNotBlank(esbLog.getRequestClientIp())) {
            whereHql.append(" and a.REQUEST_CLIENT_IP  like ?");    // 客户端ip
        }
        // The time filter needs both bounds; with only one set, no time condition is added. Both
        // bounds are inclusive.
        if (esbLog.getQueryBeginRequestTime() != null && esbLog.getQueryEndRequestTime() != null) {
            whereHql.append(" and a.REQUEST_TIME >=? and a.REQUEST_TIME<=?");    // 请求时间
        }
        return whereHql.toString();
    }

    /**
     * 赋值
     * 
     * @param esbLog
     * @param query
     */
    private void setQueryParameter(EsbProxyServiceDetailLog esbLog, Query query) {
    	// index is the next zero-based placeholder position. With only groupId and client IP set,
    	// the group goes to 0 and "%ip%" to 1.
    	int index = 0;
        if (StringUtils.isNotBlank(esbLog.getRequestUserId()) && !UIConstants.QUERY_ALL.equals(esbLog.getRequestUserId())) {
            query.setString(index++, esbLog.getRequestUserId());
        }
        if (StringUtils.isNotBlank(esbLog.getGroupId())) {
            query.setString(index++, esbLog.getGroupId());
        }

        if (StringUtils.isNotBlank(esbLog.getRequestServerIp())) {
            query.setString(index++, "%" + esbLog.getRequestServerIp() + "%");
        }
        if (StringUtils.isNotBlank(esbLog.getRequestClientIp())) {
            query.setString(index++, "%" + esbLog.getRequestClientIp() + "%");
        }
        if (esbLog.getQueryBeginRequestTime() != null && esbLog.getQueryEndRequestTime() != null) {
            // Two placeholders are filled here, begin then end, matching the order of ">=?" and
            // "<=?" in the clause.
            query.setTimestamp(index++, esbLog.getQueryBeginRequestTime());
            query.setTimestamp(index++, esbLog.getQueryEndRequestTime());
        }
    }

}
