// Stand-in for the app's server: matches, likes count, nearby members, the paid-chat gate and say hi (part of AppServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Messages tab's endpoints and the chat's paid gate. A match is a mutual like (Store.likes);
 * its id is "a-b" of the two user ids in order. Messages go through the chat kit's store.
 */
class MessageApi {

    static void register(AppServer server) {
        Store store = server.store;
        // per user: match ids read, members whose match was deleted
        Map<String, Set<String>> read = new HashMap<>();
        Map<String, Set<String>> deleted = new HashMap<>();
        server.handle("new_match_list", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            String me = user.get("userId").getAsString();
            JsonArray list = new JsonArray();
            for (String id : store.of(store.likes, me)) {
                String matchId = me.compareTo(id) < 0 ? me + "-" + id : id + "-" + me;
                if (!store.of(store.likes, id).contains(me) || store.of(read, me).contains(matchId)
                        || store.of(deleted, me).contains(id) || blocked(store, me, id)) continue;
                JsonObject match = new JsonObject();
                match.addProperty("id", matchId);
                match.add("userInfo", Store.publicView(store.users.get(id)));
                list.add(match);
            }
            return AppServer.Reply.ok(list);
        });
        server.handle("read_new_matches", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            for (JsonElement id : body.getAsJsonArray("list"))
                store.of(read, user.get("userId").getAsString()).add(id.getAsString());
            return AppServer.Reply.ok("");
        });
        server.handle("delete_user_match", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            store.of(deleted, user.get("userId").getAsString()).add(body.get("param").getAsString());
            return AppServer.Reply.ok("");
        });
        server.handle("find_praise_info", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            String me = user.get("userId").getAsString();
            int count = 0;
            for (Map.Entry<String, Set<String>> e : store.likes.entrySet())
                if (e.getValue().contains(me) && !blocked(store, me, e.getKey())) count++;
            JsonObject info = new JsonObject();
            info.addProperty("count", count);
            return AppServer.Reply.ok(info);
        });
        server.handle("find_nearby_status_bar", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            JsonArray online = new JsonArray();
            for (JsonObject u : online(store, user)) online.add(Store.publicView(u));
            JsonObject info = new JsonObject();
            info.addProperty("onlineNum", online.size());
            info.add("onlineUsers", online);
            return AppServer.Reply.ok(info);
        });
        // the nearest online member (those without a known place last); {} when there is none
        server.handle("find_flash_chat_user", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            List<JsonObject> online = online(store, user);
            if (body.has("latitude"))
                online.sort(Comparator.comparingDouble(u -> !u.has("latitude") ? Double.MAX_VALUE
                        : Math.hypot(u.get("latitude").getAsDouble() - body.get("latitude").getAsDouble(),
                        u.get("longitude").getAsDouble() - body.get("longitude").getAsDouble())));
            return AppServer.Reply.ok(online.isEmpty() ? new JsonObject() : Store.publicView(online.get(0)));
        });
        // members of the other gender to call, newest first, paged
        server.handle("find_video_call", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            String me = user.get("userId").getAsString();
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject u : store.users.values())
                if (u.get("gender").getAsInt() != user.get("gender").getAsInt() && !blocked(store, me, u.get("userId").getAsString()))
                    all.add(0, Store.publicView(u));
            JsonObject page = body.getAsJsonObject("page");
            int size = page.get("size").getAsInt(), from = (page.get("page").getAsInt() - 1) * size;
            JsonArray data = new JsonArray();
            for (int i = Math.max(from, 0); i < Math.min(from + size, all.size()); i++) data.add(all.get(i));
            JsonObject pageDates = new JsonObject();
            pageDates.add("dataList", data);
            pageDates.addProperty("currentPage", page.get("page").getAsInt());
            pageDates.addProperty("totalPage", (all.size() + size - 1) / size);
            return AppServer.Reply.ok(pageDates);
        });
        // The paid-chat gate: free for VIP members and members with chatFlag; otherwise, with
        // coin-paid chat on, each message costs configInfo.msgCostGold (0 means 10) coins, and
        // without enough coins it is refused with 20001. A sent text gets resultCode 20005.
        server.handle("sync_chat_messages", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            String me = user.get("userId").getAsString();
            String receiver = body.get("receiver").getAsString();
            String text = body.has("message") ? body.get("message").getAsString().trim() : "";
            if (!store.users.containsKey(receiver)) return AppServer.Reply.fail(404, "This member does not exist");
            if (text.isEmpty()) return AppServer.Reply.fail(400, "The message is empty");
            if (blocked(store, me, receiver)) return AppServer.Reply.fail(5002, "This member does not want to be contacted");
            JsonObject config = user.getAsJsonObject("configInfo");
            JsonObject coins = user.getAsJsonObject("coinsMinutes");
            int cost = config.get("msgCostGold").getAsInt() == 0 ? 10 : config.get("msgCostGold").getAsInt();
            boolean free = user.get("vipFlag").getAsBoolean() || chatFlag(user);
            if (!free && (!config.get("coinsPaidChatFlag").getAsBoolean() || coins.get("coins").getAsInt() < cost))
                return AppServer.Reply.fail(20001, "Not enough coins");
            if (!free) coins.addProperty("coins", coins.get("coins").getAsInt() - cost);
            JsonObject extra = new JsonObject();
            extra.addProperty("originTxt", text);
            extra.addProperty("type", 1);
            extra.addProperty("value", String.valueOf(free ? 0 : cost));
            JsonObject info = new JsonObject();
            info.addProperty("messageCount", 0);
            info.addProperty("coins", coins.get("coins").getAsInt());
            info.addProperty("type", 2);
            info.addProperty("resultCode", 20005);
            info.addProperty("extra", extra.toString());
            return AppServer.Reply.ok(info);
        });
        // a greeting, delivered as a text message from the user; 5002 when the other does not
        // want contact (blocked, or contact switched off)
        server.handle("say_hi", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            String me = user.get("userId").getAsString();
            JsonObject target = store.users.get(body.get("userId").getAsString());
            if (target == null) return AppServer.Reply.fail(404, "This member does not exist");
            String id = target.get("userId").getAsString();
            if (!takesContact(store, me, target))
                return AppServer.Reply.fail(5002, "This member does not want to be contacted");
            store.of(store.greeted, me).add(id);
            Message message = Message.obtain(id, Conversation.ConversationType.PRIVATE, TextMessage.obtain(body.get("content").getAsString()));
            message.setSenderUserId(me);
            RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {
                }

                @Override
                public void onSuccess(Message message) {
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                }
            });
            return AppServer.Reply.ok("");
        });
    }

    /** Whether the member takes contact from the user: neither blocked the other, contact switched on. */
    static boolean takesContact(Store store, String me, JsonObject target) {
        return !blocked(store, me, target.get("userId").getAsString()) && target.getAsJsonObject("configInfo").get("contactFlag").getAsBoolean();
    }

    /** Whether the user writes free of the paid-chat gate's charge (besides VIP). */
    static boolean chatFlag(JsonObject user) {
        return user.has("chatFlag") && user.get("chatFlag").getAsBoolean();
    }

    /** Whether either of the two blocked the other. */
    static boolean blocked(Store store, String a, String b) {
        return store.of(store.blocks, a).contains(b) || store.of(store.blocks, b).contains(a);
    }

    /** Members with a session, other than the user, not blocked either way. */
    static List<JsonObject> online(Store store, JsonObject user) {
        String me = user.get("userId").getAsString();
        List<JsonObject> list = new ArrayList<>();
        for (String id : new java.util.LinkedHashSet<>(store.sessions.values()))
            if (!id.equals(me) && !blocked(store, me, id)) list.add(store.users.get(id));
        return list;
    }
}
