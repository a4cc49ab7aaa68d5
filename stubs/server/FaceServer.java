// Stand-in for Baidu's face detection service (outside, not reachable here): its token and detect calls
// on the JDK's HTTPS server at 127.0.0.1:443, with the key of the run's javax.net.ssl.keyStore. It has no
// face detector: a readable picture of more than one colour counts as one face, a picture of one colour
// as none.
package server;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

/**
 * GET /oauth/2.0/token gives an access token for client credentials; POST /rest/2.0/face/v3/detect
 * with a known token and a BASE64 image answers {error_code, error_msg, result}.
 */
public class FaceServer {
    private final HttpsServer https;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public FaceServer() throws IOException, GeneralSecurityException {
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        https.createContext("/oauth/2.0/token", this::token);
        https.createContext("/rest/2.0/face/v3/detect", this::detect);
        https.start();
    }

    public void stop() {
        https.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        JsonObject reply = new JsonObject();
        // Any client_id and client_secret get a token here, whereas Baidu issues one only for a
        // registered application's key pair.
        if (!"client_credentials".equals(query.get("grant_type")) || !query.containsKey("client_id") || !query.containsKey("client_secret")) {
            reply.addProperty("error", "invalid_request");
            reply.addProperty("error_description", "client credentials expected");
            send(exchange, 400, reply);
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        reply.addProperty("access_token", token);
        // The token is reported as lasting thirty days but is kept until the server stops; Baidu's
        // tokens stop working once they expire.
        reply.addProperty("expires_in", 2592000);
        send(exchange, 200, reply);
    }

    private void detect(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply = new JsonObject();
        reply.add("result", JsonNull.INSTANCE);
        BufferedImage image = body.has("image") && body.has("image_type") && "BASE64".equals(body.get("image_type").getAsString())
                ? read(body.get("image").getAsString()) : null;
        if (!tokens.contains(query(exchange).get("access_token"))) {
            reply.addProperty("error_code", 110);
            reply.addProperty("error_msg", "Access token invalid or no longer valid");
        } else if (image == null) {
            reply.addProperty("error_code", 222203);
            reply.addProperty("error_msg", "image check fail");
        } else if (oneColour(image)) {
            reply.addProperty("error_code", 222202);
            reply.addProperty("error_msg", "pic not has face");
        } else {
            reply.addProperty("error_code", 0);
            reply.addProperty("error_msg", "SUCCESS");
            // The result carries only face_num, without the face_list of locations and attributes
            // that Baidu returns for each face.
            JsonObject result = new JsonObject();
            result.addProperty("face_num", 1);
            reply.add("result", result);
        }
        send(exchange, 200, reply);
    }

    private static BufferedImage read(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    private static boolean oneColour(BufferedImage image) {
        int first = image.getRGB(0, 0);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) != first) return false;
            }
        }
        return true;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
