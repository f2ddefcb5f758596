/*
 * Declares the JAX-WS contract through which remote callers write operation logs, 4A bank logs and
 * ESB call logs. Each annotated Java overload gets its own operationName so the overloads do not
 * clash as operations with one name. log1 takes only a message. log2 takes operator, server,
 * operation, resource, old and new value maps, result and level. log3 adds resourcePath, and log4
 * adds sessionId and clientIp on top of log3. Only the logESB overload that takes long times
 * returns a value.
 */
package com.jalnovia.biframe.unilog.log.webservices.service;

import java.sql.Timestamp;
import java.util.Map;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface IWSLogService {

	/**
	 * <desc>该方法用于通过WebServices记录日志信息</desc>
     */
    @WebMethod(operationName = "log1")
    public void log(String msg);

    /**
     * <desc>该方法用于通过WebServices记录日志信息</desc>
     * <p>1.以请求中的数据为明细信息记录</p>
     * <p>2.以WebServices形式记录</p>
     */
    @WebMethod(operationName = "log2")
    public void log( @WebParam(name = "operatorId")String operatorId, @WebParam(name = "operatorName")String operatorName, @WebParam(name = "serverIp")String serverIp, @WebParam(name = "operateType")String operateType,
	    @WebParam(name = "resourceType")String resourceType, @WebParam(name = "resourceId")String resourceId, @WebParam(name = "resourceName")String resourceName, @WebParam(name = "msg")String msg, @WebParam(name = "oldMap")Map<String, Map<String, String>> oldMap,
		@WebParam(name = "newMap")Map<String, Map<String, String>> newMap, @WebParam(name = "operResult")String operResult, @WebParam(name = "logLevel")String logLevel);

    void logBankFor4A(String operatorId, String operatorName, String serverIp, String operateType,
  					String resourceType, String resourceId, String resourceName, String msg, Map<String, Map<String, String>> oldMap,
  					Map<String, Map<String, String>> newMap, String operResult, String logLevel,String bankApprove,String bankFlag);

	public String logESB(String proxyServiceId, String proxyServiceName, String requestClientIp, String requestServerIp,
			String requestUserId, long requestTime, String requestMsg,
			long responseCompleteTime, String responseResultMsg,
			long missionElapsedTime, long missionStatusId);

	/**
	 * Carries no request fields, only a missionId String, psqlExchangeTime and the response-side
	 * values (result message, completion time and status id), and it is published as logESBUpdate.
	 */
	void logESBUpdate(String missionId, long psqlExchangeTime,
			String responseResultMsg, long responseCompleteTime,
			long missionStatusId);

	/**
	 * Extends the long-time logESB with Timestamp times, SQL details (lsqlExchangePsqlTime,
	 * psqlExecTime, lsqlText, psqlText) and a log type value and description. It returns void, so
	 * callers of logESB2 get no String back.
	 */
	@WebMethod(operationName = "logESB2")
	public void logESB(@WebParam(name = "proxyServiceId")String proxyServiceId, @WebParam(name = "proxyServiceName")String proxyServiceName,
			@WebParam(name = "requestClientIp")String requestClientIp, @WebParam(name = "requestServerIp")String requestServerIp,
            @WebParam(name = "requestUserId")String requestUserId, @WebParam(name = "requestTime")Timestamp requestTime, @WebParam(name = "requestMsg")String requestMsg,
            @WebParam(name = "responseCompleteTime")Timestamp responseCompleteTime, @WebParam(name = "responseResultMsg")String responseResultMsg, @WebParam(name = "missionElapsedTime")long missionElapsedTime,
            @WebParam(name = "missionStatusId")long missionStatusId, @WebParam(name = "lsqlExchangePsqlTime")long lsqlExchangePsqlTime,
            @WebParam(name = "psqlExecTime")long psqlExecTime, @WebParam(name = "lsqlText")String lsqlText, @WebParam(name = "psqlText")String psqlText,
            @WebParam(name = "logTypeValue")String logTypeValue, @WebParam(name = "logTypeDesc")String logTypeDesc);

    /**
     * <desc>该方法用于通过WebServices记录日志信息</desc>
     * <p>1.以请求中的数据为明细信息记录</p>
     * <p>2.以WebServices形式记录</p>
     */
    @WebMethod(operationName = "log4")
    public void log( @WebParam(name = "sessionId")String sessionId, @WebParam(name = "operatorId")String operatorId, @WebParam(name = "operatorName")String operatorName, @WebParam(name = "serverIp")String serverIp, @WebParam(name = "clientIp")String clientIp,
		@WebParam(name = "operateType")String operateType, @WebParam(name = "resourceType")String resourceType, @WebParam(name = "resourceId")String resourceId, @WebParam(name = "resourceName")String resourceName, @WebParam(name = "msg")String msg, @WebParam(name = "oldMap")Map<String, Map<String, String>> oldMap, @WebParam(name = "newMap")Map<String, Map<String, String>> newMap, @WebParam(name = "operResult")String operResult, @WebParam(name = "logLevel")String logLevel,@WebParam(name = "resourcePath") String resourcePath);


    /**
     * <desc>该方法用于通过WebServices记录日志信息</desc>
     * <p>1.以请求中的数据为明细信息记录</p>
     * <p>2.以WebServices形式记录</p>
     * <p>3.增加请求路径字段</p>
     */
    @WebMethod(operationName = "log3")
    public void log( @WebParam(name = "operatorId")String operatorId, @WebParam(name = "operatorName")String operatorName, @WebParam(name = "serverIp")String serverIp, @WebParam(name = "operateType")String operateType,
	    @WebParam(name = "resourceType")String resourceType, @WebParam(name = "resourceId")String resourceId, @WebParam(name = "resourceName")String resourceName, @WebParam(name = "msg")String msg, @WebParam(name = "oldMap")Map<String, Map<String, String>> oldMap,
		@WebParam(name = "newMap")Map<String, Map<String, String>> newMap, @WebParam(name = "operResult")String operResult, @WebParam(name = "logLevel")String logLevel,@WebParam(name = "resourcePath") String resourcePath);

    /**
     * <desc>该方法用于通过WebServices记录日志信息</desc>
     * <p>1.以请求中的数据为明细信息记录</p>
     * <p>2.以WebServices形式记录</p>
     */
    @WebMethod(operationName = "logBankFor4A2")
    void logBankFor4A(@WebParam(name = "operatorId")String operatorId, @WebParam(name = "operatorName")String operatorName, @WebParam(name = "serverIp")String serverIp,
			@WebParam(name = "operateType")String operateType, @WebParam(name = "resourceType")String resourceType, @WebParam(name = "resourceId")String resourceId, @WebParam(name = "resourceName")String resourceName,
			@WebParam(name = "msg")String msg, @WebParam(name = "oldMap")Map<String, Map<String, String>> oldMap, @WebParam(name = "newMap")Map<String, Map<String, String>> newMap, @WebParam(name = "operResult")String operResult,
			@WebParam(name = "logLevel")String logLevel,@WebParam(name = "bankApprove")String bankApprove,@WebParam(name = "bankFlag")String bankFlag,@WebParam(name = "resourcePath") String resourcePath);

}
