// Replacement for the app's ranking server (http://www.ranking.example/_atvn/cigame_ranking.asp), which
// can't be had here: an HTTP server on 127.0.0.1 that the JVM's http.proxyHost / http.proxyPort point at.
// A request with Name, Score and Checksum (= ~Score) records that player's best score, keyed by Uid, or by
// Name where Uid is empty. Every answer is UTF-8 lines "rank<TAB>name<TAB>score" joined by "\r\n": the top
// five, then the asking player's own row as the sixth line.
// Start: java -cp target/classes example.ranking.RankingServer PORT
package example.ranking;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {
	private static final int TOP = 5;

	/** A player's name and best score. */
	private record Best(String name, int score) {
	}

	/** Best score of each player, by Uid or Name. */
	private final Map<String, Best> _players = new HashMap<String, Best>();

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static HttpServer start(int port) throws IOException {
		final RankingServer ranking = new RankingServer();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> ranking.answer(exchange));
		server.start();
		return server;
	}

	private void answer(HttpExchange exchange) throws IOException {
		byte[] body = rank(exchange.getRequestHeaders()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	synchronized String rank(Headers request) {
		String name = value(request, "Name");
		String uid = value(request, "Uid");
		String key = uid.isEmpty() ? name : uid;
		if (!name.isEmpty()) {
			try {
				int score = Integer.parseInt(value(request, "Score"));
				Best best = _players.get(key);
				if (Integer.parseInt(value(request, "Checksum")) == ~score && (best == null || best.score() < score)) {
					_players.put(key, new Best(name, score));
				}
			} catch (NumberFormatException e) {
				// no valid submission: nothing is recorded
			}
		}
		List<Map.Entry<String, Best>> ranked = new ArrayList<Map.Entry<String, Best>>(_players.entrySet());
		ranked.sort((a, b) -> b.getValue().score() - a.getValue().score());
		List<String> lines = new ArrayList<String>();
		String own = null;
		for (int i = 0; i < ranked.size(); i++) {
			Best best = ranked.get(i).getValue();
			String row = (i + 1) + "\t" + best.name() + "\t" + best.score();
			if (i < TOP) {
				lines.add(row);
			}
			if (!name.isEmpty() && ranked.get(i).getKey().equals(key)) {
				own = row;
			}
		}
		if (own != null) {
			while (lines.size() < TOP) {
				lines.add("");
			}
			lines.add(own);
		}
		return String.join("\r\n", lines);
	}

	private static String value(Headers request, String name) {
		String value = request.getFirst(name);
		return value == null ? "" : value.trim();
	}
}
