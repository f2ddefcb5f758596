package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralsarex.bi3.webosInterface.service.IWebOSMemoryFlashService;
import com.ralsarex.bi3.webosInterface.service.IWebosUserPrivilegeService;
import com.ralsarex.bi3.webosInterface.service.impl.WebOSMemoryFlashServiceImpl;
import com.ralsarex.bi3.webosInterface.service.impl.WebosUserPrivilegeServiceImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

/**
 * Part of the WebOS stand-in: the RPC end point (/rpc/UserPrivilegeService.jsp) for the PHPRPC_Client
 * replacement. It reads {"method": name, "args": [...]}, converts the arguments to the parameter
 * types of the method of that name and argument count in IWebosUserPrivilegeService or
 * IWebOSMemoryFlashService, calls the stand-in implementation and sends back its String result:
 * 200 with the text, 204 for null, 404 for an unknown method, 400 for a request it cannot read,
 * 500 with the error text when the implementation fails.
 */
public class WebosRpcHandler implements HttpHandler {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final Class<?>[] interfaces = { IWebosUserPrivilegeService.class, IWebOSMemoryFlashService.class };
	private final Object[] services = { new WebosUserPrivilegeServiceImpl(), new WebOSMemoryFlashServiceImpl() };

	public void handle(HttpExchange exchange) throws IOException {
		int status;
		String body;
		try {
			JsonNode request = MAPPER.readTree(exchange.getRequestBody());
			String name = request.path("method").asText();
			JsonNode args = request.path("args");
			status = 404;
			body = "no method " + name + " with " + args.size() + " arguments";
			for (int i = 0; i < interfaces.length && status == 404; i++) {
				for (Method method : interfaces[i].getMethods()) {
					if (method.getName().equals(name) && method.getParameterTypes().length == args.size()) {
						Object result = method.invoke(services[i], arguments(method, args));
						status = result == null ? 204 : 200;
						body = result == null ? "" : result.toString();
						break;
					}
				}
			}
		} catch (InvocationTargetException e) {
			status = 500;
			body = String.valueOf(e.getCause());
		} catch (Exception e) {
			status = 400;
			body = String.valueOf(e);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Object[] arguments(Method method, JsonNode args) {
		Object[] values = new Object[args.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = MAPPER.convertValue(args.get(i), MAPPER.constructType(method.getGenericParameterTypes()[i]));
		}
		return values;
	}
}
