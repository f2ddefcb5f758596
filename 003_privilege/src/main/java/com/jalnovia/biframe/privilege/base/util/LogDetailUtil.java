package com.jalnovia.biframe.privilege.base.util;

import com.jalnovia.biframe.log.ILogService;
import com.jalnovia.biframe.log.LogInfo;
import com.jalnovia.biframe.utils.spring.SystemServiceLocator;

/**
 * Operation logs of the privilege component, written through the log service (Spring bean
 * "logService").
 */
public class LogDetailUtil
{
    private LogDetailUtil() {}

    /**
     * The value of a log definition: defineType 1 is an operation type, 2 a log type; "999" when
     * the definition is missing.
     */
    public static String getLogDefineValue(int defineType, String defineKey)
    {
        return getLogService().getLogDefineValue(defineType, defineKey);
    }

    /**
     * Writes info with the session, operator, server and client set on LogInfo in this thread.
     */
    public static void log(LogInfo info) throws Exception
    {
        getLogService().log(info);
    }

    private static ILogService getLogService()
    {
        return (ILogService) SystemServiceLocator.getInstance().getService("logService");
    }
}
