/*
 * Parses a request's query string, plus the UTF-8 body of a POST, into decoded name-value pairs,
 * and writes a whole response with its content type.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * What the replacements of the social networks share: reading a request's parameters and sending
 * an answer.
 */
public final class Http {

	private Http() {
	}

	/** The query's parameters and, for a POST, the form's. */
	public static Map<String, String> params(HttpExchange exchange) throws IOException {
		String form = exchange.getRequestURI().getRawQuery();
		if (exchange.getRequestMethod().equals("POST")) {
			InputStream in = exchange.getRequestBody();
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			form = form == null ? body : form + "&" + body;
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : form == null ? new String[0] : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
