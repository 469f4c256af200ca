// Stand-in for the app's servers (progress sync, update feed, media host), for tests and local runs.
// Not the real service: it serves files from one folder and keeps synced progress in memory.
//
//   java stubs/StandInServer.java <folder> <port> <passcode>
//
// GET  /<path>              the file <folder>/<path> (media/<book>/chapter_N/<file>, version.json, APKs), else 404
// GET  /api/sync?code=C     the last state pushed with code C ({} before any push); 401 when C is not the passcode
// POST /api/sync?code=C     stores the JSON body as the state of code C; 401 when C is not the passcode
// Listens on 127.0.0.1 only and prints "ready" once it accepts requests.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    private static final Map<String, byte[]> states = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        Path root = Path.of(args[0]).toAbsolutePath().normalize();
        String passcode = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/api/sync", exchange -> sync(exchange, passcode));
        server.createContext("/", exchange -> file(exchange, root));
        server.start();
        System.out.println("ready");
    }

    private static void sync(HttpExchange exchange, String passcode) throws IOException {
        String code = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("code=")) code = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
            }
        }
        if (!passcode.equals(code)) {
            send(exchange, 401, "{\"error\":\"unknown code\"}".getBytes(StandardCharsets.UTF_8), "application/json");
        } else if (exchange.getRequestMethod().equals("POST")) {
            states.put(code, exchange.getRequestBody().readAllBytes());
            send(exchange, 200, "{\"ok\":true}".getBytes(StandardCharsets.UTF_8), "application/json");
        } else {
            send(exchange, 200, states.getOrDefault(code, "{}".getBytes(StandardCharsets.UTF_8)), "application/json");
        }
    }

    private static void file(HttpExchange exchange, Path root) throws IOException {
        Path path = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!path.startsWith(root) || !Files.isRegularFile(path)) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
        } else {
            String type = path.toString().endsWith(".json") ? "application/json" : "application/octet-stream";
            send(exchange, 200, Files.readAllBytes(path), type);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
