/*
 * Declares operation-log access: a paged query filtered by a sample UserOperLog, plus
 * audit-logging calls. The deprecated two-argument auditOperationLog is overloaded by a
 * three-argument form taking object, type and remark but no user id.
 */
package com.jalnovia.biframe.unilog.log.dao;

import com.jalnovia.biframe.exception.DaoException;
import com.jalnovia.biframe.unilog.model.UserOperLog;

import java.util.Map;

public interface IUserOperLogDao {

    Map getPagedOperLogs(UserOperLog operLog, int currPage, int pageSize) throws DaoException;

    /**
     * 审计日志
     * 
     * @param userId
     * @param operObject
     */
    @Deprecated
    void auditOperationLog(final String userId, final String operObject);

    /**
     * 审计日志
     * 
     * @param operLog
     * @param operUserId
     */
    void auditAllLog(final UserOperLog operLog, String operUserId);

    void auditOperationLog(String operObject, String operType, String remark);
}
