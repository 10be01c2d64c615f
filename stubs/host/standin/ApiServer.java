/*
 * Stand-in for the app's weather and widget-list API: an HTTP server on this machine, at the port
 * and path of the app's api_base_url, answering GET <name> with the JSON it was given for that
 * name, and 404 for any other.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer implements AutoCloseable {
    /** Each request's name and query, as "weather?language=1". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final String path;

    public ApiServer(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        path = uri.getPath();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext(path, this::handle);
        server.start();
    }

    public void serve(String name, String json) {
        bodies.put(name, json);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        // The name is whatever follows the context path: with a base path /v1/ and a request to
        // /v1/weather, it is weather.
        String name = uri.getPath().substring(path.length());
        // Recorded before the lookup, so calls answered with 404 are counted too.
        requests.add(uri.getQuery() == null ? name : name + "?" + uri.getQuery());
        String body = bodies.get(name);
        byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }
}
