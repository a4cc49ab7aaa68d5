// Stand-in for the app's server: its data, in memory (part of AppServer).
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Registered users by id, sessions by token, and the mailbox that mailed codes go to (a test
 * reads it; the app never gets a code back). No one is seeded: users come from registrations.
 */
public class Store {

    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    public final Map<String, String> sessions = new HashMap<>();
    public final Map<String, List<String>> mailbox = new HashMap<>();
    /** Relations by user id: whom each user liked, passed, blocked; who visited each user. */
    public final Map<String, Set<String>> likes = new HashMap<>();
    public final Map<String, Set<String>> passes = new HashMap<>();
    public final Map<String, Set<String>> blocks = new HashMap<>();
    public final Map<String, Set<String>> visitors = new HashMap<>();
    public final List<JsonObject> reports = new ArrayList<>();
    /** Whom each user greeted (say hi). */
    public final Map<String, Set<String>> greeted = new HashMap<>();
    /** Video calls by channel id: caller, answer, connectedAt, chargedMinutes, ended (CallApi). */
    public final Map<String, JsonObject> calls = new HashMap<>();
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

    /** Stores a new user under a new numeric id, with no coins, not VIP, and the app's settings. */
    public JsonObject addUser(JsonObject user) {
        String userId = String.valueOf(nextId++);
        user.addProperty("userId", userId);
        user.addProperty("vipFlag", false);
        JsonObject coins = new JsonObject();
        coins.addProperty("coins", 0);
        coins.addProperty("minutes", 0);
        user.add("coinsMinutes", coins);
        JsonObject config = new JsonObject();
        config.addProperty("contactFlag", true);
        config.addProperty("signSwitchFlag", true);
        config.addProperty("trialVipFlag", true);
        config.addProperty("coinsPaidChatFlag", true);
        config.addProperty("msgCostGold", 10);
        user.add("configInfo", config);
        if (!user.has("preference")) user.add("preference", new JsonObject());
        users.put(userId, user);
        return user;
    }

    /** The relation set of one user (created empty). */
    public Set<String> of(Map<String, Set<String>> relation, String userId) {
        return relation.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** A user as others see them: no password, session or sign-in identity. */
    public static JsonObject publicView(JsonObject user) {
        JsonObject copy = user.deepCopy();
        for (String key : new String[]{"credential", "token", "ryToken", "identity", "openId", "pushToken", "coinsMinutes", "configInfo"})
            copy.remove(key);
        return copy;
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
