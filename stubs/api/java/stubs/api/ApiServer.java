/*
 * API stand-in: the app's server can't be had, so this plain JDK HTTP server serves its
 * endpoints on loopback, doing the work over an in-memory copy of its seeded data.
 * Each area's data is a JSON file of tables in data/ (SEEDS). Tests and the start run it in-process; the app reaches it through the epaper.api.host
 * setting (pom.xml), the one value behind HOST and BASE_HOST.
 *
 * Protocol, as the app's request layer speaks it: every call is an HTTP request to the action
 * URL, its parameters form-encoded (or a JSON body for body requests), the access token in the
 * query string as access_token. Every answer is
 * {"bCode":int,"hCode":int,"msg":string,"data":any}: 0/0 is success, anything else a failure
 * whose msg the app shows. Downloads (packages, images, uploads) are plain files, served by file
 * routes; the web pages (PageRoutes) are plain HTML.
 */
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiServer {

    /** What a route does with one call: its answer's data (a FileAnswer is sent as it is), or an ApiError. */
    public interface Route {
        Object handle(Call call) throws ApiError;
    }

    /** A failure answer: bCode, hCode and the message the app shows. */
    public static class ApiError extends Exception {
        final int bCode;
        final int hCode;

        public ApiError(int bCode, int hCode, String msg) {
            super(msg);
            this.bCode = bCode;
            this.hCode = hCode;
        }
    }

    /** One request: its form or query parameters, its raw body and the caller's token. */
    public static class Call {
        public final Map<String, String> params;
        public final String body;
        /** The address the request was sent to, as "http://host:port": the base of URLs to answer with. */
        public final String host;
        final Store store;

        Call(Map<String, String> params, String body, String host, Store store) {
            this.params = params;
            this.body = body;
            this.host = host;
            this.store = store;
        }

        public String param(String name) throws ApiError {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(1, 0, "缺少参数 " + name);
            }
            return value;
        }

        public String param(String name, String def) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? def : value;
        }

        public int intParam(String name, int def) throws ApiError {
            try {
                return Integer.parseInt(param(name, String.valueOf(def)));
            } catch (NumberFormatException e) {
                throw new ApiError(1, 0, "参数格式错误 " + name);
            }
        }

        /** The signed-in user, from the access token; refuses a call without a valid one. */
        public JsonObject user() throws ApiError {
            JsonObject user = store.userByToken(params.get("access_token"));
            if (user == null) {
                throw new ApiError(0, 401, "登录已过期，请重新登录");
            }
            return user;
        }
    }

    /** The seed files, each a JSON object of tables, read from data/ at start and at reset. */
    private static final String[] SEEDS = {
            "users.json",
            "books.json",
            "works.json",
            "classes.json",
            "services.json",
            "messages.json",
    };

    private static final Gson GSON = new Gson();
    private static ApiServer running;

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    public final Store store;
    private final AtomicInteger serving = new AtomicInteger();

    private ApiServer(URI host) throws IOException {
        store = new Store(readSeed());
        server = HttpServer.create(new InetSocketAddress(host.getHost(), host.getPort()), 0);
        server.createContext("/", exchange -> counted(exchange, this::serve));
        // each call on its own thread, as a web server answers: a slow client holds up no other
        server.setExecutor(Executors.newCachedThreadPool());
        AccountRoutes.register(this);
        FileRoutes.register(this);
        BookRoutes.register(this);
        WorkRoutes.register(this);
        ClassRoutes.register(this);
        ServiceRoutes.register(this);
        UserRoutes.register(this);
        MsgRoutes.register(this);
        PageRoutes.register(this);
        server.start();
    }

    /** Starts the stand-in where the epaper.api.host setting points, once per JVM. */
    public static synchronized ApiServer start() throws IOException {
        if (running == null) {
            running = new ApiServer(URI.create(System.getProperty("epaper.api.host")));
        }
        return running;
    }

    /** Stops the stand-in, as a server the app can't reach; the next start runs it again. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** Whether no call is being answered now. */
    public boolean idle() {
        return serving.get() == 0;
    }

    private void counted(HttpExchange exchange, HttpHandler handler) throws IOException {
        serving.incrementAndGet();
        try {
            handler.handle(exchange);
        } finally {
            serving.decrementAndGet();
        }
    }

    /** Puts the data back as seeded, for a test that needs a fresh start. */
    public void reset() {
        store.reset(readSeed());
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A file to download: its bytes and content type. */
    static class FileAnswer {
        final byte[] bytes;
        final String type;

        FileAnswer(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** What a file route serves for a path under its prefix: the file, or null when there is none. */
    interface FileRoute {
        FileAnswer handle(String path, Store store);
    }

    /** Serves plain files (no envelope, no token) under a path prefix, with byte ranges for resuming. */
    void files(String prefix, FileRoute route) {
        server.createContext(prefix, exchange -> counted(exchange, e -> serveFile(e, prefix, route)));
    }

    private static JsonObject readSeed() {
        JsonObject tables = new JsonObject();
        for (String seed : SEEDS) {
            try (InputStream in = ApiServer.class.getResourceAsStream("/" + seed)) {
                JsonObject file = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> table : file.entrySet()) {
                    tables.add(table.getKey(), table.getValue());
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return tables;
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        parseForm(uri.getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, params);
        }
        Route route = routes.get(uri.getPath());
        JsonObject answer = new JsonObject();
        if (route == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        try {
            Object data;
            synchronized (store) {
                data = route.handle(new Call(params, body, hostOf(exchange), store));
            }
            if (data instanceof FileAnswer) {
                // a web page: sent as it is
                send(exchange, (FileAnswer) data);
                return;
            }
            answer.addProperty("bCode", 0);
            answer.addProperty("hCode", 0);
            answer.addProperty("msg", "");
            answer.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        } catch (ApiError e) {
            answer.addProperty("bCode", e.bCode);
            answer.addProperty("hCode", e.hCode);
            answer.addProperty("msg", e.getMessage());
        }
        send(exchange, new FileAnswer(answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8"));
    }

    private static void send(HttpExchange exchange, FileAnswer answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(200, answer.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.bytes);
        }
    }

    private void serveFile(HttpExchange exchange, String prefix, FileRoute route) throws IOException {
        readAll(exchange.getRequestBody());
        FileAnswer file;
        synchronized (store) {
            file = route.handle(exchange.getRequestURI().getPath().substring(prefix.length()), store);
        }
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int length = file.bytes.length;
        int start = 0;
        int end = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d+-\\d*");
        if (partial) {
            String[] bounds = range.substring(6).split("-", -1);
            start = Integer.parseInt(bounds[0]);
            if (!bounds[1].isEmpty()) {
                end = Math.min(end, Integer.parseInt(bounds[1]));
            }
            if (start >= length || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        exchange.getResponseHeaders().set("Content-Type", file.type);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("ETag", "\"" + ResourcePackages.hash(file.bytes) + "\"");
        int count = end - start + 1;
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(partial ? 206 : 200, head || count <= 0 ? -1 : count);
        if (!head && count > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file.bytes, start, count);
            }
        }
        exchange.close();
    }

    private static String hostOf(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            InetSocketAddress local = exchange.getLocalAddress();
            host = local.getHostString() + ":" + local.getPort();
        }
        return "http://" + host;
    }

    static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
