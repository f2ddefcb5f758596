/*
 * Starts the unilog module within the framework's activator lifecycle. start first registers the
 * unilog properties file under its config key, then registers the log-definition cache service,
 * and last closes login records this product left open. Any failure along the way is logged rather
 * than thrown, so the remaining steps are skipped while startup carries on. stop does nothing.
 */
package com.jalnovia.biframe.unilog.base.listener;

import com.jalnovia.biframe.manager.context.ContextManager;
import com.jalnovia.biframe.service.IActivator;
import com.jalnovia.biframe.unilog.base.constants.UniLogCodes;
import com.jalnovia.biframe.unilog.cache.object.LogDefineCache;
import com.jalnovia.biframe.unilog.log.constants.UserLoginHistoryConstants;
import com.jalnovia.biframe.utils.config.Configure;
import com.jalnovia.biframe.utils.database.jdbc.ConnectionEx;
import com.jalnovia.biframe.utils.database.jdbc.SqlcaPst;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.sql.Timestamp;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UniLogActivatorImpl implements IActivator {

    private static Log log = LogFactory.getLog(UniLogActivatorImpl.class);

    public void start(ContextManager context) throws Exception {

        try {

            log.debug(" begin UniLogActivatorImpl");

            // The path is resolved through the servlet context, so the deployed web application's
            // directory decides which properties file is read.
            String confFilePath = context.getServletContextEvent().getServletContext().getRealPath(
                    "/WEB-INF/classes/config/aibi_logService/logService.properties");

            Configure.getInstance().addConfFileName(UniLogCodes.AIBI_UNILOG_PROPERTIES, confFilePath);
            
            context.registerCacheService(UniLogCodes.CACHE_KEY_LOG_DEFINE, LogDefineCache.getInstance());
            //初始化时将之前未退出的用户退出
            updateUserLoginHistory();

            log.debug(" end UniLogActivatorImpl");
        } catch (Exception e) {
                log.error(LocaleUtil.getLocaleMessage("logService","uniLog.ulai.m1"),e);//启动activator时失败
        }

    }

    public void stop(ContextManager context) throws Exception {

    }
    
    /**
	 * 初始化时将之前某个应用未退出的用户退出
	 */
	public void updateUserLoginHistory() {
		// Without a PRODUCTID property no rows are touched, because the update is scoped to one
		// product.
		String productId = Configure.getInstance().getProperty("PRODUCTID");
		if (StringUtils.isNotBlank(productId)) {
			// Rows with no logout type are treated as still open; they get the current time and
			// the passive logout type.
			String sql = " update USER_LOGIN_HISTORY set LOGOUTTIME=?,LOGOUTTYPE=? where LOGOUTTYPE is null and PRODUCTID=?";
			SqlcaPst sqlcaPst = null;

			try {
                
				sqlcaPst = new SqlcaPst(new ConnectionEx());
				sqlcaPst.setSql(sql);

                Timestamp time = new Timestamp(System.currentTimeMillis());
				sqlcaPst.setTimestamp(1, time);
				sqlcaPst.setString(2, UserLoginHistoryConstants.LOGOUTTYPE_BEIDONG);
				sqlcaPst.setString(3, productId);
				sqlcaPst.execute();
			} catch (Exception e) {
                // Failures are rethrown unchecked; when called from start they end up caught and
                // logged there.
                throw new RuntimeException(e);
			} finally {
				// closeAll runs even after an error, but only if the statement wrapper was
				// created.
				if (null != sqlcaPst) {
					sqlcaPst.closeAll();
				}
			}

		}
	}

}
