/*
 * The feed is the same for every valid token: all stored media in one page under an empty
 * pagination, where v1 pages a feed through next_url and next_max_id.
 */
package instagram;

import static replacement.Http.params;
import static replacement.Http.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement of Instagram's API (api.instagram.com) on loopback: the OAuth login that
 * InstagramApp runs (oauth/authorize, oauth/access_token) and the user's feed (v1/users/self/feed)
 * from the users and media of stubs/data/instagram/instagram.json. oauth/authorize is the page a
 * web view signed in as the first user of that file sees once the app is allowed: for an app of
 * that file and its redirect_uri, it redirects at once to that address with a code, which
 * access_token trades, with the app's secret, for an access token. The app reaches it when the
 * setting "instagram.api" holds url(). Alone: start(port) from main.
 */
public class InstagramServer implements HttpHandler {

	private final HttpServer server;
	private final File data;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private JsonObject stored;

	/** An error answer: its status and Instagram's error_type and error_message. */
	private static class InstagramError extends Exception {
		final String type;

		InstagramError(String type, String message) {
			super(message);
			this.type = type;
		}
	}

	private InstagramServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		reset();
		server.start();
	}

	/** Starts on the given port (0 for any free one), serving stubs/data/instagram. */
	public static InstagramServer start(int port) throws IOException {
		return new InstagramServer(port, new File("stubs/data/instagram"));
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Forgets every code and access token. */
	public synchronized void reset() throws IOException {
		stored = JsonParser.parseString(new String(Files.readAllBytes(new File(data, "instagram.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		codes.clear();
		tokens.clear();
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange);
		try {
			if (path.startsWith("/media/")) {
				send(exchange, 200, "image/png", Files.readAllBytes(new File(data, "picture.png").toPath()));
			} else if (path.equals("/oauth/authorize/") || path.equals("/oauth/authorize")) {
				JsonObject app = app(params);
				if (!"code".equals(params.get("response_type"))) {
					throw new InstagramError("OAuthException", "Invalid response_type");
				}
				String code = UUID.randomUUID().toString().replace("-", "");
				codes.put(code, app.get("client_id").getAsString());
				exchange.getResponseHeaders().set("Location", params.get("redirect_uri") + "?code=" + code);
				send(exchange, 302, "text/html; charset=utf-8", new byte[0]);
			} else if (path.equals("/oauth/access_token")) {
				JsonObject app = app(params);
				String code = params.get("code");
				if (!app.get("client_secret").getAsString().equals(params.get("client_secret"))
						|| !"authorization_code".equals(params.get("grant_type")) || code == null
						|| !app.get("client_id").getAsString().equals(codes.remove(code))) {
					throw new InstagramError("OAuthException", "No matching code found.");
				}
				JsonObject user = users().get(0).getAsJsonObject();
				String token = user.get("id").getAsString() + "." + UUID.randomUUID().toString().replace("-", "");
				tokens.put(token, user.get("id").getAsString());
				JsonObject answer = new JsonObject();
				answer.addProperty("access_token", token);
				answer.add("user", user);
				send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/v1/users/self/feed")) {
				if (!tokens.containsKey(params.get("access_token"))) {
					throw new InstagramError("OAuthAccessTokenException", "The access_token provided is invalid.");
				}
				send(exchange, 200, "application/json; charset=utf-8", feed().toString().getBytes(StandardCharsets.UTF_8));
			} else {
				throw new InstagramError("APINotFoundError", "this request does not exist");
			}
		} catch (InstagramError e) {
			JsonObject meta = new JsonObject();
			meta.addProperty("error_type", e.type);
			meta.addProperty("code", 400);
			meta.addProperty("error_message", e.getMessage());
			JsonObject answer = new JsonObject();
			answer.add("meta", meta);
			send(exchange, 400, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The app that the client_id names, when redirect_uri is its own. */
	private JsonObject app(Map<String, String> params) throws InstagramError {
		for (JsonElement app : stored.getAsJsonArray("apps")) {
			JsonObject a = app.getAsJsonObject();
			if (a.get("client_id").getAsString().equals(params.get("client_id"))) {
				if (!a.get("redirect_uri").getAsString().equals(params.get("redirect_uri"))) {
					throw new InstagramError("OAuthException", "Redirect URI doesn't match original redirect URI");
				}
				return a;
			}
		}
		throw new InstagramError("OAuthException", "Invalid Client ID");
	}

	private JsonArray users() {
		return stored.getAsJsonArray("users");
	}

	/** The stored media, newest first, as v1 shows them: the user, the picture, the caption. */
	private JsonObject feed() {
		JsonArray data = new JsonArray();
		for (JsonElement stored : this.stored.getAsJsonArray("media")) {
			JsonObject m = stored.getAsJsonObject();
			JsonObject media = new JsonObject();
			media.add("id", m.get("id"));
			media.addProperty("type", "image");
			media.add("created_time", m.get("created_time"));
			for (JsonElement user : users()) {
				if (user.getAsJsonObject().get("id").equals(m.get("user"))) {
					media.add("user", user);
				}
			}
			// Only standard_resolution is given here, while v1 also gives low_resolution and
			// thumbnail images.
			JsonObject image = new JsonObject();
			image.addProperty("url", url() + "/media/" + m.get("id").getAsString() + ".png");
			image.addProperty("width", 640);
			image.addProperty("height", 640);
			JsonObject images = new JsonObject();
			images.add("standard_resolution", image);
			media.add("images", images);
			// The caption holds only its text here, while a v1 caption also carries its id, from
			// and created_time, and a v1 item also has likes, comments, link and tags.
			JsonObject caption = new JsonObject();
			caption.add("text", m.get("caption"));
			media.add("caption", caption);
			data.add(media);
		}
		JsonObject meta = new JsonObject();
		meta.addProperty("code", 200);
		JsonObject answer = new JsonObject();
		answer.add("pagination", new JsonObject());
		answer.add("meta", meta);
		answer.add("data", data);
		return answer;
	}

	public static void main(String[] args) throws IOException {
		InstagramServer instagram = start(args.length > 0 ? Integer.parseInt(args[0]) : 8084);
		System.out.println("Instagram replacement at " + instagram.url());
	}
}
