package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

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
public class CasHandler implements HttpHandler {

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

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		String service = params.get("service");
		if (exchange.getRequestURI().getPath().endsWith("/serviceValidate")) {
			String[] granted = params.get("ticket") == null ? null : tickets.remove(params.get("ticket"));
			if (granted != null && granted[1].equals(service)) {
				send(exchange, 200, "<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'><cas:authenticationSuccess><cas:user>"
						+ granted[0] + "</cas:user></cas:authenticationSuccess></cas:serviceResponse>");
			} else {
				send(exchange, 200, "<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'><cas:authenticationFailure code='"
						+ (granted == null ? "INVALID_TICKET'>ticket not recognized" : "INVALID_SERVICE'>ticket was issued for another service")
						+ "</cas:authenticationFailure></cas:serviceResponse>");
			}
		} else if (exchange.getRequestURI().getPath().endsWith("/login") && service != null) {
			String user = params.containsKey("user") ? params.get("user") : data.path("defaultUser").asText();
			boolean known = false;
			for (JsonNode u : data.path("users")) {
				known |= u.asText().equals(user);
			}
			if (!known) {
				send(exchange, 403, "CAS stand-in: no user " + user);
				return;
			}
			String ticket = "ST-" + issued.incrementAndGet() + "-" + Long.toHexString(random.nextLong());
			tickets.put(ticket, new String[] { user, service });
			exchange.getResponseHeaders().set("Location", service + (service.indexOf('?') < 0 ? "?" : "&") + "ticket=" + ticket);
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		} else {
			send(exchange, 400, "CAS stand-in: /cas/login needs service; /cas/serviceValidate needs service and ticket");
		}
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (status == 200 ? "text/xml" : "text/plain") + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
