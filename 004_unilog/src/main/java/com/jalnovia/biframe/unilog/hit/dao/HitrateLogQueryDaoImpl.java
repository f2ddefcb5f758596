/*
 * Reads hit-rate log tables and returns paged lists, summaries and recommendation data, through
 * Hibernate HQL, native SQL run in Hibernate sessions, and raw SQL run through Sqlca connections.
 * Most paged methods build the statement text and a positional parameter order once. They run the
 * statement a first time to get a total, either from a count or from the size of the unpaged
 * result. They then run it again inside a HibernateCallback, with first and max results taken from
 * a zero-based page number. Paged results come back as a map holding "total" and "result", where
 * result is a list of HitLogVO objects filled from the query's column positions;
 * getRelatedRecommend refills the log_ref_user and log_ref_resource tables that the three-argument
 * recommendation lookup reads.
 */
package com.jalnovia.biframe.unilog.hit.dao;

import com.jalnovia.biframe.exception.DaoException;
import com.jalnovia.biframe.unilog.base.constants.UIConstants;
import com.jalnovia.biframe.unilog.hit.constants.HitLogConstants;
import com.jalnovia.biframe.unilog.hit.constants.HitLogVO;
import com.jalnovia.biframe.utils.database.jdbc.ConnectionEx;
import com.jalnovia.biframe.utils.database.jdbc.Sqlca;
import com.jalnovia.biframe.utils.date.DateUtil;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;
import com.jalnovia.biframe.utils.string.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Extends Spring's HibernateDaoSupport, so getHibernateTemplate() works only after a session
 * factory or template has been set on this bean.
 */
public class HitrateLogQueryDaoImpl extends HibernateDaoSupport implements IHitrateLogQueryDao
{

	private static Logger log = Logger.getLogger(HitrateLogQueryDaoImpl.class);

	/**
	 * Groups the hits in the day range by the columns that sumType selects and counts each group.
	 * It returns one page of HitLogVO rows, with the number of groups as the total. An unknown
	 * operator type or sumType raises a DaoException, which the outer catch wraps again with its
	 * own message.
	 */
	public Map getPageHitQueryObjList(HitLogVO vo, String sumType,
			final int currPage, final int pageSize)
		throws DaoException
	{
		log.debug("in getPageHitQueryObjList");
		log.debug(LocaleUtil.getLocaleMessage("logService",
				"uniLog.java.hlqdi.m1") + sumType);

		HashMap map = new HashMap();

		try
		{
		
			//根据需要查询的类型生成相应的SQL
			final Date beginTime = DateUtil.string2Date(vo.getQueryBeginDate()
					+ " 00:00:00");
			final Date endTime = DateUtil.string2Date(vo.getQueryEndDate()
					+ " 23:59:59");

			// Holds bound values in the same order as the ? marks appended to whereHql. The count
			// run binds from this list, while the paged callback binds the same values again by
			// hand, so a new filter must be added in both places at the same position.
			List<Object> valuesList = new ArrayList();
			valuesList.add(beginTime);
			valuesList.add(endTime);
			

			// fromHql and whereHql grow together: a filter that needs another entity adds it to
			// the FROM part and puts its join and test conditions in WHERE.
			StringBuilder fromHql = new StringBuilder(256);
			//from
			fromHql.append(" from UserHitrateLog hit,User_User myuser ");
			
			StringBuilder whereHql = new StringBuilder(256);
			//where		
			whereHql.append(" where hit.userId=myuser.userid ");
			whereHql.append(" and hit.hitTime >=?");
			whereHql.append(" and hit.hitTime <=?");

			// A resourceType of -1 adds no type condition. Type 50 with an application id other
			// than QUERY_ALL takes the menu branch, so applicationId must not be null whenever the
			// type is 50.
			final int resourceType = vo.getQueryResType();
			final String applicationId = vo.getQueryMenuApplicationId();

			// 请求的资源如果不是全部
			if (-1 != resourceType)
			{
				// 如果是菜单请求而且不是所有系统的请求
				if (50 == resourceType
						&& !applicationId.equals(UIConstants.QUERY_ALL))
				{
					// Joins SysMenuItem by comparing the menu item id, turned to a string, with
					// hit.uniqueId, which keeps only hits on items of the chosen application. This
					// branch binds two values; the other branch binds one.
					fromHql.append(",SysMenuItem sysmenu ");
					whereHql.append(" and str(sysmenu.menuItemId)=hit.uniqueId and hit.resourceType=? and sysmenu.applicationId=?");
					valuesList.add(resourceType);
					valuesList.add(applicationId);
				}
				else
				{
					whereHql.append(" and hit.resourceType=?");
					valuesList.add(resourceType);
				}

			}

			//资源名称
			final String resourceName = vo.getQueryResName();
			// A contains match: the name is URL-decoded as UTF-8 and wrapped in %, so "ab%20c" is
			// bound as "%ab c%".
			if (StringUtils.isNotBlank(vo.getQueryResName()))
			{
				whereHql.append(" and hit.resourceName like ?");
				valuesList.add("%"
						+ URLDecoder.decode(vo.getQueryResName(), "UTF-8") + "%");
			}

			// operatorType chooses the join and the condition that narrow the users; an operatorId
			// equal to QUERY_ALL adds nothing, and a type not listed below is rejected.
			final String operatorType = vo.getQueryOperatorType();
			final String operatorId = vo.getQueryOperatorId();

			//添加查询操作人类型的条件,根据查询的人员类型查询

			//按用户查询
			if (HitLogConstants.LOG_QUERY_TYPE_USER.equals(operatorType))
			{
				if (!UIConstants.QUERY_ALL.equals(operatorId))
				{
					whereHql.append(" and myuser.userid=?");
					valuesList.add(operatorId);
				}
			}
			//按用户组查询
			else if (HitLogConstants.LOG_QUERY_TYPE_GROUP.equals(operatorType))
			{
				if (!UIConstants.QUERY_ALL.equals(operatorId))
				{
					// Group filtering joins UserGroupMap on the user id and keeps users mapped to
					// the given group id.
					fromHql.append(" ,UserGroupMap mymap ");
					whereHql.append(" and mymap.userid=myuser.userid ");
					whereHql.append(" and mymap.groupId=?");
					valuesList.add(operatorId);
				}
			}
			//按地市查询
			else if (HitLogConstants.LOG_QUERY_TYPE_CITY.equals(operatorType))
			{
				if (!UIConstants.QUERY_ALL.equals(operatorId))
				{
					fromHql.append(" ,User_City mycity ");
					whereHql.append(" and mycity.cityId=myuser.cityid ");
					whereHql.append(" and mycity.cityId=?");
					valuesList.add(operatorId);
				}
			}
			//按部门编码查询
			else if(HitLogConstants.LOG_QUERY_TYPE_DEPARTMENT.equals(operatorType))
			{
				if (!UIConstants.QUERY_ALL.equals(operatorId)){
					whereHql.append(" and myuser.departmentid=?");
					// The count run gets the department id as an Integer parsed from operatorId,
					// so a non-numeric id raises NumberFormatException, which the outer catch
					// wraps in a DaoException.
					valuesList.add(Integer.valueOf(operatorId));
				}
			}
			else
			{
				// An operator type outside the four handled ones ends the method here, before any
				// query runs.
				throw new DaoException(LocaleUtil.getLocaleMessage("logService",
						"uniLog.java.hlqdi.m2"));
			}

			

			// sumType chooses both the select list and a matching group-by. The select order fixes
			// the row indexes read in the loop below: the count sits at index 4 for the resource
			// summary, 6 for the user summary and 7 for the client-address summary.
			StringBuilder selectHql = new StringBuilder(256);
			StringBuilder groupByHql = new StringBuilder(256);
			
			//按功能点统计分页
			if(HitLogConstants.LOG_SUM_TYPE_RESOURCE.equals(sumType)){
				// The type name comes from a correlated subquery keyed on hit.resourceType, which
				// is already a grouping column, so the subquery needs no group-by entry.
				selectHql.append("    select hit.uniqueId,hit.resourceName,hit.resourceType,(select restype.resourcetypeName from SysResourceType restype where hit.resourceType=restype.resourceType) as name,count(hit.userId) as num");		
				groupByHql.append(" group by hit.uniqueId,hit.resourceName,hit.resourceType ");
			}
			//按用户统计
			else if(HitLogConstants.LOG_SUM_TYPE_USER.equals(sumType)){
				selectHql.append("    select hit.userId,hit.uniqueId,hit.resourceName,hit.resourceType,myuser.username,(select restype.resourcetypeName from SysResourceType restype where hit.resourceType=restype.resourceType) as name,count(hit.userId) as num");
				groupByHql.append(" group by hit.userId,hit.uniqueId,hit.resourceName,hit.resourceType,myuser.username ");
			}
			//按用户功能点统计
			else if(HitLogConstants.LOG_SUM_TYPE_CLIENTIP.equals(sumType)){
				selectHql.append("    select hit.userId,hit.uniqueId,hit.resourceName,hit.resourceType,myuser.username,(select restype.resourcetypeName from SysResourceType restype where hit.resourceType=restype.resourceType) as resourcetype_Name,hit.clientAddress,count(hit.userId) as num");
				groupByHql.append(" group by hit.userId,hit.uniqueId,hit.resourceName,hit.resourceType,myuser.username,hit.clientAddress  ");
			}
			else{
				throw new DaoException(LocaleUtil.getLocaleMessage("logService",
						"uniLog.java.hlqdi.m3"));
			}
			//生成最终的HQL
			StringBuilder finalHql = new StringBuilder(256);
			finalHql.append(selectHql).append(fromHql).append(whereHql).append(groupByHql);
			// No ORDER BY is appended, so the order of groups across pages is whatever order the
			// database returns.
			log.debug("--finalHql:" + finalHql);
			
			//查询满足条件的总数
			List countList = getHibernateTemplate().find(finalHql.toString(),valuesList.toArray(new Object[0]));
		
			// The unpaged grouped query just run yields one element per group, so its size is the
			// total; getting it loads every group into memory.
			int totals = 0;
			if (countList != null && countList.size() > 0)
			{
				totals = countList.size();
			}
			
		
			// The second run builds the same HQL inside the session callback, binds the values
			// again and fetches only the requested page.
			List<Object[]> list = getHibernateTemplate()
			.executeFind(new HibernateCallback()
			{	
				public Object doInHibernate(Session s)
						throws HibernateException, SQLException
				{	
					List tmpList = new ArrayList();
					try
					{
						Query query = s.createQuery(finalHql.toString());
						query.setTimestamp(0, beginTime);
						query.setTimestamp(1, endTime);

						// Positions 0 and 1 hold the two timestamps, so the optional values start
						// at 2 and follow the order in which their conditions were appended.
						int index = 2;
						// 请求的资源如果不是全部
						if (-1 != resourceType)
						{
							// 如果是菜单请求而且不是所有系统的请求
							if (50 == resourceType
									&& !applicationId.equals(UIConstants.QUERY_ALL))
							{
								query.setInteger(index++, resourceType);
								query.setString(index++, applicationId);
							}
							else
							{
								query.setInteger(index++, resourceType);
							}

						}

						if (StringUtils.isNotBlank(resourceName))
						{
							query.setString(index++, "%" + URLDecoder.decode(resourceName, "UTF-8")
									+ "%");
						}

						//按用户查询
						if (HitLogConstants.LOG_QUERY_TYPE_USER.equals(operatorType))
						{
							if (!UIConstants.QUERY_ALL.equals(operatorId))
							{
								query.setString(index++, operatorId);
								
							}
						}
						//按用户组查询
						else if (HitLogConstants.LOG_QUERY_TYPE_GROUP.equals(operatorType))
						{
							if (!UIConstants.QUERY_ALL.equals(operatorId))
							{
								query.setString(index++, operatorId);
							}
						}
						//按地市查询
						else if (HitLogConstants.LOG_QUERY_TYPE_CITY.equals(operatorType))
						{
							if (!UIConstants.QUERY_ALL.equals(operatorId))
							{
								query.setString(index++, operatorId);
							}
						}
						//按部门编码查询
						else if(HitLogConstants.LOG_QUERY_TYPE_DEPARTMENT.equals(operatorType))
						{
							if (!UIConstants.QUERY_ALL.equals(operatorId)){
								query.setString(index++, operatorId);
							}
							
						}
						

						// currPage is zero-based: currPage 2 with pageSize 20 gives firstResult
						// 40, which is rows 41 to 60 of the grouped result.
						int firstResult = currPage * pageSize;
						int maxResult = pageSize;

						query.setFirstResult(firstResult);
						query.setMaxResults(maxResult);

						tmpList = query.list();
					}
					catch (UnsupportedEncodingException e)
					{
						// A decoding failure is logged, and the callback returns the empty list
						// created above, so the page is empty.
						log.error(LocaleUtil.getLocaleMessage("logService",
								"uniLog.java.hlqdi.m7"), e);
					}

					return tmpList;
				}
			});
			log.debug("--list.size:"+list.size());
			// Each row is an Object[] in select order. Numeric columns are read through toString
			// and parseInt, so any numeric wrapper type the query returns is accepted.
			List<HitLogVO> voList = new ArrayList<HitLogVO>();
			//生成LogVO
			for (Object[] row : list)
			{
				HitLogVO hitLogVO = new HitLogVO();

				if (HitLogConstants.LOG_SUM_TYPE_RESOURCE.equals(sumType))
				{
					hitLogVO.setResourceId((String) row[0]);
					hitLogVO.setHitCount(Integer.parseInt(row[4].toString()));
					hitLogVO.setResourceName((String) row[1]);
					hitLogVO.setResourceType(Integer.parseInt(row[2]
							.toString()));
					hitLogVO.setResourceTypeName((String) row[3]);
				}
				else if (HitLogConstants.LOG_SUM_TYPE_USER.equals(sumType))
				{
					hitLogVO.setResourceId((String) row[1]);
					hitLogVO.setHitCount(Integer.parseInt(row[6]
							.toString()));
					hitLogVO.setResourceName((String) row[2]);
					hitLogVO.setResourceType(Integer.parseInt(row[3]
							.toString()));
					hitLogVO.setResourceTypeName((String) row[5]);
					hitLogVO.setUserId((String) row[0]);
					hitLogVO.setUserName((String) row[4]);
				}
				else if (HitLogConstants.LOG_SUM_TYPE_CLIENTIP.equals(sumType))
				{
					hitLogVO.setResourceId((String) row[1]);
					hitLogVO.setHitCount(Integer.parseInt(row[7]
							.toString()));	
					hitLogVO.setResourceName((String) row[2]);
					hitLogVO.setResourceType(Integer.parseInt(row[3]
							.toString()));
					hitLogVO.setResourceTypeName((String) row[5]);
					
					hitLogVO.setClientIP((String) row[6]);
					hitLogVO.setUserId((String) row[0]);
					hitLogVO.setUserName((String) row[4]);
				}
				else
				{
					throw new DaoException(LocaleUtil.getLocaleMessage(
							"logService", "uniLog.java.hlqdi.m3"));
				}
				voList.add(hitLogVO);
			}

			//返回结果
			map.put("total", new Integer(totals));
			// The total counts groups, not individual hits.
			map.put("result", voList);

			log.debug("end getPagedHitLogList");

			return map;
		}
		catch (Exception e)
		{
			log.error(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.hlqdi.m4"), e);
			throw new DaoException(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.hlqdi.m4")
					+ e.getMessage(), e);
		}
	}
	/**
	 * 分页查询 查询结果的详细列表
	 */
	public Map getPageHitQueryDetailList(HitLogVO vo, final int currPage,
			final int pageSize)
		throws DaoException
	{

		// Lists single hits on one resource, identified by both type and unique id, within
		// whole-day bounds and newest first. The list can be narrowed by exact user id, client
		// address and resource name. Unlike the summary methods, this one reads the plain resource
		// fields of vo rather than its query fields.
		Map map = new HashMap();

		log.debug("in getPageHitQueryDetailList");

		try
		{
			//生成统计的HQL
			StringBuffer hql = new StringBuffer(256);
			// The fourth column is the department title, taken from a correlated subquery on
			// User_Company keyed by the user's departmentid.
			hql
					.append("select uu.userid,uu.username,uu.departmentid,(select title from User_Company uc where uc.deptid= uu.departmentid) ,hit.hitTime,hit.clientAddress ,hit.resourceName, hit.resourcePath ");
			hql.append(" from UserHitrateLog hit,User_User uu ");
			hql.append(" where hit.userId=uu.userid ");

			hql.append(" and hit.resourceType=?");
			hql.append(" and hit.uniqueId=?");
			hql.append(" and hit.hitTime >=?");
			hql.append(" and hit.hitTime <=?");

			// Bound order: type, resource id, begin, end, then the optional values in append
			// order. The callback binds positions 0 to 3 the same way and counts up from 4.
			List<Object> valuesList = new ArrayList();
			final int resourceType = vo.getResourceType();
			valuesList.add(resourceType);
			final String resourceId = vo.getResourceId();
			valuesList.add(resourceId);
			final Date beginTime = DateUtil.string2Date(vo.getQueryBeginDate()
					+ " 00:00:00");
			valuesList.add(beginTime);
			final Date endTime = DateUtil.string2Date(vo.getQueryEndDate()
					+ " 23:59:59");
			valuesList.add(endTime);

			final String userId = vo.getUserId();

			// A blank user id, client address or resource name adds no condition.
			if (StringUtils.isNotBlank(userId))
			{
				hql.append(" and hit.userId=?");
				valuesList.add(userId);
			}

			//客户端IP
			final String clientIP = vo.getClientIP();

			if (StringUtils.isNotBlank(clientIP))
			{
				hql.append(" and hit.clientAddress=?");
				valuesList.add(clientIP);
			}

			//资源名称
			final String resourceName = vo.getResourceName();

			if (StringUtils.isNotBlank(resourceName))
			{
				// An exact match here, unlike the LIKE used by the summary and raw-hit queries.
				hql.append(" and hit.resourceName=?");
				valuesList.add(resourceName);
			}


			//最终加上排序
			hql.append(" order by hit.hitTime desc");

			// The query ends with hitTime descending, so page 0 holds the latest hits.
			log.debug("--hql:" + hql);

			
			// The unpaged run returns every matching hit, and its size becomes the total.
			List countList = getHibernateTemplate().find(hql.toString(),valuesList.toArray(new Object[0]));

			

			int totals = 0;

			if (countList != null && countList.size() > 0)
			{
				totals = countList.size();

			}			
			
			// Stored in a final local so the anonymous callback can read it.
			final String finalHql = hql.toString();
		
			List<Object[]> list = getHibernateTemplate()
			.executeFind(new HibernateCallback()
			{
				public Object doInHibernate(Session s)
						throws HibernateException, SQLException
				{
					
					
					List tmpList = new ArrayList();
					try
					{
						Query query = s.createQuery(finalHql);

						query.setInteger(0, resourceType);
						query.setString(1, resourceId);
						query.setTimestamp(2, beginTime);
						query.setTimestamp(3, endTime);

						int index = 4;

				
						if (StringUtils.isNotBlank(userId))
						{
							query.setString(index++, userId);
						}

						//客户端IP
						if (StringUtils.isNotBlank(clientIP))
						{
							query.setString(index++, clientIP);
						}

						
						if (StringUtils.isNotBlank(resourceName))
						{
							query.setString(index++, resourceName);
						}

					
						int firstResult = currPage * pageSize;
						int maxResult = pageSize;

						query.setFirstResult(firstResult);
						query.setMaxResults(maxResult);

						tmpList = query.list();

					}
					catch (Exception e)
					{
						// Any exception in the callback, not only a decoding error, is logged here
						// and results in an empty page.
						log.error(LocaleUtil.getLocaleMessage("logService",
								"uniLog.java.hlqdi.m7"), e);
					}
					return tmpList;
				}
			});

			List<HitLogVO> voList = new ArrayList<HitLogVO>();
			//生成LogVO
			for (Object[] row : list)
			{
				HitLogVO hitLogVO = new HitLogVO();
				hitLogVO.setUserId((String) row[0]);
				hitLogVO.setUserName((String) row[1]);
				// String.valueOf turns a null department id into the text "null".
				hitLogVO.setDepartemntId(String.valueOf(row[2]));
				hitLogVO.setDepartmentName((String) row[3]);
				hitLogVO.setHitTime(DateUtil.date2String((Date) row[4], "yyyy-MM-dd HH:mm:ss"));
				// Resource id and type are copied from the request, because the query filters on
				// them but does not select them.
				hitLogVO.setResourceId(resourceId);
				hitLogVO.setClientIP((String) row[5]);
				hitLogVO.setResourceName((String) row[6]);
				hitLogVO.setResourceType(resourceType);
				hitLogVO.setResourcePath((String) row[7]);
				
				
				//构建结果集
				voList.add(hitLogVO);

			}

			//返回结果
			map.put("total", new Integer(totals));
			map.put("result", voList);

			log.debug("end getPageHitQueryDetailList");

			return map;
		}
		catch (Exception e)
		{
			log.error(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.hlqdi.m5"), e);
			throw new DaoException(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.hlqdi.m5")
					+ e.getMessage(), e);
		}
	}

	/** 查询点击日志 */

	public Map getPagedHitLogList(HitLogVO vo, final int currPage,
			final int pageSize)
	{
		// Returns one page of single hits, newest first, with the same day range, resource type,
		// resource name and operator filters as getPageHitQueryObjList, plus a contains match on
		// client address. Here the total comes from a count over the same FROM and WHERE, not from
		// the size of a list.
		log.debug("in getPagedHitLogList");

		HashMap map = new HashMap();

		try
		{

			/*
			 * 以HQL语言生成查询语句
			 */

			//查询结果的开始时间和结束时间
			final Date beginTime = DateUtil.string2Date(vo.getQueryBeginDate()
					+ " 00:00:00");
			final Date endTime = DateUtil.string2Date(vo.getQueryEndDate()
					+ " 23:59:59");

			List<Object> valuesList = new ArrayList();
			valuesList.add(beginTime);
			valuesList.add(endTime);

			StringBuilder selectHql = new StringBuilder(256);
			//select
			selectHql
					.append("select hit.userId,hit.uniqueId,hit.resourceName,hit.resourceType,myuser.username,");
			// Two correlated subqueries add the resource type name and the department title, which
			// become row indexes 5 and 8.
			selectHql
					.append("(select restype.resourcetypeName from SysResourceType restype where hit.resourceType=restype.resourceType),hit.clientAddress,hit.hitTime,(select title from User_Company comp where comp.deptid= myuser.departmentid),hit.resourcePath ");

			StringBuilder fromHql = new StringBuilder(256);
			//from
			fromHql.append(" from UserHitrateLog hit,User_User myuser  ");

			StringBuilder whereHql = new StringBuilder(256);
		
			        //where		
			        whereHql.append(" where hit.userId=myuser.userid ");
			        whereHql.append(" and hit.hitTime >=?");
			        whereHql.append(" and hit.hitTime <=?");
			

			final int resourceType = vo.getQueryResType();
			final String applicationId = vo.getQueryMenuApplicationId();

			// 请求的资源如果不是全部
			if (-1 != resourceType)
			{
				// 如果是菜单请求而且不是所有系统的请求
				if (50 == resourceType
						&& !applicationId.equals(UIConstants.QUERY_ALL))
				{
					fromHql.append(",SysMenuItem sysmenu ");
					whereHql.append(" and str(sysmenu.menuItemId)=hit.uniqueId and hit.resourceType=? and sysmenu.applicationId=?");
					valuesList.add(resourceType);
					valuesList.add(applicationId);
				}
				else
				{
					whereHql.append(" and hit.resourceType=?");
					valuesList.add(resourceType);
				}

			}

			//资源名称
			final String resourceName = vo.getQueryResName();

			//客户端IP
			final String clientIP = vo.getQueryClientIP();

			if (StringUtils.isNotBlank(resourceName))
			{
				whereHql.append(" and hit.resourceName like ?");
				valuesList.add("%"
						+ URLDecoder.decode(resourceName, "UTF-8") + "%");
			}

			// The client address is wrapped in % without URL decoding, unlike the resource name.
			if (StringUtils.isNotBlank(clientIP))
			{
				whereHql.append(" and hit.clientAddress like ? ");
				valuesList.add("%" + clientIP + "%");
			}

			final String operatorType = vo.getQueryOperatorType();
			final String operatorId = vo.getQueryOperatorId();

			//添加查询操作人类型的条件,根据查询的人员类型查询

			//按用户查询
			if (HitLogConstants.LOG_QUERY_TYPE_USER.equals(operatorType))
			{
				if (!UIConstants.QUERY_ALL.equals(operatorId))
				{
					whereHql.append(" and myuser.userid=?");
					valuesList.add(operatorId);				
				}
			}
			//按用户组查询
			else if (HitLogConstants.LOG_QUERY_TYPE_GROUP.equals(operatorType))
			{
				if (!UIConstants.QUERY_ALL.equals(operatorId))
				{
					fromHql.append(" ,UserGroupMap mymap ");
					whereHql.append(" and mymap.userid=myuser.userid ");
					whereHql.append(" and mymap.groupId=?");
					valuesList.add(operatorId);	
				}
			}
			//按地市查询
			else if (HitLogConstants.LOG_QUERY_TYPE_CITY.equals(operatorType))
			{
				if (!UIConstants.QUERY_ALL.equals(operatorId))
				{
					fromHql.append(" ,User_City mycity ");
					whereHql.append(" and mycity.cityId=myuser.cityid ");
					whereHql.append(" and mycity.cityId=?");
					valuesList.add(operatorId);
				}
			}
			//按部门编码查询
			else if(HitLogConstants.LOG_QUERY_TYPE_DEPARTMENT.equals(operatorType))
			{
				if (!UIConstants.QUERY_ALL.equals(operatorId)){
					whereHql.append(" and myuser.departmentid=?");
					valuesList.add(Integer.valueOf(operatorId));
				}
			}
			else
			{
				throw new DaoException(LocaleUtil.getLocaleMessage("logService",
						"uniLog.java.hlqdi.m2"));
			}

			// Logs every value in bind order, so it can be checked against the ? marks in the
			// logged statements.
			int len = valuesList.size();
			for (int i = 0; i < len; i++)
			{
				log.debug("values[" + i + "]:" + valuesList.get(i));
			}

			
			//生成统计的HQL
			StringBuilder countHql = new StringBuilder(256);
			// The count shares fromHql, whereHql and the value list with the paged query, so it
			// counts exactly the rows that query can page through.
			countHql.append("select count(hit.userId) ").append(fromHql)
					.append(whereHql);

			log.debug("--countHql:" + countHql);

			//查询满足条件的总数
			final List countList = getHibernateTemplate().find(countHql.toString(),valuesList.toArray(new Object[0]));

			int totals = 0;

			if (countList != null && countList.size() > 0)
			{
				// An HQL count comes back as a Long, which is narrowed to int for the map.
				totals = ((Long) countList.get(0)).intValue();
			}
			
			//生成最终的HQL
			StringBuilder finalHql = new StringBuilder(256);
			// The final statement adds the select list and newest-first ordering to the same FROM
			// and WHERE parts used by the count.
			finalHql.append(selectHql).append(fromHql).append(whereHql).append(
					" order by hit.hitTime desc");

			log.debug("--finalSql:" + finalHql);
		
			List<Object[]> list = getHibernateTemplate()
					.executeFind(new HibernateCallback()
					{
						public Object doInHibernate(Session s)
								throws HibernateException, SQLException
						{
							List tmpList = new ArrayList();
							try
							{
							
							Query query = s.createQuery(finalHql.toString());
							query.setTimestamp(0, beginTime);
							query.setTimestamp(1, endTime);
							
							// Binding order after the two timestamps: type and application, name,
							// client address, then the operator value.
							int index = 2;
							// 请求的资源如果不是全部
							if (-1 != resourceType)
							{
								// 如果是菜单请求而且不是所有系统的请求
								if (50 == resourceType
										&& !applicationId.equals(UIConstants.QUERY_ALL))
								{
									query.setInteger(index++, resourceType);
									query.setString(index++, applicationId);
								}
								else
								{
									query.setInteger(index++, resourceType);
								}

							}

							if (StringUtils.isNotBlank(resourceName))
							{
								query.setString(index++, "%" + URLDecoder.decode(resourceName, "UTF-8")
										+ "%");
							}

							if (StringUtils.isNotBlank(clientIP))
							{
								query.setString(index++, "%" + clientIP + "%");
							}

							
							//按用户查询
							if (HitLogConstants.LOG_QUERY_TYPE_USER.equals(operatorType))
							{
								if (!UIConstants.QUERY_ALL.equals(operatorId))
								{
									query.setString(index++, operatorId);
								}
							}
							//按用户组查询
							else if (HitLogConstants.LOG_QUERY_TYPE_GROUP.equals(operatorType))
							{
								if (!UIConstants.QUERY_ALL.equals(operatorId))
								{
									query.setString(index++, operatorId);
								}
							}
							//按地市查询
							else if (HitLogConstants.LOG_QUERY_TYPE_CITY.equals(operatorType))
							{
								if (!UIConstants.QUERY_ALL.equals(operatorId))
								{
									query.setString(index++, operatorId);
								}
							}
							//按部门编码查询
							else if(HitLogConstants.LOG_QUERY_TYPE_DEPARTMENT.equals(operatorType))
							{
								if (!UIConstants.QUERY_ALL.equals(operatorId)){
									query.setString(index++, operatorId);
								}
							}
							
							int firstResult = currPage * pageSize;
							int maxResult = pageSize;
							
							query.setFirstResult(firstResult);
							query.setMaxResults(maxResult);
							
							tmpList = query.list();
							}catch (UnsupportedEncodingException e)
							{
								log.error(LocaleUtil.getLocaleMessage("logService",
										"uniLog.java.hlqdi.m7"), e);
							}
							return tmpList;
						}
					});
			log.debug("--list.size:"+list.size());
			List voList = new ArrayList();
			//生成LogVO
			for (Object[] row : list)
			{
			
				String userId = (String) row[0];
				String resouceId = (String) row[1];
				String realResourceName = (String) row[2];
				// The cast unboxes the mapped resourceType as an Integer; a null value there
				// raises NullPointerException, which the outer catch turns into a DaoException.
				int realResouceType = (Integer) row[3];
				String userName = (String) row[4];
				String resourceTypeName = (String) row[5];
				String clientAddress = (String) row[6];
				Date hitTime = (Date) row[7];
				String departmentName = (String) row[8];
				String resourcePath = (String) row[9];
				
				//包装成VO
				HitLogVO returnVo = new HitLogVO();
				returnVo.setClientIP(clientAddress);
				returnVo.setUserId(userId);
				returnVo.setUserName(userName);
				returnVo.setResourceId(resouceId);
				returnVo.setResourceName(realResourceName);
				returnVo.setResourceType(realResouceType);
				returnVo.setResourceTypeName(resourceTypeName);
				returnVo.setHitTime(DateUtil.date2String(hitTime, "yyyy-MM-dd HH:mm:ss"));
				returnVo.setDepartmentName(departmentName);
				returnVo.setResourcePath(resourcePath);
				
				//构建结果集
				voList.add(returnVo);

			}
			//返回结果
			map.put("total", new Integer(totals));
			map.put("result", voList);

			log.debug("end getPagedHitLogList");
			return map;
		}
		catch (Exception e)
		{
			log.error(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.hlqdi.m6"), e);
			map.put("total", new Integer(0));
			map.put("result", new ArrayList());
			throw new DaoException(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.hlqdi.m6")
					+ e.getMessage(), e);
		}
	}
	
	/**
     * 获取功能按使用次数排行
     */
	public List getFuncHitrateRank(int topNum)
	{
		// Ranks resources over the whole USER_HITRATE_log table, with no date filter, by hit count
		// descending. It returns up to topNum maps holding title, id, 1-based rank and hit count,
		// and the limit is applied while reading the rows.
		Sqlca m_Sqlca = null;
		try
		{
			ConnectionEx connectionEx = new ConnectionEx();
			m_Sqlca = new Sqlca(connectionEx);		
			
			// Uses a ConnectionEx made with its no-argument constructor, unlike the recommendation
			// methods, which pass the log-service settings.
			String sql = "select resourcetype,uniqueid,count(1) num,resourcename from USER_HITRATE_log group by resourcetype,uniqueid,resourcename order by count(1) desc";

			m_Sqlca.execute(sql);
			// count is the 1-based rank written into each map. For example, with topNum 3 the
			// ranks 1 to 3 are added and count reaches 4, which stops the loop.
			int count = 1;
			Map map = null;
			List resultList = new ArrayList();
			while(m_Sqlca.next()){
				map = new HashMap();
				map.put("menuItemTitle", m_Sqlca.getString("resourcename"));
				map.put("menuItemId", m_Sqlca.getString("uniqueid"));
				map.put("count", count);
				map.put("number", m_Sqlca.getInt("num"));

				resultList.add(map);
				count++;
				// The limit is checked after the add, so when any group exists at least one map
				// comes back, even if topNum is zero or less.
				if(count > topNum)break;
			}
			
			return resultList;
		}catch(Exception excep){
			excep.printStackTrace();
			// Errors are printed and rethrown as DaoException; the finally block closes the Sqlca
			// in both cases.
			throw new DaoException(LocaleUtil.getLocaleMessage("logService",
					"uniLog.java.hlqdi.m6")
					+ excep.getMessage(), excep);
		}finally{
			if(null!=m_Sqlca){
				m_Sqlca.closeAll();
			}
		}
	}
	
	/**
	 * Suggests menu items from the hits of users who share any group with userId, userId included.
	 * It keeps those users who hit the given resource in the day range, counts their menu hits
	 * (resource type 50) in the same range per item, and returns up to topNum items by count
	 * descending, with each item's menu url. A failure is printed, and the maps collected so far
	 * are returned instead of an exception.
	 */
	public List<Map> getRelatedRecommendByResourceIdAndUserId(int topNum, String userId, int resourceType, String resourceId, String beginDate, String endDate){
		Sqlca m_Sqlca = null;
		List<Map> resultList = new ArrayList<Map>();
		try
		{
			String sql = "";
			// Opens the connection with the logService settings and datasource key, the same ones
			// the other recommendation methods use.
			ConnectionEx connectionEx = new ConnectionEx("logService", "config/aibi_logService/logService.properties", "JDBC_AIOMNI_LOGSERVICE");
			m_Sqlca = new Sqlca(connectionEx);		
			
			// 拼入SQL的字符串值中的单引号需转义
			String safeUserId = StringUtils.replace(userId, "'", "''");
			String safeResourceId = StringUtils.replace(resourceId, "'", "''");
			String safeBeginDate = StringUtils.replace(beginDate, "'", "''");
			String safeEndDate = StringUtils.replace(endDate, "'", "''");
			
			StringBuilder sqlBuf = new StringBuilder();
			// Dates are compared as text: getSql_dateTochar renders t1.hittime in the database
			// with the pattern YYYY-mm-dd, and that text is compared with beginDate and endDate,
			// so those must be in the same text form for the range to hold. The outer join to
			// sys_menu_item uses getSql_intTochar so the numeric menuitemid can equal the text
			// uniqueid.
			sqlBuf.append("select t4.uniqueid uniqueid,t4.resourcename resourcename,t3.url url,t4.num num from sys_menu_item t3 left join (")
			.append("select t1.uniqueid uniqueid,t1.resourcename resourcename, count(t1.uniqueid) num from user_hitrate_log t1 left join (")
			.append("select distinct t1.userid from user_hitrate_log t1 left join (")
			.append("select s1.userid userid,s1.group_id groupid from user_group_map s1")
			.append(" where exists (select 1 from user_group_map s2 where s2.userid = '").append(safeUserId).append("' and s1.group_id = s2.group_id and s2.group_id is not null)) t2")
			.append(" on t1.userid = t2.userid where t2.userid is not null and t1.resourcetype=").append(resourceType).append(" and t1.uniqueid = '").append(safeResourceId).append("' and ")
			.append(m_Sqlca.getSql_dateTochar("t1.hittime", "YYYY-mm-dd")).append(">='").append(safeBeginDate).append("' and ").append(m_Sqlca.getSql_dateTochar("t1.hittime", "YYYY-mm-dd")).append("<='").append(safeEndDate).append("') t2")
			.append(" on t1.userid = t2.userid where t2.userid is not null and resourcetype = 50 and ")
			.append(m_Sqlca.getSql_dateTochar("t1.hittime", "YYYY-mm-dd")).append(">='").append(safeBeginDate).append("' and ").append(m_Sqlca.getSql_dateTochar("t1.hittime", "YYYY-mm-dd")).append("<='").append(safeEndDate).append("' group by t1.uniqueid, t1.resourcename) t4 on ")
			.append(m_Sqlca.getSql_intTochar("t3.menuitemid")).append("=t4.uniqueid where t4.uniqueid is not null order by t4.num desc");
			
			// Asks Sqlca for page 1 of size topNum of the ordered statement, which limits the
			// number of items returned.
			sql = m_Sqlca.getPagedSql(sqlBuf.toString(), 1, topNum);
			
			log.debug(sql);
			
			m_Sqlca.execute(sql);
			
			Map map = null;
			while(m_Sqlca.next()){
				map = new HashMap();
				map.put("menuId", m_Sqlca.getString("uniqueid"));
				map.put("menuName", m_Sqlca.getString("resourcename"));
				map.put("menuUrl", m_Sqlca.getString("url"));
				// visitCount is read as a string, not a number.
				map.put("visitCount", m_Sqlca.getString("num"));
				resultList.add(map);
			}
		}
		catch(Exception excep){
			excep.printStackTrace();
			return resultList;
		}finally{
			if(null!=m_Sqlca){
				m_Sqlca.closeAll();
			}
		}
		return resultList;
	}
	
	/**
	 * Reads precomputed suggestions from LOG_REF_RESOURCE for the groups that userId belongs to,
	 * keeping rows whose url matches url through LIKE, so % or _ in url act as wildcards. Rows
	 * without a referenced name are dropped, the highest count comes first, and getPagedSql limits
	 * the result to topNum. One item can come back once for each of the user's groups that has a
	 * row for it.
	 */
	public List<Map> getRelatedRecommendByResourceIdAndUserId(int topNum, String userId, String url){
		Sqlca m_Sqlca = null;
		List<Map> resultList = new ArrayList<Map>();
		try
		{
			String sql = "";
			ConnectionEx connectionEx = new ConnectionEx("logService", "config/aibi_logService/logService.properties", "JDBC_AIOMNI_LOGSERVICE");
			m_Sqlca = new Sqlca(connectionEx);		
			
			StringBuilder sqlBuf = new StringBuilder();
			// The counted column is aliased count, and the ORDER BY sorts on that alias.
			sqlBuf.append("select t1.ref_resource_id id,t1.ref_resource_name name,t1.ref_resource_url url,t1.ref_visit_count count")
			      .append(" from LOG_REF_RESOURCE t1 where exists (select 1 from user_group_map t2 where t1.group_id = t2.group_id and t2.userid = '").append(StringUtils.replace(userId, "'", "''")).append("') and t1.url like '")
			      .append(StringUtils.replace(url, "'", "''")).append("' and ref_resource_name is not null order by count desc ");

			sql = m_Sqlca.getPagedSql(sqlBuf.toString(), 1, topNum);
			
			log.debug(sql);
			
			m_Sqlca.execute(sql);
			
			Map map = null;
			while(m_Sqlca.next()){
				map = new HashMap();
				map.put("menuId", m_Sqlca.getString("id"));
				map.put("menuName", m_Sqlca.getString("name"));
				map.put("menuUrl", m_Sqlca.getString("url"));
				map.put("visitCount", m_Sqlca.getString("count"));
				resultList.add(map);
			}
		}
		catch(Exception excep){
			excep.printStackTrace();
			return resultList;
		}finally{
			if(null!=m_Sqlca){
				m_Sqlca.closeAll();
			}
		}
		return resultList;
	}
	
	public boolean getRelatedRecommend(){
		boolean flag = false;
		Sqlca m_Sqlca = null;
		try
		{
			//3个月的日期
			String startDate = DateUtil.date2String(DateUtil.getOffsetDate(DateUtil.getFormatCurrentTime("yyyy-MM-dd"), -3, "month"),"yyyy-MM-dd");
			
			// startDate is three months before today and endDate is today, both yyyy-MM-dd text
			// compared against the getSql_dateTochar output in the statements below.
			String endDate = DateUtil.getFormatCurrentTime("yyyy-MM-dd");
			
			ConnectionEx connectionEx = new ConnectionEx("logService", "config/aibi_logService/logService.properties", "JDBC_AIOMNI_LOGSERVICE");
			m_Sqlca = new Sqlca(connectionEx);
			//删除访问过此应用的用户
			String sqlDelete = "delete from log_ref_user";
			// Runs four statements in order and returns true only when all four completed without
			// an exception; any failure is printed and false is returned.
			log.info("==============三个月  访问过此应用的同组用户sqlDelete:"+sqlDelete);
			m_Sqlca.execute(sqlDelete);
			
			StringBuilder sqlInsertBuf = new StringBuilder();
			// Fills log_ref_user with pairs of different users in the same group who both hit the
			// same resource in the range, together with the resource and group ids and the
			// resource's menu url from sys_menu_item. The table was emptied just before, so it
			// holds only this run's pairs.
			sqlInsertBuf.append("insert into log_ref_user (resource_id, url, group_id, user_id, group_user_id)")
			              .append(" select s1.uniqueid, s3.url, s1.group_id, s1.userid, s2.userid from (")
			              .append(" select distinct t1.uniqueid, t2.group_id, t1.userid from user_hitrate_log t1")
			              .append(" left join user_group_map t2 on t1.userid = t2.userid where ")
			              .append(m_Sqlca.getSql_dateTochar("t1.hittime", "YYYY-mm-dd")).append(">='").append(startDate).append("' and ").append(m_Sqlca.getSql_dateTochar("t1.hittime", "YYYY-mm-dd")).append("<='").append(DateUtil.getFormatCurrentTime("yyyy-MM-dd")).append("' ) s1")
			              .append(" left join (select distinct t1.uniqueid,t2.group_id,t1.userid from user_hitrate_log t1")
			              .append(" left join user_group_map t2 on t1.userid = t2.userid where ")
			              .append(m_Sqlca.getSql_dateTochar("t1.hittime", "YYYY-mm-dd")).append(">='").append(startDate).append("' and ").append(m_Sqlca.getSql_dateTochar("t1.hittime", "YYYY-mm-dd")).append("<='").append(endDate).append("' ) s2")
			              .append(" on s1.uniqueid = s2.uniqueid and s1.group_id = s2.group_id")
			              .append(" left join sys_menu_item s3 on s1.uniqueid=").append(m_Sqlca.getSql_intTochar("s3.menuitemid"))
			              .append(" where s1.userid != s2.userid order by s1.uniqueid, s1.group_id");
			
			log.info("==============三个月  访问过此应用的同组用户sqlInsert:"+sqlInsertBuf.toString());
			
			m_Sqlca.execute(sqlInsertBuf.toString());
			
			//删除访问过此应用的同组用户 三个月内  还访问的应用排名
			String sqlDeleteRef = "delete from log_ref_resource";
			// log_ref_resource is emptied next; its refill reads log_ref_user, so it has to run
			// after the insert above.
			log.info("==============三个月  访问过此应用的同组用户 三个月内  还访问的应用排名sqlDeleteRef:"+sqlDeleteRef);
			m_Sqlca.execute(sqlDeleteRef);
			
			StringBuilder sqlInsRefBuf = new StringBuilder();
			// For each group and resource, counts the hits that paired group members made in the
			// range on other resources (resource_id differs from uniqueid), storing the other
			// item's title, url, type and count. This is the table read by the three-argument
			// getRelatedRecommendByResourceIdAndUserId.
			sqlInsRefBuf.append("insert into log_ref_resource")
			             .append(" (group_id,resource_id,url,ref_resource_id,ref_resource_name,ref_resource_url,ref_resource_type,ref_visit_count)")
			             .append(" select t1.group_id,t1.resource_id,t1.url,t2.uniqueid,t3.menuitemtitle,t3.url,t3.resource_type")
			             .append(",count(t3.menuitemtitle) num from log_ref_user t1 left join user_hitrate_log t2 on t1.group_user_id = t2.userid")
			             .append(" left join sys_menu_item t3 on t2.uniqueid =").append(m_Sqlca.getSql_intTochar("t3.menuitemid")).append(" where ")
			             .append(m_Sqlca.getSql_dateTochar("t2.hittime", "YYYY-mm-dd")).append(">='").append(startDate).append("' and ").append(m_Sqlca.getSql_dateTochar("t2.hittime", "YYYY-mm-dd")).append("<='").append(endDate).append("' and t1.resource_id != uniqueid")
			             .append(" group by t1.group_id,t1.resource_id,t1.url,t2.uniqueid,t3.menuitemtitle,t3.url,t3.resource_type")
			             .append(" order by t1.group_id,t1.resource_id,num desc");
			
			log.info("==============三个月  访问过此应用的同组用户 三个月内  还访问的应用排名sqlInsertRef:"+sqlInsRefBuf.toString());
			m_Sqlca.execute(sqlInsRefBuf.toString());
			
			// Reached only after all four statements ran.
			flag = true;
		}
		catch(Exception excep){
			excep.printStackTrace();
			return flag;
		}finally{
			if(null!=m_Sqlca){
				m_Sqlca.closeAll();
			}
		}
		return flag;
		
	}
	
	/**
	 * 角色归类统计：按功能点，角色
	 */
	public Map getPageRoleClassifyHitQueryList(HitLogVO vo, final int currPage,
			final int pageSize)
	throws DaoException
{
		// Role-classify summary in native SQL: hits are grouped by resource and role classify,
		// with the hit count, a distinct-user count, the resource type name and the classify name.
		// Every filter is optional: type (-1 skips it), classify ids, application (blank or
		// QUERY_ALL skips it), begin day, end day and a contains match on the name.
		log.debug("in getPageRoleClassifyHitQueryList");
		final HashMap map = new HashMap();
		
		final StringBuffer sb=new StringBuffer();
		sb.append(" SELECT UHRL.ROLE_CLASSIFY_ID,UHRL.UNIQUEID,UHRL.RESOURCENAME,COUNT(UHRL.ROLE_CLASSIFY_ID) AS NUM, ");
		// USERCOUNT counts distinct users per classify and resource over the whole log table; the
		// outer type, application, date and name filters do not reach this subquery.
		sb.append(" (SELECT COUNT(DISTINCT(RL.USERID)) FROM USER_HITERATE_ROLECLASSIFY_LOG RL WHERE RL.ROLE_CLASSIFY_ID=UHRL.ROLE_CLASSIFY_ID ");
		sb.append(" AND RL.UNIQUEID=UHRL.UNIQUEID AND RL.RESOURCENAME=UHRL.RESOURCENAME ");
		sb.append(" ) AS USERCOUNT, ");
		sb.append(" (SELECT SRT.RESOURCETYPE_NAME FROM SYS_RESOURCE_TYPE SRT WHERE SRT.RESOURCETYPE=UHRL.RESOURCETYPE) AS RESOURCETYPE_NAME, ");
		sb.append(" (SELECT URC.CLASSIFY_NAME FROM USER_ROLE_CLASSIFY  URC WHERE URC.CLASSIFY_ID=UHRL.ROLE_CLASSIFY_ID) AS CLASSIFY_NAME ");
		sb.append(" FROM USER_HITERATE_ROLECLASSIFY_LOG UHRL WHERE 1=1 ");
		
		if(vo.getQueryResType()!=-1){
			sb.append(" AND UHRL.RESOURCETYPE=? ");
		}
		
		// queryOperatorId is read as comma-separated ids ending in a separator: the last character
		// is dropped and the rest is split, so "3,7," becomes ["3","7"] and yields "in ( ?,? )".
		// The -1 limit keeps empty entries, so "3,," gives ["3",""].
		final String[] roleClassifyIds = StringUtils.isNotBlank(vo.getQueryOperatorId())
				? vo.getQueryOperatorId().substring(0, vo.getQueryOperatorId().length()-1).split(",", -1)
				: new String[0];
		if(roleClassifyIds.length > 0){
			sb.append(" AND UHRL.ROLE_CLASSIFY_ID in ( ");
			for(int k=0;k<roleClassifyIds.length;k++){
				sb.append(k==0 ? "?" : ",?");
			}
			sb.append(" )");
		}
		if(StringUtils.isNotBlank(vo.getQueryMenuApplicationId())&&!UIConstants.QUERY_ALL.equals(vo.getQueryMenuApplicationId())){
			sb.append(" AND UHRL.APPLICATION_ID=? ");
		}
		
		// Here the begin and end days may each be left out, unlike in the other paged methods.
		if(StringUtils.isNotBlank(vo.getQueryBeginDate())){
			sb.append(" AND UHRL.HITTIME>=? ");
			}
		
		if(StringUtils.isNotBlank(vo.getQueryEndDate())){
			sb.append(" AND UHRL.HITTIME<=? ");
			}
		
		if(StringUtils.isNotBlank(vo.getQueryResName())){
			sb.append(" AND UHRL.RESOURCENAME like ? ");
		}
		// Ties in hit count are ordered by ROLE_CLASSIFY_ID.
		sb.append(" GROUP BY UHRL.UNIQUEID,UHRL.RESOURCENAME,UHRL.ROLE_CLASSIFY_ID,UHRL.RESOURCETYPE ");
		sb.append(" ORDER BY COUNT(UHRL.ROLE_CLASSIFY_ID) DESC,ROLE_CLASSIFY_ID ");

		
		// The first run returns every group without paging, and its size becomes the total.
		final List<Object[]> countList = getHibernateTemplate().executeFind(new HibernateCallback() { 
			
			public Object doInHibernate(Session s)
					throws HibernateException, SQLException
			{
				List tmpList = new ArrayList();
				try
				{   
					Query query = s.createSQLQuery(sb.toString());
					// i follows the order in which conditions were appended: type, classify ids,
					// application, begin, end, name. Adding a condition means adding its binding
					// here and in the paged callback at the same position.
					int i=0;
					if(vo.getQueryResType()!=-1){
						query.setInteger(i++,vo.getQueryResType());
					}
					for(String roleClassifyId : roleClassifyIds){
						query.setString(i++, roleClassifyId);
					}
					if(StringUtils.isNotBlank(vo.getQueryMenuApplicationId())&&!UIConstants.QUERY_ALL.equals(vo.getQueryMenuApplicationId())){
						query.setString(i++,vo.getQueryMenuApplicationId());
					}
					if(StringUtils.isNotBlank(vo.getQueryBeginDate())){
						query.setTimestamp(i++, DateUtil.string2Date(vo.getQueryBeginDate()
							+ " 00:00:00"));
					}
					if(StringUtils.isNotBlank(vo.getQueryEndDate())){
						query.setTimestamp(i++, DateUtil.string2Date(vo.getQueryEndDate()
							+ " 23:59:59"));
					}
					if(StringUtils.isNotBlank(vo.getQueryResName())){
						query.setString(i++, "%"
							+ URLDecoder.decode(vo.getQueryResName(), "UTF-8") + "%");
					}
					
					
					tmpList = query.list();
				}
				catch (UnsupportedEncodingException e)
				{
					log.error(LocaleUtil.getLocaleMessage("logService",
							"uniLog.java.hlqdi.m7"), e);
				}
				return tmpList;
			}
		});
	
		
		List<Object[]> list = getHibernateTemplate()
		.executeFind(new HibernateCallback()
		{
			public Object doInHibernate(Session s)
					throws HibernateException, SQLException
			{
				List tmpList = new ArrayList();
				// addScalar fixes the names and Hibernate types of the seven returned columns, so
				// NUM and USERCOUNT come back as Integer; RESOURCETYPE is grouped on but not
				// returned.
				try
				{    Query query = s.createSQLQuery(sb.toString()).addScalar("ROLE_CLASSIFY_ID", Hibernate.STRING)
						.addScalar("UNIQUEID", Hibernate.STRING).addScalar("RESOURCENAME", Hibernate.STRING)
						.addScalar("NUM", Hibernate.INTEGER).addScalar("USERCOUNT", Hibernate.INTEGER)
						.addScalar("RESOURCETYPE_NAME", Hibernate.STRING).addScalar("CLASSIFY_NAME", Hibernate.STRING);
				// Same binding order as in the count callback, followed by the page limits.
				int i=0;
				if(vo.getQueryResType()!=-1){
					query.setInteger(i++,vo.getQueryResType());
				}
				for(String roleClassifyId : roleClassifyIds){
					query.setString(i++, roleClassifyId);
				}
				if(StringUtils.isNotBlank(vo.getQueryMenuApplicationId())&&!UIConstants.QUERY_ALL.equals(vo.getQueryMenuApplicationId())){
					query.setString(i++,vo.getQueryMenuApplicationId());
				}
				
				if(StringUtils.isNotBlank(vo.getQueryBeginDate())){
					query.setTimestamp(i++, DateUtil.string2Date(vo.getQueryBeginDate()
								+ " 00:00:00"));
				}
				if(StringUtils.isNotBlank(vo.getQueryEndDate())){
						query.setTimestamp(i++, DateUtil.string2Date(vo.getQueryEndDate()
								+ " 23:59:59"));
				}
					if(StringUtils.isNotBlank(vo.getQueryResName())){
						query.setString(i++, "%"
							+ URLDecoder.decode(vo.getQueryResName(), "UTF-8") + "%");
				}
					int firstResult = currPage * pageSize;
					int maxResult = pageSize;			
					
					query.setFirstResult(firstResult);
					query.setMaxResults(maxResult);
					tmpList = query.list();
				}
				catch (UnsupportedEncodingException e)
				{
					log.error(LocaleUtil.getLocaleMessage("logService",
							"uniLog.java.hlqdi.m7"), e);
				}
					return tmpList;
				}
		});
		List<HitLogVO> voList = new ArrayList<HitLogVO>();
		for (Object[] row : list)
		{
			//功能点ID，名称，操作数，人数，资源类型，角色归类名称
			HitLogVO hitLogVO = new HitLogVO();
			// Indexes count back from the end of the row; with seven scalars, row.length-7 is 0,
			// the classify id.
			hitLogVO.setRoleClassifyName((String)row[row.length-1]);
			hitLogVO.setResourceTypeName((String)row[row.length-2]);
			hitLogVO.setUserCount(String.valueOf(row[row.length-3]));
			hitLogVO.setHitCount(Integer.parseInt(row[row.length-4].toString()));
			hitLogVO.setResourceName((String)row[row.length-5]);
			hitLogVO.setResourceId((String)row[row.length-6]);
			hitLogVO.setRoleClassifyId((String)row[row.length-7]);
			// The resource type comes from the filter, not from the row, so it is -1 when no type
			// filter was given.
			hitLogVO.setResourceType(vo.getQueryResType());
			voList.add(hitLogVO);
			
		}
		// The total is the number of groups the unpaged run returned.
		int totals = countList.size();
		map.put("total",totals);
		map.put("result", voList);
		
		return map;
	}
	
	/**
	 * 角色归类详情
	 */
	public Map getPageRoleClassifyHitDetailList(HitLogVO vo, final int currPage,
			final int pageSize)
			throws DaoException
		{
			// Role-classify detail: role classify id, unique id, resource name and both day bounds
			// are required, and the resource type is optional. Because its condition is appended
			// after the dates, it binds at position 5.
			final StringBuffer sb=new StringBuffer();
						
			sb.append(" SELECT UHRL.USERID,UU.USERNAME,UU.DEPARTMENTID,(SELECT TITLE FROM USER_COMPANY UC WHERE UC.DEPTID= UU.DEPARTMENTID) AS DEPARTMENTNAME , ");
			sb.append(" UHRL.CLIENTADDRESS, UHRL.HITTIME,UHRL.RESOURCENAME,UHRL.RESOURCEPATH ");
			// LEFT JOIN keeps hits whose user has no USER_USER row, with null user name and
			// department.
			sb.append(" FROM USER_HITERATE_ROLECLASSIFY_LOG UHRL LEFT JOIN USER_USER UU ");
			sb.append(" ON UHRL.USERID=UU.USERID ");
			sb.append(" WHERE 1=1 ");
			sb.append(" AND UHRL.ROLE_CLASSIFY_ID=? ");
			sb.append(" AND UNIQUEID=? ");
			sb.append(" AND UHRL.RESOURCENAME=? ");
			sb.append(" AND UHRL.HITTIME >=? ");
			sb.append(" AND UHRL.HITTIME <=? ");
			if(vo.getResourceType()!=-1){
				sb.append(" AND UHRL.RESOURCETYPE=? ");
			}
			
			sb.append(" ORDER BY UHRL.HITTIME DESC ");

			// Logs the native SQL, although the message labels it hql.
			log.debug("--hql:" + sb.toString());

			final String roleClassifyId=vo.getRoleClassifyId();
			final int resourceType= vo.getResourceType();
			final String resourceId=vo.getResourceId();
			final String resourceName=vo.getResourceName();
			final Date beginTime=DateUtil.string2Date(vo.getQueryBeginDate()
					+ " 00:00:00");
			final Date endTime= DateUtil.string2Date(vo.getQueryEndDate()
					+ " 23:59:59");
			
			// The unpaged run fetches every matching hit, and its size becomes the total.
			List<Object[]> countList = getHibernateTemplate().executeFind(new HibernateCallback()
			{
				public Object doInHibernate(Session s)
						throws HibernateException, SQLException
				{
					List tmpList = new ArrayList();
					try
					{
						Query query = s.createSQLQuery(sb.toString());
						
						query.setString(0, roleClassifyId);
						query.setString(1,resourceId);
						query.setString(2,resourceName);
						query.setTimestamp(3, beginTime);
						query.setTimestamp(4, endTime);
						if(resourceType!=-1){
							query.setInteger(5,resourceType);
						}					

						tmpList = query.list();
					}
					catch (Exception e)
					{
						log.error(LocaleUtil.getLocaleMessage("logService",
								"uniLog.java.hlqdi.m7"), e);
					}
					return tmpList;
				}
			});
		
			int totals = 0;
			if (countList != null && countList.size() > 0)
			{
				totals = countList.size();

			}
			
			List<Object[]> list = getHibernateTemplate()
			.executeFind(new HibernateCallback()
			{
				public Object doInHibernate(Session s)
						throws HibernateException, SQLException
				{
					List tmpList = new ArrayList();
					try
					{
						// The eight scalars fix the column order that the loop below reads from
						// the end of each row.
						Query query = s.createSQLQuery(sb.toString()).addScalar("USERID", Hibernate.STRING)
								.addScalar("USERNAME", Hibernate.STRING).addScalar("DEPARTMENTID", Hibernate.INTEGER)
								.addScalar("DEPARTMENTNAME", Hibernate.STRING).addScalar("CLIENTADDRESS", Hibernate.STRING)
								.addScalar("HITTIME", Hibernate.TIMESTAMP).addScalar("RESOURCENAME", Hibernate.STRING)
								.addScalar("RESOURCEPATH", Hibernate.STRING);
						query.setString(0, roleClassifyId);
						query.setString(1,resourceId);
						query.setString(2,resourceName);
						query.setTimestamp(3, beginTime);
						query.setTimestamp(4, endTime);
						
						if(resourceType!=-1){
							query.setInteger(5,resourceType);
						}
											
						int firstResult = currPage * pageSize;
						int maxResult = pageSize;					

						query.setFirstResult(firstResult);
						query.setMaxResults(maxResult);

						tmpList = query.list();
					}
					catch (Exception e)
					{
						log.error(LocaleUtil.getLocaleMessage("logService",
								"uniLog.java.hlqdi.m7"), e);
					}
					return tmpList;
				}
			});
			List<HitLogVO> voList = new ArrayList<HitLogVO>();
			
			for (Object[] row : list)
			{
				HitLogVO hitLogVO = new HitLogVO();
				// row.length-8 is index 0, the user id, and row.length-1 is the resource path.
				hitLogVO.setResourcePath((String)row[row.length-1]);
				hitLogVO.setResourceName((String) row[row.length-2]);
				hitLogVO.setHitTime(DateUtil.date2String((Date) row[row.length-3], "yyyy-MM-dd HH:mm:ss"));
				hitLogVO.setClientIP((String)row[row.length-4]);		
				hitLogVO.setDepartmentName((String)row[row.length-5]);
				// String.valueOf turns a null department id into the text "null".
				hitLogVO.setDepartemntId(String.valueOf(row[row.length-6]));
				hitLogVO.setUserName((String) row[row.length-7]);
				hitLogVO.setUserId((String)row[row.length-8]);	
				voList.add(hitLogVO);
			}
			
			Map map=new HashMap();
			map.put("total", new Integer(totals));	
			map.put("result",voList);
			
			return map;
		}
	
	/**
	 * 按资源排名 组合成一个分页
	 */
	public Map getPagedHitLogTop(final HitLogVO vo, final int currPage, final int pageSize){
		
		// Ranks resources by hits in the optional day bounds, counting hits and distinct users.
		// The ranking is capped at vo.getTopNum() and paged within that cap, and each entry
		// carries its rank.
		final StringBuffer sb=new StringBuffer();
		
        // The column aliases become map keys through ALIAS_TO_ENTITY_MAP in the paged run, so they
        // must match the names read in the loop below.
        sb.append(" select T.resourcetype ,T.uniqueid resourceId,count(1) hitCount ,T.resourcename resourceName,count(distinct userid) userCount ");
		sb.append(" from USER_HITRATE_LOG T where 1=1 ");
		if(StringUtils.isNotBlank(vo.getQueryBeginDate())){
			sb.append(" and T.HITTIME>=? ");
		}
		if(StringUtils.isNotBlank(vo.getQueryEndDate())){
			sb.append(" AND T.HITTIME<=? ");
		}
		sb.append(" group by T.resourcetype,T.uniqueid,T.resourcename order by count(1) desc");
		//获取排名前N的功能点
		final List<Object[]> countList = getHibernateTemplate().executeFind(new HibernateCallback() {   
			 
			public Object doInHibernate(Session s)
				throws HibernateException, SQLException {
				List tmpList = new ArrayList();
				Query query = s.createSQLQuery(sb.toString());
				int i=0;
				if(StringUtils.isNotBlank(vo.getQueryBeginDate())){
					query.setTimestamp(i++, DateUtil.string2Date(vo.getQueryBeginDate() + " 00:00:00"));
				}
				if(StringUtils.isNotBlank(vo.getQueryEndDate())){
					// The end value is the last parameter, so i is not incremented; with no begin
					// date it binds at position 0.
					query.setTimestamp(i, DateUtil.string2Date(vo.getQueryEndDate() + " 23:59:59"));
				}
				// The first run stops at topNum rows, so the total is the smaller of topNum and
				// the number of resource groups.
				query.setMaxResults(vo.getTopNum());
				tmpList = query.list();
				return tmpList;
			}
		});
		// CollectionUtils.isNotEmpty returns false for both null and empty lists, which leaves the
		// total at 0.
		int totals = 0;
		if(CollectionUtils.isNotEmpty(countList)){
			totals = countList.size();
		}
		List list = getHibernateTemplate()
		.executeFind(new HibernateCallback()
		{
			public Object doInHibernate(Session s)
					throws HibernateException, SQLException
			{
				List tmpList = new ArrayList();
    			// ALIAS_TO_ENTITY_MAP turns each row into a Map keyed by column alias, with the
    			// types declared by addScalar.
    			Query query = s.createSQLQuery(sb.toString()).addScalar("resourcetype", Hibernate.INTEGER)
    					.addScalar("resourceId", Hibernate.STRING)
    					.addScalar("hitCount", Hibernate.INTEGER)
    					.addScalar("userCount", Hibernate.INTEGER)
    					.addScalar("resourceName", Hibernate.STRING)
    					.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
				int i=0;
				if(StringUtils.isNotBlank(vo.getQueryBeginDate())){
					query.setTimestamp(i++, DateUtil.string2Date(vo.getQueryBeginDate() + " 00:00:00"));
				}
				if(StringUtils.isNotBlank(vo.getQueryEndDate())){
					query.setTimestamp(i, DateUtil.string2Date(vo.getQueryEndDate() + " 23:59:59"));
				}
				int firstResult = currPage * pageSize;
				int maxResult = pageSize;
				query.setFirstResult(firstResult);
				// The last page is cut at topNum: with topNum 25, pageSize 10 and currPage 2,
				// firstResult is 20, and since 25 is not greater than 30, max results becomes 25
				// minus 20, which is 5.
				if(vo.getTopNum()>firstResult+maxResult){
					query.setMaxResults(maxResult);
				}else{
					query.setMaxResults(vo.getTopNum()-firstResult);
				}
				tmpList = query.list();
				return tmpList;
				
			}
		});
		List<HitLogVO> voList = new ArrayList<HitLogVO>();
		int count = 0;
		for (int i=0; i<list.size();i++)
		{
			Map map = (Map)list.get(i);
			HitLogVO hitLogVO = new HitLogVO();
			hitLogVO.setResourceId((String)map.get("resourceId"));
			hitLogVO.setResourceName((String)map.get("resourceName"));
			hitLogVO.setResourceType((Integer)map.get("resourcetype"));
			hitLogVO.setHitCount((Integer)map.get("hitCount"));
			hitLogVO.setUserCount(String.valueOf((Integer)map.get("userCount")));	
			count ++;
			// The rank continues across pages: currPage 1 with pageSize 10 numbers the rows 11 to
			// 20, following the descending hit order.
			hitLogVO.setTopNum(currPage*pageSize+count);
			voList.add(hitLogVO);
		}
		Map map=new HashMap();
		map.put("total", new Integer(totals));	
		map.put("result",voList);
		
		return map;
	}

}
