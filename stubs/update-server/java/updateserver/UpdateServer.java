// Stand-in for the database update server, the REST JSON service that the app's UpdateApi reads.
// It serves the JSON files of a data folder (stubs/update-server/data): GET /updatever.json gives
// the stored object; GET /updatedb.json, /updatedb2.json, /updatedb3.json and /updatedb4.json with
// orderBy="$key"&startAt="N" give the stored object's entries whose integer keys are N or more, in
// key order; any other path, or a missing file, gives 404.
package updateserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

public class UpdateServer {
    /** Listens on 127.0.0.1 at the given port (0 for a free one); getAddress() tells the port. */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, dataDir));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void handle(HttpExchange exchange, Path dataDir) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = dataDir.resolve(path.substring(1));
        String body = null;
        if (path.matches("/updatever\\.json|/updatedb[234]?\\.json") && Files.isRegularFile(file)) {
            body = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            if (path.startsWith("/updatedb")) {
                body = entriesFrom(body, startAt(exchange.getRequestURI().getQuery()));
            }
        }
        byte[] bytes = (body == null ? "null" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The value of startAt="N" in the query, or null without one. */
    private static Integer startAt(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("startAt=")) {
                    return Integer.valueOf(pair.substring("startAt=".length()).replace("\"", ""));
                }
            }
        }
        return null;
    }

    private static String entriesFrom(String json, Integer start) {
        TreeMap<Integer, JsonElement> entries = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : new Gson().fromJson(json, JsonObject.class).entrySet()) {
            int key = Integer.parseInt(e.getKey());
            if (start == null || key >= start) entries.put(key, e.getValue());
        }
        JsonObject result = new JsonObject();
        entries.forEach((key, value) -> result.add(String.valueOf(key), value));
        return new Gson().toJson(result);
    }
}
