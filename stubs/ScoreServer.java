// Stand-in for the carrier's score server, which can't be had: it takes the game's score uploads
// on loopback and keeps them in memory while it runs. Run: java stubs/ScoreServer.java [port]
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

public class ScoreServer {
    private static final Map<String, List<Integer>> scores = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ScoreServer::upload);
        server.start();
        System.out.println("score server on 127.0.0.1:" + port);
    }

    // GET /upload?serviceId=S&score=N: three lines, the upload taken, its rank and the count held
    private static void upload(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String service = query.getOrDefault("serviceId", "");
        int score;
        try {
            score = Integer.parseInt(query.get("score"));
        } catch (NumberFormatException e) {
            reply(exchange, 400, "score must be a number\n");
            return;
        }
        int rank = 1;
        int held;
        synchronized (scores) {
            List<Integer> list = scores.computeIfAbsent(service, k -> new ArrayList<>());
            list.add(score);
            for (int other : list) {
                if (other > score) {
                    rank++;
                }
            }
            held = list.size();
        }
        reply(exchange, 200, "Score " + score + " taken\nRank " + rank + "\nof " + held + " scores\n");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
