package com.jalnovia.biframe.privilege.base.listener;

import com.jalnovia.biframe.privilege.IUserSession;
import com.jalnovia.biframe.unilog.log.constants.UserLoginHistoryConstants;
import com.jalnovia.biframe.utils.config.Configure;
import com.jalnovia.biframe.utils.database.jdbc.ConnectionEx;
import com.jalnovia.biframe.utils.database.jdbc.SqlcaPst;

import java.io.Serializable;
import java.sql.Timestamp;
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
 * Each login is recorded in USER_LOGIN_HISTORY: a row when it is bound, its logout time and type
 * when it is removed or the session ends.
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

    private final String serverAddress;

    private final String browserVersion;

    private SessionListener(String userID, String sessionID, String clientAddress, String serverAddress,
            String browserVersion)
    {
        this.userID = userID;
        this.sessionID = sessionID;
        this.clientAddress = clientAddress;
        this.serverAddress = serverAddress;
        this.browserVersion = browserVersion;
    }

    /**
     * The login of userId in the session of req (made if there is none yet), to be stored as a
     * session attribute. A session the request came with gets a new id, so that an id known
     * before the login does not become a logged-in one.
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
        if (req.getSession(false) != null)
        {
            req.changeSessionId();
        }
        HttpSession session = req.getSession(true);
        String client = clientAddress != null ? clientAddress : req.getRemoteAddr();
        return new SessionListener(userId.trim(), session.getId(), client, req.getLocalAddr(),
                req.getHeader("User-Agent"));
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
            synchronized (loggedIn)
            {
                Integer sessions = loggedIn.get(userID);
                loggedIn.put(userID, sessions == null ? 1 : sessions + 1);
            }
            event.getSession().setAttribute(USER_SESSION_NAME, this);
            writeHistory("insert into USER_LOGIN_HISTORY (LOGINTIME,SESSIONID,USERID,CLIENTADDRESS,SERVERADDRESS,"
                    + "BROWSERVERSION,PRODUCTID) values (?,?,?,?,?,?,?)", sessionID, userID, clientAddress,
                    serverAddress, browserVersion, Configure.getInstance().getProperty("PRODUCTID"));
        }
        log.info("user " + userID + " logged in from " + clientAddress + ", session " + sessionID);
    }

    public void valueUnbound(HttpSessionBindingEvent event)
    {
        if (SESSION_NAME.equals(event.getName()))
        {
            synchronized (loggedIn)
            {
                Integer sessions = loggedIn.get(userID);
                if (sessions != null && sessions > 1)
                {
                    loggedIn.put(userID, sessions - 1);
                }
                else
                {
                    loggedIn.remove(userID);
                }
            }
            HttpSession session = event.getSession();
            session.removeAttribute(USER_SESSION_NAME);
            // Passive logout when the session ended by timing out, active when the login was
            // removed or the session invalidated while still live.
            boolean timedOut = session.getMaxInactiveInterval() > 0 && System.currentTimeMillis()
                    - session.getLastAccessedTime() >= session.getMaxInactiveInterval() * 1000L;
            writeHistory("update USER_LOGIN_HISTORY set LOGOUTTIME=?,LOGOUTTYPE=? where LOGOUTTYPE is null"
                    + " and SESSIONID=? and USERID=?", timedOut ? UserLoginHistoryConstants.LOGOUTTYPE_BEIDONG
                    : UserLoginHistoryConstants.LOGOUTTYPE_ZHUDONG, sessionID, userID);
        }
        log.info("user " + userID + " left session " + sessionID + " (logged in at " + loginTime + ")");
    }

    /**
     * Runs sql on USER_LOGIN_HISTORY with the current time as its first parameter and values as the
     * next ones. A failure is logged only, so it does not stop the login or logout.
     */
    private static void writeHistory(String sql, String... values)
    {
        SqlcaPst sqlcaPst = null;
        try
        {
            sqlcaPst = new SqlcaPst(new ConnectionEx());
            sqlcaPst.setSql(sql);
            sqlcaPst.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            for (int i = 0; i < values.length; i++)
            {
                sqlcaPst.setString(i + 2, values[i]);
            }
            sqlcaPst.execute();
        }
        catch (Exception e)
        {
            log.error("cannot record the login history: " + sql, e);
        }
        finally
        {
            if (sqlcaPst != null)
            {
                sqlcaPst.closeAll();
            }
        }
    }
}
