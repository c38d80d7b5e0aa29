/*
 * Stand-in for the DraraTix ad server: a plain HTTP server on loopback that lets the SDK run. It
 * answers from its own data files under stubs/adserver/data and records every request, so a run or
 * a test can see what the SDK sent. It is not the real ad server and decides nothing itself.
 *
 * Start it alone with:  java stubs/adserver/java/adserver/StandInAdServer.java [port]
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInAdServer implements AutoCloseable {

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    private static final Pattern PLACEMENT_NAME = Pattern.compile("\"placement_name\"\\s*:\\s*\"([^\"]+)\"");

    private final HttpServer server;
    private final Path data;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private volatile boolean verbose;

    /**
     * @param port the loopback port, 0 for any free one
     * @param data the folder of the data files
     */
    public StandInAdServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StandInAdServer server = new StandInAdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765, defaultData());
        server.verbose = true;
        server.start();
        System.out.println("Stand-in ad server on " + server.baseUrl());
    }

    /** The data folder of a checkout, found from the working directory. */
    public static Path defaultData() {
        return Paths.get("stubs", "adserver", "data").toAbsolutePath();
    }

    public StandInAdServer start() {
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** Answers the path with another data file from now on, e.g. "/sdk/init" with "init_update.json". */
    public void answerWith(String path, String dataFile) {
        answers.put(path, dataFile);
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests whose path starts with the prefix. */
    public synchronized List<Request> requests(String pathPrefix) {
        List<Request> matching = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.startsWith(pathPrefix)) matching.add(request);
        }
        return matching;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getPath(), StandardCharsets.UTF_8);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestMethod(), path, body);
        synchronized (this) {
            requests.add(request);
        }
        if (verbose) System.out.println("ad server: " + request);

        if (path.equals("/sdk/core.js") && !answers.containsKey(path)) {
            // A newer core JS: the SDK's bundled one with the version that core_update.js sets.
            byte[] bundled = Files.readAllBytes(data.resolve("../../../src/main/assets/sdk_core.min.js").normalize());
            byte[] update = Files.readAllBytes(data.resolve("core_update.js"));
            respond(exchange, 200, "application/javascript", (new String(bundled, StandardCharsets.UTF_8) + "\n"
                    + new String(update, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String file = answers.getOrDefault(path, dataFileFor(path, body));
        Path resolved = file == null ? null : data.resolve(file).normalize();
        if (resolved == null || !resolved.startsWith(data) || !Files.isRegularFile(resolved)) {
            respond(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] content = Files.readAllBytes(resolved);
        String type = contentType(resolved.getFileName().toString());
        if (type.startsWith("text/") || type.endsWith("json") || type.endsWith("javascript")) {
            // Data files name the server as {base}, so their URLs point back here.
            content = new String(content, StandardCharsets.UTF_8).replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        }
        respond(exchange, 200, type, content);
    }

    /** Which data file answers a request: the init answer, a placement's ad, a report, or a file. */
    private static String dataFileFor(String path, String body) {
        switch (path) {
            case "/sdk/init":
                return "init.json";
            case "/sdk/ads": {
                Matcher name = PLACEMENT_NAME.matcher(body);
                return name.find() ? "ads/" + name.group(1) + ".json" : null;
            }
            default:
                if (path.startsWith("/events/") || path.startsWith("/track/") || path.startsWith("/sdk/errors") || path.startsWith("/sdk/user_info")) {
                    return "ok.json";
                }
                return path.substring(1);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".js")) return "application/javascript";
        if (name.endsWith(".html")) return "text/html";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static void respond(HttpExchange exchange, int code, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
