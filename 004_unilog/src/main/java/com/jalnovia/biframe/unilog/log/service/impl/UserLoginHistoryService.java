/*
 * Serves paged login-history queries by rewriting the group filter on the caller's record, asking
 * the DAO for a page, and then filling each returned record's user name from the user cache. Group
 * "1" becomes a blank group filter. Any other non-blank group is replaced by a list holding that
 * group and its valid child groups. DAO failures reach the caller as a ServiceException with a
 * localized message.
 */
package com.jalnovia.biframe.unilog.log.service.impl;

import com.jalnovia.biframe.exception.DaoException;
import com.jalnovia.biframe.exception.ServiceException;
import com.jalnovia.biframe.privilege.IUserGroup;
import com.jalnovia.biframe.unilog.base.othercomponent.CacheUtil;
import com.jalnovia.biframe.unilog.base.othercomponent.SpringUtil;
import com.jalnovia.biframe.unilog.log.dao.IUserLoginHistoryDao;
import com.jalnovia.biframe.unilog.log.service.IUserLoginHistoryService;
import com.jalnovia.biframe.unilog.model.UserLoginHistory;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserLoginHistoryService implements IUserLoginHistoryService
{
  private static final Log log = LogFactory.getLog( UserLoginHistoryService.class );

  private IUserLoginHistoryDao userLoginHistoryDao;

  //根据条件和起始记录号返回Map
  public Map getPagedLoginLogs( UserLoginHistory loginLog, int currPage, int pageSize ) throws ServiceException
  {
    try
    {
      log.debug( "in getPagedLoginLogs" );
      //组编号为1时不按组过滤；否则按该组及其有效子组过滤
      if(StringUtils.isNotBlank(loginLog.getGroupId()) && "1".equals( loginLog.getGroupId() ))
      {
        // For group "1" the record keeps a blank groupId and no group list is built.
        loginLog.setGroupId( "" );
      }
      if(StringUtils.isNotBlank(loginLog.getGroupId()) && !"1".equals( loginLog.getGroupId() ))
      {
        // For group G with valid children A and B, the list becomes [G, A, B] and groupId is
        // blanked, so the DAO gets the list instead of a single id.
        List<String> groupIdList = new ArrayList<String>();
        groupIdList.add( loginLog.getGroupId() );
        List<IUserGroup> userGroupList = SpringUtil.getPrivilegeService().getValidChildGroups(loginLog.getGroupId());
        for( IUserGroup ug : userGroupList )
        {
          groupIdList.add( ug.getGroupid() );
        }
        loginLog.setGroupId( "" );
        loginLog.setGroupIdList( groupIdList );
      }
      Map map = getUserLoginHistoryDao().getPagedLoginLogs( loginLog, currPage, pageSize );

      // A missing "result" entry makes the loop below throw NullPointerException, and the catch
      // does not handle it because it only catches DaoException.
      List<UserLoginHistory> list = ( List<UserLoginHistory> ) map.get( "result" );
      for( UserLoginHistory history : list )
      {
        //根据登录日志中的userId从缓存获取userName
        String userName = CacheUtil.getUserCache().getNameByKey( history.getUserId() );

        // The record is changed in place, so the returned Map holds these same updated objects.
        history.setUserName( userName );
      }
      log.debug( "end getPagedLoginLogs" );

      return map;
    }
    catch( DaoException e )
    {
      // The same localized message is logged together with the DaoException, and then passed with
      // it to the ServiceException that is thrown to the caller.
      log.error( LocaleUtil.getLocaleMessage("logService","uniLog.java.ulhd.m1"), e);
      throw new ServiceException( LocaleUtil.getLocaleMessage("logService","uniLog.java.ulhd.m1"), e );
    }
  }

  public IUserLoginHistoryDao getUserLoginHistoryDao()
  {
    return userLoginHistoryDao;
  }

  public void setUserLoginHistoryDao( IUserLoginHistoryDao userLoginHistoryDao )
  {
    this.userLoginHistoryDao = userLoginHistoryDao;
  }
}
