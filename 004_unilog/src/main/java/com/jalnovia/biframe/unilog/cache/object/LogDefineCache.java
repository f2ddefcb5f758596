/*
 * Keeps log-definition rows from the LOG_DEFINE table in memory, keyed by define type and log type
 * key joined with a pipe. The shared instance is built eagerly and loads every row through init in
 * its constructor. refreshByKey reloads a single pair into the live map, and getLogTypeValue reads
 * from whatever is cached. Database errors in both load paths are logged and reported only as a
 * false result.
 */
package com.jalnovia.biframe.unilog.cache.object;

import com.jalnovia.biframe.common.cache.CacheBase;
import com.jalnovia.biframe.unilog.model.LogDefine;
import com.jalnovia.biframe.utils.database.jdbc.ConnectionEx;
import com.jalnovia.biframe.utils.database.jdbc.SqlcaPst;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogDefineCache extends CacheBase {
	/**
	 * Declared before theInstance so that it is already set when the static constructor call runs
	 * init and may log an error.
	 */
	private static Log log = LogFactory.getLog(LogDefineCache.class);

	private static LogDefineCache theInstance = new LogDefineCache();

	public static LogDefineCache getInstance() {
		return theInstance;
	}

	private String selectField = " SELECT ld.DEFINETYPE, ld.LOGTYPEKEY, ld.LOGTYPEVALUE, ld.LOGTYPEDESC ";
	private String tableName = " LOG_DEFINE ld ";
	private String whereCause = " WHERE 1=1 ";

	public LogDefineCache() {
		init();
	}

	public String getNameByKey(Object key) {
		return null;
	}

	protected synchronized boolean init() {
		SqlcaPst sqlcaPst = null;
		boolean res = false;
		// Rows go into a new table that is swapped into cacheContainer only after the query
		// completes, so a failed reload keeps the previous contents.
		Hashtable tempContainer = new Hashtable();
		try {
			sqlcaPst = new SqlcaPst(new ConnectionEx());

			String sql = selectField + " FROM " + tableName;

			sqlcaPst.execute(sql);

			while (sqlcaPst.next()) {
				LogDefine define = new LogDefine();
				define.setDefineType(sqlcaPst.getInteger("DEFINETYPE"));
				define.setLogTypeKey(sqlcaPst.getString("LOGTYPEKEY"));
				define.setLogTypeValue(sqlcaPst.getInteger("LOGTYPEVALUE"));
				define.setLogTypeDesc(sqlcaPst.getString("LOGTYPEDESC"));
				// This key format is what refreshByKey splits: define type 3 with key "login"
				// gives "3|login". A later row with the same pair replaces the earlier one.
				String defineKey = sqlcaPst.getInteger("DEFINETYPE") + "|" + sqlcaPst.getString("LOGTYPEKEY");

				tempContainer.put(defineKey, define);
			}

			this.cacheContainer = tempContainer;

			res = true;
		} catch (Exception e) {
			log.error("LogDefineCache init() error !\n", e);
		} finally {
			if (null != sqlcaPst)
				sqlcaPst.closeAll();
		}
		return res;
	}

	public boolean refreshByKey(Object key) {
		// The split runs outside the try, so a key without a pipe throws
		// ArrayIndexOutOfBoundsException to the caller instead of returning false.
		String[] keyArray = key.toString().split("\\|");
		String defineType = keyArray[0];
		String logTypeKey = keyArray[1];
		SqlcaPst sqlcaPst = null;
		boolean res = false;

		try {
			sqlcaPst = new SqlcaPst(new ConnectionEx());

			String sql = selectField + " FROM " + tableName + whereCause + " AND "
					+ " ld.DEFINETYPE = ? AND ld.LOGTYPEKEY = ? ";

			sqlcaPst.setSql(sql);
			sqlcaPst.setInteger(1, defineType);
			sqlcaPst.setString(2, logTypeKey);
			sqlcaPst.execute();

			// Rows are put into the live map. When no row matches, nothing changes and the method
			// still returns true.
			while (sqlcaPst.next()) {
				LogDefine define = new LogDefine();
				define.setDefineType(sqlcaPst.getInteger("DEFINETYPE"));
				define.setLogTypeKey(sqlcaPst.getString("LOGTYPEKEY"));
				define.setLogTypeValue(sqlcaPst.getInteger("LOGTYPEVALUE"));
				define.setLogTypeDesc(sqlcaPst.getString("LOGTYPEDESC"));
				String defineKey = sqlcaPst.getInteger("DEFINETYPE") + "|" + sqlcaPst.getString("LOGTYPEKEY");

				cacheContainer.put(defineKey, define);
			}
			res = true;
		} catch (Exception e) {
			log.error("LogDefineCache refreshByKey() error !\n", e);
		} finally {
			if (null != sqlcaPst)
				sqlcaPst.closeAll();
		}
		return res;
	}

	public int getLogTypeValue(int defineType, String logTypeKey) {
		// Scans the cached definitions one by one rather than using the composite key, and returns
		// -1 when no pair matches.
		Collection defineTypeCollection = getAllCachedObject();
		Iterator it = defineTypeCollection.iterator();
		while (it.hasNext()) {
			LogDefine define = (LogDefine) it.next();
			if (defineType == define.getDefineType().intValue()) {
				if (logTypeKey.equals(define.getLogTypeKey())) {
					return define.getLogTypeValue();
				}
			}
		}
		return -1;
	}
}
