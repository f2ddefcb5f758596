/*
 * TimerTask that logs the loaded cache names, then refreshes the settings and the table data of an
 * injected IDimTableCacheService.
 */
package com.jalnovia.biframe.dimtable.service.impl;

import com.jalnovia.biframe.dimtable.service.IDimTableCacheService;

import java.util.TimerTask;

import org.apache.log4j.Logger;

public class CacheRefreshTask extends TimerTask {

	private final Logger log = Logger.getLogger(CacheRefreshTask.class);

	IDimTableCacheService cacheService;

	public IDimTableCacheService getCacheService() {
		return this.cacheService;
	}

	public void setCacheService(IDimTableCacheService cacheService) {
		this.cacheService = cacheService;
	}

	public void run() {
		try {
			log.debug("Refresh tables：["
					+ cacheService.getCachedTables() + "]");

			// Settings go first because the table refresh reads the table-to-jndi settings to
			// decide which loaded tables to reload.
			cacheService.refreshSettingCache();
			cacheService.refreshTableCache();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
