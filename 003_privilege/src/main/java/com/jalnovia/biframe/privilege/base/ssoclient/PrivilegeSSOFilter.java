package com.jalnovia.biframe.privilege.base.ssoclient;

import com.jalnovia.biframe.privilege.base.listener.SessionListener;

import edu.yale.its.tp.cas.client.filter.CASFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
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
     * A request whose session holds a login (islogin) passes straight through. Any other goes the
     * CAS way of CASFilter: to the CAS login, and back with a ticket that CAS validates; the user
     * CAS names is then logged in through login before the request goes on.
     */
    public void doFilter(ServletRequest request, ServletResponse response, final FilterChain chain)
            throws IOException, ServletException
    {
        boolean loggedIn;
        try
        {
            loggedIn = islogin((HttpServletRequest) request, (HttpServletResponse) response);
        }
        catch (Exception e)
        {
            throw new ServletException(e);
        }
        if (loggedIn)
        {
            chain.doFilter(request, response);
            return;
        }
        super.doFilter(request, response, new FilterChain()
        {
            public void doFilter(ServletRequest req, ServletResponse res) throws IOException, ServletException
            {
                HttpServletRequest httpReq = (HttpServletRequest) req;
                try
                {
                    login(httpReq, (HttpServletResponse) res, (String) httpReq.getSession().getAttribute(CAS_FILTER_USER));
                }
                catch (Exception e)
                {
                    throw new ServletException(e);
                }
                chain.doFilter(req, res);
            }
        });
    }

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
