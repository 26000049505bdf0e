package app.testing;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** A local HTTP server for tests on 127.0.0.1: answers each path with its set status and body. */
public final class LocalServer implements AutoCloseable {
    public final HttpServer server;
    public final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    public final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    public final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            byte[] body = bodies.getOrDefault(path, new byte[0]);
            // An explicit status wins. Otherwise a path with a body gets 200 and any other path
            // gets 404, sent without a body.
            int status = statuses.getOrDefault(path, bodies.containsKey(path) ? 200 : 404);
            boolean head = exchange.getRequestMethod().equals("HEAD");
            // -1 means no body; passing 0 would mean a chunked body of unknown length.
            exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!head) out.write(body);
            }
        });
        server.start();
    }

    /** Serves body at path with status 200 and returns its full URL. */
    public String serve(String path, String body) {
        bodies.put(path, body.getBytes());
        return url(path);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
