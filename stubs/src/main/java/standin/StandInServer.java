package standin;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the outside servers the application talks to, run as one small program:
 * WebOS (the privilege server) at /rpc/UserPrivilegeService.jsp, the 4A portal at
 * /UAC1.0/servlet/rpcrouter and CAS at /cas/login and /cas/serviceValidate. Start it with
 * java -Dstandin.port=8082 -cp ... standin.StandInServer (8082 is the default port; the system
 * property standin.data may name another WebOS data file). CAS is also served over https on the
 * port standin.httpsPort (8443 by default), with the key in the PKCS12 file standin.keystore
 * (target/standin-localhost.p12 by default, password changeit), which keytool makes for localhost
 * at the first start; a client trusts it by naming that file as its javax.net.ssl.trustStore.
 * Tests start it in-process with start(port), port 0 taking free ports (https too), and end it with stop().
 */
public final class StandInServer {

	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	private StandInServer() {
	}

	public static StandInServer start(int port) throws IOException {
		StandInServer standIn = new StandInServer();
		HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/rpc/UserPrivilegeService.jsp", new WebosRpcHandler());
		http.createContext("/UAC1.0/servlet/rpcrouter", new FouraSoapHandler());
		CasHandler cas = new CasHandler();
		http.createContext("/cas/", cas);
		standIn.run(http);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(Integer.getInteger("standin.httpsPort", port == 0 ? 0 : 8443)), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext(System.getProperty("standin.keystore",
				"target/standin-localhost.p12"))));
		https.createContext("/cas/", cas);
		standIn.run(https);
		return standIn;
	}

	/** The TLS side of the https server, with the key in keystore, which keytool makes if it is absent. */
	private static SSLContext sslContext(String keystore) throws IOException {
		File file = new File(keystore);
		try {
			if (!file.exists()) {
				file.getAbsoluteFile().getParentFile().mkdirs();
				Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
						"-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
						"-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
						"-keystore", file.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool could not make " + file);
				}
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(file);
			try {
				keys.load(in, "changeit".toCharArray());
			} finally {
				in.close();
			}
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, "changeit".toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (InterruptedException e) {
			throw new IOException("interrupted while keytool made " + file, e);
		} catch (GeneralSecurityException e) {
			throw new IOException("cannot use the key in " + file, e);
		}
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
		System.out.println("Stand-in servers listening on port " + port + ": WebOS at /rpc/UserPrivilegeService.jsp, 4A at"
				+ " /UAC1.0/servlet/rpcrouter, CAS at /cas/login; CAS over https on port "
				+ Integer.getInteger("standin.httpsPort", 8443) + " at /cas/serviceValidate");
	}
}
