/*
 * Starts the dimension table service when the web application starts. It registers the
 * dimTableService properties file and initializes the cache service and the inner service from the
 * service locator. It can also schedule a periodic cache reload, and it registers the cache under
 * "dimTable-cache". start and stop share the timer field, so stop cancels whatever start
 * scheduled.
 */
package com.jalnovia.biframe.dimtable.activator;

import com.jalnovia.biframe.common.cache.CacheBase;
import com.jalnovia.biframe.dimtable.service.IDimTableCacheService;
import com.jalnovia.biframe.dimtable.service.IDimTableInnerService;
import com.jalnovia.biframe.dimtable.service.impl.CacheRefreshTask;
import com.jalnovia.biframe.manager.context.ContextManager;
import com.jalnovia.biframe.service.IActivator;
import com.jalnovia.biframe.service.ITimerTask;
import com.jalnovia.biframe.service.impl.TimerServiceImplement;
import com.jalnovia.biframe.utils.config.Configure;
import com.jalnovia.biframe.utils.spring.SystemServiceLocator;
import com.jalnovia.biframe.utils.string.StringUtil;

import java.io.File;
import java.util.Date;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public class DimTableActivator implements IActivator {

	private static Logger log = Logger.getLogger(DimTableActivator.class);

	private final TimerServiceImplement timerService = new TimerServiceImplement();
	
	public void start(ContextManager context) throws Exception {

		try {
			log.debug("dimTableService initialization starting ... ");
			ServletContext servletContext = context.getServletContextEvent()
					.getServletContext();
			String confFilePath = servletContext.getRealPath("WEB-INF"
					+ File.separator + "classes" + File.separator + "config"
					+ File.separator + "aibi_dimTableService" + File.separator
					+ "dimTableService.properties");
			// Registered before the property lookup below, which reads DIMTABLE_REFRESH_MINUTES
			// under the same "dimTableService" key.
			Configure.getInstance().addConfFileName("dimTableService", confFilePath);
			
			IDimTableCacheService cacheService = (IDimTableCacheService) SystemServiceLocator
					.getInstance().getService("dimTable_cacheService");
			// A false result stops startup; the catch block below turns it into the generic
			// startup failure.
			if(!cacheService.init())
				throw new Exception("Cann't initialize dimTableCacheService!");
			
			IDimTableInnerService service = (IDimTableInnerService) SystemServiceLocator
			 					 		.getInstance().getService("dimTable_service");
			service.init();
			
			
			// Every DIMTABLE_REFRESH_MINUTES (none or 0: never) the caches are reloaded.
			long period = StringUtil.string2Integer(Configure.getInstance().getProperty("dimTableService",
					"DIMTABLE_REFRESH_MINUTES"), 0) * 60000L;
			// Minutes become milliseconds, e.g. 5 gives 300000; the first run comes one period
			// after start and then repeats every period.
			if (period > 0) {
				// Declared final so the anonymous ITimerTask can capture it; that wrapper only
				// forwards run and cancel to it.
				final CacheRefreshTask refreshTask = new CacheRefreshTask();
				refreshTask.setCacheService(cacheService);
				timerService.schedule(new ITimerTask() {
					public void run() {
						refreshTask.run();
					}

					public void cancel() {
						refreshTask.cancel();
					}
				}, new Date(System.currentTimeMillis() + period), period, "dimTableCacheRefresh");
			}

			ContextManager contextManager = new ContextManager();
			contextManager.registerCacheService("dimTable-cache",
					(CacheBase) cacheService);
			
			log.debug("dimTableService initialization finished. ");
			
		} catch (Exception e) {
			// A failure in any step above ends here and is rethrown as a new Exception with a
			// fixed message.
			log.error("dimTableService initialization fail!");
			e.printStackTrace();
			throw new Exception("Cann't initialize dimTableService!");
		}

	}

	public void stop(ContextManager context) throws Exception {
		timerService.stopSchedule();
	}

}
