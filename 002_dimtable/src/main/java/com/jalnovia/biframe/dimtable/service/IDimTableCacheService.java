/*
 * Declares a cache of dimension-table rows keyed by data source (jndi) and table name, with
 * refresh of both the table settings and the cached rows, and code-to-name lookup.
 */
package com.jalnovia.biframe.dimtable.service;

import com.jalnovia.biframe.dimtable.model.DsContext;

import java.util.Set;

public interface IDimTableCacheService {
	
	public String getName(String id,String defaultValue,DsContext dsContext);
	
	public String getCachedTables();
	
	public void refreshTableCache() throws Exception;
	
	public boolean isInCache(String jndiName,String tableName);
	
	public Set getCachedJndis(String tableName);
	
	public boolean refreshSettingCache();
	
	public Object findDataFromCache(String jndiName,String tableName);
	
	public DsContext getDsContextById(String id);
	
	public boolean init();
}
