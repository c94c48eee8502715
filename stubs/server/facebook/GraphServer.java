/*
 * Unlike the Graph API, login is a JSON exchange of e-mail and password rather than Facebook's web
 * page, and me/home lists every stored post, not only those of the user's friends. A missing token
 * gets code 190 here, like an unknown one, where the Graph API answers a me path without a token
 * with code 2500.
 */
package facebook;

import static replacement.Http.params;
import static replacement.Http.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement of Facebook's Graph API (graph.facebook.com) and of api.facebook.com's fql.query on
 * loopback. It keeps the users, posts, likes and comments of stubs/data/facebook/graph.json in
 * memory, so a like, a comment or a share changes what it serves next, until reset(). Its login,
 * dialog/oauth, is the one the SDK stand-in's LoginActivity sends the e-mail and password to. The
 * app reaches it when the settings "facebook.graph" and "facebook.api" hold url(). Alone:
 * start(port) from main.
 */
public class GraphServer implements HttpHandler {

	private final HttpServer server;
	private final File data;
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Set<String>> ogLikes = new HashMap<String, Set<String>>();
	private JsonArray users;
	private JsonArray posts;
	private int created;

	private GraphServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		reset();
		server.start();
	}

	/** Starts on the given port (0 for any free one), serving stubs/data/facebook. */
	public static GraphServer start(int port) throws IOException {
		return new GraphServer(port, new File("stubs/data/facebook"));
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Brings the stored posts back and forgets every login. */
	public synchronized void reset() throws IOException {
		String graph = new String(Files.readAllBytes(new File(data, "graph.json").toPath()), StandardCharsets.UTF_8);
		JsonObject stored = JsonParser.parseString(graph.replace("{graph}", url())).getAsJsonObject();
		users = stored.getAsJsonArray("users");
		posts = stored.getAsJsonArray("posts");
		tokens.clear();
		ogLikes.clear();
	}

	/** A Graph error: HTTP 400 with {"error": {"message", "type", "code"}}. */
	private static class GraphError extends Exception {
		final int code;

		GraphError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> params = params(exchange);
		try {
			// Any path ending in /picture gets the one stored PNG at once with status 200, where
			// the Graph API answers with a redirect to the picture.
			if (path.endsWith("/picture")) {
				send(exchange, 200, "image/png", Files.readAllBytes(new File(data, "picture.png").toPath()));
			} else if (path.equals("method/fql.query")) {
				send(exchange, 200, "text/xml; charset=utf-8", fql(params.get("query")).getBytes(StandardCharsets.UTF_8));
			} else {
				JsonElement answer = path.equals("dialog/oauth") ? logIn(params)
						: graph(path, exchange.getRequestMethod().equals("POST"), params);
				send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (GraphError e) {
			JsonObject error = new JsonObject();
			error.addProperty("message", e.getMessage());
			error.addProperty("type", e.code == 190 ? "OAuthException" : "GraphMethodException");
			error.addProperty("code", e.code);
			JsonObject answer = new JsonObject();
			answer.add("error", error);
			send(exchange, 400, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonElement logIn(Map<String, String> params) throws GraphError {
		for (JsonElement user : users) {
			JsonObject u = user.getAsJsonObject();
			if (u.has("email") && u.get("email").getAsString().equals(params.get("email"))
					&& u.get("password").getAsString().equals(params.get("password"))) {
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.put(token, u.get("id").getAsString());
				JsonObject answer = new JsonObject();
				answer.addProperty("access_token", token);
				answer.addProperty("expires_in", 5183999);
				return answer;
			}
		}
		throw new GraphError(1, "Pogrešna e-adresa ili lozinka.");
	}

	private JsonElement graph(String path, boolean post, Map<String, String> params) throws GraphError {
		String token = params.get("access_token");
		String me = tokens.get(token);
		if (me == null) {
			throw new GraphError(190, "Invalid OAuth access token.");
		}
		if (!post && (path.equals("me/home") || path.equals("me/feed"))) {
			return page(path, token, me, params);
		}
		if (post && path.equals("me/feed")) {
			JsonObject shared = new JsonObject();
			shared.addProperty("id", me + "_" + (900 + ++created));
			shared.addProperty("from", me);
			shared.addProperty("type", params.containsKey("link") ? "link" : "status");
			for (String key : new String[] { "message", "name", "link", "description" }) {
				if (params.containsKey(key)) {
					shared.addProperty(key, params.get(key));
				}
			}
			shared.addProperty("updated_time", now());
			shared.add("likes", new JsonArray());
			shared.add("comments", new JsonArray());
			JsonArray all = new JsonArray();
			all.add(shared);
			all.addAll(posts);
			posts = all;
			return id(shared.get("id").getAsString());
		}
		if (post && path.equals("me/og.likes")) {
			Set<String> likers = ogLikes.computeIfAbsent(params.get("object"), k -> new HashSet<String>());
			if (!likers.add(me)) {
				throw new GraphError(3501, "(#3501) User is already associated to the object");
			}
			return id(String.valueOf(700 + ++created));
		}
		String[] parts = path.split("/");
		JsonObject target = post && parts.length == 2 ? find(parts[0]) : null;
		if (target != null && parts[1].equals("likes")) {
			JsonArray likes = target.getAsJsonArray("likes");
			if (!likes.contains(new JsonPrimitive(me))) {
				likes.add(me);
			}
			return JsonParser.parseString("true");
		}
		if (target != null && parts[1].equals("comments")) {
			String message = params.get("message");
			if (message == null || message.trim().isEmpty()) {
				throw new GraphError(100, "(#100) Missing message or attachment");
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("from", me);
			comment.addProperty("message", message);
			comment.addProperty("created_time", now());
			target.getAsJsonArray("comments").add(comment);
			return id(parts[0] + "_" + target.getAsJsonArray("comments").size());
		}
		throw new GraphError(100, "Unsupported " + (post ? "post" : "get") + " request.");
	}

	/** A page of me/home (every post) or me/feed (posts from or to me), newest first. */
	private JsonObject page(String path, String token, String me, Map<String, String> params) {
		// Paging is by limit and offset here, with only a next link, while the Graph API pages
		// feeds by until and since and also gives a previous link.
		int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 25;
		int offset = params.containsKey("offset") ? Integer.parseInt(params.get("offset")) : 0;
		JsonArray chosen = new JsonArray();
		for (JsonElement post : posts) {
			JsonObject p = post.getAsJsonObject();
			if (path.equals("me/home") || p.get("from").getAsString().equals(me)
					|| (p.has("to") && p.get("to").getAsString().equals(me))) {
				chosen.add(p);
			}
		}
		JsonArray data = new JsonArray();
		for (int i = offset; i < Math.min(offset + limit, chosen.size()); i++) {
			data.add(served(chosen.get(i).getAsJsonObject()));
		}
		JsonObject answer = new JsonObject();
		answer.add("data", data);
		if (offset + limit < chosen.size()) {
			JsonObject paging = new JsonObject();
			paging.addProperty("next", url() + "/" + path + "?access_token=" + token + "&limit=" + limit + "&offset="
					+ (offset + limit));
			answer.add("paging", paging);
		}
		return answer;
	}

	/** A stored post as the Graph API shows it: people as {id, name}, likes and comments counted. */
	private JsonObject served(JsonObject stored) {
		JsonObject post = stored.deepCopy();
		post.add("from", user(stored.get("from").getAsString()));
		// The to field is dropped here, while the Graph API shows it as a data list of people with
		// id and name.
		post.remove("to");
		JsonArray likes = new JsonArray();
		for (JsonElement id : stored.getAsJsonArray("likes")) {
			likes.add(user(id.getAsString()));
		}
		post.add("likes", list(likes, likes.size()));
		JsonArray comments = new JsonArray();
		for (JsonElement c : stored.getAsJsonArray("comments")) {
			JsonObject comment = c.getAsJsonObject().deepCopy();
			comment.addProperty("id", stored.get("id").getAsString() + "_" + (comments.size() + 1));
			comment.add("from", user(comment.get("from").getAsString()));
			comments.add(comment);
		}
		post.add("comments", list(comments, comments.size()));
		return post;
	}

	/** The link_stat total_count of a URL: its likes, and its shares with their likes and comments. */
	private String fql(String query) {
		Matcher url = Pattern.compile("url=\"([^\"]*)\"").matcher(query == null ? "" : query);
		int count = 0;
		if (url.find()) {
			Set<String> likers = ogLikes.get(url.group(1));
			count = likers == null ? 0 : likers.size();
			for (JsonElement post : posts) {
				JsonObject p = post.getAsJsonObject();
				if (p.has("link") && p.get("link").getAsString().equals(url.group(1))) {
					count += 1 + p.getAsJsonArray("likes").size() + p.getAsJsonArray("comments").size();
				}
			}
		}
		// Whatever columns the query selects, only total_count comes back here, while
		// api.facebook.com answers with the columns the query selects.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><fql_query_response list=\"true\"><link_stat><total_count>"
				+ count + "</total_count></link_stat></fql_query_response>";
	}

	private JsonObject find(String id) {
		for (JsonElement post : posts) {
			if (post.getAsJsonObject().get("id").getAsString().equals(id)) {
				return post.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject user(String id) {
		JsonObject user = new JsonObject();
		user.addProperty("id", id);
		for (JsonElement u : users) {
			if (u.getAsJsonObject().get("id").getAsString().equals(id)) {
				user.add("name", u.getAsJsonObject().get("name"));
			}
		}
		return user;
	}

	private static JsonObject list(JsonArray data, int count) {
		JsonObject list = new JsonObject();
		list.add("data", data);
		list.addProperty("count", count);
		return list;
	}

	private static JsonObject id(String id) {
		JsonObject answer = new JsonObject();
		answer.addProperty("id", id);
		return answer;
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	public static void main(String[] args) throws IOException {
		GraphServer graph = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("Graph replacement at " + graph.url());
	}
}
