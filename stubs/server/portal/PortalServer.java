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
	/** The portal's own host as the data's links name it (the app's default for "mondo.portal"). */
	private static final String HOST = "http://portal.example";
	private final File data;
	private final Polls polls;

	private PortalServer(int port, File data) throws IOException {
		this.data = data;
		polls = new Polls(new File(data, "media"));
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
		String type = "text/xml; charset=utf-8";
		try {
			if (path[0].equals("GetMenu")) {
				body = Files.readAllBytes(new File(data, "menu.xml").toPath());
			} else if (path[0].equals("GetDocument")) {
				body = document(new File(data, "articles/" + Long.parseLong(path[1]) + ".xml"));
			} else if (path[0].matches("Image|Gallery|Video|Poll")) {
				body = document(new File(data, "media/" + path[0] + "-" + Long.parseLong(path[1]) + ".xml"));
			} else if (path[0].equals("Photo")) {
				body = document(new File(data, "photos/" + new File(path[1]).getName()));
				type = "image/png";
			} else if (path[0].equals("PollVote") && exchange.getRequestMethod().equals("POST")) {
				body = polls.vote(Long.parseLong(path[1]), exchange.getRequestBody()) ? "OK".getBytes(StandardCharsets.UTF_8) : null;
			} else if (path[0].equals("PollResult")) {
				body = polls.result(Long.parseLong(path[1]));
			}
		} catch (RuntimeException e) {
			body = null;
		}
		if (body == null) {
			body = "Not found".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(404, body.length);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
		}
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * A stored document as the portal would send it: the links to its own host that the data holds
	 * lead to this replacement. Null when there is no such document.
	 */
	private byte[] document(File file) throws IOException {
		if (!file.isFile()) {
			return null;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		if (!file.getName().endsWith(".xml")) {
			return bytes;
		}
		return new String(bytes, StandardCharsets.UTF_8).replace(HOST, url()).getBytes(StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws IOException {
		PortalServer portal = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Portal replacement at " + portal.url());
	}
}
