package standin;

import com.ralsarex.bi3.webosInterface.service.IWebOSMemoryFlashService;
import com.ralsarex.bi3.webosInterface.service.IWebosUserPrivilegeService;
import com.ralsarex.bi3.webosInterface.service.impl.WebOSMemoryFlashServiceImpl;
import com.ralsarex.bi3.webosInterface.service.impl.WebosUserPrivilegeServiceImpl;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.phprpc.PHPRPC_Server;

/**
 * Part of the WebOS stand-in: the PHPRPC end point (/rpc/UserPrivilegeService.jsp). The PHPRPC
 * library's server publishes the methods of IWebosUserPrivilegeService and IWebOSMemoryFlashService,
 * answered by the stand-in implementations; a failing method reaches the client as a PHPRPC error.
 */
public class WebosRpcHandler extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private final PHPRPC_Server server = new PHPRPC_Server();

	public WebosRpcHandler() {
		server.add(new WebosUserPrivilegeServiceImpl(), IWebosUserPrivilegeService.class);
		server.add(new WebOSMemoryFlashServiceImpl(), IWebOSMemoryFlashService.class);
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		server.start(request, response);
	}
}
