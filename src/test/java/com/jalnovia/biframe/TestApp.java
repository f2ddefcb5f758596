package com.jalnovia.biframe;

import com.jalnovia.biframe.utils.spring.SystemServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.springframework.jdbc.core.JdbcTemplate;

import standin.StandInServer;

/**
 * The application as the README starts it, once per test run: the stand-ins on 8082 and the web
 * application (src/main/webapp with its web.xml and jetty-env.xml) at http://localhost:8080/.
 */
public final class TestApp {

	public static final String URL = "http://localhost:8080";

	private static Server server;

	private TestApp() {
	}

	/**
	 * synchronized together with the null check makes repeated calls return at once, even when
	 * they come from several threads.
	 */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		StandInServer.start(8082);
		server = new Server(8080);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Classes on the test class path win over those in WEB-INF/lib.
		webapp.setParentLoaderPriority(true);
		webapp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new EnvConfiguration(), new PlusConfiguration(), new JettyWebXmlConfiguration() });
		// A failing web application makes server.start() throw instead of leaving the context
		// unavailable.
		webapp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webapp);
		server.start();
	}

	@SuppressWarnings("unchecked")
	public static <T> T bean(String name) throws Exception {
		start();
		// The cast is unchecked, so a wrong T fails with a ClassCastException only where the
		// caller assigns the result.
		return (T) SystemServiceLocator.getInstance().getService(name);
	}

	public static JdbcTemplate db() throws Exception {
		return new JdbcTemplate((javax.sql.DataSource) bean("dataSource"));
	}

	/** A GET (body null) or POST to the application; returns status and body, following no redirect. */
	public static String[] http(String path, String body, String contentType, String cookie) throws Exception {
		start();
		HttpURLConnection con = (HttpURLConnection) new URL(path.startsWith("http") ? path : URL + path).openConnection();
		con.setInstanceFollowRedirects(false);
		if (cookie != null) {
			con.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType);
			OutputStream out = con.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		int status = con.getResponseCode();
		// The error stream may be null, which the check below handles.
		InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
		}
		String setCookie = con.getHeaderField("Set-Cookie");
		// Returns {status, body, Location, cookie}. "JSESSIONID=a.w; Path=/" yields
		// "JSESSIONID=a.w". Without Set-Cookie, the cookie passed in is returned, so calls can be
		// chained.
		return new String[] { String.valueOf(status), bytes.toString("UTF-8"), con.getHeaderField("Location"),
				setCookie == null ? cookie : setCookie.split(";")[0] };
	}

	/** Logs user in through LoginFrom4AServlet with the 4A stand-in's token; returns the session cookie. */
	public static String loginFrom4A(String user) throws Exception {
		// Index 3 is the cookie.
		return http("/loginFrom4A?appAcctId=biframe-" + user + "&token=4A-TOKEN-" + user, null, null, null)[3];
	}

	/** The session id of a cookie JSESSIONID=id.worker. */
	public static String sessionId(String cookie) {
		// "JSESSIONID=abc.node0" gives "abc".
		return cookie.replaceAll("^JSESSIONID=|\\..*$", "");
	}
}
