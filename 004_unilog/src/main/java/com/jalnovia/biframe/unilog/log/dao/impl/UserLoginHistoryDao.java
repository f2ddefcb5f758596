/*
 * Pages through user login history with native SQL through HibernateTemplate. getPagedLoginLogs
 * first runs a count query, then a page query ordered by login time, newest first. Both use the
 * where clause from getWhereSql and the values bound by setQueryParameter from the same
 * UserLoginHistory filter. The parameters are named, so the helpers must agree on names and
 * conditions rather than on order. The result map carries "total" and "result".
 */
package com.jalnovia.biframe.unilog.log.dao.impl;

import com.jalnovia.biframe.exception.DaoException;
import com.jalnovia.biframe.unilog.log.dao.IUserLoginHistoryDao;
import com.jalnovia.biframe.unilog.model.UserLoginHistory;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.sql.SQLException;
import java.util.ArrayList;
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
import org.hibernate.Session;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class UserLoginHistoryDao extends HibernateDaoSupport implements IUserLoginHistoryDao {

    private static final Log log = LogFactory.getLog(UserLoginHistoryDao.class);

    @SuppressWarnings({"unchecked", "unused", "rawtypes" })
    public Map getPagedLoginLogs(final UserLoginHistory loginLog, final int currPage, final int pageSize) throws DaoException {
        log.debug(" in getPagedOperLogs");
        Map map = new HashMap();
        try {
            Long totals = (Long) this.getHibernateTemplate().execute(new HibernateCallback() {
                public Object doInHibernate(Session s) throws HibernateException, SQLException {
                    String listSql = "select count(*) as count from USER_LOGIN_HISTORY a ";
                    listSql += getWhereSql(loginLog);

                    log.info("----listSql=" + listSql);

                    Query query = s.createSQLQuery(listSql).addScalar("count", Hibernate.LONG);

                    setQueryParameter(loginLog, query);

                    // count(*) returns a single row, so get(0) is the total, typed Long by
                    // addScalar.
                    return query.list().get(0);
                }
            });

            List list = this.getHibernateTemplate().executeFind(new HibernateCallback() {
                public Object doInHibernate(Session s) throws HibernateException, SQLException {
                    String listSql = "select a.* from USER_LOGIN_HISTORY a ";
                    // The count query has no order by; only the page query sorts, by LOGINTIME
                    // descending.
                    listSql += getWhereSql(loginLog) + " order by a.LOGINTIME desc";

                    log.info("----listSql=" + listSql);
                    Query query = s.createSQLQuery(listSql).addEntity(UserLoginHistory.class);

                    setQueryParameter(loginLog, query);

                    // Zero-based paging: currPage 0 with pageSize 15 returns the first 15 rows,
                    // and currPage 3 starts at row 45.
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
            log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.ulhd.m1"), e);
            map.put("total", new Long(0));
            map.put("result", new ArrayList());
            throw e;
        }
    }

    /**
     * 生成查询条件的Sql
     * 
     * @param loginLog
     * @return
     */
    private String getWhereSql(UserLoginHistory loginLog) {
        StringBuilder whereHql = new StringBuilder(256).append(" where 1=1");
        // The user filter is an exact match on USERID, unlike the address filters, which match
        // substrings.
        if (StringUtils.isNotBlank(loginLog.getUserId())) {
            whereHql.append(" and a.USERID  = :userId"); // 用户
        }
        // The group filters are exists subqueries, so a user in several of the groups still
        // counts each login once.
        if (StringUtils.isNotBlank(loginLog.getGroupId())) {
            whereHql.append(" and exists (select 1 from USER_GROUP_MAP ugm where ugm.USERID = a.USERID and ugm.GROUP_ID= :groupId)");
        }
        // This clause can appear together with the single groupId clause; both are ANDed, so the
        // user must then belong to groupId and to one of the listed groups.
        if (CollectionUtils.isNotEmpty(loginLog.getGroupIdList())) {
            whereHql.append(" and exists (select 1 from USER_GROUP_MAP ugm where ugm.USERID = a.USERID and ugm.GROUP_ID in (:groupIds))");
        }

        if (StringUtils.isNotBlank(loginLog.getServerAddress())) {
            whereHql.append(" and a.SERVERADDRESS  like :serverAddress");   // 服务端ip
        }
        if (StringUtils.isNotBlank(loginLog.getClientAddress())) {
            whereHql.append(" and a.CLIENTADDRESS  like :clientAddress");   // 客户端ip
        }
        // The time range applies only when both bounds are set; one bound alone adds no condition.
        // Both ends are inclusive.
        if (loginLog.getQueryBeginLoginTime() != null && loginLog.getQueryEndLoginTime() != null) {
            whereHql.append(" and a.LOGINTIME >= :begeinTime and a.LOGINTIME<= :endTime");   // 登陆时间
        }
        return whereHql.toString();
    }

    /**
     * 赋值
     * 
     * @param loginLog
     * @param query
     */
    private void setQueryParameter(UserLoginHistory loginLog, Query query) {
        // Each branch repeats the test from getWhereSql, so a name is bound only when its
        // placeholder is in the SQL; binding an absent name would make Hibernate reject the call.
        if (StringUtils.isNotBlank(loginLog.getUserId())) {
            query.setString("userId", loginLog.getUserId());
        }
        if (StringUtils.isNotBlank(loginLog.getGroupId())) {
            query.setString("groupId", loginLog.getGroupId());
        }
        if (CollectionUtils.isNotEmpty(loginLog.getGroupIdList())) {
            // setParameterList expands the collection into the in list, so two ids become "in (?,
            // ?)".
            query.setParameterList("groupIds", loginLog.getGroupIdList());
        }

        if (StringUtils.isNotBlank(loginLog.getServerAddress())) {
            // Wrapping the value in % turns the like into a substring match on the server address.
            query.setString("serverAddress", "%" + loginLog.getServerAddress() + "%");
        }
        if (StringUtils.isNotBlank(loginLog.getClientAddress())) {
            query.setString("clientAddress", "%" + loginLog.getClientAddress() + "%");
        }
        if (loginLog.getQueryBeginLoginTime() != null && loginLog.getQueryEndLoginTime() != null) {
            // The names must match the placeholders exactly, including the spelling "begeinTime".
            query.setTimestamp("begeinTime", loginLog.getQueryBeginLoginTime());
            query.setTimestamp("endTime", loginLog.getQueryEndLoginTime());
        }
    }

}
