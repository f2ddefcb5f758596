/*
 * Static helpers for login policies: wildcard IP matching, a single-login test and an IP allow or
 * deny test driven by the user_clientpolicy table. isUserCanLogon tries an exact whitelist match
 * first and then applies isMatch to masked rows, while escapeSql doubles single quotes in values
 * that are joined into SQL text.
 */
package com.jalnovia.biframe.privilege.pwdpolicy.service;

import com.jalnovia.biframe.privilege.base.constants.PrivilegeCodes;
import com.jalnovia.biframe.privilege.base.listener.SessionListener;
import com.jalnovia.biframe.utils.database.jdbc.ConnectionEx;
import com.jalnovia.biframe.utils.database.jdbc.Sqlca;

import java.util.Vector;

/** 用于某些登录策略，包括IP策略、是否唯一登录
 *
 */
public class UserPolicy {
    /**
     * The private constructor leaves only static use.
     */
    private UserPolicy() {}


    /**
     * 多个IP支持*匹配
     */
    public static boolean isMatch(String strMask,String strSample)
    {
        // 其中一个为空串都返回false
        if (strMask == null || strMask.length() < 1 ||
             strSample == null || strSample.length() < 1)
        {
            return false;    
        }
        
        int nPos = strMask.indexOf("*");
        if (nPos < 0) // 不带*, 必须完全匹配
        { 
            return strMask.equals(strSample);
        }
        else 
        {
            boolean bEndWithStar = (strMask.lastIndexOf("*") == (strMask.length() - 1));
                
            // The mask is split on '*' and empty pieces are dropped, e.g. "10.*.1.*" gives ["10.",
            // ".1."] with bEndWithStar true.
            Vector segments = new Vector();
            String rest = strMask;
            nPos = rest.indexOf("*");
            while(nPos >= 0)
            {
                String segment = rest.substring(0, nPos);
                rest = rest.substring(nPos+1);
                
                nPos = rest.indexOf("*");
                
                if (segment.length()>0)
                {
                    segments.addElement(segment);
                }
            }
            
            if (rest.length() > 0)
            {
                segments.addElement(rest);
            }
            
            nPos = 0;
            for(int i=0; i<segments.size(); i++)
            {
                String strKey = (String)segments.elementAt(i);
                nPos = strSample.indexOf(strKey, nPos);
                // A mask not starting with * must match from the sample's first character.
                if (nPos < 0 || (i == 0 && nPos > 0 && !strMask.startsWith("*")))
                {
                    return false; // 缺项
                }
                else // 正确, 向下
                {
                    nPos += strKey.length();
                    if (i == segments.size()-1) // 最后一个元素
                    {
                        if (! bEndWithStar)
                        {
                            return strSample.endsWith(strKey);
                        }
                    }
                }
            }
            
            // A mask made only of stars, such as "**", has no segments and matches any non-empty
            // sample.
            return true;
        }
    }
    
    /**
     * 判断是否是唯一登录用户
     * return true:可以登录
     *        false:已经登录
     */
    public static boolean isSingletonUser(String strUser,String strIP)
    {
        // A null user is refused, and, with single login set (system parameter SYS_SINGLE_LOGIN),
        // a user who is logged in already; strIP is not used.
        if (null == strUser)
        {
           return false;
        }
        else
        {
            return !(PrivilegeCodes.checkSysParameter("SYS_SINGLE_LOGIN") && SessionListener.isLoggedIn(strUser));
        }
    }
        
    // 根据 IP 表来判断该 strUser 用户是否可以在 strIP 地址上登录
    public static boolean isUserCanLogon(String strUser,String strIP)
    {
        // A null user is refused before any policy is read.
        if (null == strUser)
        {
           return false;
        }
        
        // 先检查有没有安全策略限制
        if (!PrivilegeCodes.checkSysParameter("SYS_SHOW_POLICY"))
        {
           return true;
        }
        
        Sqlca sqlca =null;
        String strSql="";
        
        try
        {
            sqlca = new Sqlca(new ConnectionEx());
            
            strSql = "select clientaddress,accesstoken from user_clientpolicy ";
            sqlca.execute(strSql);
            // An empty policy table means no policy was set, so login is allowed.
            if (!sqlca.next()) // 如果策略表中没有内容，则说明没做策略，则放行
            {
                return true;
            }
            
            // 查找基础规则
            strSql = "select accesstoken from user_clientpolicy where clientaddress='*'";
            sqlca.execute(strSql);
            sqlca.next();
            // The row with clientaddress '*' holds the default; 1 means allow by default, and any
            // other value takes the deny-by-default branch.
            int nBaseRule = sqlca.getInt("accesstoken");
            
            if (nBaseRule == 1) // 基础规则为1：默认允许，只拒绝黑单中的IP
            {
                // =========== 先判断白单
                strSql = "select clientaddress from user_clientpolicy where accesstoken=1 and clientaddress='"+escapeSql(strIP)+"'";
                sqlca.execute(strSql);
                if (sqlca.next()) // 如果能够找到匹配，则说明登录IP在白单中，返回true
                {
                    return true;
                }
                    
                // =========== 再判断黑单   
                strSql = "select clientaddress from user_clientpolicy where accesstoken=0 and clientaddress != '*'";
                sqlca.execute(strSql);  
                
                while (sqlca.next())
                {
                    String ip = sqlca.getString("clientaddress");
                    // The first blacklist mask that matches rejects the address.
                    if (isMatch(ip, strIP)) // 如果当前IP在黑单中，则拒绝
                    {
                        return false;
                    }
                }
                
                // =========== 全部通过，没问题
                return true;
            }
            else // 基础规则为0：默认拒绝，只允许白单中的IP
            {
                // =========== 先判断白单
                strSql = "select clientaddress from user_clientpolicy where accesstoken=1 and clientaddress='"+escapeSql(strIP)+"'";
                sqlca.execute(strSql);
                if (sqlca.next()) // 如果能够找到匹配项，则说明登录ip在白单中，返回true
                {
                    return true;
                }
                
                // =========== 再按*匹配判断白单
                strSql = "select clientaddress from user_clientpolicy where accesstoken=1 and clientaddress != '*'";
                sqlca.execute(strSql);
                // Masked whitelist rows are tried one by one, and the first match allows login.
                while (sqlca.next())
                {
                    String ip = sqlca.getString("clientaddress");
                    if (isMatch(ip, strIP)) // 如果能够找到匹配项，则说明登录ip在白单中，允许登录
                    {
                        return true;
                    }
                }
                
                // =========== 不在白单中，拒绝登录
                return false;
            }
        }
        catch (Exception excep)
        {
           // Any database error ends in false, so login is refused when the policy cannot be read.
           excep.printStackTrace();
           return false;
        }
        finally
        {
            if (null != sqlca)
            {
                sqlca.closeAll();
            }
        }
    }

    // 拼接SQL前转义单引号
    static String escapeSql(String value)
    {
        // Example: "O'Brien" becomes "O''Brien"; null is returned as null, which Java string
        // concatenation writes into the SQL as the text null.
        return value == null ? null : value.replace("'", "''");
    }
}
