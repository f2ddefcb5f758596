/*
 * Records user operations as rows in user_oper_log and deletes them again, keeping per-session
 * details between calls. setSessionKey binds the calling thread to a session key. clear() then
 * creates a LogInfo for that key in infoMap, and the setters fill it. log() and logByUserID() read
 * that entry back, combine it with values held statically by LogInfo, and pass everything to the
 * twelve-argument log(), which builds and runs the INSERT. The variants differ in whether they
 * open and close their own Sqlca or use the caller's, and in whether the operator name comes from
 * LogInfo or from the user cache. Every logging and deletion method is static synchronized, so
 * they run one at a time across threads.
 */
package com.jalnovia.biframe.unilog.log.publish;

import com.jalnovia.biframe.exception.BaseRuntimeException;
import com.jalnovia.biframe.log.LogInfo;
import com.jalnovia.biframe.unilog.base.othercomponent.CacheUtil;
import com.jalnovia.biframe.utils.config.Configure;
import com.jalnovia.biframe.utils.database.jdbc.ConnectionEx;
import com.jalnovia.biframe.utils.database.jdbc.Sqlca;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogDetail
{

    private static Log log = LogFactory.getLog(LogDetail.class);
    /**
     * Both maps hold weak keys. A thread binding disappears once the Thread is collected, and an
     * infoMap entry disappears once nothing else strongly references its key. sessionMap is read
     * and written under synlockObj1; infoMap is synchronized itself.
     */
    private static final Map sessionMap = new WeakHashMap();
    private static final Map infoMap = Collections.synchronizedMap(new WeakHashMap());
    public static final int LOGDEFINE_OPERATION = 1;//资源操作类型
    public static final int LOGDEFINE_LOGTYPE = 2;//日志类型
    public static final int LOGDEFINE_DEFAULTVALUE = 999;

    public static Object synlockObj1 = new Object();
    /**
     * Serialises getNewId; synlockObj1 plays the same role for sessionMap.
     */
    public static Object synlockObj2 = new Object();

    /**
     * Returns the key that setSessionKey bound to the calling thread, or null if this thread has
     * none.
     */
    public static String getSessionKey()
    {
        Thread thread = Thread.currentThread();
        synchronized (synlockObj1) {
            if (sessionMap.containsKey(thread)) {
                return (String) sessionMap.get(thread);
            }
        }
        return null;
    }

    public static void setSessionKey(String sessionId)
    {
        synchronized (synlockObj1) {
            // 一个会话只绑定到一个线程，先移除该会话原有的绑定
            if (sessionMap.containsValue(sessionId)) {
                for (Iterator it = sessionMap.keySet().iterator(); it.hasNext(); ) {
                    Thread key = (Thread) it.next();
                    if (sessionId.equals(sessionMap.get(key))) {
                        it.remove();
                        break;
                    }
                }
            }
            // The put replaces any key this thread already had, so a thread carries at most one
            // session key.
            Thread thread = Thread.currentThread();
            sessionMap.put(thread, sessionId);
        }
    }

    public static String getLogDefineValue(int defineType, String defineKey)
    {
        return LogDetailUtil.getLogDefineValue(defineType, defineKey);
    }

    /**
     * Starts a fresh LogInfo for the current session key and discards earlier values. It must run
     * after setSessionKey and before the setters that write into infoMap and before log() or
     * logByUserID(). If no key is bound, the entry is stored under null, which WeakHashMap
     * accepts.
     */
    public static void clear()
    {
        infoMap.put(getSessionKey(), new LogInfo());
    }

    public static void setSql(String sql)
    {
    }

    public static void setSql(List sqlList)
    {
    }

    public static List getSql()
    {
        return null;
    }

    /**
     * Returns a fixed placeholder; the value passed to setClientAddress is read back through
     * LogInfo.getClientAddress inside log().
     */
    public static String getClientAddress()
    {
        return "default";
    }

    /**
     * Stores through a static LogInfo method, not in this session's infoMap entry; setHostAddress,
     * setOperatorID, setOperatorName and setSessionID work the same way.
     */
    public static void setClientAddress(String clientAddress)
    {
        LogInfo.setClientAddress(clientAddress);
    }

    public static String getHostAddress()
    {
        return "default";
    }

    public static void setHostAddress(String hostAddress)
    {
        LogInfo.setHostAddress(hostAddress);
    }

    public static String getMsg()
    {
        return "";
    }

    /**
     * Writes into the current session's LogInfo. If clear() has not created one for this key, get
     * returns null and the call throws NullPointerException.
     */
    public static void setMsg(String msg)
    {
        ( (LogInfo) infoMap.get(getSessionKey())).setMsg(msg);
    }

    public static String getOperaterType()
    {
        return "999";
    }

    /**
     * Same precondition as setMsg: clear() must already have run for this session key.
     */
    public static void setOperaterType(String operaterType)
    {
        ( (LogInfo) infoMap.get(getSessionKey())).setOperaterType(operaterType);
    }

    public static String getOperatorID()
    {
        return "default";
    }

    public static void setOperatorID(String operatorID)
    {
        LogInfo.setOperatorID(operatorID);
    }

    public static String getOperatorName()
    {
        return "default";
    }

    /**
     * Read back only by log() and log(Sqlca) through LogInfo.getOperatorName; logByUserID()
     * resolves the name from the user cache instead.
     */
    public static void setOperatorName(String operatorName)
    {
        LogInfo.setOperatorName(operatorName);
    }

    public static String getResourceID()
    {
        return "default";
    }

    /**
     * Same precondition as setMsg; setResourceName and setResourceType follow the same rule.
     */
    public static void setResourceID(String resourceID)
    {
        ( (LogInfo) infoMap.get(getSessionKey())).setResourceID(resourceID);
    }

    public static String getResourceName()
    {
        return "default";
    }

    public static void setResourceName(String resourceName)
    {
        ( (LogInfo) infoMap.get(getSessionKey())).setResourceName(resourceName);
    }

    public static String getResourceType()
    {
        return "default";
    }

    public static void setResourceType(String resourceType)
    {
        ( (LogInfo) infoMap.get(getSessionKey())).setResourceType(resourceType);
    }

    public static String getSessionID()
    {
        return "default";
    }

    public static void setSessionID(String sessionID)
    {
        LogInfo.setSessionID(sessionID);
    }

    /**
     * Reads the current session's LogInfo, opens a Sqlca on a new ConnectionEx and delegates to
     * the eleven-argument logByUserID. Any exception is printed and turned into false, and the
     * Sqlca is closed in finally with close errors ignored.
     */
    public synchronized static boolean logByUserID()
    {
        LogInfo info = (LogInfo) infoMap.get(getSessionKey());
        if (info == null) {
            return false;
        }
        Sqlca sqlca = null;
        try {
            sqlca = new Sqlca(new ConnectionEx());
            // Session ID, host, client and operator ID come from LogInfo's static getters; the
            // operation type, resource fields, message and SQL list come from this session's
            // entry.
            return logByUserID(sqlca, LogInfo.getSessionID(), LogInfo.getHostAddress(),
                               LogInfo.getClientAddress(),
                               LogInfo.getOperatorID(), info.getOperaterType(),
                               info.getResourceType(), info.getResourceID(),
                               info.getResourceName(),
                               info.getMsg(), info.getSqlList());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        finally {
            try {
                if (sqlca != null) {
                    sqlca.closeAll();
                }
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Behaves like logByUserID() but runs on the caller's Sqlca and leaves closing it to the
     * caller. It returns false when clear() has not created an entry for this session.
     */
    public synchronized static boolean logByUserID(Sqlca sqlca)
    {
        LogInfo info = (LogInfo) infoMap.get(getSessionKey());
        if (info == null) {
            return false;
        }
        return logByUserID(sqlca, LogInfo.getSessionID(), LogInfo.getHostAddress(),
                           LogInfo.getClientAddress(),
                           LogInfo.getOperatorID(), info.getOperaterType(),
                           info.getResourceType(), info.getResourceID(),
                           info.getResourceName(),
                           info.getMsg(), info.getSqlList());

    }

    public synchronized static boolean logByUserID(Sqlca sqlca, String sessionID,
                                                   String hostAddress,
                                                   String clientAddress,
                                                   String operatorID,
                                                   String operaterType,
                                                   String resourceType,
                                                   String resourceID,
                                                   String resourceName,
                                                   String msg, List sqlList)
    {

       String operatorName = "";
       // If the cache yields null or an empty name, the ID stands in. For example, an empty name
       // for operator "u01" is logged as operatorName "u01".
       operatorName = CacheUtil.getUserCache().getNameByKey(operatorID);
       if(operatorName==null || operatorName.length()==0)
    	   operatorName = operatorID;
       return log(sqlca,sessionID, hostAddress, clientAddress, operatorID, operatorName, operaterType, resourceType,
                  resourceID, resourceName, msg, sqlList);
    }

    /**
     * Works like logByUserID(), except that the operator name comes from LogInfo.getOperatorName
     * rather than the user cache.
     */
    public synchronized static boolean log()
    {
        LogInfo info = (LogInfo) infoMap.get(getSessionKey());
        if (info == null) {
            System.out.println("info==null");
            return false;
        }
        Sqlca sqlca = null;
        try {
            sqlca = new Sqlca(new ConnectionEx());
            return log(sqlca, LogInfo.getSessionID(), LogInfo.getHostAddress(),
                       LogInfo.getClientAddress(),
                       LogInfo.getOperatorID(), LogInfo.getOperatorName(),
                       info.getOperaterType(),
                       info.getResourceType(), info.getResourceID(),
                       info.getResourceName(),
                       info.getMsg(), info.getSqlList());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        finally {
            try {
                if (sqlca != null) {
                    sqlca.closeAll();
                }
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Variant of log() that uses the caller's Sqlca and does not close it.
     */
    public synchronized static boolean log(Sqlca sqlca)
    {
        LogInfo info = (LogInfo) infoMap.get(getSessionKey());
        if (info == null) {
            return false;
        }
        return log(sqlca, LogInfo.getSessionID(), LogInfo.getHostAddress(),
                   LogInfo.getClientAddress(),
                   LogInfo.getOperatorID(), LogInfo.getOperatorName(),
                   info.getOperaterType(),
                   info.getResourceType(), info.getResourceID(),
                   info.getResourceName(),
                   info.getMsg(), info.getSqlList());
    }

    /**
     * Takes every value as an argument instead of from infoMap, so it works without setSessionKey
     * or clear(). It opens and closes its own connection around the twelve-argument log().
     */
    public static synchronized boolean log(String sessionID, String hostAddress, String clientAddress,
                                           String operatorID, String operatorName,String operaterType,
                                           String resourceType,
                                           String resourceID,
                                           String resourceName, String msg,
                                           List sqlList)
    {

        Sqlca sqlca = null;
        try {
            sqlca = new Sqlca(new ConnectionEx());
            return log(sqlca, sessionID, hostAddress, clientAddress, operatorID, operatorName, operaterType, resourceType,
                       resourceID, resourceName, msg, sqlList);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        finally {
            try {
                if (sqlca != null) {
                    sqlca.closeAll();
                }
            }
            catch (Exception ex) {
            }
        }
    }


    /**
     * Inserts one row into user_oper_log and commits it. On any exception, including a non-numeric
     * type code, it logs at debug level and returns false.
     */
    public static synchronized boolean log(Sqlca sqlca, String sessionID, String hostAddress,
                                           String clientAddress,
                                           String operatorID, String operatorName,String operaterType,
                                           String resourceType,
                                           String resourceID,
                                           String resourceName, String msg,
                                           List sqlList)
    {
        Sqlca m_Sqlca = null;
        String strSql = "";
        boolean autoCommit = false;
        try {
            log.debug(LocaleUtil.getLocaleMessage("logService", "uniLog.java.ld.m1"));
            System.out.println(LocaleUtil.getLocaleMessage("logService", "uniLog.java.ld.m1"));
            // m_Sqlca wraps the connection of the Sqlca passed in, so the insert and commit run on
            // the caller's connection. The finally block calls closeAll on this wrapper, not on
            // sqlca.
            m_Sqlca = new Sqlca(sqlca.getConnection());
            String newID = getNewId();
            // Only these three become empty strings. The other text arguments go through
            // String.valueOf, so a null sessionID is stored as the text "null".
            if(resourceID == null)
            	resourceID ="";
            if(resourceName ==null)
            	resourceName="";
            if(msg==null)
            	msg="";
            // Text values are escaped with sqlca.escapeString and quoted. The SQL text from
            // getSql2DateTimeNow goes in unquoted as operate_date. The two type codes also go in
            // unquoted after toSqlNumber, so " 3 " becomes 3 and null becomes 0.
            strSql = " insert into user_oper_log(logID,sessionID,operatorID,operatorName, host_address,client_address,operate_date,operaterType,resourceType,resourceid, resourcename,msg_clob) "
                + " values('" + sqlca.escapeString(newID) + "','" + sqlca.escapeString(String.valueOf(sessionID)) + "','"
                + sqlca.escapeString(String.valueOf(operatorID)) + "',"
                + " '" + sqlca.escapeString(String.valueOf(operatorName)) + "','"
                + sqlca.escapeString(String.valueOf(hostAddress)) + "','"
                + sqlca.escapeString(String.valueOf(clientAddress)) + "'," + " "
                + sqlca.getSql2DateTimeNow() +
                "," + toSqlNumber(operaterType) + "," +
                toSqlNumber(resourceType) + "," + " '" + sqlca.escapeString(resourceID) + "','" +
                sqlca.escapeString(resourceName) + "','" + sqlca.escapeString(msg) + "') ";
            m_Sqlca.execute(strSql);
            m_Sqlca.commit();
        }
        catch (Exception excep) {
            log.debug(LocaleUtil.getLocaleMessage("logService", "uniLog.java.ld.m2"));
            log.debug(LocaleUtil.getLocaleMessage("logService", "uniLog.java.ld.m3") + excep.getMessage());
            return false;
        }
        finally {
            if (m_Sqlca != null) {
                m_Sqlca.closeAll();
            }
        }
        return true;
    }

    /**
     * Reads HOST_ADDRESS from Configure. A missing or blank value logs a warning and yields
     * "localhost"; any exception is printed and also yields "localhost".
     */
    public static String getServerAddress() {

	String strHost = "";
	// 从Configure类获取配置文件中的"HOST_ADDRESS"项
	try {
		strHost = Configure.getInstance().getProperty("HOST_ADDRESS");
		if (null == strHost || strHost.trim().length() < 1) {
			log.warn(LocaleUtil.getLocaleMessage("logService", "uniLog.java.ld.m4"));
			strHost = "localhost";
		}
	} catch (Exception ex) {
		ex.printStackTrace();
		strHost = "localhost";
	}
	return strHost;
   }
    /**
     * Normalises a numeric code for unquoted use in SQL. null gives "0", and " 007 " is trimmed
     * and parsed to "7". An empty, non-numeric or out-of-range value throws NumberFormatException,
     * which log() catches and reports as false.
     */
    private static String toSqlNumber(String value) {
        if (value == null) {
            return "0";
        }
        return String.valueOf(Long.parseLong(value.trim()));
    }

    /**
     * Builds a 25-character ID: 18 timestamp characters (year down to milliseconds, the
     * milliseconds padded to four digits) followed by a random seven-digit number.
     */
    private static String getNewId(){
    	synchronized(synlockObj2){
	    	SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
	        String id = timestampFormat.format(new Date());
	        // Math.random() lies in [0,1), so this ranges from 1000000 to 9999999 and always has
	        // seven digits; for example, 0.5 gives 4500000 + 1000000 = 5500000.
	        int i = (int)(Math.random()*9000000)+1000000;
	        id = id+String.valueOf(i);
	        return id;
    	}

    }

    /**
     * 根据日志编号删除日志信息(包括详细日志)
     *
     * @param logid String 日志编号
     * @throws Exception
     * @return boolean
     */
    public synchronized static boolean deleteOperLog(String logid) throws Exception
    {
        // A null or empty ID returns false without touching the database. Any other ID returns
        // true even when no row matched.
        if (logid == null || logid.length() == 0)
            return false;

        Sqlca sqlca = null;
        try{
            sqlca = new Sqlca(new ConnectionEx());
            // Detail rows are deleted before the main row. A failure in either statement is
            // printed and rethrown as BaseRuntimeException, and a failure while closing also
            // throws.
            String strSql = "delete from user_oper_log_detail where logid = '"
                    + sqlca.escapeString(logid) + "'";
            sqlca.execute(strSql);
            log.info("strSql=" + strSql);

            strSql = "delete from user_oper_log where logid = '" + sqlca.escapeString(logid) + "'";
            sqlca.execute(strSql);
            log.info("strSql=" + strSql);
        }catch (Exception ex)
        {
                  ex.printStackTrace();
                  throw new BaseRuntimeException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.ld.m5"));
        }finally
        {
            try{
                if (sqlca != null)
                {
                    sqlca.closeAll();
                }
            }catch (Exception e)
            {
               e.printStackTrace();
               throw new BaseRuntimeException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.ld.m6"));
            }
        }
        return true;
    }

    /**
     *@description  根据归档数据库日志编号和归档日期删除日志信息(包括详细日志)
     *
     * @param logid   String
     * @param archiveDateStr  String
     *
     * @return boolean
     */

    public synchronized static boolean deleteAchiveOperLog(String logid, String archiveDateStr)
    {
        if (logid == null || logid.length() == 0)
            return false;

        if (StringUtils.isEmpty(archiveDateStr))
            return false;

        // Keeps characters 0–3 and 5–6 and skips whatever sits at index 4, so input shaped like
        // yyyy-MM-dd yields the six digits yyyyMM. A string shorter than seven characters throws
        // StringIndexOutOfBoundsException here, outside the try.
        String archiveDate = archiveDateStr.substring(0,4) + archiveDateStr.substring(5,7);
        // Only an all-digit suffix passes, so the table name concatenated below is always
        // user_oper_log_ followed by digits.
        if (!StringUtils.isNumeric(archiveDate))
            return false;

        Sqlca sqlca = null;
        try{
            sqlca = new Sqlca(new ConnectionEx());
            // Detail rows go from the same user_oper_log_detail table as in deleteOperLog, while
            // the main row goes from the suffixed table; errors are handled exactly as in
            // deleteOperLog.
            String strSql = "delete from user_oper_log_detail where logid = '"
                    + sqlca.escapeString(logid) + "'";
            sqlca.execute(strSql);
            log.info("strSql=" + strSql);

            strSql = "delete from user_oper_log_" + archiveDate + " where logid = '" + sqlca.escapeString(logid) + "'";
            sqlca.execute(strSql);
            log.info("strSql=" + strSql);
        }catch (Exception ex)
        {
                  ex.printStackTrace();
                  throw new BaseRuntimeException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.ld.m5"));
        }finally
        {
            try{
                if (sqlca != null)
                {
                    sqlca.closeAll();
                }
            }catch (Exception e)
            {
               e.printStackTrace();
               throw new BaseRuntimeException(LocaleUtil.getLocaleMessage("logService", "uniLog.java.ld.m6"));
            }
        }
        return true;
    }

}
