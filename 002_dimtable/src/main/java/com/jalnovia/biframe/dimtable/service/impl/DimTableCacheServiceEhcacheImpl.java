/*
 * Keeps dimension-table rows in Ehcache, one cache per data-source (jndi) and table pair, plus two
 * in-memory setting maps loaded from IDimTableDao. refreshSettingCache (also run by init) must run
 * first: findDataFromCache loads a table lazily only when the settings list that jndi for that
 * table. getName, loadToCache and refreshTableCache all resolve jndi, dim id and encoding through
 * those maps. refreshTableCache rebuilds every loaded table into a new CacheManager and swaps it
 * in, keeping the old manager for later shutdown. getObjectByKey and getContainer expose the same
 * stores through the CacheBase interface.
 */
package com.jalnovia.biframe.dimtable.service.impl;

import com.jalnovia.biframe.common.cache.CacheBase;
import com.jalnovia.biframe.dimtable.dao.IDimTableDao;
import com.jalnovia.biframe.dimtable.model.DsContext;
import com.jalnovia.biframe.dimtable.service.IDimTableCacheService;
import com.jalnovia.biframe.dimtable.util.DimTableUtil;
import com.jalnovia.biframe.utils.database.spring.BaseJdbcDaoSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class DimTableCacheServiceEhcacheImpl extends CacheBase implements IDimTableCacheService{
	
	private static Logger log = Logger.getLogger(DimTableCacheServiceEhcacheImpl.class);
	
	/**
	 * Lower-cased, trimmed table name -> Hashtable of trimmed jndi name -> dim id; rebuilt by
	 * initCacheSettingCache and replaced in one assignment.
	 */
	private Hashtable tableSettingCache = new Hashtable();
	/**
	 * Dim id (element 12 of each DAO row) -> DsContext; rebuilt by initDsContextCache and replaced
	 * in one assignment.
	 */
	private Hashtable dsContextCache = new Hashtable();
	
	/**
	 * Holds the row caches; refreshTableCache replaces this reference, so it must be read through
	 * the field each time, not kept.
	 */
	private CacheManager dataCacheManager=new CacheManager(Thread.currentThread()
            .getContextClassLoader().getResource(
             "config/aibi_dimTableService/ehcache.xml"));
	/**
	 * Each entry is a one-entry map from the time a manager was replaced to that manager.
	 */
	private List<Map<Long,CacheManager>> expiredCacheList=new ArrayList<Map<Long,CacheManager>>();
	/**
	 * 600000 ms; a replaced manager is shut down by the first refresh that runs after this much
	 * time.
	 */
	private long removeInterval=1000*60*10;//10分钟
			
	private IDimTableDao dimTableDao;
	
	private final String joinString = ":";
	       
	public IDimTableDao getDimTableDao() {
		return dimTableDao;
	}

	public void setDimTableDao(IDimTableDao dimTableDao) {
		this.dimTableDao = dimTableDao;
	}
	
	/**
	 * Synchronized, so two concurrent misses through this method do not both load the same table.
	 * Returns null when jndiName is blank or the pair is not configured.
	 */
	public synchronized Cache findDataFromCache(String jndiName, String tableName) {
		net.sf.ehcache.Cache tableCache = null;
		tableName = tableName.trim().toLowerCase();
		boolean found=false;
		if(StringUtils.hasText(jndiName)){
			jndiName=jndiName.trim();
			// Built the same way as in loadToCache so lookups match loads; e.g. "jdbc/dw" and "
			// DIM_Area " give "jdbc-dw:dim_area".
			String tableCacheName = jndiName + joinString + tableName;
			tableCacheName=tableCacheName.replace("/", "-");
			if(dataCacheManager.cacheExists(tableCacheName)){
				log.debug("found [" + tableCacheName +"] in cache.");
				tableCache = dataCacheManager.getCache(tableCacheName);
				found=true;
			}  
							
			if (!found) {
				if(isInCache(jndiName, tableName)){
					tableCache = loadToCache(dataCacheManager, jndiName, tableName, false );
				}
			}
		}
		return tableCache;
	}
	
	/**
	 * Returns null, not an empty set, for a table with no settings; the set is a live view of the
	 * settings entry.
	 */
	public Set getCachedJndis(String tableName) {
		String tableKey = tableName.trim().toLowerCase();
		if (tableSettingCache.containsKey(tableKey)) {
			return  ((Map)tableSettingCache.get(tableKey)).keySet();
		}
		return null;
	}

	/**
	 * Names are joined with no separator, e.g. "a:x" and "b:y" give "a:xb:y".
	 */
	public String getCachedTables() {
		String[] names=dataCacheManager.getCacheNames();
		StringBuffer sb=new StringBuffer("");
		for(int i=0;i<names.length;i++){
			sb.append(names[i]);
		}
		return sb.toString();
	}

	public DsContext getDsContextById(String id) {
		return (DsContext)dsContextCache.get(id);
	}

	/**
	 * Scans the cached rows of each candidate jndi; dsContext must be non-null with a table set,
	 * since both are read before the blank-id check.
	 */
	public String getName(String id, String defaultValue, DsContext dsContext) {

		String idCol = dsContext.getCodeCol();
		String nameCol = dsContext.getValueCol();
		String tableName = dsContext.getTable().trim().toLowerCase();
		String name = null;
		String[] jndis = null;
		log.debug("id=[" + id + "],tableName=[" + tableName + "],idCol=["
				+ idCol + "],nameCol=[" + nameCol + "]");
		// A blank id returns defaultValue without touching any cache.
		if (!StringUtils.hasText(id)) {
			return defaultValue;
		}
		// A jndi on the DsContext takes precedence; otherwise every jndi configured for the table
		// is tried, in Hashtable key order, which is undefined.
		if (StringUtils.hasText(dsContext.getJndiName())) {
			jndis = DimTableUtil.parseStr(dsContext.getJndiName().trim());
		} else if (tableSettingCache.containsKey(tableName)) {
			Set jndiSet = ((Map) tableSettingCache.get(tableName)).keySet();
			jndis = new String[jndiSet.size()];
			int i = 0;
			for (Object o : jndiSet) {
				jndis[i] = o.toString();
				i++;
			}
		}

		if (jndis != null) {
			for (int i = 0; i < jndis.length; i++) {
				if (StringUtils.hasText(jndis[i])) {
					Cache tableCache = findDataFromCache(jndis[i], tableName);
					name = DimTableUtil.getNameFromCache(tableCache, id, idCol,
							nameCol, null, null);
					// The first non-blank name wins; if no jndi applies or none yields a name,
					// defaultValue is returned.
					if (StringUtils.hasText(name)) {
						break;
					}
				}
			}
		}
		if (!StringUtils.hasText(name)) {
			name = defaultValue;
		}
		return name;
	}

	/**
	 * refreshSettingCache already catches its own exceptions, so this mostly passes its result
	 * through.
	 */
	public boolean init() {
		try {
			return refreshSettingCache();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The table name is matched case-insensitively; the jndi is only trimmed, so its case must
	 * match.
	 */
	public boolean isInCache(String jndi, String tableName) {
		String tableKey = tableName.trim().toLowerCase();
		Hashtable jndiDimIds = (Hashtable) tableSettingCache.get(tableKey);
		if (jndiDimIds != null && StringUtils.hasText(jndi)) {
			return jndiDimIds.containsKey(jndi.trim());
		} else {
			return false;
		}
	}

	/**
	 * Reloads only tables already loaded (lazily by findDataFromCache); with none loaded it
	 * returns before creating a manager.
	 */
	public void refreshTableCache() throws Exception {
		if(dataCacheManager.getCacheNames().length==0){
			log.warn("no table in cache");
			return;
		}
		// New rows go into a separate manager, so readers keep the old data until the swap; a
		// table that fails to load is absent afterwards and is loaded again on its next lookup if
		// still configured.
		CacheManager dataCacheManager_temp=new CacheManager(Thread.currentThread()
                .getContextClassLoader().getResource(
                        "config/aibi_dimTableService/ehcache.xml"));		
		log.debug("DimTableCacheService begin to refresh data in cache......");
		String cacheName="";
		String jndi="";
		String table="";
		String[] cacheNames=dataCacheManager.getCacheNames();
		for (int i=0;i<cacheNames.length;i++) {
			try {
				cacheName=cacheNames[i];
				// Splits at the last ':', e.g. "jdbc-dw:dim_area" gives the table "dim_area" and the
				// jndi configured for it that gives "jdbc-dw" ("jdbc/dw", or "jdbc-dw" itself). Pairs
				// no longer configured are dropped.
				int index=cacheName.lastIndexOf(joinString);
				jndi=cacheName.substring(0,index);
				table=cacheName.substring(index+1);
				Set jndis = getCachedJndis(table);
				if (jndis != null) {
					for (Object configured : jndis) {
						if (configured.toString().replace("/", "-").equals(jndi)) {
							jndi = configured.toString();
						}
					}
				}
				if(isInCache(jndi, table)){
					loadToCache(dataCacheManager_temp, jndi, table, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//将已更新的缓存替换原缓存
		CacheManager oldCacheManager=dataCacheManager;//原缓存
		dataCacheManager=dataCacheManager_temp;//更新后的缓存
		
		//清理过期缓存
		Iterator<Map<Long,CacheManager>> it=expiredCacheList.iterator();
		// Old managers are shut down only here, so each lives until the first refresh at least
		// removeInterval after it was replaced; caches handed out from it stay usable until then.
		while(it.hasNext()){
			Map<Long,CacheManager> expired=it.next();
			if(System.currentTimeMillis()-expired.keySet().iterator().next()>removeInterval){
				expired.values().iterator().next().shutdown();
				it.remove();
			}
		}
		//将原缓存加入过期缓存容器
		Map<Long,CacheManager> map=new HashMap<Long,CacheManager>();
        map.put(new Long(System.currentTimeMillis()), oldCacheManager);
        expiredCacheList.add(map);
	}

	public boolean refreshSettingCache() {
		log.debug("refresh settingCache...");
		try {
			initCacheSettingCache();
			initDsContextCache();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Adds an empty cache named jndi:table (with '/' as '-') to cacheManager and fills it with
	 * every row of the table, read 500 rows at a time.
	 */
	public net.sf.ehcache.Cache loadToCache(CacheManager cacheManager, String jndiName, String tableName, boolean override){
		Assert.hasText(tableName, "Table name can't be empty!");
		String tableCacheName = jndiName + joinString + tableName;
		tableCacheName=tableCacheName.replace("/", "-");
		cacheManager.addCache(tableCacheName);
		net.sf.ehcache.Cache tableCache = cacheManager.getCache(tableCacheName);
		if (tableName == null || jndiName == null){
			return tableCache;
		}
		BaseJdbcDaoSupport dao = new BaseJdbcDaoSupport();
		String sql = "select * from " + tableName;
		dao.setJndiName(jndiName);
		dao.setCurEncoding(getEncoding(jndiName, tableName));
		List list = new ArrayList();
		// If verifyJNDI fails, the empty cache is returned and the refresh time is left alone.
		if (dao.verifyJNDI(sql)){
			tableName = tableName.toLowerCase();
			log.debug("loadToCache,sql="+sql);
			boolean canConnect=true;
			int count=dao.queryForCountByTable(tableName);
			int pageSize=500;
			// Ceiling division: count 1201 gives 2 full pages plus 1, so 3 pages; count 0 runs no
			// query, yet the refresh time is still stamped.
			int pageCount=count/pageSize+(count%pageSize>0?1:0);
			for(int currPage=0;currPage<pageCount;currPage++){
				try {
					list = dao.queryPageList(sql, currPage,pageSize);			
				} catch (Exception e) {
					canConnect=false;
					log.error("sql error:"+sql);
					e.printStackTrace();
				}
				if (list != null) {
					for(int i=0;i<list.size();i++){
						Object o=list.get(i);
						// Keys join the row's index within its page and its hashCode, e.g.
						// "0|12345".
						tableCache.put(new Element(i+"|"+o.hashCode(), o));
					}
				}
			}
			// A failed page clears canConnect, so the dim's refresh time is stamped only when
			// every page query succeeded.
			if (canConnect) {
				String dimId = getDimId(jndiName, tableName);
				if (dimId != null) {
					dimTableDao.updateCacheRefreshTime(dimId,
							DimTableUtil.getCurrentTime());
				}
			}
		}
		log.debug("==load ["+tableName+"] completed");
		return tableCache;
	}

	/**
	 * The encoding comes from the DsContext of the dim configured for this jndi and table; null if
	 * either lookup misses.
	 */
	private String getEncoding(String jndiName, String tableName) {
		String encoding = null;
		String dimId = getDimId(jndiName, tableName);
		if (dimId != null) {
			DsContext dc = (DsContext) dsContextCache.get(dimId);
			if (dc != null) {
				encoding = dc.getCurEncoding();
			}
		}
		return encoding;
	}
	
	private String getDimId(String jndi, String tableName) {
		String tableKey = tableName.trim().toLowerCase();
		if (tableSettingCache.containsKey(tableKey)) {
			return (String)((Map) tableSettingCache
					.get(tableKey)).get(jndi.trim());
		} else {
			return null;
		}
	}

	/**
	 * Each DAO row holds table, jndi and dim id in elements 0 to 2; a later row for the same table
	 * and jndi overwrites the dim id. Building a new table and assigning it at the end means
	 * readers never see a half-filled map.
	 */
	private void initCacheSettingCache() {
		Hashtable tableSettingCache_temp = new Hashtable();
		List settingList = dimTableDao.getCachedTable();
		for (Object o : settingList) {
			Object[] setting = (Object[]) o;

			String tableName = String.valueOf(setting[0]).trim().toLowerCase();
			String jndiName = String.valueOf(setting[1]).trim();

			Hashtable jndiDimIds = (Hashtable) tableSettingCache_temp
					.get(tableName);
			if (jndiDimIds == null) {
				Hashtable ht = new Hashtable();
				ht.put(jndiName, String.valueOf(setting[2]).trim());
				tableSettingCache_temp.put(tableName, ht);
			} else {
				jndiDimIds.put(jndiName, String.valueOf(setting[2]).trim());
			}

		}
		tableSettingCache = tableSettingCache_temp;
	}

	private void initDsContextCache() {
		Hashtable dsContextCache_temp = new Hashtable();

		List dsContextList = dimTableDao.getDsContextAll();
		for (Object dsContextArray : dsContextList) {
			// Duplicate dim ids keep the last row.
			dsContextCache_temp
					.put(((Object[]) dsContextArray)[12],
							new DsContext((Object[]) dsContextArray));
		}
		dsContextCache = dsContextCache_temp;
	}

	/**
	 * Key "jndi***table" maps to the cache "jndi:table" with '/' as '-', e.g. "jdbc/dw***dim_area"
	 * gives "jdbc-dw:dim_area"; a key without "***" is used as the cache name itself. The table
	 * part is not lower-cased here.
	 */
	public Object getObjectByKey(Object key) {
		if(key==null){
			return null;
		}
		String path=(String)key;
		String[] strArray=path.split("\\*\\*\\*");
		if(strArray.length==1){
			return dataCacheManager.getCache(path);
		}
		String tableCacheName = strArray[0] + joinString + strArray[1];
		tableCacheName=tableCacheName.replace("/", "-");
		return dataCacheManager.getCache(tableCacheName);
	}
	

	public String getNameByKey(Object key) {
		return null;
	}

	public boolean refreshAll() {
		try {
			refreshSettingCache();
			refreshTableCache();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean refreshByKey(Object key) {
		return false;
	}
	
	/**
	 * Puts the current setting maps and data manager into the inherited cacheContainer on each
	 * call, so it reflects the latest refresh.
	 */
	public Map getContainer() {
		cacheContainer.put("tableSettingCache", tableSettingCache);
		cacheContainer.put("dsContextCache", dsContextCache);
		cacheContainer.put("tableCache", dataCacheManager);
		return cacheContainer;
	}

}
