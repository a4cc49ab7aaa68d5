// Stand-in for the app's server: its data, in memory (part of AppServer).
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registered users by id, sessions by token, and the mailbox that mailed codes go to (a test
 * reads it; the app never gets a code back). No one is seeded: users come from registrations.
 */
public class Store {

    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    public final Map<String, String> sessions = new HashMap<>();
    public final Map<String, List<String>> mailbox = new HashMap<>();
    private int nextId = 10001;

    public JsonObject userByToken(String token) {
        String userId = token == null ? null : sessions.get(token);
        return userId == null ? null : users.get(userId);
    }

    public JsonObject userByField(String field, String value) {
        for (JsonObject u : users.values())
            if (u.has(field) && !u.get(field).isJsonNull() && u.get(field).getAsString().equalsIgnoreCase(value)) return u;
        return null;
    }

    /** Stores a new user under a new numeric id. */
    public JsonObject addUser(JsonObject user) {
        String userId = String.valueOf(nextId++);
        user.addProperty("userId", userId);
        users.put(userId, user);
        return user;
    }

    /** Opens a session: a new token, and a chat token the chat kit accepts for this user. */
    public String signIn(JsonObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.get("userId").getAsString());
        user.addProperty("token", token);
        user.addProperty("ryToken", "ry-" + user.get("userId").getAsString());
        io.rong.imlib.RongIMClient.registerToken("ry-" + user.get("userId").getAsString(), user.get("userId").getAsString());
        return token;
    }

    public void mail(String address, String text) {
        mailbox.computeIfAbsent(address.toLowerCase(), k -> new ArrayList<>()).add(text);
    }
}
