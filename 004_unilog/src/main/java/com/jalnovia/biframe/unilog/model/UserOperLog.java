/*
 * Serializable bean for one operation log row that also carries query criteria. Getters and
 * setters read and replace fields directly, with no validation or copying. Every field but
 * groupIdList starts null; groupIdList starts as an empty list that callers can fill in place
 * through its getter. Result and level are held as enum types, while the type, resource-type and
 * sensitivity codes are boxed integers and the audit status is a string, so each may be null when
 * unset.
 */
package com.jalnovia.biframe.unilog.model;

import com.jalnovia.biframe.log.LogLevelEnum;
import com.jalnovia.biframe.log.OperResultEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 操作日志（表USER_OPER_LOG，归档表USER_OPER_LOG_yyyyMM）。groupId、groupIdList、queryBeginDate、
 * queryEndDate和queryArchiveDateStr只是查询条件，不对应表字段。
 */
public class UserOperLog implements Serializable {

    /**
     * Fixed serial version. The query-only fields are serialized too, because none is transient.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 日志ID（主键）
     */
    private String logId;

    /**
     * 会话ID
     */
    private String sessionId;

    /**
     * 操作人ID
     */
    private String operatorId;

    /**
     * 操作人名称
     */
    private String operatorName;

    /**
     * 应用服务器地址
     */
    private String hostAddress;

    /**
     * 客户端地址
     */
    private String clientAddress;

    /**
     * 操作时间
     */
    private Date operateDate;

    /**
     * 操作类型
     */
    private Integer operaterType;

    /**
     * 资源类型
     */
    private Integer resourceType;

    /**
     * 资源ID
     */
    private String resourceId;

    /**
     * 资源名称
     */
    private String resourceName;

    /**
     * 日志内容
     */
    private String msg;

    /**
     * 操作结果
     */
    private OperResultEnum operResult;

    /**
     * 日志级别
     */
    private LogLevelEnum logLevel;

    /**
     * 覆核人（CA认证信息）
     */
    private String bankApprove;

    /**
     * 覆核标志（工号）
     */
    private String bankFlag;

    /**
     * 资源路径名称
     */
    private String resourcePath;

    /**
     * 资源路径ID
     */
    private String resourcePathId;

    /**
     * 应用ID
     */
    private String appId;

    /**
     * 应用名称
     */
    private String appName;

    /**
     * 审计意见
     */
    private String auditContent;

    /**
     * 审计状态，1为已审计
     */
    private String auditStatus;

    /**
     * 审计人
     */
    private String auditUser;

    /**
     * 审计时间
     */
    private Date auditTime;

    /**
     * 日志敏感级别
     */
    private Integer logSenstiveLever;

    /**
     * 查询条件：用户组ID（不对应表字段）
     */
    private String groupId;

    /**
     * 查询条件：用户组ID列表（不对应表字段）
     */
    private List<String> groupIdList = new ArrayList<String>();

    /**
     * 查询条件：开始时间（不对应表字段）
     */
    private Date queryBeginDate;

    /**
     * 查询条件：结束时间（不对应表字段）
     */
    private Date queryEndDate;

    /**
     * 查询条件：归档月份，形如yyyy-MM（不对应表字段）
     */
    private String queryArchiveDateStr;

    public String getLogId() {
        return logId;
    }

    /**
     * Stores the id as given. Nothing here checks for null or duplicates, although the id is the
     * primary key.
     */
    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getClientAddress() {
        return clientAddress;
    }

    public void setClientAddress(String clientAddress) {
        this.clientAddress = clientAddress;
    }

    public Date getOperateDate() {
        return operateDate;
    }

    /**
     * Keeps the caller's Date object rather than a copy, so later changes the caller makes to that
     * Date show up here.
     */
    public void setOperateDate(Date operateDate) {
        this.operateDate = operateDate;
    }

    public Integer getOperaterType() {
        return operaterType;
    }

    /**
     * Takes the boxed code as given. Null and any integer are accepted, so callers decide what the
     * codes mean.
     */
    public void setOperaterType(Integer operaterType) {
        this.operaterType = operaterType;
    }

    public Integer getResourceType() {
        return resourceType;
    }

    public void setResourceType(Integer resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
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

    public OperResultEnum getOperResult() {
        return operResult;
    }

    /**
     * Holds the enum constant itself, so only members of OperResultEnum or null can be stored
     * here.
     */
    public void setOperResult(OperResultEnum operResult) {
        this.operResult = operResult;
    }

    public LogLevelEnum getLogLevel() {
        return logLevel;
    }

    /**
     * Same rule as the result: only LogLevelEnum constants or null.
     */
    public void setLogLevel(LogLevelEnum logLevel) {
        this.logLevel = logLevel;
    }

    public String getBankApprove() {
        return bankApprove;
    }

    public void setBankApprove(String bankApprove) {
        this.bankApprove = bankApprove;
    }

    public String getBankFlag() {
        return bankFlag;
    }

    public void setBankFlag(String bankFlag) {
        this.bankFlag = bankFlag;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public String getResourcePathId() {
        return resourcePathId;
    }

    public void setResourcePathId(String resourcePathId) {
        this.resourcePathId = resourcePathId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAuditContent() {
        return auditContent;
    }

    public void setAuditContent(String auditContent) {
        this.auditContent = auditContent;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    /**
     * A String, unlike the integer codes elsewhere, so the documented audited value must be
     * compared as the text "1", not as a number.
     */
    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getAuditUser() {
        return auditUser;
    }

    public void setAuditUser(String auditUser) {
        this.auditUser = auditUser;
    }

    public Date getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(Date auditTime) {
        this.auditTime = auditTime;
    }

    /**
     * Boxed, so an unset sensitivity reads null rather than zero.
     */
    public Integer getLogSenstiveLever() {
        return logSenstiveLever;
    }

    public void setLogSenstiveLever(Integer logSenstiveLever) {
        this.logSenstiveLever = logSenstiveLever;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * A single group id, stored separately from groupIdList; setting one does not touch the other.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Returns the live list, not a copy. Adding to it changes this object's criteria, and a fresh
     * object returns an empty list, not null.
     */
    public List<String> getGroupIdList() {
        return groupIdList;
    }

    /**
     * Replaces the list reference outright. Passing null makes the getter return null from then
     * on, which undoes the empty-list default.
     */
    public void setGroupIdList(List<String> groupIdList) {
        this.groupIdList = groupIdList;
    }

    public Date getQueryBeginDate() {
        return queryBeginDate;
    }

    /**
     * Like the other Date fields, this keeps the caller's object. Begin and end are not checked
     * against each other, so a begin later than the end is stored as given.
     */
    public void setQueryBeginDate(Date queryBeginDate) {
        this.queryBeginDate = queryBeginDate;
    }

    public Date getQueryEndDate() {
        return queryEndDate;
    }

    public void setQueryEndDate(Date queryEndDate) {
        this.queryEndDate = queryEndDate;
    }

    public String getQueryArchiveDateStr() {
        return queryArchiveDateStr;
    }

    /**
     * The month text is stored unchecked; nothing here parses it or enforces the yyyy-MM form
     * noted on the field.
     */
    public void setQueryArchiveDateStr(String queryArchiveDateStr) {
        this.queryArchiveDateStr = queryArchiveDateStr;
    }
}
