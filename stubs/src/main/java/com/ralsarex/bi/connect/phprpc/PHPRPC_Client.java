package com.ralsarex.bi.connect.phprpc;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Replacement of the vendor's PHPRPC client (no registry serves a Java PHPRPC): it keeps the two
 * members the code uses, the constructor taking the server URL and useService. The wire format is
 * this project's own, answered by the WebOS stand-in (standin.WebosRpcHandler): each call is one
 * HTTP POST of the JSON object {"method": name, "args": [arguments]} in UTF-8; the reply body is
 * the method's String result (status 200), no result (status 204), or an error text (any other
 * status), which is raised as an IllegalStateException, as is a failed connection.
 */
public class PHPRPC_Client {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final String serverURL;

	public PHPRPC_Client(String serverURL) {
		this.serverURL = serverURL;
	}

	/**
	 * Returns a proxy of the given interface whose every call is posted to the server URL; the
	 * interface's methods return String, as those of the WebOS services do.
	 */
	public Object useService(Class iface) {
		return Proxy.newProxyInstance(iface.getClassLoader(), new Class[] { iface }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getDeclaringClass() == Object.class) {
					return method.invoke(PHPRPC_Client.this, args);
				}
				return call(method.getName(), args);
			}
		});
	}

	private String call(String name, Object[] args) {
		ObjectNode request = MAPPER.createObjectNode();
		request.put("method", name);
		ArrayNode list = request.putArray("args");
		if (args != null) {
			for (Object arg : args) {
				list.add(MAPPER.valueToTree(arg));
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serverURL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(MAPPER.writeValueAsBytes(request));
			out.close();
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_NO_CONTENT) {
				return null;
			}
			String body = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException(name + " failed at " + serverURL + " (" + status + "): " + body);
			}
			return body;
		} catch (IOException e) {
			throw new IllegalStateException(name + " failed at " + serverURL + ": " + e, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		in.close();
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}
}
