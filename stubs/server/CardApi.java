// Stand-in for the app's server: the card tab's cards, likes, greetings and profile prompts (part of AppServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Cards are the other stored members the user has not liked, passed or blocked (nor been blocked
 * by) and who match the user's stored preference (as search matches its filters). A member who
 * is not VIP is shown at most {@link #DAILY_CARDS} different members a day (one page of the
 * app's lists); past that the cards answer 6100. A VIP member is not capped (the premium banner:
 * "Unlimited likes").
 */
class CardApi {

    static final int DAILY_CARDS = 20;

    static void register(AppServer server) {
        Store store = server.store;
        // members shown to each user, by "userId:date"
        Map<String, Set<String>> shown = new HashMap<>();
        server.handle("find_recommend_cards", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            String me = user.get("userId").getAsString();
            Set<String> today = shown.computeIfAbsent(me + ":" + LocalDate.now(), k -> new LinkedHashSet<>());
            boolean vip = user.get("vipFlag").getAsBoolean();
            if (!vip && today.size() >= DAILY_CARDS) return AppServer.Reply.fail(6100, "You have seen all of today's cards");
            JsonArray cards = new JsonArray();
            for (JsonObject other : store.users.values()) {
                String id = other.get("userId").getAsString();
                if (id.equals(me) || store.of(store.likes, me).contains(id) || store.of(store.passes, me).contains(id)
                        || store.of(store.blocks, me).contains(id) || store.of(store.blocks, id).contains(me)
                        || !SearchApi.matches(user, other, user.getAsJsonObject("preference"))) continue;
                if (!vip && !today.contains(id) && today.size() >= DAILY_CARDS) continue;
                today.add(id);
                JsonObject card = new JsonObject();
                card.add("baseInfo", Store.publicView(other));
                for (String part : new String[]{"albumInfos", "contactDetailList"})
                    card.add(part, other.has(part) ? other.get(part) : new JsonArray());
                for (String part : new String[]{"extraDetailInfo", "extraIntroduceInfo"})
                    card.add(part, other.has(part) ? other.get(part) : new JsonObject());
                card.addProperty("sayHi", store.of(store.greeted, me).contains(id));
                cards.add(card);
            }
            return AppServer.Reply.ok(cards);
        });
        // a like or a pass; "2" when the other member liked the user too
        server.handle("user_like_choose", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            String me = user.get("userId").getAsString();
            String id = body.get("userId").getAsString();
            if (!store.users.containsKey(id)) return AppServer.Reply.fail(404, "This member does not exist");
            boolean like = body.has("likeFlag") && body.get("likeFlag").getAsBoolean();
            // a like asks first for an avatar (the app opens its avatar screen with the face check)
            if (like && !user.has("avatar")) return AppServer.Reply.fail(9001, "Please upload a photo of your face first");
            (like ? store.of(store.likes, me) : store.of(store.passes, me)).add(id);
            (like ? store.of(store.passes, me) : store.of(store.likes, me)).remove(id);
            return AppServer.Reply.ok(like && store.of(store.likes, id).contains(me) ? "2" : like ? "1" : "0");
        });
    }
}
