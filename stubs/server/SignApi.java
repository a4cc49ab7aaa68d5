// Stand-in for the app's server: sign-in and session endpoints (part of AppServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Session and sign-in endpoints. Passwords arrive as the app's MD5 and are compared as such;
 * reset codes go to the Store mailbox only. 5003 carries a message the app shows in a dialog.
 */
class SignApi {

    static void register(AppServer server) {
        Store store = server.store;
        Map<String, String> codes = new HashMap<>();
        Random random = new Random();
        // the signed-in user's own record, for a stored token
        server.handle("find_user_basic", (user, body) ->
                user == null ? AppServer.Reply.fail(401, "Please sign in again") : AppServer.Reply.ok(self(user)));
        server.handle("user_login", (user, body) -> {
            JsonObject found = store.userByField("identity", text(body, "identity"));
            if (found == null || !found.has("credential") || !found.get("credential").getAsString().equals(text(body, "credential")))
                return AppServer.Reply.fail(5003, "The email or password is incorrect");
            return signIn(store, found);
        });
        server.handle("fast_login", (user, body) -> {
            JsonObject found = store.users.get(text(body, "param").trim());
            return found == null ? AppServer.Reply.fail(5003, "This member does not exist") : signIn(store, found);
        });
        // the Firebase id token names the account; 10201: no member has it yet (the app registers)
        server.handle("fire_base_login", (user, body) -> {
            String uid = com.google.firebase.auth.FirebaseAuth.verifyIdToken(text(body, "identity"));
            if (uid == null) return AppServer.Reply.fail(5003, "The sign-in could not be verified");
            JsonObject found = store.userByField("openId", uid);
            return found == null ? AppServer.Reply.fail(10201, "") : signIn(store, found);
        });
        server.handle("check_email", (user, body) -> store.userByField("identity", text(body, "param")) != null
                ? AppServer.Reply.fail(5003, "This email is already registered") : AppServer.Reply.ok(""));
        server.handle("check_name", (user, body) -> store.userByField("nickName", text(body, "param")) != null
                ? AppServer.Reply.fail(5003, "This name is already taken") : AppServer.Reply.ok(""));
        server.handle("user_register", (user, body) -> {
            for (String field : new String[]{"nickName", "birthday"})
                if (text(body, field).isEmpty()) return AppServer.Reply.fail(5003, "Please complete your profile");
            if (!body.has("gender") || body.get("gender").getAsInt() <= 0)
                return AppServer.Reply.fail(5003, "Please complete your profile");
            if (body.get("identityType").getAsInt() == 1) {
                if (text(body, "identity").isEmpty() || text(body, "credential").isEmpty())
                    return AppServer.Reply.fail(5003, "Please enter your email and password");
                if (store.userByField("identity", text(body, "identity")) != null)
                    return AppServer.Reply.fail(5003, "This email is already registered");
            } else if (text(body, "openId").isEmpty() || store.userByField("openId", text(body, "openId")) != null) {
                return AppServer.Reply.fail(5003, "This account is already registered");
            }
            JsonObject created = body.deepCopy();
            created.remove("followUserList");
            // living-with is one of the details, where the profile, its editor and search read it
            JsonObject extra = new JsonObject();
            if (created.has("livingWith")) extra.add("livingWith", created.remove("livingWith"));
            created.add("extraDetailInfo", extra);
            JsonArray follow = new JsonArray();
            for (JsonObject other : store.users.values())
                if (follow.size() < 9) follow.add(Store.publicView(other));
            store.addUser(created);
            store.signIn(created);
            JsonObject reply = self(created);
            reply.add("followUserList", follow);
            return AppServer.Reply.ok(reply);
        });
        // a six-digit code, mailed to the address; the app only learns that it was sent
        server.handle("send_verification_code", (user, body) -> {
            String email = text(body, "param");
            if (store.userByField("identity", email) == null) return AppServer.Reply.fail(5003, "No member uses this email");
            String code = String.format("%06d", random.nextInt(1_000_000));
            codes.put(email.toLowerCase(), code);
            store.mail(email, "Your verification code is " + code);
            return AppServer.Reply.ok(new JsonObject());
        });
        server.handle("forget_pass_change", (user, body) -> {
            String email = text(body, "identity").toLowerCase();
            JsonObject found = store.userByField("identity", email);
            if (found == null || !text(body, "code").equals(codes.get(email)))
                return AppServer.Reply.fail(5003, "The verification code is incorrect");
            codes.remove(email);
            found.addProperty("credential", text(body, "credential"));
            return AppServer.Reply.ok("");
        });
        // a new chat token for the signed-in user, when the chat kit refused the stored one
        server.handle("register_rongyun_user", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            String ryToken = "ry-" + UUID.randomUUID();
            user.addProperty("ryToken", ryToken);
            io.rong.imlib.RongIMClient.registerToken(ryToken, user.get("userId").getAsString());
            return AppServer.Reply.ok(ryToken);
        });
        // upload keys for the OSS stand-in; registration uploads the avatar before it has a session
        server.handle("find_oss_bucket", (user, body) -> {
            JsonObject keys = new JsonObject();
            keys.addProperty("accessKeyId", UUID.randomUUID().toString());
            keys.addProperty("accessKeySecret", UUID.randomUUID().toString());
            keys.addProperty("securityToken", UUID.randomUUID().toString());
            keys.addProperty("expiration", java.time.Instant.now().plusSeconds(3600).toString());
            return AppServer.Reply.ok(keys);
        });
    }

    /** Opens a session for the user and answers their own record, token included. */
    private static AppServer.Reply signIn(Store store, JsonObject user) {
        store.signIn(user);
        return AppServer.Reply.ok(self(user));
    }

    private static String text(JsonObject body, String field) {
        return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString() : "";
    }

    /** The user's own record as the app keeps it: everything but the password. */
    static JsonObject self(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("credential");
        return copy;
    }
}
