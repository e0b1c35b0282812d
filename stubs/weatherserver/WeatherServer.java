// Stand-in for the remote weather service: a small HTTP server on 127.0.0.1 that answers the calls
// AppNetworkHelper makes (current weather by lat/lon or by city id, 5-day/3-hour forecast by city
// id) from the cities in cities.csv beside this file. Temperatures follow the time of day.
package weatherserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WeatherServer {
  private static final long HOUR = 3600;

  private final HttpServer server;
  private final List<String[]> cities = new ArrayList<>();

  /** Serves the cities of the given csv file on the given port, 0 for any free one. */
  public WeatherServer(String citiesFile, int port) throws IOException {
    for (String line : Files.readAllLines(Paths.get(citiesFile), StandardCharsets.UTF_8)) {
      if (!line.startsWith("#") && !line.trim().isEmpty()) cities.add(line.split(","));
    }
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    Map<String, String> query = new HashMap<>();
    String raw = exchange.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
    }
    String path = exchange.getRequestURI().getPath();
    int status = 200;
    Object body;
    try {
      long now = System.currentTimeMillis() / 1000;
      // Only these three calls are answered. Other parameters, such as a key or units, are
      // ignored, whereas the live service refuses a missing key.
      if (path.endsWith("/weather") && query.containsKey("lat") && query.containsKey("lon")) {
        body = current(nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon"))), now);
      } else if (path.endsWith("/weather") && query.containsKey("id")) {
        body = current(byId(query.get("id")), now);
      } else if (path.endsWith("/forecast") && query.containsKey("id")) {
        body = forecast(byId(query.get("id")), now);
      } else {
        status = 400;
        body = error(status, "Nothing to geocode");
      }
    } catch (NumberFormatException e) {
      status = 400;
      body = error(status, "wrong coordinates");
    } catch (IllegalArgumentException e) {
      status = 404;
      body = error(status, e.getMessage());
    }
    byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private String[] byId(String id) {
    for (String[] city : cities) {
      if (city[0].equals(id)) return city;
    }
    throw new IllegalArgumentException("city not found");
  }

  private String[] nearest(double lat, double lon) {
    String[] best = null;
    double bestDistance = Double.MAX_VALUE;
    for (String[] city : cities) {
      double dLat = Double.parseDouble(city[2]) - lat;
      double dLon = (Double.parseDouble(city[3]) - lon) * Math.cos(Math.toRadians(lat));
      double distance = dLat * dLat + dLon * dLon;
      if (distance < bestDistance) {
        bestDistance = distance;
        best = city;
      }
    }
    return best;
  }

  private Map<String, Object> current(String[] city, long now) {
    long midnight = now - now % (24 * HOUR);
    Map<String, Object> body = step(city, now, 0);
    body.put("id", Long.parseLong(city[0]));
    body.put("name", city[1]);
    long sunrise = midnight + (long) (Double.parseDouble(city[5]) * HOUR);
    long sunset = midnight + (long) (Double.parseDouble(city[6]) * HOUR);
    if (sunset < sunrise) {
      // the day spans midnight UTC: take the one that holds now, or the next one
      if (now < sunset) sunrise -= 24 * HOUR; else sunset += 24 * HOUR;
    }
    body.put("sys", map("sunrise", sunrise, "sunset", sunset));
    return body;
  }

  /** 40 steps of 3 hours from the next full 3 hours on; each day takes the next condition. */
  private Map<String, Object> forecast(String[] city, long now) {
    long first = now - now % (3 * HOUR) + 3 * HOUR;
    long midnight = now - now % (24 * HOUR);
    List<Object> list = new ArrayList<>();
    for (int i = 0; i < 40; i++) {
      long dt = first + i * 3 * HOUR;
      list.add(step(city, dt, (int) ((dt - midnight) / (24 * HOUR))));
    }
    return map("city", map("id", Long.parseLong(city[0]), "name", city[1]), "list", list);
  }

  /** The weather at time dt: the day's condition, and the temperature swinging 4 degrees around the
   * city's own, warmest at 15:00 local solar time. */
  private Map<String, Object> step(String[] city, long dt, int day) {
    String[] conditions = city[7].split(";");
    String[] descriptions = city[8].split(";");
    double solarHours = (dt % (24 * HOUR)) / (double) HOUR + Double.parseDouble(city[3]) / 15;
    double temp = Double.parseDouble(city[4]) + 4 * Math.cos((solarHours - 15) / 24 * 2 * Math.PI);
    return map("dt", dt, "main", map("temp", Math.round(temp * 100) / 100.0),
        "weather", Collections.singletonList(map("main", conditions[day % conditions.length],
            "description", descriptions[day % descriptions.length])));
  }

  private static Map<String, Object> error(int code, String message) {
    return map("cod", String.valueOf(code), "message", message);
  }

  private static Map<String, Object> map(Object... keysAndValues) {
    Map<String, Object> map = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }
}
