// Stand-in for the geocoding server that LocationAndroid calls (http://maps.google.com/maps/api/
// geocode/json; not rebuilt here): plain HTTP on 127.0.0.1, answering from a small table of places
// in the JSON shape that the URL asks for. ?latlng=lat,lng gives the nearest place, ?address=name
// the coordinates of a place of that name; anything else gives ZERO_RESULTS. The host name is
// pointed at 127.0.0.1 by the JVM setting -Djdk.net.hosts.file.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeocodeServer {
	private static final Object[][] PLACES = {
			{ "北京市", 39.9042, 116.4074 },
			{ "上海市", 31.2304, 121.4737 },
			{ "广州市", 23.1291, 113.2644 },
	};

	private final HttpServer mServer;

	public GeocodeServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/maps/api/geocode/json", this::handle);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	static String answer(String latlng, String address) throws Exception {
		Object[] found = null;
		if (latlng != null) {
			String[] parts = latlng.split(",");
			double lat = Double.parseDouble(parts[0]), lng = Double.parseDouble(parts[1]);
			double best = Double.MAX_VALUE;
			for (Object[] place : PLACES) {
				double dLat = (Double) place[1] - lat, dLng = (Double) place[2] - lng;
				if (dLat * dLat + dLng * dLng < best) {
					best = dLat * dLat + dLng * dLng;
					found = place;
				}
			}
		} else if (address != null && !address.isEmpty()) {
			for (Object[] place : PLACES) {
				if (((String) place[0]).startsWith(address)) {
					found = place;
				}
			}
		}
		JSONObject json = new JSONObject().put("results", new JSONArray());
		if (found == null) {
			return json.put("status", "ZERO_RESULTS").toString();
		}
		JSONObject location = new JSONObject().put("lat", found[1]).put("lng", found[2]);
		json.getJSONArray("results").put(new JSONObject().put("formatted_address", "中国" + found[0])
				.put("geometry", new JSONObject().put("location", location)));
		return json.put("status", "OK").toString();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String latlng = null, address = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && kv[0].equals("latlng")) {
				latlng = URLDecoder.decode(kv[1], "UTF-8");
			} else if (kv.length == 2 && kv[0].equals("address")) {
				address = URLDecoder.decode(kv[1], "UTF-8");
			}
		}
		String text;
		try {
			text = answer(latlng, address);
		} catch (Exception e) {
			text = "{\"results\":[],\"status\":\"INVALID_REQUEST\"}";
		}
		byte[] out = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}
}
