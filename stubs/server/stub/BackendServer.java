/*
 * Stand-in for the app's backend (stubs/server): a small working replacement of the server the
 * app calls at https://portal.example/..., app.example, api.example, ... It runs in-process on a
 * free loopback port; the app's client setting swaps scheme and host for url(), so requests
 * arrive with their original paths and are routed by path only, whatever the host.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The server: route table, dispatch, token check, envelope writing and the request log. Each
 * feature registers its endpoints from its own class in {@link #registerEndpoints()}.
 */
public class BackendServer {
    public static final String SEED_RESOURCE = "/stub/seed.json";
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Handles one request; returns the reply (or throws Reply.Failure). */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** The in-memory state; tests read it (and may change it) between requests. */
    public State state;

    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;

    /** Binds 127.0.0.1 on a free port, seeds the state and starts serving. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.state = new State(readSeed(), server.url());
        server.registerEndpoints();
        server.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.pool);
        server.http.createContext("/", server::dispatch);
        server.http.start();
        return server;
    }

    /** "http://127.0.0.1:port". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** True while no request is being answered. */
    public boolean idle() {
        return ((ThreadPoolExecutor) pool).getActiveCount() == 0;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Every feature's endpoints; a later step adds one line here. */
    void registerEndpoints() {
        LoginEndpoints.register(this);
        StatisticsEndpoints.register(this);
        FileEndpoints.register(this);
        GrievanceEndpoints.register(this);
        HomeEndpoints.register(this);
        ListEndpoints.register(this);
        DashboardEndpoints.register(this);
        RecruitmentEndpoints.register(this);
        LearningEndpoints.register(this);
        CelebrationEndpoints.register(this);
        DiscussionForumEndpoints.register(this);
        ManagementEndpoints.register(this);
        FormsEndpoints.register(this);
    }

    /**
     * Adds an endpoint that needs a logged-in employee. method is GET/POST/PUT/DELETE or "*" for
     * any; pattern is a path with {name} parameters, e.g. "/api/login/employee/{userName}".
     */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, false, handler));
    }

    /** Adds an endpoint that answers without a token (login, OTP, MPIN verify, files). */
    public void publicRoute(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, true, handler));
    }

    private static String readSeed() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in == null)
                throw new IOException(SEED_RESOURCE + " not on the class path");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void dispatch(HttpExchange exchange) {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String method = exchange.getRequestMethod().toUpperCase();
            List<String> segments = segments(exchange.getRequestURI().getRawPath());
            String path = "/" + String.join("/", segments);
            String rawQuery = exchange.getRequestURI().getRawQuery();
            Reply reply;
            synchronized (state) {
                state.requests.add(new State.LoggedRequest(method, path, rawQuery == null ? "" : rawQuery,
                        new LinkedHashMap<>(exchange.getRequestHeaders()), body));
                reply = answer(method, segments, path, query(rawQuery), exchange, body);
            }
            send(exchange, method, reply);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private Reply answer(String method, List<String> segments, String path, Map<String, String> query,
                         HttpExchange exchange, byte[] body) {
        Route best = null;
        Map<String, String> params = null;
        boolean pathKnown = false;
        for (Route r : routes) {
            Map<String, String> p = r.match(segments);
            if (p == null)
                continue;
            pathKnown = true;
            boolean methodOk = r.method.equals("*") || r.method.equals(method)
                    || (method.equals("HEAD") && r.method.equals("GET"));
            if (methodOk && (best == null || r.literals > best.literals)) {
                best = r;
                params = p;
            }
        }
        if (best == null)
            return pathKnown ? Reply.error(405, method + " is not allowed on " + path)
                    : Reply.error(404, "No endpoint " + path);
        Call call = new Call(method, path, params, query, exchange.getRequestHeaders(), body, state);
        try {
            call.session = state.session(call.bearer());
            if (call.session == null && call.isMultipart())
                call.session = state.session(call.form().field("accessToken").trim());
            if (call.session != null)
                call.employee = state.user(call.session.employeeId);
            if (!best.open && call.employee == null)
                return Reply.error(401, "Unauthorized: log in first");
            return best.handler.handle(call);
        } catch (Reply.Failure f) {
            return f.reply;
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.error(500, "Server error: " + e);
        }
    }

    private void send(HttpExchange exchange, String method, Reply reply) throws IOException {
        for (Map.Entry<String, String> h : reply.headers.entrySet())
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        byte[] bytes;
        int status;
        if (reply.bytes != null) {
            bytes = reply.bytes;
            status = reply.httpStatus;
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        } else {
            bytes = GSON.toJson(reply.envelope()).getBytes(StandardCharsets.UTF_8);
            status = 200;
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        if (method.equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Decoded path segments, empty ones (double or trailing slashes) dropped. */
    static List<String> segments(String rawPath) {
        List<String> out = new ArrayList<>();
        if (rawPath == null)
            return out;
        for (String s : rawPath.split("/")) {
            if (!s.isEmpty())
                out.add(decode(s.replace("+", "%2B")));
        }
        return out;
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> out = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty())
            return out;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            out.putIfAbsent(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** One route: method, pattern split in segments ("{x}" = parameter), handler. */
    static class Route {
        final String method;
        final String[] parts;
        final boolean open;
        final Handler handler;
        final int literals;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method.toUpperCase();
            this.parts = segments(pattern).toArray(new String[0]);
            this.open = open;
            this.handler = handler;
            int n = 0;
            for (String p : parts) {
                if (!isParam(p))
                    n++;
            }
            this.literals = n;
        }

        static boolean isParam(String part) {
            return part.startsWith("{") && part.endsWith("}");
        }

        /** Path parameters when the segments fit this pattern, else null. */
        Map<String, String> match(List<String> segments) {
            if (segments.size() != parts.length)
                return null;
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (isParam(parts[i]))
                    params.put(parts[i].substring(1, parts[i].length() - 1), segments.get(i));
                else if (!parts[i].equals(segments.get(i)))
                    return null;
            }
            return params;
        }
    }
}
