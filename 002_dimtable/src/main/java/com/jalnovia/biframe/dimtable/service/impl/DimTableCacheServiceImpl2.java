/*
 * Loads one dimension table's rows through the JNDI data source named in its DimTableInfo and
 * keeps the result, a DimTableData, under its dim id in a HashMap. loadInCache builds the SQL with
 * DimTableUtil and stores the converted rows along with an ordered column-type map, replacing any
 * earlier entry. getDimData, inCache and existInCache read that map, and clearCache empties it.
 * The injected dimTableDao is only held here.
 */
package com.jalnovia.biframe.dimtable.service.impl;

import com.jalnovia.biframe.dimtable.dao.impl.DimTableDaoImpl;
import com.jalnovia.biframe.dimtable.model.DimTableData;
import com.jalnovia.biframe.dimtable.model.DimTableInfo;
import com.jalnovia.biframe.dimtable.util.DimTableUtil;
import com.jalnovia.biframe.utils.database.spring.BaseJdbcDaoSupport;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class DimTableCacheServiceImpl2 {
	private static Logger logger = Logger.getLogger(DimTableCacheServiceImpl2.class);
	public  DimTableDaoImpl  dimTableDao;
	/**
	 * Dim id → DimTableData; entries are added only by a fully successful loadInCache.
	 */
	private HashMap cache = new HashMap();
	
	/**
	 * 判断指定维表是否已经被加载到缓存中
	 * @param dimId
	 * @return
	 */
	public boolean inCache(String dimId) {
		return cache.containsKey(dimId);
	}
	
	/**
	 * 通过维表配置信息找到配置源，按配置好的规则读入数据，放入内存中。并按照dimId为key，封装为DimTableData实例
	 * 缓存到内存中。返回缓存好的DimTableData实例。
	 * @param info
	 * @return
	 */
	public DimTableData loadInCache(DimTableInfo info){
		BaseJdbcDaoSupport dao = new BaseJdbcDaoSupport();

		dao.setJndiName(info.getJndiName());
		dao.setCurEncoding(info.getJndiEncoding());		
		try {
			// 判断jndi环境是否可用
			dao.setDataSource(dao.getDataSourceFromJndi(dao.getJndiName()));
			String sql = DimTableUtil.createDimDataSQL(info,null);			
			List list = dao.queryForList(sql);
			
			DimTableData data = new DimTableData();
			// Column types come from running getSqlColumnType on the same SQL, as a "col:type,..."
			// string.
			data.setColType(createColTypeMap(dao.getSqlColumnType(sql)));
			data.setData(DimTableUtil.convertDimData(list));
			
			// Stored only after every step succeeds; on any exception the error is logged, null is
			// returned, and the previous entry is left in place.
			cache.put(info.getDimId(), data);
			
			return data;
		}catch (SQLException e) {
			logger.error("SQL Error!",e);
		}catch (NamingException e) {
			logger.error("Not Found "+info.getJndiName() + "!", e);
		}catch (Exception e) {
			logger.error("Load Error!", e);
		}
		return null;
	}
	
		
	/**
	 * 将类型信息放入LinkedHashMap保持其顺序
	 * @param colType 格式 :col1:type1,col2:type2,...,coln:typen
	 * @return
	 */
	private static Map createColTypeMap(String colType){
		// Example: "ID:NUMBER,NAME:VARCHAR" gives {ID=NUMBER, NAME=VARCHAR} in that order. A pair
		// without ':' throws ArrayIndexOutOfBoundsException, which makes loadInCache return null.
		Map ret = new LinkedHashMap();
		String[] cols = colType.split(",");
		for(int i=0;i<cols.length;i++){
			String[] colAndType = cols[i].split(":");
			ret.put(colAndType[0], colAndType[1]);
		}		
		
		return ret;
	}
	
	/**
	 * 判断缓存内是否已经存在指定维表
	 * @param dimId
	 * @return
	 */
	public boolean existInCache(String dimId){
		return cache.containsKey(dimId);
	}
	
	/**
	 * 根据dimId取出维表数据
	 * @param dimId
	 * @return
	 */
	public DimTableData getDimData(String dimId){
		return (DimTableData)cache.get(dimId);
	}


	public DimTableDaoImpl getDimTableDao() {
		return dimTableDao;
	}


	public void setDimTableDao(DimTableDaoImpl dimTableDao) {
		this.dimTableDao = dimTableDao;
	}
	
	public void clearCache(){
		cache.clear();
	}


}
