/*
 * Loads a whole entity through HQL "from <entity>" into a fresh Hashtable and installs it as
 * cacheContainer only once every row is read. A failed load therefore keeps the previous content
 * and returns false. refreshByKey reloads or removes a single entry, or reloads everything when no
 * key property is set. Each query opens its own Hibernate session and closes it when the call
 * ends.
 */
package com.jalnovia.biframe.privilege.base.cache;

import com.jalnovia.biframe.common.cache.CacheBase;
import com.jalnovia.biframe.utils.spring.SystemServiceLocator;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Caches every row of one privilege entity (users, groups, companies, duties, cities, resource
 * types), read through the application's Hibernate "sessionFactory". Objects are keyed by the
 * keyProperty, or by themselves when it is null; getNameByKey answers the nameProperty.
 */
public class PrivilegeTableCache extends CacheBase {

	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory.getLog(PrivilegeTableCache.class);

	private final String entityName;

	private final String keyProperty;

	private final String nameProperty;

	public PrivilegeTableCache(String entityName, String keyProperty, String nameProperty) {
		this.entityName = entityName;
		this.keyProperty = keyProperty;
		this.nameProperty = nameProperty;
	}

	/**
	 * The new map is assigned only after the loop, so a failure part-way leaves the old container
	 * untouched.
	 */
	protected synchronized boolean init() {
		try {
			Map container = new Hashtable();
			for (Object obj : query("from " + entityName, null)) {
				// If two rows share a key, the later one replaces the earlier.
				container.put(keyOf(obj), obj);
			}
			cacheContainer = container;
			log.debug(entityName + " cache loaded: " + container.size());
			return true;
		} catch (Exception e) {
			log.error(entityName + " cache load failed", e);
			return false;
		}
	}

	public String getNameByKey(Object key) {
		Object obj = getObjectByKey(key);
		if (obj == null) {
			return null;
		}
		// The name is read as a bean property, and a null property value gives null.
		Object name = new BeanWrapperImpl(obj).getPropertyValue(nameProperty);
		return name == null ? null : name.toString();
	}

	public synchronized boolean refreshByKey(Object key) {
		// Without a key property there is nothing to query by, so the whole entity is reloaded.
		if (keyProperty == null) {
			return init();
		}
		try {
			// The key is bound to the single "?" placeholder. No row removes the entry; otherwise
			// the first row found replaces it.
			List list = query("from " + entityName + " e where e." + keyProperty + " = ?", key);
			if (list.isEmpty()) {
				cacheContainer.remove(key);
			} else {
				cacheContainer.put(key, list.get(0));
			}
			return true;
		} catch (Exception e) {
			log.error(entityName + " cache refresh failed for " + key, e);
			return false;
		}
	}

	private Object keyOf(Object obj) {
		// A null keyProperty keys each object by itself.
		return keyProperty == null ? obj : new BeanWrapperImpl(obj).getPropertyValue(keyProperty);
	}

	private List query(String hql, Object value) {
		// The factory is looked up on every call, and the session is closed in finally even when
		// the query throws.
		SessionFactory factory = (SessionFactory) SystemServiceLocator.getInstance().getService("sessionFactory");
		Session session = factory.openSession();
		try {
			org.hibernate.Query query = session.createQuery(hql);
			// init passes null and binds nothing, because its HQL has no placeholder.
			if (value != null) {
				query.setParameter(0, value);
			}
			return query.list();
		} finally {
			session.close();
		}
	}
}
