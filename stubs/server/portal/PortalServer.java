package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Replacement of the portal's server (Constants.BASE_STORY_URL) on loopback, answering from the
 * data files in stubs/data/portal. Start it alone with its main, or from a test with start(0);
 * the app reaches it when the system property "mondo.portal" holds url().
 */
public class PortalServer implements HttpHandler {

	private final HttpServer server;
	private final File data;

	private PortalServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/MobileApp/", this);
		server.start();
	}

	/** Starts on the given port (0 for any free one), serving stubs/data/portal. */
	public static PortalServer start(int port) throws IOException {
		return new PortalServer(port, new File("stubs/data/portal"));
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring("/MobileApp/".length()).split("/");
		byte[] body = null;
		try {
			if (path[0].equals("GetMenu")) {
				body = Files.readAllBytes(new File(data, "menu.xml").toPath());
			}
		} catch (RuntimeException e) {
			body = null;
		}
		if (body == null) {
			body = "Not found".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(404, body.length);
		} else {
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
		}
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		PortalServer portal = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Portal replacement at " + portal.url());
	}
}
