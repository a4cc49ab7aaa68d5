// Stand-in for the app's server: the main screen, the own profile, settings and check-in (part of AppServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Endpoints of the signed-in member's own account: push token, profile parts, photos, avatar,
 * contacts, password, blocked list, feedback and the daily check-in.
 */
class MainApi {

    /** Coins of the check-in days 1 to 7, in order. */
    private static final int[] SIGN_COINS = {10, 10, 20, 20, 30, 30, 50};

    static void register(AppServer server) {
        Store store = server.store;
        own(server, "upload_fcm_token", (user, body) -> {
            user.addProperty("pushToken", body.get("param").getAsString());
            return AppServer.Reply.ok("");
        });
        own(server, "update_user_base_info", (user, body) -> {
            for (String key : new String[]{"nickName", "birthday", "gender"})
                if (body.has(key)) user.add(key, body.get(key));
            return AppServer.Reply.ok("");
        });
        own(server, "update_introduction", (user, body) -> {
            JsonObject intro = part(user, "extraIntroduceInfo");
            for (String key : body.keySet()) intro.add(key, body.get(key));
            return AppServer.Reply.ok("");
        });
        own(server, "update_extra", (user, body) -> {
            JsonObject extra = part(user, "extraDetailInfo");
            for (String key : body.keySet()) extra.add(key, body.get(key));
            return AppServer.Reply.ok("");
        });
        own(server, "update_preference", (user, body) -> {
            user.add("preference", body);
            return AppServer.Reply.ok("");
        });
        own(server, "update_contacts", (user, body) -> {
            user.add("contactDetailList", body.get("list"));
            return AppServer.Reply.ok("");
        });
        // the first photo is the cover and the avatar
        own(server, "update_album", (user, body) -> {
            JsonArray albums = new JsonArray();
            List<JsonElement> urls = new ArrayList<>();
            urls.add(body.get("mainUrl"));
            if (body.has("urlList")) body.getAsJsonArray("urlList").forEach(urls::add);
            for (JsonElement url : urls) {
                JsonObject album = new JsonObject();
                album.addProperty("id", UUID.randomUUID().toString());
                album.add("url", url);
                album.addProperty("mainFlag", albums.size() == 0);
                album.addProperty("examFlag", true);
                albums.add(album);
            }
            user.add("albumInfos", albums);
            user.add("avatar", body.get("mainUrl"));
            return AppServer.Reply.ok("");
        });
        own(server, "update_user_avatar", (user, body) -> {
            user.add("avatar", body.get("param"));
            user.addProperty("faceFlag", 1);
            return AppServer.Reply.ok("");
        });
        own(server, "update_user_pass", (user, body) -> {
            if (!body.get("oldCredential").getAsString().equalsIgnoreCase(credential(user)))
                return AppServer.Reply.fail(1001, "The current password is wrong");
            user.add("credential", body.get("newCredential"));
            return AppServer.Reply.ok("");
        });
        // a member with a password must give it; the account and its sessions go
        own(server, "disable_account", (user, body) -> {
            if (user.has("credential") && !(body.has("param") && body.get("param").getAsString().equalsIgnoreCase(credential(user))))
                return AppServer.Reply.fail(1001, "The password is wrong");
            String id = user.get("userId").getAsString();
            store.users.remove(id);
            store.sessions.values().removeIf(id::equals);
            return AppServer.Reply.ok("");
        });
        own(server, "find_blocks", (user, body) -> {
            JsonObject page = body.getAsJsonObject("page");
            int pageNo = page.get("page").getAsInt(), size = page.get("size").getAsInt();
            List<String> ids = new ArrayList<>(store.of(store.blocks, user.get("userId").getAsString()));
            JsonArray list = new JsonArray();
            for (int i = (pageNo - 1) * size; i < Math.min(ids.size(), pageNo * size); i++) {
                JsonObject other = store.users.get(ids.get(i));
                if (other != null) list.add(Store.publicView(other));
            }
            JsonObject dates = new JsonObject();
            dates.add("dataList", list);
            dates.addProperty("currentPage", pageNo);
            dates.addProperty("totalPage", (ids.size() + size - 1) / size);
            return AppServer.Reply.ok(dates);
        });
        own(server, "feed_back", (user, body) -> {
            if (!body.has("content") && !body.has("url")) return AppServer.Reply.fail(1002, "Nothing to send");
            if (!user.has("feedback")) user.add("feedback", new JsonArray());
            user.getAsJsonArray("feedback").add(body);
            return AppServer.Reply.ok("");
        });
        own(server, "find_sign_activity", (user, body) -> {
            JsonObject info = new JsonObject();
            info.add("enable", user.getAsJsonObject("configInfo").get("signSwitchFlag"));
            JsonArray days = new JsonArray();
            int signed = signedDays(user);
            for (int i = 0; i < SIGN_COINS.length; i++) {
                JsonObject day = new JsonObject();
                day.addProperty("day", i + 1);
                day.addProperty("coins", SIGN_COINS[i]);
                day.addProperty("signFlag", i < signed);
                days.add(day);
            }
            info.add("dayInfoList", days);
            return AppServer.Reply.ok(info);
        });
        // one check-in a day; the next day's coins go to the balance
        own(server, "sign_draw", (user, body) -> {
            String today = LocalDate.now().toString();
            if (!user.getAsJsonObject("configInfo").get("signSwitchFlag").getAsBoolean())
                return AppServer.Reply.fail(1003, "The check-in is not open");
            if (user.has("signDate") && today.equals(user.get("signDate").getAsString()))
                return AppServer.Reply.fail(1004, "You have checked in today");
            int signed = signedDays(user);
            JsonObject coins = user.getAsJsonObject("coinsMinutes");
            coins.addProperty("coins", coins.get("coins").getAsInt() + SIGN_COINS[signed]);
            user.addProperty("signDays", signed + 1);
            user.addProperty("signDate", today);
            return AppServer.Reply.ok("");
        });
    }

    /** An endpoint for signed-in members only. */
    private static void own(AppServer server, String path, AppServer.Endpoint endpoint) {
        server.handle(path, (user, body) -> user == null ? AppServer.Reply.fail(401, "Please sign in again") : endpoint.call(user, body));
    }

    /** A part of the profile, created empty. */
    static JsonObject part(JsonObject user, String name) {
        if (!user.has(name) || !user.get(name).isJsonObject()) user.add(name, new JsonObject());
        return user.getAsJsonObject(name);
    }

    private static String credential(JsonObject user) {
        return user.has("credential") ? user.get("credential").getAsString() : "";
    }

    /** Days checked in of the current week of seven (a new week after the seventh). */
    private static int signedDays(JsonObject user) {
        return user.has("signDays") ? user.get("signDays").getAsInt() % SIGN_COINS.length : 0;
    }
}
