package com.jalnovia.biframe.privilege.base.ssoclient;

import com.jalnovia.biframe.privilege.base.listener.SessionListener;

import edu.yale.its.tp.cas.client.filter.CASFilter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>
 * 
 * Description:
 * </p>
 * <p>
 * 使用CAS单点登入服务的ssoclient
 * </p>
 */
public class PrivilegeSSOFilter extends CASFilter
{

    /**
     * 通过SIO编码方式登入，生成biframe的一些session信息. 生成的session有：
     * aibi_component_privilege_sessionlistener
     * 
     * @param req
     * @param res
     * @throws Exception
     */
    public void login(HttpServletRequest req, HttpServletResponse res, String userID)
            throws Exception
    {
        System.out.println("begin ssoFilter");
        // Stores the result of SessionListener.login under the attribute that islogin checks
        // first, so a later islogin call on the same session returns true.
        req.getSession().setAttribute("aibi_component_privilege_sessionlistener",
                SessionListener.login(req, userID, null));
        System.out.println("end ssoFilter");
    }

    public boolean islogin(HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        HttpSession session = req.getSession();
        // Any one of the three session attributes counts as logged in; getSession() creates a
        // session if none exists, so the lookup never fails for lack of one.
        return (session.getAttribute("aibi_component_privilege_sessionlistener") != null)
                || (session.getAttribute("biplatform_user") != null)
                || (session.getAttribute("ASIA_SESSION_NAME") != null);
    }
}
