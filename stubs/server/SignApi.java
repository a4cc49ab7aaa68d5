// Stand-in for the app's server: sign-in and session endpoints (part of AppServer).
package server;

import com.google.gson.JsonObject;

/**
 * Session and sign-in endpoints.
 */
class SignApi {

    static void register(AppServer server) {
        // the signed-in user's own record, for a stored token
        server.handle("find_user_basic", (user, body) ->
                user == null ? AppServer.Reply.fail(401, "Please sign in again") : AppServer.Reply.ok(self(user)));
    }

    /** The user's own record as the app keeps it: everything but the password. */
    static JsonObject self(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("credential");
        return copy;
    }
}
