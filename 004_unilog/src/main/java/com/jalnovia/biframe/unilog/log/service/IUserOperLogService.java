/*
 * Declares a paged operation-log query and audit calls. The audit calls work on one log by id or
 * on every log matching a filter record, and each takes the auditing user's id.
 */
package com.jalnovia.biframe.unilog.log.service;

import com.jalnovia.biframe.exception.ServiceException;
import com.jalnovia.biframe.unilog.model.UserOperLog;

import java.util.Map;

public interface IUserOperLogService
{
  //根据条件和起始记录号返回Map
  public Map getPagedOperLogs(UserOperLog operLog, int currPage, int pageSize) throws ServiceException;

  @Deprecated
  public void auditOperationLog(String logId, String auditUserId);

  public void auditAllLog(UserOperLog userOperLog, String auditUserId);

  public void auditOperationLog( String logId, String auditContent, String auditUserId );
}
