package com.jalnovia.biframe.log;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * The log service (Spring bean "logService"): operation logs, hit logs, ESB proxy call logs and
 * their queries.
 * <p>
 * Operation logs: operateType and resourceType are the numbers of the log definitions
 * (getLogDefineValue); oldMap and newMap map a table name to the changed row's column values
 * before and after. The overloads without session, operator, server or client take them from the
 * LogInfo values of the current thread.
 */
public interface ILogService {

	/**
	 * The value of the log definition of defineType (1 operation type, 2 log type) and defineKey;
	 * "999" when there is none.
	 */
	String getLogDefineValue(int defineType, String defineKey);

	/**
	 * Writes info, with the session, operator, server and client of the current thread.
	 */
	void log(LogInfo info) throws Exception;

	void log(String operateType, String resourceType, String resourceId, String resourceName, String msg,
			Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap);

	void log(String operateType, String resourceType, String resourceId, String resourceName, String msg,
			Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap,
			OperResultEnum operResult, LogLevelEnum logLevel);

	void log(String sessionId, String operatorId, String operatorName, String serverIp, String clientIp,
			String operateType, String resourceType, String resourceId, String resourceName, String msg,
			Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap);

	void log(String sessionId, String operatorId, String operatorName, String serverIp, String clientIp,
			String operateType, String resourceType, String resourceId, String resourceName, String msg,
			Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap,
			OperResultEnum operResult, LogLevelEnum logLevel);

	void log(String sessionId, String operatorId, String operatorName, String serverIp, String clientIp,
			String operateType, String resourceType, String resourceId, String resourceName, String msg,
			Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap,
			OperResultEnum operResult, LogLevelEnum logLevel, String resourcePath);

	/**
	 * Session and client of the current thread.
	 */
	void log(String operatorId, String operatorName, String serverIp, String operateType,
			String resourceType, String resourceId, String resourceName, String msg,
			Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap,
			OperResultEnum operResult, LogLevelEnum logLevel, String resourcePath);

	/**
	 * An operation log with the reviewer (bankApprove) and review flag (bankFlag) of the 4A bank
	 * audit.
	 */
	void logBankFor4A(String sessionId, String operatorId, String operatorName, String serverIp, String clientIp,
			String operateType, String resourceType, String resourceId, String resourceName, String msg,
			Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap,
			OperResultEnum operResult, LogLevelEnum logLevel, String bankApprove, String bankFlag);

	void logBankFor4A(String sessionId, String operatorId, String operatorName, String serverIp,
			String clientIp, String operateType, String resourceType, String resourceId, String resourceName,
			String msg, Map<String, Map<String, String>> oldMap, Map<String, Map<String, String>> newMap,
			OperResultEnum operResult, LogLevelEnum logLevel, String bankApprove, String bankFlag,
			String resourcePath);

	/**
	 * Records an ESB proxy call; the id of the new record, for logESBUpdate.
	 */
	String logESB(String proxyServiceId, String proxyServiceName, String requestClientIp,
			String requestServerIp, String requestUserId, Timestamp requestTime, String requestMsg,
			Timestamp responseCompleteTime, String responseResultMsg, long missionElapsedTime,
			long missionStatusId);

	void logESB(String proxyServiceId, String proxyServiceName, String requestClientIp,
			String requestServerIp, String requestUserId, Timestamp requestTime, String requestMsg,
			Timestamp responseCompleteTime, String responseResultMsg, long missionElapsedTime,
			long missionStatusId, long lsqlExchangePsqlTime, long psqlExecTime, String lsqlText,
			String psqlText, String logTypeValue, String logTypeDesc);

	/**
	 * Updates the ESB call record logId; null or empty values keep the stored ones.
	 */
	void logESBUpdate(String logId, String proxyServiceId, String proxyServiceName,
			String requestClientIp, String requestServerIp, String requestUserId, Timestamp requestTime,
			String requestMsg, Timestamp responseCompleteTime, String responseResultMsg,
			long missionElapsedTime, long missionStatusId);

	void logHit(String userId, String resourceId, String resourceType, String userClientIP,
			String resourceName);

	void logHit(String userId, String resourceId, String resourceType, String userClientIP,
			String resourceName, String resourcePath);

	List getFuncHitrateRank(int topNum);

	List<Map> getRelatedRecommendByResourceIdAndUserId(int topNum, String userId, String url);

	List getOperatorLogList(String userId, String operateType, String resourceType, String resourceId,
			String beginTime, String endTime, String msg);

	List getOperatorLogList(String userName, String operateType, String resourceType, String resourceId,
			String beginTime, String endTime);

	void deleteOperatorLog(String logId);

	void deleteOperatorLog(String operateType, String resourceType, String userId, String beginTime,
			String endTime);

	/**
	 * The login time before the latest login of userId, as text.
	 */
	String getLastLoginTime(String userId);
}
