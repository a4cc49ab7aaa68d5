// Stand-in for the app's server: a member's profile, balance, block and report (part of AppServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Endpoints that several screens share: profiles, the chat kit's user lookup, block (the same
 * request blocks and unblocks), report, and the coin balance.
 */
class UserApi {

    static void register(AppServer server) {
        Store store = server.store;
        server.handle("find_user_detail", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            String viewer = user.get("userId").getAsString();
            String id = body.has("param") ? body.get("param").getAsString() : viewer;
            JsonObject target = store.users.get(id);
            if (target == null) return AppServer.Reply.fail(404, "This member does not exist");
            boolean own = id.equals(viewer);
            if (!own) store.of(store.visitors, id).add(viewer);
            JsonObject detail = new JsonObject();
            JsonObject base = own ? SignApi.self(target) : Store.publicView(target);
            // a member who blocked the viewer is shown as not found (state 2)
            if (store.of(store.blocks, id).contains(viewer)) base.addProperty("state", 2);
            detail.add("baseInfo", base);
            for (String part : new String[]{"albumInfos", "contactDetailList"})
                detail.add(part, target.has(part) ? target.get(part) : new JsonArray());
            for (String part : new String[]{"extraDetailInfo", "extraIntroduceInfo"})
                detail.add(part, target.has(part) ? target.get(part) : new JsonObject());
            detail.addProperty("likeFlag", store.of(store.likes, viewer).contains(id));
            return AppServer.Reply.ok(detail);
        });
        server.handle("find_rong_user", (user, body) -> {
            JsonObject target = store.users.get(body.get("param").getAsString());
            if (user == null || target == null) return AppServer.Reply.fail(404, "This member does not exist");
            JsonObject info = Store.publicView(target);
            String viewer = user.get("userId").getAsString();
            info.addProperty("blockFlag", store.of(store.blocks, viewer).contains(target.get("userId").getAsString()));
            info.addProperty("delFlag", false);
            // the chat's gate: contact as say hi decides it, free chat as the caller's own (sync_chat_messages)
            info.addProperty("canContactsFlag", MessageApi.takesContact(store, viewer, target));
            info.addProperty("chatFlag", MessageApi.chatFlag(user));
            return AppServer.Reply.ok(info);
        });
        server.handle("block_user", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            String id = body.get("param").getAsString();
            java.util.Set<String> blocked = store.of(store.blocks, user.get("userId").getAsString());
            if (!blocked.remove(id)) blocked.add(id);
            return AppServer.Reply.ok("");
        });
        server.handle("user_report", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            JsonObject report = body.deepCopy();
            report.addProperty("reporter", user.get("userId").getAsString());
            store.reports.add(report);
            return AppServer.Reply.ok("");
        });
        server.handle("find_user_balance", (user, body) ->
                user == null ? AppServer.Reply.fail(401, "Please sign in again") : AppServer.Reply.ok(user.get("coinsMinutes")));
    }
}
