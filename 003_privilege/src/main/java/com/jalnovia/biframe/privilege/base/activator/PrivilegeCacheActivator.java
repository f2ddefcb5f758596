/*
 * At start, builds one PrivilegeTableCache for each row of CACHES, fully loads it, and registers
 * it under the row's name. A cache that fails to load stops the start with an exception, so the
 * caches after it in the list are not registered. stop does nothing.
 */
package com.jalnovia.biframe.privilege.base.activator;

import com.jalnovia.biframe.manager.context.ContextManager;
import com.jalnovia.biframe.privilege.base.cache.PrivilegeTableCache;
import com.jalnovia.biframe.service.IActivator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads the privilege tables into the caches other parts read by name (unilog's CacheUtil) and
 * registers them with the ContextManager.
 */
public class PrivilegeCacheActivator implements IActivator {

	private static Log log = LogFactory.getLog(PrivilegeCacheActivator.class);

	/**
	 * Each row holds the cache name, the Hibernate entity, the key property and the name property.
	 * A null key property, as for SysResourceType, keys objects by themselves.
	 */
	private static final String[][] CACHES = {
			{ "privlege-user-cache", "User_User", "userid", "username" },
			{ "privlege-user-group-cache", "User_Group", "groupid", "groupname" },
			{ "privlege-user-company-cache", "User_Company", "deptid", "title" },
			{ "privlege-user-duty-cache", "User_Duty", "dutyid", "dutyname" },
			{ "privlege-sys-resources-type-cache", "SysResourceType", null, "resourcetypeName" },
			{ "privlege-user-city-cache", "User_City", "cityId", "cityName" } };

	public void start(ContextManager context) throws Exception {
		for (String[] cache : CACHES) {
			PrivilegeTableCache tableCache = new PrivilegeTableCache(cache[1], cache[2], cache[3]);
			// Registering only after a successful load means no cache is registered empty.
			if (!tableCache.refreshAll()) {
				throw new IllegalStateException("privilege cache " + cache[0] + " could not be loaded");
			}
			context.registerCacheService(cache[0], tableCache);
		}
		log.info("privilege caches registered");
	}

	public void stop(ContextManager context) throws Exception {
	}
}
