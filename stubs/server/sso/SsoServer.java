/*
 * Reads the tab-separated user rows (username, password, full name, comma-separated msisdns,
 * comma-separated payment types) once at construction, then serves every path on a loopback
 * HttpServer that starts at once. handle passes each request to answer, which parses the body with
 * a namespace-aware DOM parser, needs the SOAPAction header, with its quotes removed, to equal the
 * namespace plus the operation name, and keeps only non-empty, non-nil parameters in that
 * namespace. The first matching row wins, and attributes live in memory per username in the order
 * they were added. Results come back with status 200 and faults with 500, both in the same
 * envelope; any other exception becomes an IOException.
 */
package sso;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Stand-in of the operator's single sign-on SOAP 1.1 service (namespace http://tempuri.org/), on
 * loopback, answering CheckUserByUsernameOrMSISDN, CheckUser and AddSocialNetworkAtt from the user
 * table stubs/data/sso/users.txt. A user is the row whose username and msisdn match those given;
 * the sign-in check also needs the row's password. Added social-network attributes are kept while
 * it runs. A malformed call (not a SOAP envelope, an unknown operation or SOAPAction, no username
 * nor msisdn, an attribute without name or value) gets a SOAP fault. Start it alone with its main,
 * or from a test with start(0); sSSO reaches it at url().
 */
public class SsoServer implements HttpHandler {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String NS = "http://tempuri.org/";
	private static final List<String> METHODS = Arrays.asList("CheckUserByUsernameOrMSISDN", "CheckUser", "AddSocialNetworkAtt");

	private final HttpServer server;
	private final List<String[]> users = new ArrayList<String[]>();
	private final Map<String, Map<String, String>> attributes = new HashMap<String, Map<String, String>>();

	private SsoServer(int port, File table) throws IOException {
		for (String line : Files.readAllLines(table.toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				users.add(line.split("\t"));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts on the given port (0 for any free one), with the users of stubs/data/sso. */
	public static SsoServer start(int port) throws IOException {
		return new SsoServer(port, new File("stubs/data/sso/users.txt"));
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/sso";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			body = answer(exchange);
		} catch (SAXException | IllegalArgumentException e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(e.getMessage())
					+ "</faultstring></soap:Fault>";
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String answer(HttpExchange exchange) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
		List<Element> body = new ArrayList<Element>();
		for (Element part : children(envelope)) {
			if (ENV.equals(part.getNamespaceURI()) && part.getLocalName().equals("Body")) {
				body = children(part);
			}
		}
		if (!ENV.equals(envelope.getNamespaceURI()) || !envelope.getLocalName().equals("Envelope") || body.isEmpty()) {
			throw new IllegalArgumentException("Not a SOAP 1.1 call");
		}
		Element call = body.get(0);
		String method = call.getLocalName();
		String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
		if (!NS.equals(call.getNamespaceURI()) || !METHODS.contains(method) || !action.equals(NS + method)) {
			throw new IllegalArgumentException("Unknown operation " + method + " (SOAPAction " + action + ")");
		}
		Map<String, String> params = new HashMap<String, String>();
		for (Element param : children(call)) {
			if (NS.equals(param.getNamespaceURI()) && !param.getAttributeNS(XSI, "nil").equals("true") && !param.getTextContent().isEmpty()) {
				params.put(param.getLocalName(), param.getTextContent());
			}
		}
		String[] user = user(params.get("username"), params.get("msisdn"));
		String result;
		if (method.equals("CheckUserByUsernameOrMSISDN")) {
			result = user == null ? "UserNotFound" : user[1].equals(params.get("password")) ? "OK" : "WrongPassword";
		} else if (method.equals("CheckUser")) {
			result = user == null ? "<status>UserNotFound</status>" : authResponse(user);
		} else {
			if (params.get("name") == null || params.get("value") == null) {
				throw new IllegalArgumentException("No attribute name or value given");
			}
			if (user != null) {
				attributes(user).put(params.get("name"), params.get("value"));
			}
			result = String.valueOf(user != null);
		}
		return "<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + result + "</" + method + "Result></"
				+ method + "Response>";
	}

	private String[] user(String username, String msisdn) {
		if (username == null && msisdn == null) {
			throw new IllegalArgumentException("No username or msisdn given");
		}
		for (String[] user : users) {
			if ((username == null || user[0].equals(username)) && (msisdn == null || Arrays.asList(user[3].split(",")).contains(msisdn))) {
				return user;
			}
		}
		return null;
	}

	private Map<String, String> attributes(String[] user) {
		if (!attributes.containsKey(user[0])) {
			attributes.put(user[0], new LinkedHashMap<String, String>());
		}
		return attributes.get(user[0]);
	}

	/** The CheckUserResult of a known user: the fields that AuthResponse reads. */
	private String authResponse(String[] user) {
		StringBuilder xml = new StringBuilder("<socialNetworkAtt>");
		for (Map.Entry<String, String> attribute : attributes(user).entrySet()) {
			xml.append("<SocialNetworkAtt><name>").append(escape(attribute.getKey())).append("</name><value>")
					.append(escape(attribute.getValue())).append("</value></SocialNetworkAtt>");
		}
		xml.append("</socialNetworkAtt><username>").append(escape(user[0])).append("</username><full_name>")
				.append(escape(user[2])).append("</full_name>").append(strings("msisdn", user[3]))
				.append(strings("payment_types", user[4])).append("<status>OK</status>");
		return xml.toString();
	}

	private static String strings(String name, String list) {
		StringBuilder xml = new StringBuilder("<" + name + ">");
		for (String item : list.split(",")) {
			xml.append("<string>").append(escape(item)).append("</string>");
		}
		return xml.append("</" + name + ">").toString();
	}

	private static List<Element> children(Element parent) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				children.add((Element) node);
			}
		}
		return children;
	}

	private static String escape(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		SsoServer sso = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("SSO stand-in at " + sso.url());
	}
}
