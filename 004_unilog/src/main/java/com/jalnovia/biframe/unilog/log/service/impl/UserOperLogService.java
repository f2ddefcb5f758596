/*
 * A thin service over the operation-log DAO. getPagedOperLogs passes the filter and paging
 * straight through and returns the DAO's Map unchanged, with no user-name lookup, turning
 * DaoException into a localized ServiceException. The three audit methods delegate directly and
 * translate no exception.
 */
package com.jalnovia.biframe.unilog.log.service.impl;

import com.jalnovia.biframe.exception.DaoException;
import com.jalnovia.biframe.exception.ServiceException;
import com.jalnovia.biframe.unilog.log.dao.IUserOperLogDao;
import com.jalnovia.biframe.unilog.log.service.IUserOperLogService;
import com.jalnovia.biframe.unilog.model.UserOperLog;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserOperLogService implements IUserOperLogService
{
  private static final Log log = LogFactory.getLog( UserOperLogService.class  );

  private IUserOperLogDao userOperLogDao;

  //根据条件和起始记录号返回Map
  public Map getPagedOperLogs( UserOperLog operLog, int currPage, int pageSize ) throws ServiceException
  {
    try
    {
      log.debug( "in getPagedOperLogs" );
      // The caller's filter record is passed as it is, with no group expansion as in the
      // login-history service.
      Map map = getUserOperLogDao().getPagedOperLogs( operLog, currPage, pageSize );

      log.debug( "end getPagedOperLogs" );

      return map;
    }
    catch( DaoException e )
    {
      log.error( LocaleUtil.getLocaleMessage("logService","uniLog.java.uols.m1"), e);
      throw new ServiceException( LocaleUtil.getLocaleMessage("logService","uniLog.java.uols.m1"), e );
    }
  }

  public IUserOperLogDao getUserOperLogDao()
  {
    return userOperLogDao;
  }

  public void setUserOperLogDao( IUserOperLogDao userOperLogDao )
  {
    this.userOperLogDao = userOperLogDao;
  }

  /**
   * This deprecated overload has no auditContent and calls the DAO's two-argument form, not the
   * three-argument one.
   */
  public void auditOperationLog( String logId, String auditUserId )
  {
    userOperLogDao.auditOperationLog( logId, auditUserId );
  }

  /**
   * The audit methods read the field directly instead of using the getter, so setUserOperLogDao
   * must have run first.
   */
  public void auditAllLog( UserOperLog userOperLog, String auditUserId )
  {
    userOperLogDao.auditAllLog( userOperLog, auditUserId );
  }

  public void auditOperationLog( String logId, String auditContent, String auditUserId )
  {
    userOperLogDao.auditOperationLog( logId, auditContent, auditUserId );
  }
}
