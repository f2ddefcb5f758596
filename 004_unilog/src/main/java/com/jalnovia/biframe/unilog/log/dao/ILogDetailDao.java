/*
 * Declares data access for user operation logs. It has several log overloads that record one
 * operation with its old and new values, result and level, plus queries and deletes of a user's
 * operation logs, a lookup of a log-definition value and the last login time for a username.
 */
package com.jalnovia.biframe.unilog.log.dao;

import com.jalnovia.biframe.log.LogLevelEnum;
import com.jalnovia.biframe.log.OperResultEnum;
import com.jalnovia.biframe.unilog.model.UserOperLog;

import java.util.List;
import java.util.Map;

public interface ILogDetailDao {

    /**
     * Takes a numeric definition id together with a type value and returns a String; the interface
     * sets no rule for unmatched input.
     */
    String getLogDefineValue(int logDefineId, String typeValue);

    /**
     * Base overload; oldValues and newValues are maps of string-keyed maps, so each outer key
     * groups its own field-to-value entries.
     */
    void log(String userId,
            String serviceCode,
            String operType,
            String operName,
            String operObject,
            String operContent,
            String remark,
            String terminalType,
            String ipAddress,
            String mac,
            Map<String, Map<String, String>> oldValues,
            Map<String, Map<String, String>> newValues,
            OperResultEnum operResult,
            LogLevelEnum level);

    /**
     * Same arguments as the base overload, plus a trailing operReason.
     */
    void log(String userId,
            String serviceCode,
            String operType,
            String operName,
            String operObject,
            String operContent,
            String remark,
            String terminalType,
            String ipAddress,
            String mac,
            Map<String, Map<String, String>> oldValues,
            Map<String, Map<String, String>> newValues,
            OperResultEnum operResult,
            LogLevelEnum level,
            String operReason);

    /**
     * Adds reasonCode after operReason; the other arguments match the base overload in the same
     * order.
     */
    void log(String userId,
            String serviceCode,
            String operType,
            String operName,
            String operObject,
            String operContent,
            String remark,
            String terminalType,
            String ipAddress,
            String mac,
            Map<String, Map<String, String>> oldValues,
            Map<String, Map<String, String>> newValues,
            OperResultEnum operResult,
            LogLevelEnum level,
            String operReason,
            String reasonCode);

    /**
     * Returns the matching logs as a list of UserOperLog; the times are passed as strings, so
     * their format is left to the implementation.
     */
    List<UserOperLog> getOperatorLogList(String userid, String begintime, String endtime, String operType, String operObject, String ipAddress);

    /**
     * Same filter with an extra trailing groupId.
     */
    List<UserOperLog> getOperatorLogList(String userId, String beginTime, String endTime, String operType, String operObject, String ipAddress, String groupId);

    void deleteOperLog(String userId);

    /**
     * Unlike the single-argument overload, this one takes a type, a time range and an object as
     * well as the user id.
     */
    void deleteOperLog(String userId, String operType, String beginTime, String endTime, String operObject);

    String getLastLoginTime(String username);

    /**
     * Differs from the reasonCode overload by ending with clientIp and clientName after
     * operReason, so a call with three trailing strings binds to this signature.
     */
    void log(String userId, String serviceCode, String operType, String operName, String operObject, String operContent,
            String remark, String terminalType, String ipAddress, String mac, Map<String, Map<String, String>> oldValues, Map<String, Map<String, String>> newValues,
            OperResultEnum operResult, LogLevelEnum level, String operReason, String clientIp, String clientName);
}
