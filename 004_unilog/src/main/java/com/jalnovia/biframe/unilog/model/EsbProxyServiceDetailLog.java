/*
 * Carries one ESB proxy service log record: request and response details, timing, a status code, a
 * log type, and two SQL texts. Large texts are held as JDBC Clob objects. Each of the four
 * getStringValueOf getters for a Clob field reads the whole Clob on demand, escapes it for HTML
 * and caches the result in a matching String field. The two time strings are not derived; they are
 * whatever a caller last set. Because the Clob getters read the database object lazily, they must
 * run while that Clob is still readable, and they pass on any SQLException it raises.
 */
package com.jalnovia.biframe.unilog.model;

import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Every field is a nullable object type with no default, so a record made by the no-argument
 * constructor holds only nulls until a mapper or caller fills it.
 */
public class EsbProxyServiceDetailLog {
    private String logId;
    private String proxyServiceId;
    private String proxyServiceName;
    private String requestClientIp;
    private String requestServerIp;
    private String requestUserId;
    private Timestamp requestTime;
    private Clob requestMsg;
    private Timestamp responseCompleteTime;
    private Clob responseResultMsg;
    private Long missionElapsedTime;
    private Long missionStatusId;
    private String requestUserName;
    /**
     * queryBeginRequestTime and queryEndRequestTime are only stored and returned here; no method
     * of this class compares them with requestTime.
     */
    private Timestamp queryBeginRequestTime;
    private Timestamp queryEndRequestTime;

    /**
     * Of these four String fields, the two time strings are plain stored values, while the two
     * message strings are overwritten from the Clob fields each time their getters run.
     */
    private String StringValueOfRequestTime;
    private String StringValueOfResponseCompleteTime;
    private String StringValueOfRequestMsg;
    private String StringValueOfResponseResultMsg;

    /**
     * esb日志所属集团标识
     */
    private String groupId;

    /**
     * The lSql and pSql fields follow the same pattern as the message fields: a raw Clob text plus
     * a String field that its getter fills with the escaped text, with a Long duration and a start
     * Timestamp beside them.
     */
    private Long lSqlExchangePsqlTime;
    private Long pSqlExecTime;
    private Clob lSqlText;
    private String StringValueOfLSqlText;

    private Clob pSqlText;
    private String StringValueOfPSqlText;


    /**
     * logTypeValue and logTypeDesc have the same names and types as fields of LogDefine, but
     * nothing in this class links the two.
     */
    private Integer logTypeValue;
    private String logTypeDesc;

    private Timestamp lSqlStartTime;
    private Timestamp pSqlStartTime;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getProxyServiceId() {
        return proxyServiceId;
    }

    public void setProxyServiceId(String proxyServiceId) {
        this.proxyServiceId = proxyServiceId;
    }

    public String getProxyServiceName() {
        return proxyServiceName;
    }

    public void setProxyServiceName(String proxyServiceName) {
        this.proxyServiceName = proxyServiceName;
    }

    public String getRequestClientIp() {
        return requestClientIp;
    }

    public void setRequestClientIp(String requestClientIp) {
        this.requestClientIp = requestClientIp;
    }

    public String getRequestServerIp() {
        return requestServerIp;
    }

    public void setRequestServerIp(String requestServerIp) {
        this.requestServerIp = requestServerIp;
    }

    public String getRequestUserId() {
        return requestUserId;
    }

    public void setRequestUserId(String requestUserId) {
        this.requestUserId = requestUserId;
    }

    public Timestamp getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(Timestamp requestTime) {
        this.requestTime = requestTime;
    }

    public Clob getRequestMsg() {
        return requestMsg;
    }

    public void setRequestMsg(Clob requestMsg) {
        this.requestMsg = requestMsg;
    }

    public Timestamp getResponseCompleteTime() {
        return responseCompleteTime;
    }

    public void setResponseCompleteTime(Timestamp responseCompleteTime) {
        this.responseCompleteTime = responseCompleteTime;
    }

    public Clob getResponseResultMsg() {
        return responseResultMsg;
    }

    public void setResponseResultMsg(Clob responseResultMsg) {
        this.responseResultMsg = responseResultMsg;
    }

    public Long getMissionElapsedTime() {
        return missionElapsedTime;
    }

    public void setMissionElapsedTime(Long missionElapsedTime) {
        this.missionElapsedTime = missionElapsedTime;
    }

    public Long getMissionStatusId() {
        return missionStatusId;
    }

    public void setMissionStatusId(Long missionStatusId) {
        this.missionStatusId = missionStatusId;
    }

    public String getRequestUserName() {
        return requestUserName;
    }

    public void setRequestUserName(String requestUserName) {
        this.requestUserName = requestUserName;
    }

    public Timestamp getQueryBeginRequestTime() {
        return queryBeginRequestTime;
    }

    public void setQueryBeginRequestTime(Timestamp queryBeginRequestTime) {
        this.queryBeginRequestTime = queryBeginRequestTime;
    }

    public Timestamp getQueryEndRequestTime() {
        return queryEndRequestTime;
    }

    public void setQueryEndRequestTime(Timestamp queryEndRequestTime) {
        this.queryEndRequestTime = queryEndRequestTime;
    }

    public String getStringValueOfRequestTime() {
        return StringValueOfRequestTime;
    }

    public void setStringValueOfRequestTime(String stringValueOfRequestTime) {
        StringValueOfRequestTime = stringValueOfRequestTime;
    }

    public String getStringValueOfResponseCompleteTime() {
        return StringValueOfResponseCompleteTime;
    }

    public void setStringValueOfResponseCompleteTime(String stringValueOfResponseCompleteTime) {
        StringValueOfResponseCompleteTime = stringValueOfResponseCompleteTime;
    }

    /**
     * Reads requestMsg and returns it escaped for HTML, or null when requestMsg is null; the
     * escaped text is also stored in StringValueOfRequestMsg.
     */
    public String getStringValueOfRequestMsg() throws SQLException {
        // Clob positions start at 1, so getSubString(1, length) takes the whole text; the long
        // length is cast to int, so the text must fit in one String. An empty Clob yields an empty
        // string, which every replacement leaves empty.
        StringValueOfRequestMsg = (requestMsg != null ? requestMsg.getSubString(1, (int) requestMsg.length()) : null);
        // Returning here keeps the replaceAll calls from running on null.
        if (StringValueOfRequestMsg == null) {
            return null;
        }
        // Escapes the text for display in a page, so "a <b>" becomes "a&nbsp;&lt;b&gt;". The
        // ampersand goes first, as every later step inserts one. replaceAll takes a regular
        // expression; these patterns hold no special characters, and any pattern added here must
        // be quoted.
        StringValueOfRequestMsg = StringValueOfRequestMsg.replaceAll("&", "&amp;");
        StringValueOfRequestMsg = StringValueOfRequestMsg.replaceAll("<", "&lt;");
        StringValueOfRequestMsg = StringValueOfRequestMsg.replaceAll(">", "&gt;");
        StringValueOfRequestMsg = StringValueOfRequestMsg.replaceAll("\"", "&quot;");
        StringValueOfRequestMsg = StringValueOfRequestMsg.replaceAll(" ", "&nbsp;");
        return StringValueOfRequestMsg;
    }

    /**
     * A value stored here is returned only until the getter runs, which replaces it with the
     * escaped requestMsg text or null.
     */
    public void setStringValueOfRequestMsg(String stringValueOfRequestMsg) {
        StringValueOfRequestMsg = stringValueOfRequestMsg;
    }

    /**
     * Same steps as getStringValueOfRequestMsg applied to responseResultMsg: for example the text
     * x="1" comes back as x=&quot;1&quot;, and a null Clob gives null.
     */
    public String getStringValueOfResponseResultMsg() throws SQLException {
        StringValueOfResponseResultMsg = (responseResultMsg != null ? responseResultMsg.getSubString(1, (int) responseResultMsg.length()) : null);
        if (StringValueOfResponseResultMsg == null) {
            return null;
        }
        StringValueOfResponseResultMsg = StringValueOfResponseResultMsg.replaceAll("&", "&amp;");
        StringValueOfResponseResultMsg = StringValueOfResponseResultMsg.replaceAll("<", "&lt;");
        StringValueOfResponseResultMsg = StringValueOfResponseResultMsg.replaceAll(">", "&gt;");
        StringValueOfResponseResultMsg = StringValueOfResponseResultMsg.replaceAll("\"", "&quot;");
        StringValueOfResponseResultMsg = StringValueOfResponseResultMsg.replaceAll(" ", "&nbsp;");
        return StringValueOfResponseResultMsg;
    }

    /**
     * Overwritten by the next call to getStringValueOfResponseResultMsg.
     */
    public void setStringValueOfResponseResultMsg(String stringValueOfResponseResultMsg) {
        StringValueOfResponseResultMsg = stringValueOfResponseResultMsg;
    }

    /**
     * The lowercase letter after get keeps the JavaBeans property name equal to the field name
     * lSqlExchangePsqlTime; a getLSql name would keep the capital L, since the bean Introspector
     * leaves a name alone when its first two letters are both upper case.
     */
    public Long getlSqlExchangePsqlTime() {
        return lSqlExchangePsqlTime;
    }

    public void setlSqlExchangePsqlTime(Long lSqlExchangePsqlTime) {
        this.lSqlExchangePsqlTime = lSqlExchangePsqlTime;
    }

    public Long getpSqlExecTime() {
        return pSqlExecTime;
    }

    public void setpSqlExecTime(Long pSqlExecTime) {
        this.pSqlExecTime = pSqlExecTime;
    }

    public Clob getlSqlText() {
        return lSqlText;
    }

    public void setlSqlText(Clob lSqlText) {
        this.lSqlText = lSqlText;
    }

    public Clob getpSqlText() {
        return pSqlText;
    }

    public void setpSqlText(Clob pSqlText) {
        this.pSqlText = pSqlText;
    }

    public Integer getLogTypeValue() {
        return logTypeValue;
    }

    public void setLogTypeValue(Integer logTypeValue) {
        this.logTypeValue = logTypeValue;
    }

    public String getLogTypeDesc() {
        return logTypeDesc;
    }

    public void setLogTypeDesc(String logTypeDesc) {
        this.logTypeDesc = logTypeDesc;
    }

    public Timestamp getlSqlStartTime() {
        return lSqlStartTime;
    }

    public void setlSqlStartTime(Timestamp lSqlStartTime) {
        this.lSqlStartTime = lSqlStartTime;
    }

    public Timestamp getpSqlStartTime() {
        return pSqlStartTime;
    }

    public void setpSqlStartTime(Timestamp pSqlStartTime) {
        this.pSqlStartTime = pSqlStartTime;
    }

    /**
     * Reads lSqlText whole and escapes it the same way, so a SQL text such as a < b becomes
     * a&nbsp;&lt;&nbsp;b; returns null when lSqlText is null.
     */
    public String getStringValueOfLSqlText() throws SQLException {
        StringValueOfLSqlText = (lSqlText != null ? lSqlText.getSubString(1, (int) lSqlText.length()) : null);
        if (StringValueOfLSqlText == null) {
            return null;
        }
        StringValueOfLSqlText = StringValueOfLSqlText.replaceAll("&", "&amp;");
        StringValueOfLSqlText = StringValueOfLSqlText.replaceAll("<", "&lt;");
        StringValueOfLSqlText = StringValueOfLSqlText.replaceAll(">", "&gt;");
        StringValueOfLSqlText = StringValueOfLSqlText.replaceAll("\"", "&quot;");
        StringValueOfLSqlText = StringValueOfLSqlText.replaceAll(" ", "&nbsp;");
        return StringValueOfLSqlText;
    }

    /**
     * Overwritten by the next call to getStringValueOfLSqlText.
     */
    public void setStringValueOfLSqlText(String stringValueOfLSqlText) {
        StringValueOfLSqlText = stringValueOfLSqlText;
    }

    /**
     * Reads pSqlText whole and escapes it the same way; a line break is left as it is, since only
     * ampersands, angle brackets, double quotes and spaces are replaced.
     */
    public String getStringValueOfPSqlText() throws SQLException {
        StringValueOfPSqlText = (pSqlText != null ? pSqlText.getSubString(1, (int) pSqlText.length()) : null);
        if (StringValueOfPSqlText == null) {
            return null;
        }
        StringValueOfPSqlText = StringValueOfPSqlText.replaceAll("&", "&amp;");
        StringValueOfPSqlText = StringValueOfPSqlText.replaceAll("<", "&lt;");
        StringValueOfPSqlText = StringValueOfPSqlText.replaceAll(">", "&gt;");
        StringValueOfPSqlText = StringValueOfPSqlText.replaceAll("\"", "&quot;");
        StringValueOfPSqlText = StringValueOfPSqlText.replaceAll(" ", "&nbsp;");

        return StringValueOfPSqlText;
    }

    /**
     * Overwritten by the next call to getStringValueOfPSqlText.
     */
    public void setStringValueOfPSqlText(String stringValueOfPSqlText) {
        StringValueOfPSqlText = stringValueOfPSqlText;
    }
}
