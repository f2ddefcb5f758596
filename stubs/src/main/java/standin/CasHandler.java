package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the CAS server (CAS protocol 2.0), one instance serving both its plain-http and its
 * https side so that both know the same tickets.
 * <ul>
 * <li>/cas/login?service=URL[&user=NAME] logs NAME in (without a form: the user named by the
 * request, else the defaultUser of the data) and redirects to URL with a new service ticket; a
 * user the data does not hold gets 403.</li>
 * <li>/cas/serviceValidate?service=URL&ticket=ST answers the CAS 2.0 XML: authenticationSuccess
 * naming the user when the ticket was issued for that service and not validated before (a ticket
 * is good once), else authenticationFailure.</li>
 * </ul>
 * Users come from the class path resource standin/cas-data.json.
 */
public class CasHandler extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private final JsonNode data;

	private final Map<String, String[]> tickets = new ConcurrentHashMap<String, String[]>();

	private final AtomicInteger issued = new AtomicInteger();

	private final SecureRandom random = new SecureRandom();

	public CasHandler() throws IOException {
		InputStream in = CasHandler.class.getResourceAsStream("/standin/cas-data.json");
		try {
			data = new ObjectMapper().readTree(in);
		} finally {
			in.close();
		}
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String service = request.getParameter("service");
		if (request.getRequestURI().endsWith("/serviceValidate")) {
			String[] granted = request.getParameter("ticket") == null ? null : tickets.remove(request.getParameter("ticket"));
			if (granted != null && granted[1].equals(service)) {
				send(response, 200, "<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'><cas:authenticationSuccess><cas:user>"
						+ granted[0] + "</cas:user></cas:authenticationSuccess></cas:serviceResponse>");
			} else {
				send(response, 200, "<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'><cas:authenticationFailure code='"
						+ (granted == null ? "INVALID_TICKET'>ticket not recognized" : "INVALID_SERVICE'>ticket was issued for another service")
						+ "</cas:authenticationFailure></cas:serviceResponse>");
			}
		} else if (request.getRequestURI().endsWith("/login") && service != null) {
			String user = request.getParameter("user") != null ? request.getParameter("user") : data.path("defaultUser").asText();
			boolean known = false;
			for (JsonNode u : data.path("users")) {
				known |= u.asText().equals(user);
			}
			if (!known) {
				send(response, 403, "CAS stand-in: no user " + user);
				return;
			}
			String ticket = "ST-" + issued.incrementAndGet() + "-" + Long.toHexString(random.nextLong());
			tickets.put(ticket, new String[] { user, service });
			response.sendRedirect(service + (service.indexOf('?') < 0 ? "?" : "&") + "ticket=" + ticket);
		} else {
			send(response, 400, "CAS stand-in: /cas/login needs service; /cas/serviceValidate needs service and ticket");
		}
	}

	private static void send(HttpServletResponse response, int status, String text) throws IOException {
		response.setStatus(status);
		response.setContentType((status == 200 ? "text/xml" : "text/plain") + "; charset=UTF-8");
		response.getWriter().write(text);
	}
}
