package com.jalnovia.biframe.manager.context;

import com.jalnovia.biframe.common.cache.CacheBase;
import com.jalnovia.biframe.service.IActivator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The framework's start and its registry of named caches.
 * <p>
 * Declared in web.xml as a listener after Spring's ContextLoaderListener, it keeps the
 * ServletContextEvent and starts, in order, each IActivator whose class name is listed (separated by
 * commas or white space) in the context-param "activators"; at shutdown it stops them in reverse
 * order. An activator that fails to start is logged and left out; the others still start.
 * <p>
 * The event and the caches are held statically, so every instance, including one made with
 * new ContextManager(), sees the same ones.
 */
public class ContextManager implements ServletContextListener {

	public static final String ACTIVATORS_PARAM = "activators";

	private static Log log = LogFactory.getLog(ContextManager.class);

	private static final Map<String, CacheBase> cacheServices = new ConcurrentHashMap<String, CacheBase>();

	private static volatile ServletContextEvent servletContextEvent;

	private static final List<IActivator> activators = new ArrayList<IActivator>();

	public ServletContextEvent getServletContextEvent() {
		return servletContextEvent;
	}

	public void registerCacheService(String name, CacheBase cache) {
		if (name == null || cache == null) {
			throw new IllegalArgumentException("cache name and cache are required");
		}
		cacheServices.put(name, cache);
		log.debug("cache registered: " + name);
	}

	/**
	 * The cache registered under name, or null.
	 */
	public CacheBase getCacheService(String name) {
		return name == null ? null : cacheServices.get(name);
	}

	public void contextInitialized(ServletContextEvent event) {
		servletContextEvent = event;
		String names = event.getServletContext().getInitParameter(ACTIVATORS_PARAM);
		if (names == null || names.trim().length() == 0) {
			log.info("no activators to start (context-param " + ACTIVATORS_PARAM + ")");
			return;
		}
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = ContextManager.class.getClassLoader();
		}
		synchronized (activators) {
			for (String name : names.trim().split("[,\\s]+")) {
				try {
					IActivator activator = (IActivator) Class.forName(name, true, loader).newInstance();
					log.info("starting activator " + name);
					activator.start(this);
					activators.add(activator);
					log.info("activator " + name + " started");
				} catch (Exception e) {
					log.error("activator " + name + " failed to start", e);
				}
			}
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		synchronized (activators) {
			for (int i = activators.size() - 1; i >= 0; i--) {
				IActivator activator = activators.get(i);
				try {
					activator.stop(this);
				} catch (Exception e) {
					log.error("activator " + activator.getClass().getName() + " failed to stop", e);
				}
			}
			activators.clear();
		}
		cacheServices.clear();
		servletContextEvent = null;
	}
}
