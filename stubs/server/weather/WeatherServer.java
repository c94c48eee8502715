package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement of the weather service (/free/v1/weather.ashx) on loopback. It answers
 * q=<lat>,<lon> or q=<city>, with num_of_days, in the service's JSON from the cities in
 * stubs/data/weather/cities.txt: coordinates get the nearest known city, and a city it does not
 * know gets the service's error answer. Start it alone with its main, or from a test with
 * start(0); the app reaches it when the system property "mondo.weather" holds url().
 */
public class WeatherServer implements HttpHandler {

	private static final Pattern COORDINATES = Pattern.compile("(-?[0-9.]+),(-?[0-9.]+)");

	private final HttpServer server;
	/** Each known city's line of cities.txt, under the query text the app sends for it. */
	private final Map<String, String[]> cities = new LinkedHashMap<String, String[]>();

	private WeatherServer(int port, File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				String[] city = line.split("\t");
				cities.put(city[0], city);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/free/v1/weather.ashx", this);
		server.start();
	}

	/** Starts on the given port (0 for any free one), serving stubs/data/weather. */
	public static WeatherServer start(int port) throws IOException {
		return new WeatherServer(port, new File("stubs/data/weather/cities.txt"));
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The known city nearest to the coordinates. */
	private String[] nearest(double latitude, double longitude) {
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String[] city : cities.values()) {
			double north = Double.parseDouble(city[1]) - latitude;
			double east = (Double.parseDouble(city[2]) - longitude) * Math.cos(Math.toRadians(latitude));
			if (north * north + east * east < bestDistance) {
				bestDistance = north * north + east * east;
				best = city;
			}
		}
		return best;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		// getQuery decodes %XX escapes and keeps '+', as the app writes it in its city names.
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String q = String.valueOf(params.get("q"));
		Matcher coordinates = COORDINATES.matcher(q);
		String[] city = coordinates.matches()
				? nearest(Double.parseDouble(coordinates.group(1)), Double.parseDouble(coordinates.group(2)))
				: cities.get(q);
		String json;
		if (city == null) {
			json = "{\"data\":{\"error\":[{\"msg\":\"Unable to find any matching weather location to the query submitted!\"}]}}";
		} else {
			int days = params.containsKey("num_of_days") ? Math.min(3, Integer.parseInt(params.get("num_of_days"))) : 1;
			StringBuilder answer = new StringBuilder("{\"data\":{\"current_condition\":[{\"observation_time\":\"12:00 PM\",\"temp_C\":\"")
					.append(city[3]).append("\",\"weatherCode\":\"").append(city[4]).append("\"}],\"request\":[{\"query\":\"")
					.append(q).append("\",\"type\":\"").append(coordinates.matches() ? "LatLon" : "City").append("\"}],\"weather\":[");
			for (int day = 0; day < days; day++) {
				answer.append(day > 0 ? "," : "").append("{\"date\":\"").append(LocalDate.now().plusDays(day))
						.append("\",\"tempMaxC\":\"").append(city[5 + 3 * day])
						.append("\",\"tempMinC\":\"").append(city[6 + 3 * day])
						.append("\",\"weatherCode\":\"").append(city[7 + 3 * day]).append("\"}");
			}
			json = answer.append("]}}").toString();
		}
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		WeatherServer weather = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("Weather replacement at " + weather.url());
	}
}
