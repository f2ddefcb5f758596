/*
 * Servlet context listener that, on startup, registers the unilog properties file with the shared
 * configuration and registers the log-definition cache through a ContextManager it creates itself.
 * Unlike the activator it does not close open login records, and shutdown does nothing.
 */
package com.jalnovia.biframe.unilog.base.listener;

import com.jalnovia.biframe.manager.context.ContextManager;
import com.jalnovia.biframe.unilog.base.constants.UniLogCodes;
import com.jalnovia.biframe.unilog.cache.object.LogDefineCache;
import com.jalnovia.biframe.utils.config.Configure;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UniLogListener implements ServletContextListener {

    private static Log log = LogFactory.getLog(UniLogListener.class);

    /**
     * * 停止时调用的接口
     */
    public void contextDestroyed(ServletContextEvent event) {
    }

    /**
     * * 启动时调用的接口，通知加载uniLogInterface重要的配置文件信息
     */
    public void contextInitialized(ServletContextEvent event) {

        try {
            log.debug(" begin UnilogListener");

            //获取配置项
            ServletContext servletContext = event.getServletContext();
            String confFilePath = servletContext
                    .getRealPath("/WEB-INF/classes/config/aibi_logService/logService.properties");
            Configure.getInstance().addConfFileName(UniLogCodes.AIBI_UNILOG_PROPERTIES, confFilePath);
            
            ContextManager context = new ContextManager();

            context.registerCacheService(UniLogCodes.CACHE_KEY_LOG_DEFINE, LogDefineCache.getInstance());

            log.debug(" end UnilogListener");
        } catch (Exception e) {
            // Errors are logged and swallowed, so a bad config path or cache registration does not
            // stop the web application from starting.
            log.error("加载通用日志组件的listener--UnilogListener时异常",e);
        }

    }

}
