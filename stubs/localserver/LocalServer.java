/*
 * Stand-in, not the real thing: a plain local HTTP server on this machine that plays the part of the
 * game's server, the ad-mediation servers and the playable-ads server. Each area's routes live in their
 * own class of this package (GameRoutes, AdRoutes, AnalyticsRoutes, PlayableRoutes) with a static
 * register(LocalServer); the ones present are registered at start. It never redirects.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class LocalServer {
    /** The port; build_app.properties and the ad hosts' settings point at it. */
    public static final int PORT = Integer.getInteger("localserver.port", 18765);
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    private static final String[] ROUTES = {"localserver.GameRoutes", "localserver.AdRoutes",
            "localserver.AnalyticsRoutes", "localserver.PlayableRoutes", "localserver.MelrevoRoutes"};
    private static LocalServer sInstance;

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method, path, query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(String method, String path, String query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String bodyString() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Query and url-encoded form fields together; the body's win. */
        public Map<String, String> params() {
            Map<String, String> map = new LinkedHashMap<>();
            parse(query, map);
            String type = headers.getOrDefault("content-type", "");
            if (!type.contains("json") && !type.contains("multipart")) parse(bodyString(), map);
            return map;
        }

        static void parse(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                try {
                    if (i >= 0) into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                            URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object json) {
            return new Response(200, "application/json; charset=utf-8",
                    String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer mServer;
    private final Map<String, Route> mRoutes = new ConcurrentHashMap<>();
    /** What the server keeps between requests (accounts, orders, ...), by each area's own keys. */
    public final Map<String, Object> store = new ConcurrentHashMap<>();
    /** Every request that arrived, in order. */
    public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());

    private LocalServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", this::serve);
        for (String name : ROUTES) {
            try {
                Class.forName(name).getMethod("register", LocalServer.class).invoke(null, this);
            } catch (ClassNotFoundException ignored) {
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
        mServer.start();
    }

    /** Starts the server once per process and returns it. */
    public static synchronized LocalServer start() {
        if (sInstance == null) {
            try {
                sInstance = new LocalServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    /** A route for a path; a path that ends in '*' takes every path under it. */
    public void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    private Route find(String path) {
        Route route = mRoutes.get(path);
        if (route != null) return route;
        String best = null;
        for (String key : mRoutes.keySet()) {
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) best = key;
        }
        return best == null ? null : mRoutes.get(best);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), body.toByteArray());
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                request.headers.put(h.getKey().toLowerCase(), String.join(",", h.getValue()));
            }
            received.add(request);
            Route route = find(request.path);
            response = route == null ? Response.text(404, "no route " + request.path) : route.handle(request);
        } catch (Exception e) {
            response = Response.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }
}
