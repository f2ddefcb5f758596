/*
 * Runs the checks that decide whether a user may log in and picks the server a user is sent to.
 * loginPreCheck tests, in order, lock state, group membership, each IAuthPolicy from the list
 * given to setPolicyList, and single login through UserPolicy; it returns an empty string on
 * success or a localized message for the first failure. getUserLoadBalanceServer reads system
 * parameters and balance tables and chooses a server IP by group binding or by matching the client
 * IP against allowip masks with UserPolicy.isMatch, otherwise keeping the passed server IP. Each
 * database method opens its own Sqlca and closes it in finally.
 */
package com.jalnovia.biframe.privilege.pwdpolicy.service;

import com.jalnovia.biframe.log.LogInfo;
import com.jalnovia.biframe.privilege.base.constants.PrivilegeCodes;
import com.jalnovia.biframe.privilege.base.util.LogDetailUtil;
import com.jalnovia.biframe.privilege.base.vo.ReturnMsg;
import com.jalnovia.biframe.privilege.sysmanage.model.IAuthPolicy;
import com.jalnovia.biframe.privilege.sysmanage.model.LoginInfo;
import com.jalnovia.biframe.privilege.sysmanage.service.IUserAdminService;
import com.jalnovia.biframe.unilog.log.publish.LogDetail;
import com.jalnovia.biframe.utils.database.jdbc.ConnectionEx;
import com.jalnovia.biframe.utils.database.jdbc.Sqlca;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;
import com.jalnovia.biframe.utils.spring.SystemServiceLocator;
import com.jalnovia.biframe.utils.string.StringRandom;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserLoginValidator {
    private static Log log = LogFactory.getLog(UserLoginValidator.class);

    private List policyList;

    /**
     * 生成4位验证码
     *
     * @return String
     */
    static private String genValidateCode() throws Exception
    {
        StringRandom gen = new StringRandom();
        // Characters come from upper and lower case letters and digits, and the length is fixed at
        // 4.
        gen.setCharset("a-zA-Z0-9");
        gen.setLength(4);
        return gen.getRandom();
    }

    /**
     * 刷新验证码，并设置到Session中
     *
     * @param request
     * @return String
     */
    static public String initLoginValidateCode(HttpServletRequest request) throws Exception
    {
        String validateCode = genValidateCode();
        // Overwrites any earlier code in this session, so only the latest generated code is kept;
        // the same string is returned to the caller.
        request.getSession().setAttribute("validateCode", validateCode);
        return validateCode;
    }

    /**
     * 登录前验证用户
     * 返回空串表示可以登录，否则返回失败提示信息
     **/
    public String loginPreCheck(String sessionId, String userId, String clientIp,String serverIp) {
        String res = "";
        Sqlca sqlca = null;
        try {
            sqlca = new Sqlca(new ConnectionEx());
            // The log entry is filled as a logon failure up front but is written only in the
            // locked branch; the other failure paths return without logging.
            LogInfo info = new LogInfo();
            info.setSessionID(sessionId);
            info.setClientAddress(clientIp);
            info.setHostAddress(serverIp);
            info.setOperatorID(userId);
            info.setOperatorName(userId);
            info.setResourceType(LogDetailUtil.getLogDefineValue(LogDetail.LOGDEFINE_LOGTYPE,
                                                                 "LOGTYPE_LOGONFAILURE"));
            info.setOperaterType(LogDetailUtil.getLogDefineValue(LogDetail.LOGDEFINE_OPERATION,
                                                                 "LOG_OPERATION_LOGON"));
            info.setResourceID(userId);
            info.setResourceName(userId);
			 IUserAdminService userService = (IUserAdminService) SystemServiceLocator.getInstance().getService("right_userAdminService");
			 // The lock test runs first, so a locked user gets the locked message even if they
			 // also lack a group.
			 if (userService.isUserLocked(userId)) {
				 res = "" + LocaleUtil.getLocaleMessage("login",
				 "login.java.lockedNoLogin") + "";
				 info.setMsg("" + LocaleUtil.getLocaleMessage("login",
				 "login.java.userLoginFail") + "-->" +
				 LocaleUtil.getLocaleMessage("login", "login.java.locked") +
				 "");
				 LogDetailUtil.log(info);
				 return res;
			 }
			log.debug(">>" +
            LocaleUtil.getLocaleMessage("login", "login.java.ifLocked") + "");
			// 有组的用户才能登录
            if (userService.isAdminUser(userId) ||
                userService.getGroup(userId) != null) {
            } else {
                // Admin users pass even without a group; every other user needs getGroup to return
                // non-null.
                res = "" + LocaleUtil.getLocaleMessage("login",
                "login.java.noGroupNoLogin") + "";
                return res;
            }
           log.debug(">>" +
            LocaleUtil.getLocaleMessage("login", "login.java.checkIfHasGroup") + "");
            
            // 通过登录参数，检查用户登录信息是否能登录
            if (policyList != null &&
                policyList.size() > 0) {
                // Policies run in list order, and the first null result or failing ReturnMsg ends
                // the check with its message, so later policies are not run; a null or empty list
                // skips this step.
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setUserId(userId);
                loginInfo.setClientIp(clientIp);
                for (int i = 0; i < policyList.size(); i++) {
                    IAuthPolicy policy = (IAuthPolicy) policyList.get(i);
                    ReturnMsg rtnMsg = policy.execute(loginInfo);
                    // A policy that returns null counts as a failure and yields the generic
                    // validateFail2 message.
                    if (rtnMsg == null) {
                        return "" + LocaleUtil.getLocaleMessage("login",
                        "login.java.validateFail2") + "";
                    } else {
                        if (!rtnMsg.isResult()) {
                            return rtnMsg.getMsg();
                        }
                    }
                }
            }
            log.debug(">>" +
            LocaleUtil.getLocaleMessage("login", "login.java.checkIfCanLogin") + "");
            // check if the user already login
            if (!UserPolicy.isSingletonUser(userId, clientIp)) {
                // isSingletonUser returns false for a null userId, or one already logged in where single login is set.
                res = "" + LocaleUtil.getLocaleMessage("login",
                "login.java.loginAlready") + "";
                return res;
            }
            log.debug(">>" +
            LocaleUtil.getLocaleMessage("login", "login.java.canLoginAtDiffPlace") + "");
        }
        catch (Exception e) {
            // Any exception raised by the checks is logged and turned into the preCheckFail
            // message, so callers get a string, never an exception.
            log.error("" + LocaleUtil.getLocaleMessage("login",
            "login.java.loginValidateFail2") + "",
                      e);
            res = "" + LocaleUtil.getLocaleMessage("login",
            "login.java.preCheckFail") + "";
            return res;
        }
        finally {
            if (sqlca != null) {
                sqlca.closeAll();
            }
        }
        // Reaching here with res still empty means every check passed.
        return res;
    }

    /**
     * Returns serverIp unchanged unless a group binding or an allowip match supplies another
     * address.
     */
    public String getUserLoadBalanceServer(String userId, String clientIp,String serverIp)
    {
        //res:正确时返回实际服务器地址ip，否则返回原登录地址
        String res = serverIp;
        Sqlca sqlca = null;
        try
        {
            sqlca = new Sqlca(new ConnectionEx());
            //  判断系统是否启用角色策略
            int iFlagRolePolicy = 0; 
            // If SYS_ROLEPOLICY has no row the flag stays 0 and the IP-based strategy is used.
            String sql="select parametervalue from sys_parameters where parameterid='SYS_ROLEPOLICY'";
            sqlca.execute(sql);
            if (sqlca.next())
            {
                // Any positive value turns on group binding.
                iFlagRolePolicy = sqlca.getInt("parametervalue");
            }
            // 启用角色策略，根据用户所在用户组进行服务器绑定
            if (iFlagRolePolicy > 0)
            {
                //  得到该用户所属用户组
                sql = "select group_id from user_group_map where userid='" + UserPolicy.escapeSql(userId) + "'";
                sqlca.execute(sql);
                // Only the first group row returned for the user is read.
                sqlca.next();
                String strUserGroupId = sqlca.getString("group_id");

                String strRoleServerIp = "";
                // A failure to find a server for the group is caught here, leaving strRoleServerIp
                // empty so res keeps serverIp.
                try
                {
                	sql = "select serverip from balance_server_role where groupid ='" + 
                        UserPolicy.escapeSql(strUserGroupId) + "'";
                	sqlca.execute(sql);
                	sqlca.next();
                	strRoleServerIp = sqlca.getString("serverip");
                }
                catch (Exception excepRole)
                {
                  strRoleServerIp = "";
                }
                if (strRoleServerIp.length() > 0)
                {
                    res = strRoleServerIp;
                }
            }
            // 未启用角色策略：根据用户ip，系统的负载策略进行服务器绑定
            else
            {
                if (PrivilegeCodes.checkSysParameter("SYS_USE_BALANCE"))
                {
                    // 先遍历服务名称
                    sqlca.execute("select servername,serverip,allowip from balance_server");
                    // Servers are scanned in result order and the first one whose allowip list
                    // matches the client wins.
                    while (sqlca.next())
                    {
                        sqlca.getString("servername");
                        String strServerIP = sqlca.getString("serverip");
                        String strIps = sqlca.getString("allowip"); // 多个IP用逗号格开

                        boolean bOk = false;
                        while (strIps.trim().length() > 0)
                        {
                            String strIP = "";
                            int nPos = strIps.indexOf(",");
                            if (nPos >= 0)
                            {
                                strIP = strIps.substring(0, nPos);
                                strIps = strIps.substring(nPos + 1);
                            }
                            else
                            {
                                strIP = strIps;
                                strIps = "";
                            }

                            strIP = strIP.trim();

                            if (UserPolicy.isMatch(strIP, clientIp))
                            {
                                bOk = true;
                                break;
                            }
                        }

                        if (bOk)
                        {
                            res = strServerIP;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
       		// Every statement that can throw comes before res is reassigned, so on an error the
       		// original serverIp is returned.
       		log.error(LocaleUtil.getLocaleMessage("login",
       		 "login.java.getBalanceServerFail"), e);
       		return res;
        }
        finally
        {
            if (sqlca != null)
            {
                sqlca.closeAll();
            }
        }
        return res;
    }

    /**
     * @return Returns the policyList.
     */
    public List getPolicyList() {
        // Elements are cast to IAuthPolicy in loginPreCheck; any other type throws there and ends
        // as the preCheckFail message.
        return policyList;
    }

    /**
     * @param policyList The policyList to set.
     */
    public void setPolicyList(List policyList) {
        // The only way policies reach loginPreCheck; until this is called the list is null and the
        // policy step is skipped.
        this.policyList = policyList;
    }
}
