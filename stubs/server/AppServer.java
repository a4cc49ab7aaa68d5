// Stand-in for the app's server (not available): a small working replacement on the JDK's HTTP server,
// on 127.0.0.1, in memory. Replies are the envelope {code, success, data, message} with data as JSON text.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Paths are the app's endpoint names (res/values/urls.xml). Each area of the API adds its handlers
 * with {@link #handle}; the users, their sessions and the mailbox live in {@link Store}.
 */
public class AppServer {

    /** One endpoint: the signed-in user (null without a valid token) and the request body. */
    public interface Endpoint {
        Reply call(JsonObject user, JsonObject body);
    }

    /** The reply envelope. */
    public static class Reply {
        int code;
        boolean success;
        String data;
        String message;

        public static Reply ok(Object data) {
            Reply r = new Reply();
            r.code = 200;
            r.success = true;
            r.data = data == null ? null : data instanceof String ? (String) data : GSON.toJson(data);
            r.message = "";
            return r;
        }

        public static Reply fail(int code, String message) {
            Reply r = new Reply();
            r.code = code;
            r.success = true;
            r.message = message;
            return r;
        }
    }

    static final Gson GSON = new Gson();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer http;
    public final Store store = new Store();

    /** Starts on 127.0.0.1 at the given port (0: any free port) with every area's endpoints. */
    public AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/stis/", this::serve);
        io.rong.imlib.RongIMClient.clearStore();
        SignApi.register(this);
        UserApi.register(this);
        CardApi.register(this);
        SearchApi.register(this);
        MessageApi.register(this);
        MainApi.register(this);
        CallApi.register(this);
        PayApi.register(this);
        ReportApi.register(this);
        page("terms", "Terms of service");
        page("privacy", "Privacy policy");
        http.start();
    }

    /** The address the app stores as its "domainName" setting (the service lives under /stis/). */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/stis/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Serves fixed bytes of a content type at a path: files the app downloads, such as gift animations. */
    public void file(String path, String type, byte[] content) {
        http.createContext("/" + path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(content);
            }
        });
    }

    /** A plain HTML page on the service address, such as the terms the app shows in its web view. */
    private void page(String path, String title) {
        file("stis/" + path, "text/html; charset=utf-8",
                ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    public void handle(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/stis/".length());
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement parsed = text.isEmpty() ? null : JsonParser.parseString(text);
        JsonObject body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        if (parsed != null && !parsed.isJsonObject()) body.add("list", parsed);
        Endpoint endpoint = endpoints.get(path);
        Reply reply;
        synchronized (store) {
            JsonObject user = store.userByToken(exchange.getRequestHeaders().getFirst("token"));
            reply = endpoint == null ? Reply.fail(404, "No such service: " + path) : endpoint.call(user, body);
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", reply.code);
        envelope.put("success", reply.success);
        envelope.put("data", reply.data);
        envelope.put("message", reply.message);
        byte[] out = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
