/*
 * Reads and writes dimension table definitions and their JNDI entries through Hibernate. Most
 * lookups join DimTableDefine with DimTableJndi on jndiId, then return raw Object[] rows or wrap
 * them in DsContext or DimTableInfo. getColumnTypeWithLength uses such a DimTableInfo to open a
 * JDBC connection through the named JNDI data source. It then reads the value column's type and
 * size from result set metadata without fetching any rows.
 */
package com.jalnovia.biframe.dimtable.dao.impl;

import com.jalnovia.biframe.dao.impl.GeneralDaoImpl;
import com.jalnovia.biframe.dimtable.dao.IDimTableDao;
import com.jalnovia.biframe.dimtable.model.DimTableDefine;
import com.jalnovia.biframe.dimtable.model.DimTableInfo;
import com.jalnovia.biframe.dimtable.model.DimTableJndi;
import com.jalnovia.biframe.dimtable.model.DsContext;
import com.jalnovia.biframe.dimtable.util.DimTableUtil;
import com.jalnovia.biframe.utils.database.spring.BaseJdbcDaoSupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.util.StringUtils;

public class DimTableDaoImpl extends GeneralDaoImpl<DimTableDefine, String> implements IDimTableDao {
	private static Logger log = Logger.getLogger(DimTableDaoImpl.class);

	public List findDefineAll() {
		return this.getHibernateTemplate().find("from DimTableDefine t order by t.dimId");
	}
	
	public DimTableDefine findDefineById(String id) {
		return (DimTableDefine) this.getHibernateTemplate().get(DimTableDefine.class, id);
	}

	public List findDefineByDimTableName(String dimTableName, Integer currpage, Integer pagesize) {
		log.debug("findDefineByDimTableName, name: "+dimTableName+", curpage: "+currpage+", pagesize: "+pagesize);
		// A null name becomes "%" and any other name is wrapped as "%name%", so the filter is a
		// substring match, e.g. "area" matches "dim_area_code".
		String[] strArray = {(dimTableName==null)?"%":("%"+dimTableName+"%")};
		// The third argument is currpage times pagesize, e.g. page 2 with size 10 gives 20, so
		// pages count from zero.
		return executeHqlQueryList("from DimTableDefine t where t.dimTablename like ? order by t.dimTablename", strArray, currpage.intValue()*pagesize.intValue(), pagesize);
	}
	
	public long countDefineByDimTableName(String dimTableName) {
		log.debug("countDefineByDimTableName, name: "+dimTableName);
		String[] strArray = {(dimTableName==null)?"%":("%"+dimTableName+"%")};
		return this.countByHql("select count(*) from DimTableDefine t where t.dimTablename like ?", strArray);
	}
	
	/**
	 * Binds the values as positional parameters in array order and casts the single aggregate
	 * result to Long; a null array runs the query with nothing bound.
	 */
	private Long countByHql(final String hql, final Object[] values) {
		log.debug("count instance by hql");
		try {
			Object count = this.getHibernateTemplate().execute(new HibernateCallback() {
				public Object doInHibernate(Session session) throws HibernateException, SQLException {
					Query query = session.createQuery(hql);
					if (values != null) {
						for (int i = 0; i < values.length; i++) {
							query.setParameter(i, values[i]);
						}
					}
					return query.uniqueResult();
				}
			});
			return (Long) count;
		} catch (RuntimeException re) {
			log.error("finding by hql failed", re);
			throw re;
		}
	}
	
	public void saveDimTableDefine(DimTableDefine define) {
		this.getHibernateTemplate().save(define);
	}

	public void updateDimTableDefine(DimTableDefine define) {
		this.getHibernateTemplate().update(define);
	}
	
	public void deleteDimTableDefineById(String id) {
		// Deletes through a new instance that carries the id, so the row is removed by identifier
		// without being loaded first.
		this.getHibernateTemplate().delete(new DimTableDefine(id,""));
	}
	
	public List findJndiAll() {
		return this.getHibernateTemplate().find("from DimTableJndi t");
	}
	
	public void saveDimTableJndi(DimTableJndi dimTableJndi) {
		this.getHibernateTemplate().save(dimTableJndi);
	}
	
	public List getDsContextAll() {
		// Each row holds 13 values in select order, with dimId last; a definition appears only if
		// its jndiId matches a DimTableJndi row.
		return this.getHibernateTemplate().find("select t1.dimTablename,t1.dimCodeCol,t1.dimValueCol,t1.dimPCodeCol,t1.dimWhere,t2.jndiName,t2.jndiEncoding,t1.roleType,t1.roleResourceType,t1.dbType,t1.dmType,t1.dimCodeColType,t1.dimId from DimTableDefine t1,DimTableJndi t2 where t1.jndiId = t2.jndiId");
	}
	
	public DsContext getDsContextById(String id) {
		// Selects the same columns as getDsContextAll minus the trailing dimId (12 values),
		// filtered to one dimId; only the first row is wrapped, and no match yields null.
		List rows = this.getHibernateTemplate().find("select t1.dimTablename,t1.dimCodeCol,t1.dimValueCol,t1.dimPCodeCol,t1.dimWhere,t2.jndiName,t2.jndiEncoding,t1.roleType,t1.roleResourceType,t1.dbType,t1.dmType,t1.dimCodeColType from DimTableDefine t1,DimTableJndi t2 where t1.jndiId = t2.jndiId and t1.dimId = ?",id);
		if(rows.size()>0) {
			return new DsContext((Object[])rows.get(0));
		}else{
			return null;
		}
	}
	
	public List getCachedTable() {
		// Returns only definitions flagged inCache=1, as rows of table name, JNDI name and dimId.
		return this.getHibernateTemplate().find("select t1.dimTablename,t2.jndiName,t1.dimId from DimTableDefine t1,DimTableJndi t2 where t1.jndiId = t2.jndiId and t1.inCache=1");
	}
	
	public void updateCacheRefreshTime(String dimId, String timeStr) {
		DimTableDefine define = this.findDefineById(dimId);
		// An unknown dimId is ignored rather than reported.
		if (define!=null) {
			define.setCacheRefreshTime(timeStr);
			this.getHibernateTemplate().update(define);
		}
	}


	/**
	 * 根据dimId获取维表信息
	 * 
	 * @param dimId String
	 * @return DimTableInfo 维表信息
	 */
	public DimTableInfo getDimTableInfo(String dimId) {
		StringBuffer hql = new StringBuffer();
		hql.append("select t1.dimId, t1.dimTablename,");
		hql.append(" t1.dimCodeCol, t1.dimValueCol, t1.dimPCodeCol,");
		hql.append(" t1.dimWhere, t1.inCache,");
		hql.append(" t2.jndiName, t2.jndiEncoding");
		hql.append(" from DimTableDefine t1, DimTableJndi t2");
		hql.append(" where t1.jndiId = t2.jndiId");
		hql.append(" and t1.dimId = ?");
		// Each row is a 9-value array in select order, which DimTableInfo consumes; only the first
		// match is used.
		List list = this.getHibernateTemplate().find(hql.toString(), dimId);
		DimTableInfo ret = null;
		if (list.size()!=0) {
			ret = new DimTableInfo((Object[])list.get(0));
		}
		return ret;
	}


	/**
	 * 根据dimIds的Set数据获取维表信息数组 
	 * 
	 * @param dimIds Set 存放dimId
	 * @return DimTableInfo[] 维表信息数组
	 */
	public DimTableInfo[] getDimTableInfo(Set dimIds) {
		// Returning early also stops the placeholder builder below from producing an empty "in ()"
		// list.
		if (dimIds==null||dimIds.isEmpty()) {
			return new DimTableInfo[0];
		}
		StringBuffer hql = new StringBuffer();
		hql.append("select t1.dimId, t1.dimTablename,");
		hql.append(" t1.dimCodeCol, t1.dimValueCol, t1.dimPCodeCol,");
		hql.append(" t1.dimWhere, t1.inCache,");
		hql.append(" t2.jndiName, t2.jndiEncoding");
		hql.append(" from DimTableDefine t1, DimTableJndi t2");
		hql.append(" where t1.jndiId = t2.jndiId");
		
		// Every element must be a String, because the set is copied into a String array.
		String[] ids = (String[])dimIds.toArray(new String[0]);
		StringBuffer in = new StringBuffer(" and t1.dimId in ( ");
		for(int i = 0; i < ids.length; i++) {
			in.append("?,");
		}
		// Strips the trailing comma, e.g. three ids give " and t1.dimId in ( ?,?,?)".
		in.setLength(in.length()-1);
		in.append(")");
		hql.append(in);
		
		List list = this.getHibernateTemplate().find(hql.toString(), (Object[])ids);
		
		// Holds one entry per matched row in query order, so ids with no definition or JNDI row
		// are absent and the array can be shorter than the set.
		DimTableInfo[] ret = new DimTableInfo[list.size()];
		for(int i = 0; i < ret.length; i++) {
			ret[i] = new DimTableInfo((Object[])list.get(i));
		}
		
		return ret;
	}





	/**
	 * 根据dimId获取维表服务中value列的属性
	 * 
	 * @param dimId String
	 * @return String[] 0:value列列名 1: Column Type Name 2: Column Display Size
	 */
	public String[] getColumnTypeWithLength(String dimId) throws Exception {
		// All three slots stay null when dimId is blank, the definition is missing, or no selected
		// column matches the value column.
		String[] ret = new String[3];
		if(!StringUtils.hasText(dimId)) {
			log.error("传入的dimId为空值。");
			return ret;
		}
		
		// 获取维表信息
		DimTableInfo info = getDimTableInfo(dimId);
		if(info == null || !StringUtils.hasText(info.getTableName())) {
			log.error("缺少或非正确的[" + dimId + "]的维表配置数据。");
			return ret;
		}
		
		// 拼装只取列元数据、不返回数据行的sql语句
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		// The statement lists the parent columns first, then the code column, then the value
		// column.
		String[] pids = DimTableUtil.pidsToArray(info.getParent());
		if(pids != null && pids.length != 0) {
			for(int i = 0; i < pids.length; i++) {
				sql.append(pids[i]).append(',');
			}
		}
		sql.append(info.getCode()).append(',');
		sql.append(info.getValue());
		sql.append(" from ").append(info.getTableName());
		// The always-false condition returns no rows but still yields column metadata for every
		// selected column.
		sql.append(" where 1=2");
		
		// 获取DataSource
		BaseJdbcDaoSupport dao = new BaseJdbcDaoSupport();
		dao.setJndiName(info.getJndiName());
		dao.setCurEncoding(info.getJndiEncoding());
		// Looks up a fresh data source from the definition's JNDI name on every call.
		dao.setDataSource(dao.getDataSourceFromJndi(dao.getJndiName()));
		
		// 根据dataSource获取查询数据
		Connection con =  dao.getDataSource().getConnection();
		Statement stat = null;
		ResultSet rs = null;
		try {
			stat = con.createStatement();
			rs = stat.executeQuery(sql.toString());
			ResultSetMetaData meta = rs.getMetaData();
			int columnCount = meta.getColumnCount();
			for(int i = 1; i <= columnCount; i++) {
				// 获取value列的属性
				if(meta.getColumnName(i).equalsIgnoreCase(info.getValue())) {
					ret[0] = info.getValue();
					ret[1] = meta.getColumnTypeName(i);
					ret[2] = String.valueOf(meta.getColumnDisplaySize(i));
				}
			}
		} finally {
			// 释放资源
			try{
				// The nested finally blocks make each close run even if an earlier close throws;
				// close errors are only logged.
				if (rs != null) {
					rs.close();
				}
			}catch(Exception e){
				log.info("关闭ResultSet发生错误：" , e);
			}finally{
				try{
					if (stat != null) {
						stat.close();
					}
				}catch(Exception e1){
					log.info("关闭Statment发生错误：" , e1);
				}finally{
					try{
						con.close();
					}catch(Exception e1){
						log.info("关闭Connection发生错误：" , e1);
					}
				}
			}
		}

		return ret;
	}

}
