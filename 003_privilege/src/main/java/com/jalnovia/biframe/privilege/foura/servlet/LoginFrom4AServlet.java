/*
 * Handles a login handed over from 4A: the request carries appAcctId and token, and the servlet
 * checks them through the login_userLoginValidateClient bean from SystemServiceLocator. If the
 * check passes, the part of the ID after the first dash becomes the user ID, SessionListener.login
 * builds the session entry under aibi_component_privilege_sessionlistener, and the browser is
 * redirected to the bean's success URL. If it fails, the entry is removed and the browser goes to
 * the failure URL. GET and POST are handled the same way.
 */
package com.jalnovia.biframe.privilege.foura.servlet;

import com.jalnovia.biframe.privilege.base.listener.SessionListener;
import com.jalnovia.biframe.privilege.foura.wclient.IUserLoginValidateClient;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;
import com.jalnovia.biframe.utils.spring.SystemServiceLocator;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * 
 * Description:
 * </p>
 * <p>
 * 
 * 用于处理从4A跳过来的登录
 * </p>
 *  
 */
public class LoginFrom4AServlet extends HttpServlet
{
    private Log log = LogFactory.getLog(LoginFrom4AServlet.class);

    /**
     * destory
     *  
     */
    public void destroy()
    {
        super.destroy();
    }

    /**
     * doGet
     * 
     * @param request
     *            HttpServletRequest
     * @param response
     *            HttpServletResponse
     *  
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException
    {
        // GET and POST share one path, so either method may carry appAcctId and token.
        processLoginFrom4A(request, response);
    }

    /**
     * doPost
     * 
     * @param request
     *            HttpServletRequest
     * @param response
     *            HttpServletResponse
     *  
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException
    {
        processLoginFrom4A(request, response);
    }

    private void processLoginFrom4A(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {
        try
        {
            // Only the request URI is logged; the token parameter is not written to the log.
            log.debug(">>" + req.getRequestURI());

            String userID = req.getParameter("appAcctId");
            String userTokenId = req.getParameter("token");
            // The bean is looked up on every request, so the validator can be swapped in the
            // Spring context without changing this servlet.
            IUserLoginValidateClient service = (IUserLoginValidateClient) SystemServiceLocator
                    .getWebInstance(getServletContext())
                    .getService("login_userLoginValidateClient");

            // 验证用户
            if (service.validateUserIsLogined(userID, userTokenId))
            {
                // Keeps only the text after the first dash: "ABC-zhang" gives pos 3 and userID
                // "zhang". "-zhang" gives pos 0 and a dashless ID gives -1, and both stay
                // unchanged.
                int pos = userID.indexOf("-");
                if (pos > 0)
                {
                    userID = userID.substring(pos + 1);
                }
                // This is the same attribute that the SSO filter's islogin looks for, so later
                // requests in this session count as logged in.
                req.getSession().setAttribute("aibi_component_privilege_sessionlistener",
                        SessionListener.login(req, userID, null));
                // 跳转到成功路径
                res.sendRedirect(service.getSuccessRedirectUrl());
            }
            else
            {
                // On failure any earlier login entry is dropped, so a failed 4A hand-over also
                // ends a login already held in this session.
                req.getSession().removeAttribute("aibi_component_privilege_sessionlistener");
                res.sendRedirect(service.getFailureRedirectUrl());
            }
        }
        catch (ServletException se)
        {
            // A ServletException is passed on unchanged, so the catch below does not replace it
            // with the generic message.
            throw se;
        }
        catch (Exception e)
        {
            // Every other exception, including an IOException from sendRedirect or a null
            // appAcctId, becomes a ServletException that carries only the localized
            // login.java.validateFail text.
            throw new ServletException(""
                    + LocaleUtil.getLocaleMessage("login", "login.java.validateFail") + ""); // 登录验证失败
        }
    }

    /**
     * init
     * 
     */
    public void init() throws ServletException
    {
        // The returned locator is discarded; the call itself is all that runs when the servlet
        // starts.
        SystemServiceLocator.getWebInstance(getServletContext());
    }

}
