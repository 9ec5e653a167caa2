/*
 * Serves a local HTTP endpoint at /free/v1/weather.ashx that answers weather queries from two
 * classpath CSV files, which are loaded when the object is built, before the server starts. handle
 * refuses a request without a key with 403, and answers a malformed or off-globe q or a
 * num_of_days below 1 with an error body under status 200. Otherwise nearest picks the station row
 * closest to q by great-circle distance, and weather builds JSON of that station's current
 * conditions, its area and that many daily forecasts dated from today. useAsProxy points this
 * JVM's plain-http proxy properties at the server, so such requests to any host reach it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the weather service, which can't be had here. It answers the URL that
 * WorldWeatherOnlineServiceProvider builds,
 * /free/v1/weather.ashx?q={lat},{lon}&format=json&num_of_days=N&includeLocation=yes&key=K,
 * with the observations of the station nearest to q (weather-stations.csv) and N days of its
 * forecasts (weather-forecasts.csv), dated from today, in the JSON shape that processWeather
 * and CreateDailyForecastDTO read. A request with no key is refused; a place that is not on
 * the globe gets the service's error answer.
 *
 * The app's URL stays as it is: the app reaches the stand-in through Java's
 * http.proxyHost/http.proxyPort, which point at this server. Standalone:
 * java -cp target/test-classes stubs.WeatherServiceStub [port]
 */
public class WeatherServiceStub {

	private final HttpServer server;
	private final List<String[]> stations = read("/weather-stations.csv");
	private final List<String[]> forecasts = read("/weather-forecasts.csv");

	public WeatherServiceStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/free/v1/weather.ashx", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Points this JVM's plain-http requests at the stand-in. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(getPort()));
	}

	public static void main(String[] args) throws IOException {
		WeatherServiceStub stub = new WeatherServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("weather service stand-in on http proxy port " + stub.getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String key = query.get("key");
		if (key == null || key.trim().isEmpty()) {
			send(exchange, 403, error("The key parameter is required."));
			return;
		}
		double latitude;
		double longitude;
		int days;
		try {
			String[] q = query.get("q").split(",");
			latitude = Double.parseDouble(q[0].trim());
			longitude = Double.parseDouble(q[1].trim());
			days = Integer.parseInt(query.getOrDefault("num_of_days", "1"));
		} catch (RuntimeException e) {
			latitude = Double.NaN;
			longitude = Double.NaN;
			days = 0;
		}
		if (!(Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180) || days < 1) {
			send(exchange, 200, error("Unable to find any matching weather location to the query submitted!"));
			return;
		}
		send(exchange, 200, weather(nearest(latitude, longitude), days));
	}

	private String[] nearest(double latitude, double longitude) {
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String[] station : stations) {
			double distance = distanceKm(latitude, longitude, Double.parseDouble(station[3]), Double.parseDouble(station[4]));
			if (distance < bestDistance) {
				bestDistance = distance;
				best = station;
			}
		}
		return best;
	}

	private String weather(String[] s, int days) {
		StringBuilder json = new StringBuilder("{\"data\":{");
		json.append("\"current_condition\":[{")
				.append(field("localObsDateTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm a", Locale.US)))).append(',')
				.append(field("temp_C", s[5])).append(',')
				.append(field("temp_F", fahrenheit(s[5]))).append(',')
				.append(field("humidity", s[6])).append(',')
				.append(field("weatherCode", s[7])).append(',')
				.append(field("winddir16Point", s[8])).append(',')
				.append(field("windspeedKmph", s[9])).append(',')
				.append(field("windspeedMiles", miles(s[9])))
				.append("}],");
		json.append("\"nearest_area\":[{")
				.append("\"areaName\":[{").append(field("value", s[0])).append("}],")
				.append("\"region\":[{").append(field("value", s[1])).append("}],")
				.append("\"country\":[{").append(field("value", s[2])).append("}],")
				.append(field("latitude", s[3])).append(',')
				.append(field("longitude", s[4]))
				.append("}],");
		List<String[]> own = new ArrayList<String[]>();
		for (String[] f : forecasts) {
			if (f[0].equals(s[0])) {
				own.add(f);
			}
		}
		json.append("\"weather\":[");
		for (int i = 0; i < days; i++) {
			String[] f = own.get(i % own.size());
			json.append(i > 0 ? ",{" : "{")
					.append(field("date", LocalDate.now().plusDays(i).toString())).append(',')
					.append(field("weatherCode", f[1])).append(',')
					.append(field("tempMaxC", f[2])).append(',')
					.append(field("tempMaxF", fahrenheit(f[2]))).append(',')
					.append(field("tempMinC", f[3])).append(',')
					.append(field("tempMinF", fahrenheit(f[3]))).append(',')
					.append(field("precipMM", f[4])).append(',')
					.append(field("winddir16Point", f[5])).append(',')
					.append(field("windspeedKmph", f[6])).append(',')
					.append(field("windspeedMiles", miles(f[6])))
					.append('}');
		}
		return json.append("]}}").toString();
	}

	private static String error(String message) {
		return "{\"data\":{\"error\":[{" + field("msg", message) + "}]}}";
	}

	private static String field(String name, String value) {
		return "\"" + name + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String fahrenheit(String celsius) {
		return Long.toString(Math.round(Double.parseDouble(celsius) * 9 / 5 + 32));
	}

	private static String miles(String kilometres) {
		return Long.toString(Math.round(Double.parseDouble(kilometres) / 1.609344));
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static List<String[]> read(String resource) {
		List<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				WeatherServiceStub.class.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (!line.isEmpty() && !line.startsWith("#")) {
					rows.add(line.split(","));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(resource, e);
		}
		return rows;
	}
}
