/*
 * Caches dimension-table rows in memory, keyed first by JNDI name and then by lower-cased table
 * name, and uses a settings list read through the DAO to decide which tables may be cached.
 * initSettingCache builds two lookup tables: table name to (JNDI name → dim id), and dim id to
 * DsContext. Each is built in a temporary Hashtable that is swapped in at the end. getName picks
 * the JNDI names to search, findDataFromCache returns cached rows or loads them through
 * loadToCache when the settings allow, and refreshTableCache reloads every cached table. init or
 * refreshSettingCache must run first: with empty settings isInCache is false and nothing is ever
 * loaded.
 */
package com.jalnovia.biframe.dimtable.service.impl;

import com.jalnovia.biframe.common.cache.CacheBase;
import com.jalnovia.biframe.dimtable.dao.IDimTableDao;
import com.jalnovia.biframe.dimtable.model.DsContext;
import com.jalnovia.biframe.dimtable.service.IDimTableCacheService;
import com.jalnovia.biframe.dimtable.util.DimTableUtil;
import com.jalnovia.biframe.utils.database.spring.BaseJdbcDaoSupport;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class DimTableCacheServiceImpl extends CacheBase implements
		IDimTableCacheService {
	private static final long serialVersionUID = -8244684900483221472L;
	private static Logger log = Logger.getLogger(DimTableCacheServiceImpl.class);

	/**
	 * JNDI name → Hashtable of lower-cased table name → row list returned by queryForList.
	 */
	private Hashtable tableCache = new Hashtable();
	/**
	 * Trimmed, lower-cased table name → Hashtable of trimmed JNDI name → trimmed dim id; the whole
	 * map is replaced on each settings refresh.
	 */
	private Hashtable tableSettingCache = new Hashtable();
	/**
	 * Dim id → DsContext; used by getEncoding to choose the encoding for a load.
	 */
	private Hashtable dsContextCache = new Hashtable();

	private IDimTableDao dimTableDao;	
	
    public IDimTableDao getDimTableDao() {
        return dimTableDao;
    }

    public void setDimTableDao(IDimTableDao dimTableDao) {
        this.dimTableDao = dimTableDao;
    }
	
	
    public boolean refreshSettingCache(){
		log.debug("refresh settingCache...");
		try {
			// If reading table settings throws, both maps keep their old contents; if only the
			// context read throws, the new table settings stay with the old contexts.
			initSettingCache();
			return true;
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	private void initSettingCache(){
		log.debug("init settingCache...");
		initCacheSettingCache();
		initDsContextCache();
	}
	
	private void initCacheSettingCache() {
		// Built aside and assigned at the end, so readers never see a half-filled map. For
		// example, rows ("Area","jndiA","7") and ("area","jndiB","9") give
		// {"area":{"jndiA":"7","jndiB":"9"}}; a repeated table/JNDI pair keeps the later dim id.
		Hashtable tableSettingCache_temp = new Hashtable();
		List settingList = dimTableDao.getCachedTable();
		for (Iterator it = settingList.iterator(); it.hasNext();) {
			Object[] setting = (Object[]) it.next();
			// String.valueOf turns a null cell into the text "null" rather than failing.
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
		for (Iterator it = dsContextList.iterator(); it.hasNext();) {
			Object[] dsContextArray = (Object[]) it.next();
			// The key is element 12 exactly as the DAO returns it, with no trimming or conversion;
			// lookups elsewhere pass dim id strings.
			dsContextCache_temp.put(dsContextArray[12], new DsContext(dsContextArray));
		}
		dsContextCache = dsContextCache_temp;
	}    	
    
	public DsContext getDsContextById(String id){
		return (DsContext)dsContextCache.get(id);
	}
	
	/**
	 * 是否在cache中
	 * 
	 * @param jndi
	 * @param tableName
	 * @return
	 */
	public boolean isInCache(String jndi, String tableName) {
		// tableName must not be null; table names match case-insensitively, but JNDI names only
		// after trimming, with case kept.
		String tableKey = tableName.trim().toLowerCase();
		Hashtable jndiDimIds = (Hashtable) tableSettingCache.get(tableKey);
		if (jndiDimIds != null && StringUtils.hasText(jndi)) {
			return jndiDimIds.containsKey(jndi.trim());
		}
		return false;
	}

	/**
	 * 根据维表id获取维表名称，优先从cache中取
	 * 
	 * @param id
	 * @param defaultValue
	 * @param dsContext
	 * @return
	 */
	public String getName(String id, String defaultValue, DsContext dsContext) {
		// dsContext must not be null; its table name is lower-cased to match the settings keys.
		String idCol = dsContext.getCodeCol();
		String nameCol = dsContext.getValueCol();
		String tableName = dsContext.getTable().trim().toLowerCase();
		String name = null;
		String[] jndis = null;
		log.debug("id=[" + id + "],tableName=[" + tableName + "],idCol=["
				+ idCol + "],nameCol=[" + nameCol + "]");
		// A blank id returns defaultValue before any lookup or load.
		if (!StringUtils.hasText(id)) {
			return defaultValue;
		}
		// 如果有JNDI名，按JNDI名查找数据
		if (StringUtils.hasText(dsContext.getJndiName())) {
			// A JNDI name on the context takes priority; DimTableUtil.parseStr turns it into the
			// list of names to try.
			jndis = DimTableUtil.parseStr(dsContext.getJndiName().trim());
		} else {
			// 如果有设置JNDI,按设置读取数据
			if (tableSettingCache.containsKey(tableName)) {
				// Otherwise every JNDI configured for the table is tried, in the Hashtable key-set
				// order.
				Set jndiSet = ((Map) tableSettingCache.get(tableName))
						.keySet();
				jndis = new String[jndiSet.size()];
				int i = 0;
				for (Iterator it = jndiSet.iterator(); it.hasNext(); i++) {
					jndis[i] = it.next().toString();
				}
			}
		}
		if (jndis != null) {
			// The first JNDI whose rows yield a non-blank name wins; blank entries are skipped.
			for (int i = 0; i < jndis.length; i++) {
				if (StringUtils.hasText(jndis[i])) {
					List list = findDataFromCache(jndis[i], tableName);
					name = DimTableUtil.getNameFromList(list, id, idCol,
							nameCol, null, null);
					if (StringUtils.hasText(name)) {
						break;
					}
				}
			}
		}
		// For example, id "01" missing from every list, or found with a blank name, returns
		// defaultValue.
		if (!StringUtils.hasText(name)) {
			name = defaultValue;
		}
		return name;
	}

	/**
	 * 从cache中取data,如果cache里没有这个jndi,则从数据库中load
	 * 
	 * @param jndiName
	 * @param tableName
	 * @return
	 */
	public List findDataFromCache(String jndiName, String tableName) {
		// Returns a new empty list when jndiName is blank or the table is not configured for that
		// JNDI; a cache hit returns the stored list itself.
		List list = new ArrayList();
		
		tableName = tableName.trim().toLowerCase();
		boolean found = false;
		if (StringUtils.hasText(jndiName)) {
			String jndi = jndiName.trim();
			// 尝试从缓存中取数据
			if (tableCache.containsKey(jndi)
					&& ((Hashtable) tableCache.get(jndi))
							.containsKey(tableName)) { // 已经在缓存中
				log.debug("found [" + tableName + "] in cache of [" + jndi
						+ "]");
				list = (List) ((Hashtable) tableCache.get(jndi)).get(tableName);
				found = true;
			}
			if (!found) {
				// The trimmed JNDI name is passed on, so the loaded rows are stored under the same
				// key this lookup uses.
				if (isInCache(jndi, tableName)) {
					// 没有缓存,从数据库中读入到缓存里
					list = loadToCache(jndi, tableName, false);
				}
			}
		}
		return list;
	}

	/**
	 * 从数据库中读入到缓存里
	 * 
	 * @param jndiName
	 * @param tableName
	 */
	public List loadToCache(String jndiName, String tableName,
			boolean override) {
		// Assert.hasText throws IllegalArgumentException for a null or blank table name, so the
		// check below only ends the call for a null jndiName.
		Assert.hasText(tableName, "Table name can't be empty!");
		if (tableName == null || jndiName == null) {
			return new ArrayList();
		}

		// A new DAO is made for each load and pointed at the given JNDI name.
		BaseJdbcDaoSupport dao = new BaseJdbcDaoSupport();
		// The whole table is read, using the name as given before lower-casing.
		String sql = "select * from " + tableName;
		dao.setJndiName(jndiName);
		dao.setCurEncoding(getEncoding(jndiName,tableName));
		List list = new ArrayList();
		// When verifyJNDI fails, an empty list is returned and nothing is cached or timestamped.
		if (dao.verifyJNDI(sql)) {
			tableName = tableName.toLowerCase();
			log.debug("loadToCache,sql=" + sql);
			boolean canConnect = true;
			try{
				list = dao.queryForList(sql);
			}catch (Exception e){
				canConnect = false;
				log.error("sql error:" + sql);
				e.printStackTrace();
			}
			// After a failed query nothing is cached: rows cached before stay until a refresh
			// succeeds, and a table not yet cached is loaded again at its next lookup.
			if (canConnect && list != null) {
				// The first table for a JNDI creates its inner map; later tables for it, including
				// reloads, replace the entry for that table.
				if (tableCache.get(jndiName) == null) {
					Hashtable ht = new Hashtable();
					ht.put(tableName, list);
					tableCache.put(jndiName, ht);
				} else {
					((Hashtable) tableCache.get(jndiName))
							.put(tableName, list);
				}
			}
			
			//如果连接维表数据库成功则更新缓存时间
			if (canConnect) {
				// The refresh time is written whenever the query did not throw, provided the
				// table/JNDI pair has a configured dim id.
				String dimId = getDimId(jndiName, tableName);
				if (dimId!=null){
					dimTableDao.updateCacheRefreshTime(dimId,DimTableUtil.getCurrentTime());
				}				
			}
		}

		log.debug("==load [" + tableName + "] completed");
		return list;
	}

	/**
	 * Returns null when the pair has no dim id or the dim id has no DsContext; the DAO's encoding
	 * is then set to null.
	 */
	private String getEncoding(String jndiName, String tableName) {
		String encoding = null;
		String dimId = getDimId(jndiName,tableName);
		if (dimId!=null){
			DsContext dc = (DsContext)dsContextCache.get(dimId);
			if (dc!=null){
				encoding = dc.getCurEncoding();
			}			
		}
		return encoding;
	}

	/**
	 * 获得所有放在缓存中的表名
	 * 
	 * @return
	 */
	public String getCachedTables() {
		// Output format example: {"jndiA":{"area","city"}} gives "{jndiA:area;city}"; an empty
		// cache gives "".
		String tables = "";
		Iterator it = tableCache.keySet().iterator();
		while (it.hasNext()) {
			String jndi = (String) it.next();
			Hashtable jndiCache = (Hashtable) tableCache.get(jndi);
			Iterator ji = jndiCache.keySet().iterator();
			tables += "{" + jndi + ":";
			while (ji.hasNext()) {
				tables += ji.next() + ";";
			}
			// Removes the trailing ';'; a JNDI with no tables loses its ':' instead, giving
			// "{jndiA}".
			tables = tables.substring(0, tables.length() - 1);
			tables += "}";
		}
		return tables;
	}

	/**
	 * 根据id取name值
	 * 
	 * @param list
	 * @param id
	 * @param idCol
	 * @param nameCol
	 * @return
	 */
	private String getNameFromList(List<Map> list, String id, String idCol,
			String nameCol) {
		// Returns the nameCol value of the first row whose idCol value as text matches id by
		// DimTableUtil.isTrimEquals, or "" if none match; a null cell compares as "null".
		String name = "";
		for (Iterator<Map> it = list.iterator(); it.hasNext();) {
			Map map = it.next();
			if (DimTableUtil.isTrimEquals(String.valueOf(map.get(idCol)), id)) {
				name = (String) map.get(nameCol);
				break;
			}
		}
		return name;
	}

	/**
	 * 更新缓存中的数据
	 */
	public void refreshTableCache() throws Exception {
		// Only tables already loaded are refreshed; tables never looked up stay unloaded.
		if (tableCache.isEmpty()) {
			log.warn("no table in memory");
			return;
		}
		log.debug("==DimTableCacheService begin to refresh data in memory......");
		Iterator it = tableCache.keySet().iterator();
		while (it.hasNext()) {
			// An exception skips the rest of that JNDI's tables, and the loop moves on to the next
			// JNDI.
			try {
				String jndi = (String) it.next();
				if (tableCache.get(jndi) != null) {
					Hashtable jndiCache = (Hashtable) tableCache.get(jndi);
					Iterator ji = jndiCache.keySet().iterator();
					while (ji.hasNext()) {
						String tableName = (String) ji.next();
						// Reloading replaces an existing key, which is not a structural change, so
						// the inner iterator survives; tables that are no longer configured are
						// removed through the iterator.
						if (isInCache(jndi, tableName)) {
							loadToCache(jndi, tableName, true);
						} else {
							ji.remove();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据表名,获得所有的jndi名
	 * 
	 * @param table
	 *            表名
	 * @return
	 */
	public Set getCachedJndis(String table) {
		// Returns the live key-set view of the current settings entry, or null when the table is
		// not configured; a later settings refresh swaps in new maps, so the view no longer tracks
		// the settings.
		String tableKey = table.trim().toLowerCase();
		if (tableSettingCache.containsKey(tableKey)) {
			return ((Map) tableSettingCache.get(tableKey)).keySet();
		}
		return null;
	}

	/**
	 * 根据表名和jndi名,获取dimId
	 * 
	 * @param jndi
	 * @param tableName
	 * @return
	 */
	private String getDimId(String jndi, String tableName) {
		// jndi is trimmed; returns null when either the table or that JNDI is not configured.
		String tableKey = tableName.trim().toLowerCase();
		if (tableSettingCache.containsKey(tableKey)) {
			return (String) ((Map) tableSettingCache.get(tableKey)).get(jndi.trim());
		}
		return null;
	}

	public boolean init() {
		try {
			initSettingCache();
			return true;
		}catch (Exception e){
			// Any failure is swallowed without logging and reported only as false.
			return false;
		}
	}

	/**
	 * 按key值来获取对应的缓存数据
	 * 
	 * @param key
	 * @return
	 */
	public Object getObjectByKey(Object key) {
		if (key == null) {
			return null;
		}
		// key must be a String. "jndiA***area" splits into ["jndiA","area"] and returns that
		// table's rows; "jndiA" returns the whole inner map; parts after the second are ignored.
		String path = (String) key;
		String[] strArray = path.split("\\*\\*\\*");
		if (strArray.length == 1) {
			return tableCache.get(key);
		}

		Map map = (Map) tableCache.get(strArray[0]);
		return map == null ? null : map.get(strArray[1]);

	}

	public String getNameByKey(Object key) {
		return null;
		

	}

	public boolean refreshByKey(Object key) {
		return false;

	}

	public boolean refreshAll() {
		try {

			// Settings are reloaded first, so the table refresh drops tables whose configuration
			// is gone.
			initSettingCache();
			refreshTableCache();
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;

		}

	}

	public Map getContainer() {
		// cacheContainer comes from CacheBase; it receives the current map references, so maps
		// replaced by a later settings refresh show up only after the next call.
		cacheContainer.put("tableSettingCache", this.tableSettingCache);
		cacheContainer.put("dsContextCache", this.dsContextCache);
		cacheContainer.put("tableCache", this.tableCache);
		return cacheContainer;
	}	
}
