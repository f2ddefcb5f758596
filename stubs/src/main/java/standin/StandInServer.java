package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside servers the application talks to, run as one small program:
 * WebOS (the privilege server) at /rpc/UserPrivilegeService.jsp. Start it with
 * java -Dstandin.port=8082 -cp ... standin.StandInServer (8082 is the default port; the system
 * property standin.data may name another WebOS data file). Tests start it in-process with
 * start(port), port 0 taking a free port, and end it with stop().
 */
public final class StandInServer {

	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	private StandInServer() {
	}

	public static StandInServer start(int port) throws IOException {
		StandInServer standIn = new StandInServer();
		HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/rpc/UserPrivilegeService.jsp", new WebosRpcHandler());
		// Further stand-ins join here: the 4A portal at /UAC1.0/servlet/rpcrouter on the same
		// server, CAS at /cas/ (its https side on an HttpsServer passed to standIn.run as well).
		standIn.run(http);
		return standIn;
	}

	/** Starts a server and keeps it for stop(). */
	private void run(HttpServer server) {
		server.start();
		servers.add(server);
	}

	/** The port of the plain-http server (the one chosen when start was given 0). */
	public int port() {
		return servers.get(0).getAddress().getPort();
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.getInteger("standin.port", 8082);
		start(port);
		System.out.println("Stand-in servers listening on port " + port + ": WebOS at /rpc/UserPrivilegeService.jsp");
	}
}
