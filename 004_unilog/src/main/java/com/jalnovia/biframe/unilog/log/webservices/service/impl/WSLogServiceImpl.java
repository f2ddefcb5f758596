/*
 * Forwards operator audit records and ESB service call records to an injected ILogService. The XML
 * entry point hands the request to a WebServiceTemplate with a callback that reads 14 positional
 * parameters and logs them. Most operator-based overloads first query user_login_history for the
 * operator's latest login. They either keep the session ID and client address in locals or store
 * them in LogInfo through setLogInfo, then forward the call. setLogInfo must run before the
 * forwarding call, which reads LogInfo or relies on it being filled. The ESB methods convert
 * millisecond times to Timestamps and pass everything else through unchanged.
 */
package com.jalnovia.biframe.unilog.log.webservices.service.impl;

import com.jalnovia.biframe.exception.BaseRuntimeException;
import com.jalnovia.biframe.log.ILogService;
import com.jalnovia.biframe.log.LogInfo;
import com.jalnovia.biframe.log.LogLevelEnum;
import com.jalnovia.biframe.log.OperResultEnum;
import com.jalnovia.biframe.unilog.log.webservices.service.IWSLogService;
import com.jalnovia.biframe.utils.database.jdbc.ConnectionEx;
import com.jalnovia.biframe.utils.database.jdbc.SqlcaPst;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;
import com.jalnovia.biframe.utils.webservice.Parameter;
import com.jalnovia.biframe.utils.webservice.Parameters;
import com.jalnovia.biframe.utils.webservice.ReqData;
import com.jalnovia.biframe.utils.webservice.RequestContent;
import com.jalnovia.biframe.utils.webservice.ResponseContent;
import com.jalnovia.biframe.utils.webservice.WebServiceServerCallback;
import com.jalnovia.biframe.utils.webservice.WebServiceTemplate;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WSLogServiceImpl implements IWSLogService
{
	/**
	 * Every login lookup writes its SQL text here at info level. The bank and setLogInfo lookups
	 * also log failure messages here at debug level.
	 */
	private static Log log = LogFactory.getLog(WSLogServiceImpl.class);
    /**
     * Must be set through setLogService before any logging method runs, because every path calls
     * getLogService() with no null check.
     */
    private ILogService logService;
    /**
     * A single template per service object, reused by every call to log(String).
     */
    private WebServiceTemplate wsTemplate =new WebServiceTemplate();
    public WSLogServiceImpl(){}
    
    /**
     * 
     * <P>
     * 记录日志
     * </P>
     *
     * 
     * @param xmlRequest 包含14个参数的XML请求
     */
	public void log(String xmlRequest)
    {
        // The template calls back into process with the parsed request. A request whose content is
        // empty, or whose first item does not hold exactly 14 parameters, logs nothing and still
        // returns an empty response.
        WebServiceServerCallback callback = new WebServiceServerCallback()
        {
            public Class<RequestContent>[] getRequestContentType()
            {
                // Parameters is the only declared content type, which is why process can cast the
                // first content item to it. The cast from Class<?>[] compiles with an unchecked
                // warning and succeeds at runtime because both array types erase to Class[].
                Class<?>[] contentTypes={Parameters.class} ;
                return (Class<RequestContent>[])contentTypes;
            }
            public ResponseContent[] process(ReqData reqData) throws Exception
            {
                List<Object> rcl=reqData.getRequestContent();
                Parameters params=null;
                if(rcl!=null && rcl.size()>0)
                {
                    // Only the first content item is read; any further items are ignored.
                    params=(Parameters)rcl.get(0);
                    List<Parameter> pl=params.getParameter();
                    if(pl!=null && pl.size()==14)
                    {
                        // Values are read strictly by position, zero-based: 0 session ID, 1
                        // operator ID, and so on up to 9 message, then 12 result and 13 level.
                        int index=0;
                        String sessionId=pl.get(index++).getValue();
                        String operatorId=pl.get(index++).getValue();
                        String operatorName=pl.get(index++).getValue();
                        String serverIp=pl.get(index++).getValue();
                        String clientIp=pl.get(index++).getValue();
                        String operateType=pl.get(index++).getValue();
                        String resourceType=pl.get(index++).getValue();
                        String resourceId=pl.get(index++).getValue();
                        String resourceName=pl.get(index++).getValue();
                        String msg=pl.get(index++).getValue();
                        // Positions 10 and 11 are stepped over unread, so index reaches 12 for the
                        // operation result; the old and new maps are passed as null below.
                        index++;
                        index++;
                        String operResult=pl.get(index++).getValue();
                        String logLevel=pl.get(index++).getValue();
                        // The result and level strings are converted through fromValue before the
                        // log service is called.
                        getLogService().log(sessionId, operatorId, operatorName, serverIp, clientIp, operateType, resourceType, resourceId, resourceName, msg, null, null, OperResultEnum.fromValue(operResult), LogLevelEnum.fromValue(logLevel));
                    }
                }
                return new ResponseContent[0];
            }
        };
        // execute drives the callback above for this one request.
        wsTemplate.execute(xmlRequest, callback);
    }
    
    /**
     * Resolves the session ID and client address from the operator's most recent login, then
     * forwards the record with the converted result and level enums.
     */
    public void log(String operatorId, String operatorName, String serverIp, String operateType, String resourceType, String resourceId, String resourceName, String msg, Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap, String operResult, String logLevel)
    {
    	// These stay "" when the operator has no login history, so the record is still written
    	// without them.
    	String clientIp="";
    	String sessionId ="";
    	
        SqlcaPst sqlca = null;
        
        try
        {
            sqlca = new SqlcaPst(new ConnectionEx());
            // The subquery finds each user's latest logintime, and the join returns that row's
            // session and address. For example, with logins at 09:00 and 10:00, the 10:00 row is
            // returned.
            String strSql = "select SESSIONID, clientaddress from user_login_history t, (select max(logintime) logintime,userid from user_login_history t where t.userid=? group by userid) xx where t.logintime=xx.logintime and t.userid=xx.userid";
            sqlca.setSql(strSql);
            sqlca.setString(1, operatorId);
            sqlca.execute();
            // If several rows share the latest logintime, only the first one read is used.
            if(sqlca.next())
        	{
            	clientIp=sqlca.getString("clientaddress");
            	sessionId=sqlca.getString("SESSIONID");
        	}
            log.info("strSql=" + strSql);
        }catch(Exception ex){
            ex.printStackTrace();
            // Any query failure becomes a BaseRuntimeException with localized message m5, and
            // nothing is logged. The cause is only printed, not attached.
            throw new BaseRuntimeException(LocaleUtil.getLocaleMessage("WSLogServiceImpl", "uniLog.java.ld.m5"));
        }finally{
            try
            {
                if (sqlca != null)
                    sqlca.closeAll();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // Thrown from finally, this replaces any exception already leaving the try block,
                // so a close failure hides the m5 error.
                throw new BaseRuntimeException(LocaleUtil.getLocaleMessage("WSLogServiceImpl", "uniLog.java.ld.m6"));
            }
        }
        
        // The enums are converted only after the connection is closed, so a bad value fails after
        // the lookup has finished.
        OperResultEnum operResultEnum = OperResultEnum.fromValue(operResult);
        LogLevelEnum logLevelEnum = LogLevelEnum.fromValue(logLevel);
        
        getLogService().log(sessionId, operatorId, operatorName, serverIp, clientIp, operateType, resourceType, resourceId, resourceName, msg, oldMap, newMap, operResultEnum, logLevelEnum);
    }
    
    
    /**
     * Same lookup as the operator log overload, but it forwards to logBankFor4A with the approver
     * and flag. Failures are written at debug level instead of a printed stack trace.
     */
    public void logBankFor4A(String operatorId, String operatorName, String serverIp, String operateType, String resourceType, String resourceId, String resourceName, String msg, Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap, String operResult, String logLevel, String bankApprove, String bankFlag)
    {
        String clientIp="";
        String sessionId ="";
        
        SqlcaPst sqlca = null;
        
        try
        {
            sqlca = new SqlcaPst(new ConnectionEx());
            String strSql = "select SESSIONID, clientaddress from user_login_history t, (select max(logintime) logintime,userid from user_login_history t where t.userid=? group by userid) xx where t.logintime=xx.logintime and t.userid=xx.userid";
            sqlca.setSql(strSql);
            sqlca.setString(1, operatorId);
            sqlca.execute();
            if(sqlca.next())
            {
                clientIp=sqlca.getString("clientaddress");
                sessionId=sqlca.getString("SESSIONID");
            }
            log.info("strSql=" + strSql);
        }catch(Exception ex){
            log.debug(	"WSLogServiceImpl.log failed:" + ex.getMessage());
            throw new BaseRuntimeException(LocaleUtil.getLocaleMessage("WSLogServiceImpl", "uniLog.java.ld.m5"));
        }finally{
            try
            {
                if (sqlca != null)
                    sqlca.closeAll();
            }
            catch(Exception e)
            {
            	log.debug(	"WSLogServiceImpl.log failed:" + e.getMessage());
                throw new BaseRuntimeException(LocaleUtil.getLocaleMessage("WSLogServiceImpl", "uniLog.java.ld.m6"));
            }
        }
        
        OperResultEnum operResultEnum = OperResultEnum.fromValue(operResult);
        LogLevelEnum logLevelEnum = LogLevelEnum.fromValue(logLevel);
        
        // The bank approver and flag are passed through exactly as received.
        getLogService().logBankFor4A(sessionId, operatorId, operatorName, serverIp, clientIp, operateType, resourceType, resourceId, resourceName, msg, oldMap, newMap, operResultEnum, logLevelEnum,bankApprove,bankFlag);
    }
    

    /**
     * Times arrive as milliseconds since the epoch and become Timestamps; the string returned by
     * the log service is handed back to the caller unchanged.
     */
    public String logESB(String proxyServiceId, String proxyServiceName, String requestClientIp, String requestServerIp, String requestUserId, long requestTime, String requestMsg, long responseCompleteTime, String responseResultMsg, long missionElapsedTime, long missionStatusId)
    {
        return getLogService().logESB(proxyServiceId, proxyServiceName, requestClientIp, requestServerIp, requestUserId, new Timestamp(requestTime), requestMsg, new Timestamp(responseCompleteTime), responseResultMsg, missionElapsedTime, missionStatusId);
    }

    public void logESBUpdate(String logId, long responseCompleteTime, String responseResultMsg, long missionElapsedTime, long missionStatusId)
    {
    	// Only the response time, result message, elapsed time and status ID are supplied; the
    	// seven values between the log ID and the response time are passed as null.
    	this.getLogService().logESBUpdate(logId, null, null, null, null, null, null, null, new Timestamp(responseCompleteTime), responseResultMsg, missionElapsedTime, missionStatusId);
    }

	public ILogService getLogService() {
		return logService;
	}

	/**
	 * Plain setter used to inject the log service; the service is not checked here.
	 */
	public void setLogService(ILogService logService) {
		this.logService = logService;
	}
    /**
     * 
     * <P>记录日志</P>
     *
     * @param proxyServiceId 服务ID
     * @param proxyServiceName 服务名称
     * @param requestClientIp 客户端IP
     * @param requestServerIp 服务器端IP
     * @param requestUserId 登录用户ID
     * @param requestTime 请求时间
     * @param requestMsg 请求消息
     * @param responseCompleteTime 
     * @param responseResultMsg
     * @param missionElapsedTime 
     * @param missionStatusId
     * @param lsqlExchangePsqlTime LSQL转换成PSQL所用时间
     * @param psqlExecTime PSQL执行时间
     * @param lsqlText LSQL原文
     * @param psqlText PSQL原文
     * @param logTypeValue 日志类型ID
     * @param logTypeDesc 日志类型
     */
	public void logESB(String proxyServiceId, String proxyServiceName, String requestClientIp, 
			String requestServerIp, String requestUserId, Timestamp requestTime, String requestMsg, 
			Timestamp responseCompleteTime, String responseResultMsg, long missionElapsedTime, 
			long missionStatusId, long lsqlExchangePsqlTime, long psqlExecTime, 
			String lsqlText, String psqlText, String logTypeValue, String logTypeDesc) {

		// A straight pass-through; the Timestamps are already built by the caller, so no
		// conversion or login lookup happens.
		getLogService().logESB(proxyServiceId, proxyServiceName, requestClientIp, requestServerIp, 
				requestUserId, requestTime, requestMsg, responseCompleteTime, responseResultMsg, 
				missionElapsedTime, missionStatusId, lsqlExchangePsqlTime, psqlExecTime, 
				lsqlText, psqlText, logTypeValue, logTypeDesc);
		
	}

	/**
     * 
     * <P>记录日志</P>
     *
     * @param sessionId
     * @param operatorId
     * @param operatorName
     * @param serverIp
     * @param clientIp
     * @param operateType
     * @param resourceType
     * @param resourceId
     * @param resourceName
     * @param msg
     * @param oldMap
     * @param newMap
     * @param operResult
     * @param logLevel
     * @param resourcePath 资源路径
     */
	public void log(String sessionId, String operatorId, String operatorName, String serverIp,
			String clientIp, String operateType, String resourceType, String resourceId,
			String resourceName, String msg, Map<String, Map<String, String>> oldMap,
			Map<String, Map<String, String>> newMap, String operResult, String logLevel, String resourcePath) {
		// No login lookup here: the caller supplies the session ID and client address directly.
		getLogService().log(sessionId, operatorId, operatorName, serverIp, clientIp, operateType, resourceType, 
				resourceId, resourceName, msg, oldMap, newMap, OperResultEnum.fromValue(operResult), 
				LogLevelEnum.fromValue(logLevel), resourcePath);
	}

	/**
     * 
     * <P>记录日志</P>
     *
     * @param operatorId
     * @param operatorName
     * @param serverIp
     * @param operateType
     * @param resourceType
     * @param resourceId
     * @param resourceName
     * @param msg
     * @param oldMap
     * @param newMap
     * @param operResult
     * @param logLevel
     * @param resourcePath 资源路径
     */
	public void log(String operatorId, String operatorName, String serverIp, String operateType,
			String resourceType, String resourceId, String resourceName, String msg,
			Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap,
			String operResult, String logLevel, String resourcePath) {
    	// If this lookup fails, nothing is logged.
    	setLogInfo(operatorId);
		
		// The session ID and client address are not passed as arguments here; setLogInfo has just
		// stored them in LogInfo.
		getLogService().log(operatorId, operatorName, serverIp, operateType, resourceType, resourceId, resourceName, 
				msg, oldMap, newMap, OperResultEnum.fromValue(operResult), LogLevelEnum.fromValue(logLevel),
				resourcePath);
	}
	
	//查询用户最近一次登录的SessionID和客户端地址,存入LogInfo
	private void setLogInfo(String operatorId) {
		SqlcaPst sqlca = null;
        
        try
        {
            // This is the same latest-login query as the other lookups, but the results go into
            // LogInfo instead of local variables.
            sqlca = new SqlcaPst(new ConnectionEx());
            String strSql = "select SESSIONID, clientaddress from user_login_history t, (select max(logintime) logintime,userid from user_login_history t where t.userid=? group by userid) xx where t.logintime=xx.logintime and t.userid=xx.userid";
            sqlca.setSql(strSql);
            sqlca.setString(1, operatorId);
            sqlca.execute();
            // With no login history, the session ID and client address are "", as in the other
            // lookups, not the values an earlier call left in this thread's LogInfo.
            LogInfo.setSessionID("");
            LogInfo.setClientAddress("");
            if(sqlca.next())
            {
                // If several rows share the latest logintime, only the first row read sets
                // LogInfo.
                LogInfo.setSessionID(sqlca.getString("SESSIONID"));
                LogInfo.setClientAddress(sqlca.getString("clientaddress"));
            }
            log.info("strSql=" + strSql);
        }catch(Exception ex){
            log.debug(	"WSLogServiceImpl.log failed:" + ex.getMessage());
            // A failure throws before the forwarding call, so the caller's record is not written.
            throw new BaseRuntimeException(LocaleUtil.getLocaleMessage("WSLogServiceImpl", "uniLog.java.ld.m5"));
        }finally{
        	// Unlike the other lookups, closeAll is not wrapped here, so a close failure
        	// propagates as thrown and replaces any exception from the try block.
        	if(null != sqlca){
        		sqlca.closeAll();
        	}
        }
	}
	
	/**
	 * 
     * <P>
     * 记录BANK的4A日志
     * </P>
     *
     * @param operatorId
     * @param operatorName
     * @param serverIp
     * @param operateType
     * @param resourceType
     * @param resourceId
     * @param resourceName
     * @param msg
     * @param oldMap
     * @param newMap
     * @param operResult
     * @param logLevel
     * @param bankApprove 覆核人
     * @param bankFlag 覆核标志
     * @param resourcePath 资源路径
     */
	public void logBankFor4A(String operatorId, String operatorName, String serverIp,
			String operateType, String resourceType, String resourceId, String resourceName,
			String msg, Map<String, Map<String, String>> oldMap,
			Map<String, Map<String, String>> newMap, String operResult, String logLevel,
			String bankApprove, String bankFlag, String resourcePath) {
		// This must run first, because the forwarding call below reads LogInfo.
		setLogInfo(operatorId);
        
        // The enums are converted after the lookup, so an unknown value only surfaces once the
        // database query has already run.
        OperResultEnum operResultEnum = OperResultEnum.fromValue(operResult);
        LogLevelEnum logLevelEnum = LogLevelEnum.fromValue(logLevel);
        
        // The session ID and client address come from LogInfo, filled by setLogInfo above.
        getLogService().logBankFor4A(LogInfo.getSessionID(), operatorId, operatorName, serverIp, LogInfo.getClientAddress(), operateType, resourceType, resourceId, resourceName, msg, oldMap, newMap, operResultEnum, logLevelEnum,bankApprove,bankFlag,resourcePath);
		
	}
    
}
