/*
 * Reads the per-user facts that login checks need. Each SQL method passes one select and the user
 * id to query, which opens its own connection and returns the executed SqlcaPst. The method then
 * reads at most the first row and closes the SqlcaPst in finally on every path. A failed read
 * surfaces as ServiceException carrying the user id. isAdminUser runs no SQL and asks the
 * privilege service instead.
 */
package com.jalnovia.biframe.privilege.sysmanage.service.impl;

import com.jalnovia.biframe.exception.ServiceException;
import com.jalnovia.biframe.privilege.IUserGroup;
import com.jalnovia.biframe.privilege.IUserPrivilegeService;
import com.jalnovia.biframe.privilege.model.UserUserExt;
import com.jalnovia.biframe.privilege.model.User_Group;
import com.jalnovia.biframe.privilege.sysmanage.service.IUserAdminService;
import com.jalnovia.biframe.utils.database.jdbc.ConnectionEx;
import com.jalnovia.biframe.utils.database.jdbc.SqlcaPst;

/**
 * User administration over the privilege tables: the lock flag of USER_USER, the group of
 * USER_GROUP_MAP (with its USER_GROUP row), the login settings of USER_USER_EXT. Whether a user is
 * an administrator is known to the privilege service (bean "userPrivilegeService"), which the
 * tables leave out.
 */
public class UserAdminServiceImpl implements IUserAdminService
{
    /**
     * Set through setUserPrivilegeService; only isAdminUser reads it.
     */
    private IUserPrivilegeService userPrivilegeService;

    public boolean isUserLocked(String userId)
    {
        SqlcaPst sqlca = query("select locked from user_user where userid=?", userId);
        try
        {
            // No row gives false without reading the column; only a locked value of exactly 1
            // counts, so 0 or 2 read as unlocked.
            return sqlca.next() && sqlca.getInt("locked") == 1;
        }
        catch (Exception e)
        {
            // ServiceException must be unchecked, since the method declares no throws clause.
            throw new ServiceException("cannot read whether user " + userId + " is locked", e);
        }
        finally
        {
            sqlca.closeAll();
        }
    }

    public boolean isAdminUser(String userId)
    {
        return userPrivilegeService.isAdminUser(userId);
    }

    public IUserGroup getGroup(String userId)
    {
        // The left join keeps a mapping whose USER_GROUP row is absent, with name and parent then
        // null. Ordering by group id makes the smallest id the one returned when a user is in
        // several groups.
        SqlcaPst sqlca = query("select m.group_id, g.group_name, g.parent_id from user_group_map m"
                + " left join user_group g on g.group_id=m.group_id where m.userid=? order by m.group_id", userId);
        try
        {
            if (!sqlca.next())
            {
                return null;
            }
            User_Group group = new User_Group();
            group.setGroupid(sqlca.getString("group_id"));
            group.setGroupname(sqlca.getString("group_name"));
            group.setParentid(sqlca.getString("parent_id"));
            return group;
        }
        catch (Exception e)
        {
            throw new ServiceException("cannot read the group of user " + userId, e);
        }
        finally
        {
            sqlca.closeAll();
        }
    }

    public UserUserExt getUserExt(String userId)
    {
        SqlcaPst sqlca = query("select userid, param1, param2, param3, param4 from user_user_ext where userid=?", userId);
        try
        {
            // Only the first row is read, so several rows for one user are never told apart.
            if (!sqlca.next())
            {
                return null;
            }
            UserUserExt ext = new UserUserExt();
            ext.setUserId(sqlca.getString("userid"));
            ext.setParam1(sqlca.getString("param1"));
            ext.setParam2(sqlca.getString("param2"));
            ext.setParam3(sqlca.getString("param3"));
            ext.setParam4(sqlca.getString("param4"));
            return ext;
        }
        catch (Exception e)
        {
            throw new ServiceException("cannot read the login settings of user " + userId, e);
        }
        finally
        {
            sqlca.closeAll();
        }
    }

    /** The rows of sql, whose one parameter is userId; the caller closes the result. */
    private static SqlcaPst query(String sql, String userId)
    {
        // Declared outside the try so the catch can close a statement that was built but failed
        // afterwards.
        SqlcaPst sqlca = null;
        try
        {
            // Each call opens a fresh connection; on success it belongs to the caller, which must
            // call closeAll.
            sqlca = new SqlcaPst(new ConnectionEx());
            sqlca.setSql(sql);
            sqlca.setString(1, userId);
            sqlca.execute();
            return sqlca;
        }
        catch (Exception e)
        {
            // Still null when building the SqlcaPst or its connection failed, which leaves nothing
            // to close.
            if (sqlca != null)
            {
                sqlca.closeAll();
            }
            throw new ServiceException("cannot query the privilege tables for user " + userId, e);
        }
    }

    public void setUserPrivilegeService(IUserPrivilegeService userPrivilegeService)
    {
        this.userPrivilegeService = userPrivilegeService;
    }
}
