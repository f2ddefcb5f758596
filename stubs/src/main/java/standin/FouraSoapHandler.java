package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Stand-in for the 4A portal server: the Apache SOAP RPC router (/UAC1.0/servlet/rpcrouter) with
 * the one method AppAcctSSOSoap (target URN AppAcctSSOSoap). The call carries one string, the
 * request XML {@code <AuthenReq><HEAD>...</HEAD><BODY><TOKEN/><APPACCTID/></BODY></AuthenReq>}; the
 * answer is one string, {@code <AuthenRsp>} with a BODY whose KEY is empty when the token is the
 * one the data file gives the account (then UFID of the account is filled in), and otherwise holds
 * an error code with ERRDES telling why; APPACCTID and the CLIENTIPADDR of a known account come
 * with either. Accounts and tokens come
 * from the class path resource standin/foura-data.json. A call of another method, or one the
 * stand-in cannot read, gets a SOAP fault.
 */
public class FouraSoapHandler extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final String URN = "AppAcctSSOSoap";

	private static final Set<String> FIELDS = new HashSet<String>(Arrays.asList("TOKEN", "APPACCTID", "SID", "SERVICEID"));

	/** StAX, which the JDK alone supplies (an old javax.xml.parsers on the class path lacks what DOM needs here). */
	private static final XMLInputFactory XML = XMLInputFactory.newInstance();

	static {
		XML.setProperty(XMLInputFactory.SUPPORT_DTD, false);
	}

	private final JsonNode accounts;

	public FouraSoapHandler() throws IOException {
		InputStream in = FouraSoapHandler.class.getResourceAsStream("/standin/foura-data.json");
		try {
			accounts = new ObjectMapper().readTree(in).path("accounts");
		} finally {
			in.close();
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		int status = 200;
		String envelope;
		try {
			// The call is the first element in the SOAP Body, and its one parameter the element in it.
			XMLStreamReader in = XML.createXMLStreamReader(request.getInputStream());
			while (!(in.isStartElement() && "Body".equals(in.getLocalName()))) {
				in.next();
			}
			in.nextTag();
			if (!URN.equals(in.getLocalName()) || !URN.equals(in.getNamespaceURI())) {
				throw new IllegalArgumentException("no method " + in.getName());
			}
			in.nextTag();
			String answer = answer(fields(in.getElementText()));
			envelope = "<SOAP-ENV:Body><ns1:" + URN + "Response xmlns:ns1=\"" + URN + "\""
					+ " SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
					+ "<return xsi:type=\"xsd:string\">" + escape(answer) + "</return></ns1:" + URN + "Response></SOAP-ENV:Body>";
		} catch (Exception e) {
			status = 500;
			envelope = "<SOAP-ENV:Body><SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>"
					+ escape(String.valueOf(e)) + "</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body>";
		}
		response.setStatus(status);
		response.setContentType("text/xml; charset=utf-8");
		response.getWriter().write("<?xml version='1.0' encoding='UTF-8'?>"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ envelope + "</SOAP-ENV:Envelope>");
	}

	/** The text of each element of the request XML that the answer uses, by tag. */
	private static Map<String, String> fields(String request) throws XMLStreamException {
		Map<String, String> fields = new HashMap<String, String>();
		XMLStreamReader in = XML.createXMLStreamReader(new StringReader(request));
		while (in.hasNext()) {
			if (in.next() == XMLStreamConstants.START_ELEMENT && FIELDS.contains(in.getLocalName())) {
				fields.put(in.getLocalName(), in.getElementText());
			}
		}
		return fields;
	}

	/**
	 * The answer XML to an AuthenReq: the token must be the one the account was given. CLIENTIPADDR
	 * is the address the account logs in from, when the account is known.
	 */
	private String answer(Map<String, String> request) {
		String token = request.getOrDefault("TOKEN", "");
		String appAcctId = request.getOrDefault("APPACCTID", "");
		JsonNode account = null;
		JsonNode owner = null;
		for (JsonNode a : accounts) {
			account = a.path("appAcctId").asText().equals(appAcctId) ? a : account;
			owner = a.path("token").asText().equals(token) ? a : owner;
		}
		String key = "";
		String errdes = "";
		if (owner == null) {
			key = "AUTH-001";
			errdes = "token " + token + " is unknown or has expired";
		} else if (owner != account) {
			key = "AUTH-002";
			errdes = "token " + token + " was not given to account " + appAcctId;
		}
		return "<AuthenRsp><HEAD><SID>" + escape(request.getOrDefault("SID", "")) + "</SID><SERVICEID>"
				+ escape(request.getOrDefault("SERVICEID", "")) + "</SERVICEID></HEAD><BODY><KEY>" + key + "</KEY><ERRDES>"
				+ escape(errdes) + "</ERRDES><APPACCTID>" + escape(appAcctId) + "</APPACCTID><UFID>"
				+ (key.length() == 0 ? escape(account.path("ufid").asText()) : "") + "</UFID><CLIENTIPADDR>"
				+ (account != null ? escape(account.path("clientIp").asText()) : "") + "</CLIENTIPADDR></BODY></AuthenRsp>";
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
