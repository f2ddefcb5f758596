package standin;

import java.io.File;
import java.io.IOException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Stand-in for the outside servers the application talks to, run as one small program in an
 * embedded Jetty: WebOS (the privilege server) at /rpc/UserPrivilegeService.jsp, the 4A portal at
 * /UAC1.0/servlet/rpcrouter and CAS at /cas/login and /cas/serviceValidate. Start it with
 * java -Dstandin.port=8082 -cp ... standin.StandInServer (8082 is the default port; the system
 * property standin.data may name another WebOS data file). All three are also served over https on the
 * port standin.httpsPort (8443 by default), with the key in the PKCS12 file standin.keystore
 * (target/standin-localhost.p12 by default, password changeit), which keytool makes for localhost
 * at the first start; a client trusts it by naming that file as its javax.net.ssl.trustStore.
 * Tests start it in-process with start(port), port 0 taking free ports (https too), and end it with stop().
 */
public final class StandInServer {

	private final Server server = new Server();

	private StandInServer() {
	}

	public static StandInServer start(int port) throws IOException {
		StandInServer standIn = new StandInServer();
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(new ServletHolder(new WebosRpcHandler()), "/rpc/UserPrivilegeService.jsp");
		context.addServlet(new ServletHolder(new FouraSoapHandler()), "/UAC1.0/servlet/rpcrouter");
		context.addServlet(new ServletHolder(new CasHandler()), "/cas/*");
		standIn.server.setHandler(context);
		ServerConnector http = new ServerConnector(standIn.server);
		http.setPort(port);
		standIn.server.addConnector(http);
		ServerConnector https = new ServerConnector(standIn.server, sslContext(System.getProperty("standin.keystore",
				"target/standin-localhost.p12")));
		https.setPort(Integer.getInteger("standin.httpsPort", port == 0 ? 0 : 8443));
		standIn.server.addConnector(https);
		try {
			standIn.server.start();
		} catch (Exception e) {
			throw new IOException("the stand-in servers could not start", e);
		}
		return standIn;
	}

	/** The TLS side of the https server, with the key in keystore, which keytool makes if it is absent. */
	private static SslContextFactory.Server sslContext(String keystore) throws IOException {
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
		} catch (InterruptedException e) {
			throw new IOException("interrupted while keytool made " + file, e);
		}
		SslContextFactory.Server context = new SslContextFactory.Server();
		context.setKeyStorePath(file.getAbsolutePath());
		context.setKeyStoreType("PKCS12");
		context.setKeyStorePassword("changeit");
		return context;
	}

	/** The port of the plain-http server (the one chosen when start was given 0). */
	public int port() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void stop() throws Exception {
		server.stop();
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.getInteger("standin.port", 8082);
		start(port);
		System.out.println("Stand-in servers listening on port " + port + ": WebOS at /rpc/UserPrivilegeService.jsp, 4A at"
				+ " /UAC1.0/servlet/rpcrouter, CAS at /cas/login; CAS over https on port "
				+ Integer.getInteger("standin.httpsPort", 8443) + " at /cas/serviceValidate");
	}
}
