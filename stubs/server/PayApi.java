// Stand-in for the app's server: coin packs, purchase checks and the beginner offer (part of AppServer).
package server;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The server's products: VIP plans, coin packs and the beginner pack. A purchase is granted only
 * for a purchase token the billing stand-in issued for that product, and only once per token;
 * both checks grant by the product bought (web pay sends subscriptions to the in-app check).
 */
class PayApi {

    /** The VIP plans (1, 3 and 6 months, and the 3-day trial). */
    static final Set<String> VIP_PLANS = Set.of("vip_1_m", "vip_3_m", "vip_6_m", "delay_1_m");
    /** The beginner pack: one purchase per member, offered for a day from the first check. */
    static final String BEGINNERS_PRODUCT = "beginners_pack", BEGINNERS_CUSTOM = "beginners_offer";
    static final int BEGINNERS_COINS = 600;
    static final long BEGINNERS_SECONDS = 24 * 3600;

    /** The coin packs, in the order the shop lists them. */
    static JsonArray coinPacks() {
        JsonArray list = new JsonArray();
        list.add(pack("coins_100", 100, 0, null));
        list.add(pack("coins_500", 500, 50, "10%"));
        list.add(pack("coins_1200", 1200, 240, "20%"));
        list.add(pack("coins_call_pack", 300, 0, null));
        return list;
    }

    private static JsonObject pack(String productId, int coins, int awardCoins, String discount) {
        JsonObject p = new JsonObject();
        p.addProperty("productId", productId);
        p.addProperty("customProductId", productId + "_std");
        p.addProperty("iconName", "icon_coins_pack");
        p.addProperty("discountPercentage", discount);
        p.addProperty("coins", coins);
        p.addProperty("awardCoins", awardCoins);
        return p;
    }

    static void register(AppServer server) {
        Store store = server.store;
        Set<String> usedTokens = new HashSet<>();
        Map<String, Long> offeredAt = new HashMap<>();
        Set<String> beginnersBought = new HashSet<>();
        AppServer.Endpoint check = (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            String token = text(body, "purchaseToken"), productId = text(body, "productId");
            if (productId == null || !productId.equals(BillingClient.issuedProduct(token)))
                return AppServer.Reply.fail(400, "This purchase could not be verified");
            if (usedTokens.contains(token)) return AppServer.Reply.fail(409, "This purchase was already used");
            String userId = user.get("userId").getAsString();
            int coins = 0;
            if (productId.equals(BEGINNERS_PRODUCT)) {
                if (beginnersBought.contains(userId)) return AppServer.Reply.fail(409, "The beginner offer was already bought");
                coins = BEGINNERS_COINS;
            } else if (!VIP_PLANS.contains(productId)) {
                JsonObject pack = null;
                for (JsonElement e : coinPacks())
                    if (e.getAsJsonObject().get("productId").getAsString().equals(productId)) pack = e.getAsJsonObject();
                if (pack == null) return AppServer.Reply.fail(400, "This product is not sold");
                coins = pack.get("coins").getAsInt() + pack.get("awardCoins").getAsInt();
            }
            usedTokens.add(token);
            if (VIP_PLANS.contains(productId)) user.addProperty("vipFlag", true);
            if (productId.equals(BEGINNERS_PRODUCT)) beginnersBought.add(userId);
            JsonObject balance = user.getAsJsonObject("coinsMinutes");
            balance.addProperty("coins", balance.get("coins").getAsInt() + coins);
            return AppServer.Reply.ok(balance);
        };
        server.handle("sub_pay_order_check", check);
        server.handle("inapp_pay_order_check", check);
        server.handle("coins_products", (user, body) ->
                user == null ? AppServer.Reply.fail(401, "Please sign in again") : AppServer.Reply.ok(coinPacks()));
        server.handle("check_beginners", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            String userId = user.get("userId").getAsString();
            long now = System.currentTimeMillis();
            long left = BEGINNERS_SECONDS - (now - offeredAt.computeIfAbsent(userId, k -> now)) / 1000;
            JsonObject offer = new JsonObject();
            offer.addProperty("enable", left > 0 && !beginnersBought.contains(userId));
            offer.addProperty("validSeconds", Math.max(left, 0));
            offer.addProperty("productId", BEGINNERS_PRODUCT);
            offer.addProperty("customProductId", BEGINNERS_CUSTOM);
            return AppServer.Reply.ok(offer);
        });
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }
}
