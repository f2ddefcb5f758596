package com.jalnovia.biframe.log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One operation log record.
 * <p>
 * Who acts is kept per thread, that is per request, by the static members: session, operator id
 * and name, server (host) address and client address. They are read by the log service when it
 * writes a record, so set them in the thread that logs. A thread taken from a pool keeps the values
 * of its last request until they are set again.
 * <p>
 * What was done is held by the instance: operation type, resource type, id and name, message,
 * result, level and the old and new values of changed rows.
 */
public class LogInfo {

	/** Keys of the map given to setSessionInfoMap. */
	public static final String SESSION_ID = "sessionID";

	public static final String OPERATOR_ID = "operatorID";

	public static final String OPERATOR_NAME = "operatorName";

	public static final String HOST_ADDRESS = "hostAddress";

	public static final String CLIENT_ADDRESS = "clientAddress";

	private static final ThreadLocal<String> sessionID = new ThreadLocal<String>();

	private static final ThreadLocal<String> operatorID = new ThreadLocal<String>();

	private static final ThreadLocal<String> operatorName = new ThreadLocal<String>();

	private static final ThreadLocal<String> hostAddress = new ThreadLocal<String>();

	private static final ThreadLocal<String> clientAddress = new ThreadLocal<String>();

	private String operaterType;

	private String resourceType;

	private String resourceID;

	private String resourceName;

	private String msg;

	private OperResultEnum operResult;

	private LogLevelEnum logLevel;

	private Map<String, Map<String, String>> oldMap;

	private Map<String, Map<String, String>> newMap;

	private List sqlList = new ArrayList();

	public LogInfo() {
	}

	/**
	 * Sets the values of this thread found in map under SESSION_ID, OPERATOR_ID, OPERATOR_NAME,
	 * HOST_ADDRESS and CLIENT_ADDRESS; values the map lacks stay as they are.
	 */
	public static void setSessionInfoMap(Map map) {
		if (map == null) {
			return;
		}
		if (map.containsKey(SESSION_ID)) {
			setSessionID(toText(map.get(SESSION_ID)));
		}
		if (map.containsKey(OPERATOR_ID)) {
			setOperatorID(toText(map.get(OPERATOR_ID)));
		}
		if (map.containsKey(OPERATOR_NAME)) {
			setOperatorName(toText(map.get(OPERATOR_NAME)));
		}
		if (map.containsKey(HOST_ADDRESS)) {
			setHostAddress(toText(map.get(HOST_ADDRESS)));
		}
		if (map.containsKey(CLIENT_ADDRESS)) {
			setClientAddress(toText(map.get(CLIENT_ADDRESS)));
		}
	}

	private static String toText(Object value) {
		return value == null ? null : value.toString();
	}

	public static String getSessionID() {
		return sessionID.get();
	}

	public static void setSessionID(String value) {
		sessionID.set(value);
	}

	public static String getOperatorID() {
		return operatorID.get();
	}

	public static void setOperatorID(String value) {
		operatorID.set(value);
	}

	public static String getOperatorName() {
		return operatorName.get();
	}

	public static void setOperatorName(String value) {
		operatorName.set(value);
	}

	public static String getHostAddress() {
		return hostAddress.get();
	}

	public static void setHostAddress(String value) {
		hostAddress.set(value);
	}

	public static String getClientAddress() {
		return clientAddress.get();
	}

	public static void setClientAddress(String value) {
		clientAddress.set(value);
	}

	public String getOperaterType() {
		return operaterType;
	}

	public void setOperaterType(String operaterType) {
		this.operaterType = operaterType;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getResourceID() {
		return resourceID;
	}

	public void setResourceID(String resourceID) {
		this.resourceID = resourceID;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Null when not set; the log service then records OperResultEnum.Success.
	 */
	public OperResultEnum getOperResult() {
		return operResult;
	}

	public void setOperResult(OperResultEnum operResult) {
		this.operResult = operResult;
	}

	/**
	 * Null when not set; the log service then records LogLevelEnum.Normal.
	 */
	public LogLevelEnum getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(LogLevelEnum logLevel) {
		this.logLevel = logLevel;
	}

	/**
	 * Values before the operation: table name to (column name to value).
	 */
	public Map<String, Map<String, String>> getOldMap() {
		return oldMap;
	}

	public void setOldMap(Map<String, Map<String, String>> oldMap) {
		this.oldMap = oldMap;
	}

	/**
	 * Values after the operation: table name to (column name to value).
	 */
	public Map<String, Map<String, String>> getNewMap() {
		return newMap;
	}

	public void setNewMap(Map<String, Map<String, String>> newMap) {
		this.newMap = newMap;
	}

	/**
	 * The SQL statements of the operation; callers add to this list.
	 */
	public List getSqlList() {
		return sqlList;
	}
}
