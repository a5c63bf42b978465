// Stand-in for the maker's ad-config server, run on this machine: GET /ads?key=... answers with
// config.json beside this file ({base} in it becomes this server's address), and the images
// beside it are served by name.
package adconfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdConfigServer {

    public static HttpServer start(int port, final Path dir) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getQuery();
                if (path.equals("/ads")) {
                    if (query == null || !query.matches("(.*&)?key=[^&]+.*")) {
                        send(exchange, 400, "text/plain", "missing key".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    String base = "http://" + exchange.getLocalAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
                    String json = new String(Files.readAllBytes(dir.resolve("config.json")), StandardCharsets.UTF_8);
                    send(exchange, 200, "application/json", json.replace("{base}", base).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Path file = dir.resolve(path.substring(1)).normalize();
                if (path.endsWith(".png") && file.startsWith(dir) && Files.isRegularFile(file)) {
                    send(exchange, 200, "image/png", Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
