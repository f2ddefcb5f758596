/*
 * Holds the dimension-table module's shared constants: action codes, separators, a key prefix and
 * cache names. It also holds one mutable flag, NOCACHE, which is set once when the class loads
 * from the DIMTABLE_NOCACHE property of the dimTableService configuration section.
 */
package com.jalnovia.biframe.dimtable.util;

import com.jalnovia.biframe.utils.config.Configure;

/**
 * dimensionTable模块相关的静态常量
 *
 */
public class DimTableConstants {
    
    public static final String MODULE_NAME = "dimTable";
    
    public static final String ACTION_ADD = "ADD";
    
    public static final String ACTION_EDIT = "EDIT";
    
    public static final String SEPARATOR = "→";
    
    /**
     * DimTableUtil.parseStr tries these in order, so a semicolon wins over a comma.
     */
    public static final String[] LIST_SEPARATOR = { ";", "," };
    
    public static final String prefix = "DT_";
    
    public static final String PATH_SEPARATOR = "***";
    
    //缓存名
    public static final String TABLECACHE_NAME = "tableCache";
    public static final String SETTINGCACHE_NAME = "tableSettingCache";
    public static final String DSCONTEXTCACHE_NAME = "dsContextCache";
    
    /**
     * 配置项DIMTABLE_NOCACHE为true时，不使用缓存
     */
    public static boolean NOCACHE = false;
    
    static {
        try {
            String nocacheStr = Configure.getInstance().getProperty(
                    "dimTableService", "DIMTABLE_NOCACHE");
            // Only the exact lowercase text true turns caching off; null, TRUE or a failed lookup
            // leaves NOCACHE false.
            NOCACHE = "true".equals(nocacheStr);
        } catch (Exception e) {
            NOCACHE = false;
        }
    }
    
}
