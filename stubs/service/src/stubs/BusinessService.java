// Replacement for the web service that HomeActivity's SERVICE_URL names, on the JDK's HTTP server: it lists the businesses
// of businesses.json within the asked miles of the asked position, nearest first, and serves their images.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a loopback HTTP server with a search handler and an image handler, both registered by start
 * before the server is returned running. search turns the query string into numbers, rereads
 * businesses.json on every request, drops entries farther than the asked miles as measured by
 * miles, sorts the rest nearest first and wraps them in a businessInfos object. send finishes
 * every response with status 200 and closes the exchange.
 */
public class BusinessService {

	public static HttpServer start() throws IOException {
		// Port 0 makes the system choose a free port, so callers must read the bound address from
		// the returned server.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/web-app/webservice.php", BusinessService::search);
		server.createContext("/web-app/images/", exchange -> send(exchange,
				Files.readAllBytes(Path.of("stubs/service/images", Path.of(exchange.getRequestURI().getPath()).getFileName().toString()))));
		server.start();
		return server;
	}

	private static void search(HttpExchange exchange) throws IOException {
		Map<String, Double> query = new HashMap<>();
		// Every value must parse as a double, as in latitude=37.4&longitude=-122.1&miles=5; a pair
		// without = or with text throws, and a repeated key keeps its last value.
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			query.put(pair.split("=")[0], Double.valueOf(pair.split("=")[1]));
		}
		List<JsonElement> near = new ArrayList<>();
		JsonParser.parseString(Files.readString(Path.of("stubs/service/businesses.json"))).getAsJsonArray().forEach(near::add);
		// Only entries strictly farther than the limit are dropped, so one exactly at the limit
		// stays.
		near.removeIf(business -> miles(business, query) > query.get("miles"));
		near.sort(Comparator.comparingDouble(business -> miles(business, query)));
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, ("{\"businessInfos\":" + new Gson().toJson(near) + "}").getBytes(StandardCharsets.UTF_8));
	}

	/** The great-circle distance in miles from the queried position to the business. */
	private static double miles(JsonElement business, Map<String, Double> query) {
		double from = Math.toRadians(query.get("latitude"));
		double to = Math.toRadians(business.getAsJsonObject().get("latitude").getAsDouble());
		double longitudes = Math.toRadians(business.getAsJsonObject().get("longitude").getAsDouble() - query.get("longitude"));
		// Haversine term: two points one degree of latitude apart give a equal to sin² of half a
		// degree, so the result is 2 × 3958.8 × 0.0087 ≈ 69.1 miles.
		double a = Math.pow(Math.sin((to - from) / 2), 2) + Math.cos(from) * Math.cos(to) * Math.pow(Math.sin(longitudes / 2), 2);
		return 2 * 3958.8 * Math.asin(Math.sqrt(a));
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
