package twitter;

import static replacement.Http.params;
import static replacement.Http.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement of Twitter's API (api.twitter.com) on loopback: OAuth 1.0a (oauth/request_token,
 * oauth/authorize, oauth/access_token) and REST 1.1 (account/verify_credentials,
 * statuses/home_timeline with count and max_id, statuses/update with in_reply_to_status_id,
 * statuses/retweet/<id>, favorites/create). Every call but authorize must be signed (HMAC-SHA1)
 * by an app of stubs/data/twitter/twitter.json and, past request_token, with a token it gave.
 * authorize is the page a browser signed in as the first user of that file sees once the app is
 * allowed: it redirects at once to the app's callback with the verifier. The tweets are kept in
 * memory, so a post, a retweet or a favourite changes what it serves next, until reset(). The app
 * reaches it when the settings "twitter.api" and "twitter4j.restBaseURL" hold url() and url()/1.1/.
 * Alone: start(port) from main.
 */
public class TwitterServer implements HttpHandler {

	private final HttpServer server;
	private final File data;
	private final Map<String, String> apps = new HashMap<String, String>();
	private final Map<String, Token> requestTokens = new HashMap<String, Token>();
	private final Map<String, Token> accessTokens = new HashMap<String, Token>();
	private JsonArray users;
	private JsonArray tweets;

	/** A token given to an app: its secret, and the callback, verifier and user of a login. */
	private static class Token {
		final String secret = UUID.randomUUID().toString().replace("-", "");
		String app;
		String callback;
		String verifier;
		long user;
	}

	/** An answer other than 200: its status and Twitter's {"errors": [{"message", "code"}]}. */
	private static class TwitterError extends Exception {
		final int status;
		final int code;

		TwitterError(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private TwitterServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		reset();
		server.start();
	}

	/** Starts on the given port (0 for any free one), serving stubs/data/twitter. */
	public static TwitterServer start(int port) throws IOException {
		return new TwitterServer(port, new File("stubs/data/twitter"));
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Brings the stored tweets back and forgets every token. */
	public synchronized void reset() throws IOException {
		String stored = new String(Files.readAllBytes(new File(data, "twitter.json").toPath()), StandardCharsets.UTF_8);
		JsonObject json = JsonParser.parseString(stored).getAsJsonObject();
		for (JsonElement app : json.getAsJsonArray("apps")) {
			apps.put(app.getAsJsonObject().get("key").getAsString(), app.getAsJsonObject().get("secret").getAsString());
		}
		users = json.getAsJsonArray("users");
		tweets = json.getAsJsonArray("tweets");
		requestTokens.clear();
		accessTokens.clear();
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			Map<String, String> params = params(exchange);
			// Every path under /profile_images/ gets the same picture.png, so all users share one
			// avatar here, unlike Twitter, which serves each user's own image.
			if (path.startsWith("/profile_images/")) {
				send(exchange, 200, "image/png", Files.readAllBytes(new File(data, "picture.png").toPath()));
			} else if (path.equals("/oauth/authorize")) {
				Token request = requestTokens.get(params.get("oauth_token"));
				if (request == null || request.verifier != null) {
					throw new TwitterError(403, 0, "This page is no longer valid.");
				}
				request.verifier = UUID.randomUUID().toString().replace("-", "");
				request.user = users.get(0).getAsJsonObject().get("id").getAsLong();
				exchange.getResponseHeaders().set("Location", request.callback + "?oauth_token="
						+ params.get("oauth_token") + "&oauth_verifier=" + request.verifier);
				send(exchange, 302, "text/html; charset=utf-8", new byte[0]);
			} else if (path.startsWith("/oauth/")) {
				send(exchange, 200, "text/html; charset=utf-8", oauth(exchange, path, params).getBytes(StandardCharsets.UTF_8));
			} else {
				// No rate limit is kept here, so no call ever gets Twitter's 429 answer with error
				// code 88.
				Token access = signed(exchange, params, accessTokens);
				String answer = rest(path, exchange.getRequestMethod().equals("POST"), params, access.user).toString();
				send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
			}
		} catch (TwitterError e) {
			JsonObject error = new JsonObject();
			error.addProperty("message", e.getMessage());
			error.addProperty("code", e.code);
			JsonArray errors = new JsonArray();
			errors.add(error);
			JsonObject answer = new JsonObject();
			answer.add("errors", errors);
			send(exchange, e.status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** request_token gives the app a token for its callback; access_token trades it, authorized, for a user's. */
	private String oauth(HttpExchange exchange, String path, Map<String, String> params) throws TwitterError {
		if (path.equals("/oauth/request_token")) {
			Map<String, String> oauth = header(exchange);
			signed(exchange, params, null);
			Token request = new Token();
			request.app = oauth.get("oauth_consumer_key");
			request.callback = oauth.get("oauth_callback");
			String token = UUID.randomUUID().toString().replace("-", "");
			requestTokens.put(token, request);
			return "oauth_token=" + token + "&oauth_token_secret=" + request.secret + "&oauth_callback_confirmed=true";
		}
		if (path.equals("/oauth/access_token")) {
			Token request = signed(exchange, params, requestTokens);
			if (request.verifier == null || !request.verifier.equals(header(exchange).get("oauth_verifier"))) {
				throw new TwitterError(401, 32, "Invalid oauth_verifier parameter");
			}
			requestTokens.values().remove(request);
			Token access = new Token();
			access.app = request.app;
			access.user = request.user;
			String token = access.user + "-" + UUID.randomUUID().toString().replace("-", "");
			accessTokens.put(token, access);
			return "oauth_token=" + token + "&oauth_token_secret=" + access.secret + "&user_id=" + access.user
					+ "&screen_name=" + user(access.user).get("screen_name").getAsString();
		}
		throw new TwitterError(404, 34, "Sorry, that page does not exist");
	}

	private JsonElement rest(String path, boolean post, Map<String, String> params, long me) throws TwitterError {
		if (!post && path.equals("/1.1/account/verify_credentials.json")) {
			return user(me);
		}
		// Every stored tweet is served, whoever wrote it, unlike Twitter's home timeline, which
		// holds only the user's own tweets and those of the accounts they follow; count is also
		// not held to Twitter's limit of 200.
		if (!post && path.equals("/1.1/statuses/home_timeline.json")) {
			int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : 20;
			long maxId = params.containsKey("max_id") ? Long.parseLong(params.get("max_id")) : Long.MAX_VALUE;
			JsonArray page = new JsonArray();
			for (JsonElement tweet : tweets) {
				if (page.size() < count && tweet.getAsJsonObject().get("id").getAsLong() <= maxId) {
					page.add(served(tweet.getAsJsonObject(), me));
				}
			}
			return page;
		}
		if (post && path.equals("/1.1/statuses/update.json")) {
			String status = params.get("status");
			if (status == null || status.trim().isEmpty()) {
				throw new TwitterError(403, 170, "Missing required parameter: status.");
			}
			// Code points are counted against 140 here, whereas Twitter allows 280 and weighs
			// characters, counting CJK characters and emoji twice and every link as 23.
			if (status.codePointCount(0, status.length()) > 140) {
				throw new TwitterError(403, 186, "Status is over 140 characters.");
			}
			for (JsonElement tweet : tweets) {
				JsonObject t = tweet.getAsJsonObject();
				if (t.get("user").getAsString().equals(screenName(me)) && t.get("text").getAsString().equals(status)) {
					throw new TwitterError(403, 187, "Status is a duplicate.");
				}
			}
			JsonObject tweet = tweet(me, status);
			// The reply link is kept whenever the referred tweet exists, while Twitter's REST 1.1
			// ignores in_reply_to_status_id unless the status mentions that tweet's author or
			// auto_populate_reply_metadata is set.
			if (params.containsKey("in_reply_to_status_id") && find(params.get("in_reply_to_status_id")) != null) {
				tweet.addProperty("in_reply_to_status_id", Long.parseLong(params.get("in_reply_to_status_id")));
			}
			return served(tweet, me);
		}
		Matcher retweet = Pattern.compile("/1\\.1/statuses/retweet/(\\d+)\\.json").matcher(path);
		if (post && retweet.matches()) {
			JsonObject original = found(retweet.group(1));
			if (!mark(original, "retweeted_by", me)) {
				throw new TwitterError(403, 327, "You have already retweeted this tweet.");
			}
			JsonObject tweet = tweet(me, "RT @" + original.get("user").getAsString() + ": " + original.get("text").getAsString());
			tweet.add("retweet_of", original.get("id"));
			return served(tweet, me);
		}
		if (post && path.equals("/1.1/favorites/create.json")) {
			JsonObject tweet = found(params.get("id"));
			if (!mark(tweet, "favorited_by", me)) {
				throw new TwitterError(403, 139, "You have already favorited this status.");
			}
			return served(tweet, me);
		}
		throw new TwitterError(404, 34, "Sorry, that page does not exist");
	}

	/** A new tweet of the user's, on top of the timeline. */
	private JsonObject tweet(long me, String text) {
		JsonObject tweet = new JsonObject();
		tweet.addProperty("id", tweets.get(0).getAsJsonObject().get("id").getAsLong() + 1);
		tweet.addProperty("user", screenName(me));
		tweet.addProperty("text", text);
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		tweet.addProperty("created_at", format.format(new Date()));
		tweet.addProperty("source", "web");
		tweet.add("retweeted_by", new JsonArray());
		tweet.add("favorited_by", new JsonArray());
		JsonArray all = new JsonArray();
		all.add(tweet);
		all.addAll(tweets);
		tweets = all;
		return tweet;
	}

	/** Adds the user to a tweet's retweeters or favouriters; false when already there. */
	private static boolean mark(JsonObject tweet, String list, long me) {
		JsonArray by = tweet.getAsJsonArray(list);
		if (by.contains(new JsonPrimitive(me))) {
			return false;
		}
		by.add(me);
		return true;
	}

	/** A stored tweet as REST 1.1 shows it to the user: counts, the user's own marks, its author. */
	private JsonObject served(JsonObject stored, long me) {
		JsonObject tweet = new JsonObject();
		tweet.add("id", stored.get("id"));
		tweet.addProperty("id_str", stored.get("id").getAsString());
		tweet.add("created_at", stored.get("created_at"));
		tweet.add("text", stored.get("text"));
		tweet.add("source", stored.get("source"));
		tweet.add("in_reply_to_status_id", stored.has("in_reply_to_status_id") ? stored.get("in_reply_to_status_id") : JsonNull.INSTANCE);
		JsonObject counted = stored.has("retweet_of") ? find(stored.get("retweet_of").getAsString()) : stored;
		tweet.addProperty("retweet_count", counted.getAsJsonArray("retweeted_by").size());
		tweet.addProperty("favorite_count", counted.getAsJsonArray("favorited_by").size());
		tweet.addProperty("favorited", counted.getAsJsonArray("favorited_by").contains(new JsonPrimitive(me)));
		tweet.addProperty("retweeted", counted.getAsJsonArray("retweeted_by").contains(new JsonPrimitive(me)));
		for (JsonElement user : users) {
			if (user.getAsJsonObject().get("screen_name").getAsString().equals(stored.get("user").getAsString())) {
				tweet.add("user", user(user.getAsJsonObject().get("id").getAsLong()));
			}
		}
		if (stored.has("retweet_of")) {
			tweet.add("retweeted_status", served(counted, me));
		}
		return tweet;
	}

	private JsonObject user(long id) {
		for (JsonElement user : users) {
			if (user.getAsJsonObject().get("id").getAsLong() == id) {
				JsonObject served = user.getAsJsonObject().deepCopy();
				served.addProperty("id_str", String.valueOf(id));
				served.addProperty("profile_image_url", url() + "/profile_images/" + served.get("screen_name").getAsString() + "_normal.png");
				return served;
			}
		}
		return null;
	}

	private String screenName(long id) {
		return user(id).get("screen_name").getAsString();
	}

	private JsonObject find(String id) {
		for (JsonElement tweet : tweets) {
			if (tweet.getAsJsonObject().get("id").getAsString().equals(id)) {
				return tweet.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject found(String id) throws TwitterError {
		JsonObject tweet = id == null ? null : find(id);
		if (tweet == null) {
			throw new TwitterError(404, 144, "No status found with that ID.");
		}
		return tweet;
	}

	/** The OAuth parameters of the request's Authorization header. */
	private static Map<String, String> header(HttpExchange exchange) throws TwitterError {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization == null || !authorization.startsWith("OAuth ")) {
			throw new TwitterError(400, 215, "Bad Authentication data");
		}
		Map<String, String> oauth = new HashMap<String, String>();
		Matcher pair = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization);
		while (pair.find()) {
			oauth.put(pair.group(1), decode(pair.group(2)));
		}
		return oauth;
	}

	/**
	 * Checks the request's HMAC-SHA1 signature with its app's secret and, given the tokens it may
	 * hold, its token's secret, as OAuth 1.0a signs; answers the token.
	 */
	private Token signed(HttpExchange exchange, Map<String, String> params, Map<String, Token> tokens) throws TwitterError {
		// oauth_timestamp and oauth_nonce are not checked here, so the same signed request is
		// accepted again and again; Twitter refuses a timestamp far from its clock and a nonce it
		// has already seen.
		Map<String, String> oauth = header(exchange);
		String appSecret = apps.get(oauth.get("oauth_consumer_key"));
		Token token = tokens == null ? null : tokens.get(oauth.get("oauth_token"));
		if (appSecret == null || (tokens != null && (token == null || !token.app.equals(oauth.get("oauth_consumer_key"))))) {
			throw new TwitterError(401, 89, "Invalid or expired token");
		}
		// POST body parameters are always signed, whatever the Content-Type, whereas OAuth 1.0a
		// signs body parameters only for application/x-www-form-urlencoded bodies; a name given
		// twice also counts once here, where OAuth sorts and signs both values.
		Map<String, String> given = new HashMap<String, String>(params);
		given.putAll(oauth);
		given.remove("oauth_signature");
		given.remove("realm");
		TreeMap<String, String> all = new TreeMap<String, String>();
		for (Map.Entry<String, String> param : given.entrySet()) {
			all.put(encode(param.getKey()), encode(param.getValue()));
		}
		StringBuilder normalized = new StringBuilder();
		for (Map.Entry<String, String> param : all.entrySet()) {
			normalized.append(normalized.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
		}
		String base = exchange.getRequestMethod() + "&" + encode(url() + exchange.getRequestURI().getPath()) + "&"
				+ encode(normalized.toString());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((encode(appSecret) + "&" + (token == null ? "" : encode(token.secret)))
					.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			if (Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))).equals(oauth.get("oauth_signature"))) {
				return token;
			}
		} catch (Exception e) {
			// no HMAC-SHA1 here: the signature cannot check
		}
		throw new TwitterError(401, 32, "Could not authenticate you.");
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		TwitterServer twitter = start(args.length > 0 ? Integer.parseInt(args[0]) : 8083);
		System.out.println("Twitter replacement at " + twitter.url());
	}
}
