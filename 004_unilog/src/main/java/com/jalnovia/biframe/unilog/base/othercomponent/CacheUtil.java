/*
 * Looks up privilege-related cache services by fixed names, building a new ContextManager on each
 * call, and filters the cached system resource types. getSysTypeBy returns the first type matching
 * both role and resource type, or null when none does. The other two filters each return a new
 * list, which is empty when nothing matches.
 */
package com.jalnovia.biframe.unilog.base.othercomponent;

import com.jalnovia.biframe.common.cache.CacheBase;
import com.jalnovia.biframe.manager.context.ContextManager;
import com.jalnovia.biframe.privilege.ISysResourceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CacheUtil {

	public static final CacheBase getUserCache() {
		return new ContextManager().getCacheService("privlege-user-cache");
	}

	public static final CacheBase getGroupCache() {
		return new ContextManager().getCacheService("privlege-user-group-cache");
	}

	public static final CacheBase getCompanyCache() {
		return new ContextManager().getCacheService("privlege-user-company-cache");
	}

	public static final CacheBase getDutyCache() {
		return new ContextManager().getCacheService("privlege-user-duty-cache");
	}

	public static final CacheBase getSysTypeCache() {
		return new ContextManager().getCacheService("privlege-sys-resources-type-cache");
	}

	public static final CacheBase getCityCache() {
		return new ContextManager().getCacheService("privlege-user-city-cache");
	}

	public static final ISysResourceType getSysTypeBy(int roleType, int resourceType) {
		// Scans the whole cached collection on every call; for role 1 and resource 2, the first
		// cached type holding both values wins, so later duplicates are ignored.
		Collection<ISysResourceType> allTypes = getSysTypeCache().getAllCachedObject();
		for (ISysResourceType sysType : allTypes) {
			if (sysType.getRoleType() == roleType && sysType.getResourceType() == resourceType) {
				return sysType;
			}
		}
		return null;
	}

	public static final List<ISysResourceType> getSysTypeByRoleType(int roleType) {
		Collection<ISysResourceType> allTypes = getSysTypeCache().getAllCachedObject();
		// A fresh list is built on each call, so callers may change it without affecting the
		// cached collection.
		List<ISysResourceType> list = new ArrayList<ISysResourceType>();
		for (ISysResourceType sysType : allTypes) {
			if (sysType.getRoleType() == roleType) {
				list.add(sysType);
			}
		}
		return list;
	}

	public static final List<ISysResourceType> getSysTypeByResourceType(int resourceType) {
		Collection<ISysResourceType> allTypes = getSysTypeCache().getAllCachedObject();
		List<ISysResourceType> list = new ArrayList<ISysResourceType>();
		for (ISysResourceType sysType : allTypes) {
			if (sysType.getResourceType() == resourceType) {
				list.add(sysType);
			}
		}
		return list;
	}
}
