// Stand-in for the community SDK's game server (a game's server, not rebuilt here): plain HTTP on
// this machine, players and scores kept in memory. Answers are JSON whose "code" is 0 on success.
//   POST /login    name, password: signs the player in (a new name registers it; an empty name
//                  gets a new guest player) -> {"code":0,"uid":..,"nickname":..}
//   POST /integral uid, integral: stores the player's score -> {"code":0}
//   GET  /rank     -> {"code":0,"list":[{"nickname","integral","wave","avatar"}, ...]}, best first
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityServer {
	private static class Player {
		String uid, nickname, password;
		Integer integral;
	}

	private final HttpServer mServer;
	private final Map<String, Player> mByUid = new HashMap<String, Player>();
	private final Map<String, Player> mByName = new HashMap<String, Player>();

	public CommunityServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String url() {
		return "http://localhost:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}

	private synchronized JSONObject answer(String path, Map<String, String> form) throws Exception {
		JSONObject json = new JSONObject().put("code", 1);
		if (path.equals("/login")) {
			String name = form.getOrDefault("name", "");
			Player player = mByName.get(name);
			if (player == null) {
				player = new Player();
				player.uid = String.valueOf(mByUid.size() + 1);
				player.nickname = name.isEmpty() ? "游客" + player.uid : name;
				player.password = form.getOrDefault("password", "");
				mByUid.put(player.uid, player);
				mByName.put(player.nickname, player);
			} else if (!player.password.equals(form.getOrDefault("password", ""))) {
				return json.put("msg", "wrong password");
			}
			return json.put("code", 0).put("uid", player.uid).put("nickname", player.nickname);
		} else if (path.equals("/integral")) {
			Player player = mByUid.get(form.get("uid"));
			if (player == null) {
				return json.put("msg", "unknown player");
			}
			player.integral = Integer.parseInt(form.get("integral"));
			return json.put("code", 0);
		} else if (path.equals("/rank")) {
			List<Player> ranked = new ArrayList<Player>();
			for (Player player : mByUid.values()) {
				if (player.integral != null) {
					ranked.add(player);
				}
			}
			ranked.sort((a, b) -> b.integral - a.integral);
			JSONArray list = new JSONArray();
			for (Player player : ranked) {
				list.put(new JSONObject().put("nickname", player.nickname).put("integral", player.integral)
						.put("wave", 0).put("avatar", ""));
			}
			return json.put("code", 0).put("list", list);
		}
		return json.put("msg", "unknown request");
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		byte[] out;
		int status = 200;
		try {
			out = answer(exchange.getRequestURI().getPath(), form).toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 400;
			out = "{\"code\":1,\"msg\":\"bad request\"}".getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}
}
