/*
 * Holds one user login session record: its login and logout times, addresses and browser, plus
 * query bounds, a user name and group ids that travel with it. Identity in equals and hashCode
 * rests on five fields only: session id, user id, client address, login time and server address.
 * The string getters format the two times with DateUtil, giving an empty string for a missing
 * time. They also turn the logout type code into text through UserLoginHistoryConstants.
 */
package com.jalnovia.biframe.unilog.model;

import com.jalnovia.biframe.unilog.log.constants.UserLoginHistoryConstants;
import com.jalnovia.biframe.utils.date.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class UserLoginHistory implements Serializable {

    /**
     * Session ID
     */
    private String sessionId;

    /**
     * 用户ID，登陆时的用户ID
     */
    private String userId;

    /**
     * OA User
     */
    private String oaUser;

    /**
     * 客户端地址（登陆用户电脑IP地址）
     */
    private String clientAddress;

    /**
     * 登陆时间
     */
    private Date loginTime;

    /**
     * 登出时间
     */
    private Date logoutTime;

    /**
     * 应用服务器地址
     */
    private String serverAddress;

    /**
     * 浏览器版本
     */
    private String browserVersion;

    /**
     * 登出类型
     */
    private String logoutType;

    /**
     * 开始登录时间
     */
    private Date queryBeginLoginTime;
    /**
     * 结束登录时间
     */
    private Date queryEndLoginTime;

    private String userName;

    private String groupId;

    /**
     * Starts as an empty ArrayList, so getGroupIdList returns a non-null list until setGroupIdList
     * stores another reference, which may be null.
     */
    private List<String> groupIdList = new ArrayList<String>();

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOaUser() {
        return oaUser;
    }

    public void setOaUser(String oaUser) {
        this.oaUser = oaUser;
    }

    public String getClientAddress() {
        return clientAddress;
    }

    public void setClientAddress(String clientAddress) {
        this.clientAddress = clientAddress;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    public Date getLogoutTime() {
        return logoutTime;
    }

    public void setLogoutTime(Date logoutTime) {
        this.logoutTime = logoutTime;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getBrowserVersion() {
        return browserVersion;
    }

    public void setBrowserVersion(String browserVersion) {
        this.browserVersion = browserVersion;
    }

    public String getLogoutType() {
        return logoutType;
    }

    public void setLogoutType(String logoutType) {
        this.logoutType = logoutType;
    }

    public Date getQueryBeginLoginTime() {
        return queryBeginLoginTime;
    }

    public void setQueryBeginLoginTime(Date queryBeginLoginTime) {
        this.queryBeginLoginTime = queryBeginLoginTime;
    }

    public Date getQueryEndLoginTime() {
        return queryEndLoginTime;
    }

    public void setQueryEndLoginTime(Date queryEndLoginTime) {
        this.queryEndLoginTime = queryEndLoginTime;
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false before any cast; an instance
        // of a subclass can still compare equal.
        if (!(other instanceof UserLoginHistory)) {
            return false;
        }
        UserLoginHistory castOther = (UserLoginHistory) other;
        // logoutTime, logoutType, browserVersion and the other fields are left out, so recording a
        // logout on a record does not change whether it equals the record stored at login.
        return new EqualsBuilder().append(this.getSessionId(), castOther.getSessionId())
                .append(this.getUserId(), castOther.getUserId()).append(this.getClientAddress(), castOther.getClientAddress())
                .append(this.getLoginTime(), castOther.getLoginTime())
                .append(this.getServerAddress(), castOther.getServerAddress()).isEquals();
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Built from the same five fields as equals, so equal records share a hash; changing any
        // of them while the record is in a HashSet or is a HashMap key leaves it filed under the
        // old hash.
        return new HashCodeBuilder().append(this.getSessionId()).append(this.getUserId()).append(this.getClientAddress())
                .append(this.getLoginTime()).append(this.getServerAddress()).toHashCode();
    }

    /**
     * Gives an empty string rather than null when loginTime is unset; otherwise the pattern yields
     * 19 characters on a 24-hour clock, so 3 p.m. is written as 15.
     */
    public String getLoginTimeStr() {

        if (loginTime == null) {
            return "";
        }

        return DateUtil.date2String(loginTime, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Same rule and pattern as getLoginTimeStr, applied to logoutTime.
     */
    public String getLogoutTimeStr() {

        if (logoutTime == null) {
            return "";
        }

        return DateUtil.date2String(logoutTime, "yyyy-MM-dd HH:mm:ss");
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Derived on each call from logoutType, so it follows any later setLogoutType.
     */
    public String getLogoutTypeDesc() {
        return UserLoginHistoryConstants.getLogoutTypeDesc(this.logoutType);
    }

    public List<String> getGroupIdList() {
        return groupIdList;
    }

    /**
     * Stores the reference as given, so later changes to the caller's list show through
     * getGroupIdList.
     */
    public void setGroupIdList(List<String> groupIdList) {
        this.groupIdList = groupIdList;
    }
}
