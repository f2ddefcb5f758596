package com.jalnovia.biframe.common.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

/**
 * Base of the framework's caches. A cache keeps its objects in cacheContainer, key to object,
 * fills it in init() and is registered by name with ContextManager.registerCacheService.
 * Subclasses may replace the whole container when they reload.
 */
public abstract class CacheBase implements Serializable {

	private static final long serialVersionUID = 1L;

	protected volatile Map cacheContainer = new Hashtable();

	/**
	 * Loads the cache. Returns false if the load failed.
	 */
	protected abstract boolean init();

	/**
	 * The display name of the object cached under key, or null when there is none.
	 */
	public abstract String getNameByKey(Object key);

	/**
	 * Reloads the object cached under key. Returns false if the reload failed.
	 */
	public abstract boolean refreshByKey(Object key);

	public Object getObjectByKey(Object key) {
		if (key == null) {
			return null;
		}
		return cacheContainer.get(key);
	}

	/**
	 * A snapshot of every cached object; later reloads do not change it.
	 */
	public Collection getAllCachedObject() {
		return new ArrayList(cacheContainer.values());
	}

	/**
	 * Reloads the whole cache through init().
	 */
	public boolean refreshAll() {
		return init();
	}
}
