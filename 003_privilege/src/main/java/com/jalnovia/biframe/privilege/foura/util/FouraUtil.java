package com.jalnovia.biframe.privilege.foura.util;

import com.jalnovia.biframe.log.LogInfo;
import com.jalnovia.biframe.privilege.IUser;
import com.jalnovia.biframe.privilege.IUserPrivilegeService;
import com.jalnovia.biframe.utils.spring.SystemServiceLocator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Helpers of the 4A portal login.
 */
public class FouraUtil
{
    private static Log log = LogFactory.getLog(FouraUtil.class);

    private FouraUtil() {}

    /**
     * Who logs in from the 4A portal, for LogInfo.setSessionInfoMap: the operator id, the
     * operator name (the user's name from the privilege service "userPrivilegeService", else the
     * id), the address of this server, and the session and client address of the current request.
     * The request is known when Spring's RequestContextListener (or RequestContextFilter) runs in
     * the web application; without it the session id is a new id of this sign-on and the client
     * address is left out.
     */
    public static Map<String, String> getLogSessionInfoMap(String userId)
    {
        Map<String, String> info = new HashMap<String, String>();
        info.put(LogInfo.OPERATOR_ID, userId);
        info.put(LogInfo.OPERATOR_NAME, getUserName(userId));
        try
        {
            info.put(LogInfo.HOST_ADDRESS, InetAddress.getLocalHost().getHostAddress());
        }
        catch (UnknownHostException e)
        {
            log.warn("cannot find the address of this server", e);
        }
        HttpServletRequest request = getCurrentRequest();
        if (request != null)
        {
            info.put(LogInfo.SESSION_ID, request.getSession(true).getId());
            info.put(LogInfo.CLIENT_ADDRESS, request.getRemoteAddr());
        }
        else
        {
            info.put(LogInfo.SESSION_ID, UUID.randomUUID().toString().replace("-", ""));
        }
        return info;
    }

    private static String getUserName(String userId)
    {
        try
        {
            IUserPrivilegeService service = (IUserPrivilegeService) SystemServiceLocator.getInstance()
                    .getService("userPrivilegeService");
            IUser user = service.getUser(userId);
            if (user != null && user.getUsername() != null && user.getUsername().trim().length() > 0)
            {
                return user.getUsername();
            }
        }
        catch (Exception e)
        {
            log.warn("cannot read the name of user " + userId + "; the id stands for it", e);
        }
        return userId;
    }

    private static HttpServletRequest getCurrentRequest()
    {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes instanceof ServletRequestAttributes)
        {
            return ((ServletRequestAttributes) attributes).getRequest();
        }
        return null;
    }
}
