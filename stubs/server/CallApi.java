// Stand-in for the app's server: video calls, gifts and video rooms (part of AppServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A call costs the caller {@link #PRICE_PER_MINUTE} coins for every started minute, counted from
 * the "connected" report (event 4) and charged at each refresh and at the end of the call. Gifts
 * cost their coins, or one of the same gift from the member's package, and go into the receiver's
 * package. Coins change only here.
 */
class CallApi {

    /** Coins one minute of a call costs the caller. */
    static final int PRICE_PER_MINUTE = 60;
    /** The gift shop: code, name, coins, VIP only. */
    private static final Object[][] GIFTS = {{1, "Rose", 10, false}, {2, "Heart", 100, false}, {3, "Crown", 500, true}};
    /** The video rooms: id, name, price of entering in coins (VIP members enter free). */
    private static final Object[][] ROOMS = {{"1", "Lounge", 30}, {"2", "Party", 100}};

    static void register(AppServer server) {
        Store store = server.store;
        for (Object[] g : GIFTS)
            server.file("gifts/" + g[0] + ".svga", "application/octet-stream", ("SVGA " + g[1]).getBytes(StandardCharsets.UTF_8));
        server.handle("find_rtc_token", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            JsonObject answer = store.users.get(body.get("answerUserId").getAsString());
            if (answer == null) return AppServer.Reply.fail(404, "This member does not exist");
            long maxSeconds = coins(user) / PRICE_PER_MINUTE * 60L;
            JsonObject channel = new JsonObject();
            channel.addProperty("channelId", UUID.randomUUID().toString());
            channel.addProperty("callerToken", UUID.randomUUID().toString());
            channel.addProperty("answerToken", UUID.randomUUID().toString());
            channel.addProperty("callerUid", user.get("userId").getAsInt());
            channel.addProperty("answerUid", answer.get("userId").getAsInt());
            channel.addProperty("callerMaxSeconds", maxSeconds);
            channel.addProperty("answerMaxSeconds", maxSeconds);
            channel.addProperty("consumeCoins", PRICE_PER_MINUTE);
            channel.addProperty("answerLocale", answer.has("locale") ? answer.get("locale").getAsString() : "en");
            channel.addProperty("answerFreeFlag", false);
            channel.addProperty("trialSeconds", 0);
            if (maxSeconds > 0) {
                JsonObject call = new JsonObject();
                call.addProperty("caller", user.get("userId").getAsString());
                call.addProperty("answer", answer.get("userId").getAsString());
                call.addProperty("connectedAt", 0L);
                call.addProperty("chargedMinutes", 0);
                call.addProperty("ended", false);
                store.calls.put(channel.get("channelId").getAsString(), call);
            }
            return AppServer.Reply.ok(channel);
        });
        server.handle("before_connect", (user, body) -> {
            JsonObject call = store.calls.get(body.get("channelId").getAsString());
            boolean open = user != null && call != null && !call.get("ended").getAsBoolean()
                    && call.get("answer").getAsString().equals(user.get("userId").getAsString());
            return open ? AppServer.Reply.ok("true") : AppServer.Reply.fail(410, "This call has expired");
        });
        server.handle("call_status_report", (user, body) -> {
            JsonObject call = store.calls.get(body.get("channelId").getAsString());
            if (user == null || call == null || !party(call, user)) return AppServer.Reply.fail(404, "No such call");
            int event = body.get("event").getAsInt();
            if (event == 4 && call.get("connectedAt").getAsLong() == 0)
                call.addProperty("connectedAt", System.currentTimeMillis());
            // 2 cancelled, 3 declined, 5-9 hung up, out of time or left: the call ends
            if (event == 2 || event == 3 || (event >= 5 && event <= 9)) {
                charge(store, call);
                call.addProperty("ended", true);
            }
            return AppServer.Reply.ok("");
        });
        server.handle("refresh_chat", (user, body) -> {
            JsonObject call = store.calls.get(body.get("channelId").getAsString());
            if (user == null || call == null || !party(call, user)) return AppServer.Reply.fail(404, "No such call");
            return AppServer.Reply.ok(callData(store, user, call));
        });
        server.handle("user_decline_call", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            user.addProperty("declineCallFlag", true);
            return AppServer.Reply.ok("");
        });
        server.handle("find_gifts", (user, body) -> {
            JsonArray list = new JsonArray();
            for (Object[] g : GIFTS) list.add(gift(server, g, 0));
            return AppServer.Reply.ok(page(list, body));
        });
        server.handle("find_package_gift", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            JsonArray list = new JsonArray();
            JsonObject owned = user.has("giftPackage") ? user.getAsJsonObject("giftPackage") : new JsonObject();
            for (Object[] g : GIFTS) {
                int num = owned.has(g[0].toString()) ? owned.get(g[0].toString()).getAsInt() : 0;
                if (num > 0) list.add(gift(server, g, num));
            }
            return AppServer.Reply.ok(list);
        });
        server.handle("give_gift", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            Object[] g = null;
            for (Object[] each : GIFTS) if (each[0].toString().equals(body.get("code").getAsString())) g = each;
            if (g == null || !store.users.containsKey(body.get("userId").getAsString()))
                return AppServer.Reply.fail(404, "No such gift or member");
            if ((Boolean) g[3] && !user.get("vipFlag").getAsBoolean()) return AppServer.Reply.fail(403, "This gift is for VIP members");
            JsonObject call = body.has("channelId") ? store.calls.get(body.get("channelId").getAsString()) : null;
            if (call != null) charge(store, call);
            if (body.has("backpackFlag") && body.get("backpackFlag").getAsBoolean()) {
                JsonObject owned = user.has("giftPackage") ? user.getAsJsonObject("giftPackage") : new JsonObject();
                int num = owned.has(g[0].toString()) ? owned.get(g[0].toString()).getAsInt() : 0;
                if (num <= 0) return AppServer.Reply.fail(404, "This gift is not in your package");
                owned.addProperty(g[0].toString(), num - 1);
            } else {
                if (coins(user) < (Integer) g[2]) return AppServer.Reply.fail(20001, "Not enough coins");
                setCoins(user, coins(user) - (Integer) g[2]);
            }
            // the gift goes into the receiver's package, one more of its kind
            JsonObject received = MainApi.part(store.users.get(body.get("userId").getAsString()), "giftPackage");
            received.addProperty(g[0].toString(), (received.has(g[0].toString()) ? received.get(g[0].toString()).getAsInt() : 0) + 1);
            if (call != null) return AppServer.Reply.ok(callData(store, user, call));
            JsonObject data = new JsonObject();
            data.addProperty("balance", coins(user));
            data.addProperty("canChatSeconds", 0);
            return AppServer.Reply.ok(data);
        });
        server.handle("find_video_rooms", (user, body) -> {
            JsonArray list = new JsonArray();
            for (Object[] r : ROOMS) {
                JsonObject room = new JsonObject();
                room.addProperty("id", (String) r[0]);
                room.addProperty("name", (String) r[1]);
                room.addProperty("coins", (Integer) r[2]);
                list.add(room);
            }
            return AppServer.Reply.ok(list);
        });
        // every room shows the other members, except those blocked either way
        server.handle("find_video_room_users", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            String me = user.get("userId").getAsString();
            JsonArray list = new JsonArray();
            for (JsonObject u : store.users.values()) {
                String id = u.get("userId").getAsString();
                if (!id.equals(me) && !store.of(store.blocks, me).contains(id) && !store.of(store.blocks, id).contains(me))
                    list.add(Store.publicView(u));
            }
            return AppServer.Reply.ok(page(list, body));
        });
    }

    private static boolean party(JsonObject call, JsonObject user) {
        String id = user.get("userId").getAsString();
        return id.equals(call.get("caller").getAsString()) || id.equals(call.get("answer").getAsString());
    }

    /** Takes from the caller the coins of the minutes started since the call connected. */
    private static void charge(Store store, JsonObject call) {
        long connectedAt = call.get("connectedAt").getAsLong();
        if (connectedAt == 0 || call.get("ended").getAsBoolean()) return;
        int minutes = (int) ((System.currentTimeMillis() - connectedAt) / 60000) + 1;
        JsonObject caller = store.users.get(call.get("caller").getAsString());
        int due = (minutes - call.get("chargedMinutes").getAsInt()) * PRICE_PER_MINUTE;
        setCoins(caller, Math.max(0, coins(caller) - due));
        call.addProperty("chargedMinutes", minutes);
    }

    /** The user's balance after charging, and the seconds the caller's coins still pay for. */
    private static JsonObject callData(Store store, JsonObject user, JsonObject call) {
        charge(store, call);
        JsonObject caller = store.users.get(call.get("caller").getAsString());
        long connectedAt = call.get("connectedAt").getAsLong();
        long paidUntil = connectedAt == 0 ? System.currentTimeMillis() : connectedAt + call.get("chargedMinutes").getAsInt() * 60000L;
        long seconds = call.get("ended").getAsBoolean() ? 0
                : coins(caller) / PRICE_PER_MINUTE * 60L + Math.max(0, (paidUntil - System.currentTimeMillis()) / 1000);
        JsonObject data = new JsonObject();
        data.addProperty("balance", coins(user));
        data.addProperty("canChatSeconds", seconds);
        return data;
    }

    private static int coins(JsonObject user) {
        return user.getAsJsonObject("coinsMinutes").get("coins").getAsInt();
    }

    private static void setCoins(JsonObject user, int coins) {
        user.getAsJsonObject("coinsMinutes").addProperty("coins", coins);
    }

    private static JsonObject gift(AppServer server, Object[] g, int num) {
        JsonObject gift = new JsonObject();
        gift.addProperty("code", (Integer) g[0]);
        gift.addProperty("num", num);
        gift.addProperty("giftName", (String) g[1]);
        gift.addProperty("coinsNum", (Integer) g[2]);
        gift.addProperty("vipExclusiveFlag", (Boolean) g[3]);
        gift.addProperty("hotFlag", false);
        gift.addProperty("iconUrl", server.address() + "gifts/" + g[0] + ".svga");
        gift.addProperty("svgaUrl", server.address() + "gifts/" + g[0] + ".svga");
        return gift;
    }

    /** One page of the list: {dataList, currentPage, totalPage} for the request's "page":{page, size}. */
    private static JsonObject page(JsonArray all, JsonObject body) {
        JsonObject p = body.getAsJsonObject("page");
        int page = p.get("page").getAsInt(), size = p.get("size").getAsInt();
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(all.get(i));
        JsonObject data = new JsonObject();
        data.add("dataList", list);
        data.addProperty("currentPage", page);
        data.addProperty("totalPage", Math.max(1, (all.size() + size - 1) / size));
        return data;
    }
}
