/*
 * Declares a paged login-history query that takes a filter record, a page number and a page size,
 * and returns the page as a Map.
 */
package com.jalnovia.biframe.unilog.log.service;

import com.jalnovia.biframe.exception.ServiceException;
import com.jalnovia.biframe.unilog.model.UserLoginHistory;

import java.util.Map;

public interface IUserLoginHistoryService
{
  //分页查询登录日志
  public Map getPagedLoginLogs( UserLoginHistory loginLog, int currPage, int pageSize ) throws ServiceException;

}
