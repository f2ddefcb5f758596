/*
 * Eagerly created singleton that reads keys from the unilog properties file registered under
 * AIBI_UNILOG_PROPERTIES.
 */
package com.jalnovia.biframe.unilog.base.othercomponent;

import com.jalnovia.biframe.unilog.base.constants.UniLogCodes;
import com.jalnovia.biframe.utils.config.Configure;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UniLogConfigure {

    private static Log log = LogFactory.getLog(UniLogConfigure.class);
	
    private UniLogConfigure(){
    	
    }
    
    private static UniLogConfigure configure = new UniLogConfigure();
    
    public static UniLogConfigure getInstance(){
    	return configure;
    }
    
    /**
     * 获取配置文件参数
     * @param strKey 变量名
     * @return 变量值
     */
    public String getProperty(String strKey){
        String strValue = null;
        try {
            strValue = Configure.getInstance()
                .getProperty(UniLogCodes.AIBI_UNILOG_PROPERTIES, strKey);
        } catch (Exception e) {
            log.error(LocaleUtil.getLocaleMessage("logService", "uniLog.uc.m1"),e);//获取unilog配置文件失败!
            // A failed read is logged and returns null instead of throwing, so callers have to
            // handle a null result.
            return null;
        }
        return strValue;
    }
    
}
