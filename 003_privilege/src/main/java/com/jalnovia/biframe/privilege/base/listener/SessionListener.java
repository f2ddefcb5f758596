package com.jalnovia.biframe.privilege.base.listener;

import com.jalnovia.biframe.privilege.IUserSession;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The login of a user, kept as an attribute of the user's HTTP session
 * ("aibi_component_privilege_sessionlistener"). It notes when it is bound to and removed from the
 * session, that is the login and the logout or session end, and so knows which users are logged in.
 */
public class SessionListener implements HttpSessionBindingListener, IUserSession, Serializable
{
    private static final long serialVersionUID = 1L;

    private static Log log = LogFactory.getLog(SessionListener.class);

    public static final String SESSION_NAME = "aibi_component_privilege_sessionlistener";

    public static final String USER_SESSION_NAME = "biplatform_user";

    /** The users logged in now, with the number of sessions each is logged in by. */
    private static final Map<String, Integer> loggedIn = new ConcurrentHashMap<String, Integer>();

    private final String userID;

    private String sessionID;

    private final String clientAddress;

    private final Date loginTime = new Date();

    private SessionListener(String userID, String sessionID, String clientAddress)
    {
        this.userID = userID;
        this.sessionID = sessionID;
        this.clientAddress = clientAddress;
    }

    /**
     * The login of userId in the session of req (made if there is none yet), to be stored as a
     * session attribute.
     *
     * @param clientAddress the address the user logs in from; null for the request's remote address
     * @throws IllegalArgumentException if userId is null or blank
     */
    public static SessionListener login(HttpServletRequest req, String userId, String clientAddress)
    {
        if (userId == null || userId.trim().length() == 0)
        {
            throw new IllegalArgumentException("a user id is required to log in");
        }
        HttpSession session = req.getSession(true);
        String client = clientAddress != null ? clientAddress : req.getRemoteAddr();
        return new SessionListener(userId.trim(), session.getId(), client);
    }

    public String getUserID()
    {
        return userID;
    }

    /**
     * Whether the user is logged in by a session now.
     */
    public static boolean isLoggedIn(String userId)
    {
        return userId != null && loggedIn.containsKey(userId.trim());
    }

    public void valueBound(HttpSessionBindingEvent event)
    {
        sessionID = event.getSession().getId();
        // One login serves both session names: the hit filter reads the user from "biplatform_user".
        if (SESSION_NAME.equals(event.getName()))
        {
            loggedIn.merge(userID, 1, Integer::sum);
            event.getSession().setAttribute(USER_SESSION_NAME, this);
        }
        log.info("user " + userID + " logged in from " + clientAddress + ", session " + sessionID);
    }

    public void valueUnbound(HttpSessionBindingEvent event)
    {
        if (SESSION_NAME.equals(event.getName()))
        {
            loggedIn.computeIfPresent(userID, (user, sessions) -> sessions > 1 ? sessions - 1 : null);
            event.getSession().removeAttribute(USER_SESSION_NAME);
        }
        log.info("user " + userID + " left session " + sessionID + " (logged in at " + loginTime + ")");
    }
}
