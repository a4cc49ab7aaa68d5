// Stand-in for the app's server: what the app reports in the background (part of AppServer).
package server;

import com.google.gson.JsonObject;

/**
 * The app's foreground/background state (onlineStatus 1/0) and its location, kept on the user
 * record; fake_call answers "true" when the member written to is an anchor (state 4).
 */
class ReportApi {

    static void register(AppServer server) {
        Store store = server.store;
        server.handle("user_upload_app_state", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            user.addProperty("onlineStatus", body.get("param").getAsBoolean() ? 1 : 0);
            return AppServer.Reply.ok("");
        });
        server.handle("update_user_location", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            for (String key : new String[]{"latitude", "longitude", "countryName", "stateName", "cityName"})
                if (body.has(key)) user.add(key, body.get(key));
            return AppServer.Reply.ok("");
        });
        server.handle("fake_call", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            JsonObject target = store.users.get(body.get("param").getAsString());
            if (target == null) return AppServer.Reply.fail(404, "This member does not exist");
            return AppServer.Reply.ok(String.valueOf(target.has("state") && target.get("state").getAsInt() == 4));
        });
    }
}
