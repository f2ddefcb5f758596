/*
 * Reads and writes SystemFunctionUri records through Spring's HibernateTemplate: lookup by id or
 * exact uri, save, update and delete, a paged filtered listing, and two criteria searches. Most
 * methods log a DataAccessException with a localized message and rethrow it as DaoException, but
 * getPagedUriList does not catch it. The paged listing builds its filter with getWhereSql and uses
 * the same clause for the row count and the page, so the total matches what is paged. The
 * getUrisBy methods use exact-match conditions instead of substring matches.
 */
package com.jalnovia.biframe.unilog.hit.dao;

import com.jalnovia.biframe.exception.DaoException;
import com.jalnovia.biframe.unilog.base.constants.UIConstants;
import com.jalnovia.biframe.unilog.model.SystemFunctionUri;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * 系统URI操作管理
 */
public class SystemFunctionURIDao extends HibernateDaoSupport implements ISystemFunctionURIDao
{
	private Logger log = Logger.getLogger(SystemFunctionURIDao.class);

	/**
	 * 根据ID获取SystemFunctionUri实体
	 * 
	 * @param id
	 * @return
	 * @throws DaoException
	 */
	public SystemFunctionUri getSysFunctionURIById(String id) throws DaoException
	{
		try
		{
			log.debug("in getSysFunctionURIById");
			// HibernateTemplate.get returns null rather than throwing when no row has this id.
			return getHibernateTemplate().get(SystemFunctionUri.class, id);
		}
		catch (DataAccessException e)
		{
			// The same localized message key is both logged and used for the wrapped DaoException,
			// which keeps the original exception as its cause.
			log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.sfud.m1"), e);
			throw new DaoException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.sfud.m1"), e);
		}

	}

	/**
	 * 根据URL路径获取SystemFunctionUris集合实体
	 * 
	 * @param uri
	 * @return
	 * @throws DaoException
	 */
	public List<SystemFunctionUri> getSysFunctionURI(String uri) throws DaoException
	{
		try
		{
			log.debug("in getSysFunctionURI");
			// Exact match on uri, with the value bound as a positional parameter. An empty list
			// comes back when nothing matches.
			return getHibernateTemplate().find(" from SystemFunctionUri s where s.uri=?", uri);
		}
		catch (DataAccessException e)
		{
			log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.sfud.m2"), e);
			throw new DaoException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.sfud.m2"), e);
		}

	}

	public void add(SystemFunctionUri newUri) throws DaoException
	{
		log.debug("in addURI");
		try
		{
			getHibernateTemplate().save(newUri);
			log.debug("end addURI");
		}
		catch (DataAccessException e)
		{
			log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.sfud.m3"), e);
			throw new DaoException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.sfud.m3"), e);
		}

	}

	public void update(SystemFunctionUri uri) throws DaoException
	{
		log.debug("in updateUri");
		try
		{
			getHibernateTemplate().update(uri);
			log.debug("end updateUri");
		}
		catch (DataAccessException e)
		{
			log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.sfud.m4"), e);
			throw new DaoException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.sfud.m4"), e);
		}

	}

	public void delete(SystemFunctionUri uri) throws DaoException
	{
		log.debug("in delete");
		try
		{
			getHibernateTemplate().delete(uri);
			log.debug("end delete");
		}
		catch (DataAccessException e)
		{
			log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.sfud.m5"), e);
			throw new DaoException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.sfud.m5"), e);
		}

	}

	/**
	 * Declares no DaoException and catches nothing, so a DataAccessException from either query
	 * reaches the caller unwrapped.
	 */
	public Map getPagedUriList(SystemFunctionUri uri, final int currPage, final int pageSize)
	{
		String whereSql = getWhereSql(uri);

		String countSql = "select count(*) from SystemFunctionUri funcUri " + whereSql;
		log.debug("-countSql:" + countSql);
		List countList = getHibernateTemplate().find(countSql);
		// An HQL count(*) yields a single Long row.
		Long total = (Long) countList.get(0);

		// Ordering by id keeps page boundaries stable between calls.
		final String querySql = " from SystemFunctionUri funcUri " + whereSql + " order by funcUri.id";
		log.debug("-querySql:" + querySql);
		List<SystemFunctionUri> list = getHibernateTemplate().executeFind(new HibernateCallback()
		{
			public Object doInHibernate(Session s) throws HibernateException, SQLException
			{
				Query query = s.createQuery(querySql);
				// Pages are zero-based: currPage 2 with pageSize 10 skips 20 rows and returns rows
				// 20 to 29.
				int firstResult = currPage * pageSize;
				int maxResult = pageSize;
				query.setFirstResult(firstResult);
				query.setMaxResults(maxResult);
				return query.list();
			}
		});
		Map map = new HashMap();
		// Callers read the count under "total" and the page list under "result".
		map.put("total", total);
		map.put("result", list);

		log.debug("end getPagedOtherUsers");
		return map;
	}

	public Collection<SystemFunctionUri> getUrisBy(final SystemFunctionUri criteria) throws DaoException
	{
		log.debug("in getUrisBy");
		try
		{
			List<SystemFunctionUri> list = getHibernateTemplate().executeFind(new HibernateCallback()
			{
				public Object doInHibernate(Session s) throws HibernateException, SQLException
				{
					// Each filter is an exact equality test. It is added only when the field is
					// non-blank or, for the Integer fields, non-null, so with every field empty
					// all records are returned.
					Criteria crit = s.createCriteria(SystemFunctionUri.class);
					if (StringUtils.isNotBlank(criteria.getId()))
						crit.add(Restrictions.eq("id", criteria.getId()));
					if (StringUtils.isNotBlank(criteria.getFunctionName()))
						crit.add(Restrictions.eq("functionName", criteria.getFunctionName()));
					if (StringUtils.isNotBlank(criteria.getUri()))
						crit.add(Restrictions.eq("uri", criteria.getUri()));
					if (StringUtils.isNotBlank(criteria.getParam()))
						crit.add(Restrictions.eq("param", criteria.getParam()));
					if (criteria.getRoleType() != null)
						crit.add(Restrictions.eq("roleType", criteria.getRoleType()));
					if (criteria.getResourceType() != null)
						crit.add(Restrictions.eq("resourceType", criteria.getResourceType()));
					if (StringUtils.isNotBlank(criteria.getResourceId()))
						crit.add(Restrictions.eq("resourceId", criteria.getResourceId()));
					if (StringUtils.isNotBlank(criteria.getResourceIdParamName()))
						crit.add(Restrictions.eq("resourceIdParamName", criteria.getResourceIdParamName()));
					return crit.list();
				}
			});

			return list;
		}
		catch (DataAccessException e)
		{
			log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.sfud.m6"), e);
			throw new DaoException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.sfud.m6"), e);
		}

	}

	/**
	 * 获取where条件
	 * 
	 * @param funcUri
	 */
	private String getWhereSql(SystemFunctionUri funcUri)
	{
		// Starting with 1=1 lets every filter append itself with a leading " and ", whichever ones
		// apply.
		StringBuilder whereSql = new StringBuilder(256).append(" where 1=1 ");

		// Text filters are case-insensitive substring matches: an id of "ab" adds " and
		// upper(funcUri.id) like '%AB%'", and blank values add nothing.
		String id = funcUri.getId();
		String functionName = funcUri.getFunctionName();
		String uri = funcUri.getUri();
		Integer resourceType = funcUri.getResourceType();
		String resourceIdparamName = funcUri.getResourceIdParamName();
		String resourceId = funcUri.getResourceId();
		String param = funcUri.getParam();

		// single quotes are doubled so the values stay inside the HQL literals
		if (StringUtils.isNotBlank(id))
			whereSql.append(" and upper(funcUri.id) like '%").append(id.toUpperCase().replace("'", "''")).append("%'");
		if (StringUtils.isNotBlank(functionName))
			whereSql.append(" and upper(funcUri.functionName) like '%").append(functionName.toUpperCase().replace("'", "''")).append("%'");
		if (StringUtils.isNotBlank(uri))
			whereSql.append(" and upper(funcUri.uri) like '%").append(uri.toUpperCase().replace("'", "''")).append("%'");

		// resourceType is matched exactly. It is skipped when null or when equal to the integer
		// value of UIConstants.QUERY_ALL, which is parsed on each call.
		if (resourceType != null && Integer.parseInt(UIConstants.QUERY_ALL) != resourceType.intValue())
			whereSql.append(" and funcUri.resourceType=").append(resourceType);

		if (StringUtils.isNotBlank(resourceIdparamName))
			whereSql.append(" and upper(funcUri.resourceIdParamName) like '%").append(resourceIdparamName.toUpperCase().replace("'", "''")).append("%'");
		if (StringUtils.isNotBlank(resourceId))
			whereSql.append(" and upper(funcUri.resourceId) like '%").append(resourceId.toUpperCase().replace("'", "''")).append("%'");
		if (StringUtils.isNotBlank(param))
			whereSql.append(" and upper(funcUri.param) like '%").append(param.toUpperCase().replace("'", "''")).append("%'");

		return whereSql.toString();

	}

	/**
	 * 根据URI和参数（参数可选）获取uris
	 */
	public List<SystemFunctionUri> getUrisBy(String uri, String param) throws DaoException
	{
		try
		{
			StringBuilder hql = new StringBuilder(256);
			hql.append("from SystemFunctionUri funcUri ");
			hql.append(" where funcUri.uri=?");
			// A non-blank param becomes a second placeholder. Otherwise the query compares param
			// with a literal null and only uri is bound.
			if (StringUtils.isNotBlank(param))
			{
				hql.append(" and funcUri.param =?");
			}
			else
			{
				hql.append(" and funcUri.param =null");
			}
			log.debug("--hql:" + hql);

			// Re-tests the same condition so the number of bound values matches the placeholders
			// in the built HQL.
			if (StringUtils.isNotBlank(param))
			{
				return getHibernateTemplate().find(hql.toString(), new Object[] { uri, param });
			}
			return getHibernateTemplate().find(hql.toString(), uri);

		}
		catch (DataAccessException e)
		{
			log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.java.sfud.m7"), e);
			throw new DaoException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.sfud.m7"), e);
		}
	}

}
