/*
 * Declares the persistence operations for dimension table definitions, their JNDI data source
 * entries, and the joined rows that describe how to read each dimension table.
 */
package com.jalnovia.biframe.dimtable.dao;

import com.jalnovia.biframe.dimtable.model.DimTableDefine;
import com.jalnovia.biframe.dimtable.model.DimTableJndi;
import com.jalnovia.biframe.dimtable.model.DsContext;

import java.util.List;

public interface IDimTableDao {

	public List findDefineAll();
	
	public DimTableDefine findDefineById(String id);

	/**
	 * The implementation unboxes currpage and pagesize, so neither may be null.
	 */
	public List findDefineByDimTableName(String dimTableName, Integer currpage, Integer pagesize);

	public void saveDimTableDefine(DimTableDefine define);

	public void updateDimTableDefine(DimTableDefine define);

	public void deleteDimTableDefineById(String id);
	
	public List findJndiAll();

	public void saveDimTableJndi(DimTableJndi dimTableJndi);

	public List getDsContextAll();

	public DsContext getDsContextById(String id);
	
	public List getCachedTable();
	
	public void updateCacheRefreshTime(String dimId, String timeStr);
	
	public long countDefineByDimTableName(String dimTableName);
	
}
