// Stand-in for the app's server: search, contacts lists, online users and batch likes (part of AppServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Lists of the stored users as the search and contacts screens page them: {dataList, currentPage,
 * totalPage}. Filter values are ids of the app's dictionary (res/raw/app.sqlite): age id 1 is 18
 * years, heights are ordered ids, the others are sets of ids.
 */
class SearchApi {

    /** Distance limits of the distance types 1 to 3 in km; type 4 is anywhere. */
    private static final double[] DISTANCE_KM = {50, 300, 3000};

    static void register(AppServer server) {
        Store store = server.store;
        // tabs of the search screen: 1 nearby, 2 popular, 3 online, 4 VIP
        server.handle("find_search_discover", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            int type = body.get("type").getAsInt();
            List<JsonObject> found = others(store, user, u -> (type != 3 || online(store, u))
                    && (type != 4 || flag(u, "vipFlag")));
            if (type == 1) found.sort(Comparator.comparingDouble(u -> distance(user, u)));
            if (type == 2) found.sort(Comparator.comparingInt(u -> -likedBy(store, u).size()));
            return AppServer.Reply.ok(page(store, user, found, body.get("page").getAsInt(), body.get("size").getAsInt()));
        });
        // the search screen's filters
        server.handle("search_paging_user", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            JsonObject c = body.has("condition") ? body.getAsJsonObject("condition") : new JsonObject();
            List<JsonObject> found = others(store, user, u -> matches(user, u, c));
            JsonObject page = body.getAsJsonObject("page");
            return AppServer.Reply.ok(page(store, user, found, page.get("page").getAsInt(), page.get("size").getAsInt()));
        });
        // contacts: 1 who liked me, 2 who visited me, 3 whom I liked; latest first
        server.handle("my_collect_users", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            String me = user.get("userId").getAsString();
            int type = body.get("type").getAsInt();
            List<String> ids = new ArrayList<>(type == 1 ? likedBy(store, user)
                    : store.of(type == 2 ? store.visitors : store.likes, me));
            Collections.reverse(ids);
            List<JsonObject> rows = new ArrayList<>();
            for (String id : ids) {
                JsonObject u = store.users.get(id);
                if (u == null || blocked(store, me, id)) continue;
                JsonObject row = new JsonObject();
                row.add("userInfo", Store.publicView(u));
                rows.add(row);
            }
            return AppServer.Reply.ok(slice(rows, body.get("page").getAsInt(), body.get("size").getAsInt()));
        });
        // everybody with an open session, as a plain list
        server.handle("find_online_user", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            JsonArray list = new JsonArray();
            for (JsonObject u : others(store, user, u -> online(store, u))) list.add(Store.publicView(u));
            return AppServer.Reply.ok(list);
        });
        // likes several members at once
        server.handle("batch_do_like", (user, body) -> {
            if (user == null) return AppServer.Reply.fail(401, "Please sign in again");
            String me = user.get("userId").getAsString();
            for (JsonElement id : body.getAsJsonArray("idList")) {
                if (!store.users.containsKey(id.getAsString())) return AppServer.Reply.fail(404, "This member does not exist");
            }
            for (JsonElement id : body.getAsJsonArray("idList")) {
                if (!id.getAsString().equals(me)) store.of(store.likes, me).add(id.getAsString());
            }
            return AppServer.Reply.ok("");
        });
    }

    /** The stored users other than the viewer, without blocks either way, that pass the test. */
    private static List<JsonObject> others(Store store, JsonObject viewer, Predicate<JsonObject> test) {
        String me = viewer.get("userId").getAsString();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : store.users.values()) {
            String id = u.get("userId").getAsString();
            if (!id.equals(me) && !blocked(store, me, id) && test.test(u)) found.add(u);
        }
        return found;
    }

    private static boolean blocked(Store store, String a, String b) {
        return store.of(store.blocks, a).contains(b) || store.of(store.blocks, b).contains(a);
    }

    private static List<String> likedBy(Store store, JsonObject user) {
        String id = user.get("userId").getAsString();
        List<String> fans = new ArrayList<>();
        for (String other : store.users.keySet()) {
            if (store.of(store.likes, other).contains(id)) fans.add(other);
        }
        return fans;
    }

    private static boolean online(Store store, JsonObject user) {
        return store.sessions.containsValue(user.get("userId").getAsString());
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    /** A condition field: empty means any. */
    private static List<String> ids(JsonObject c, String key) {
        String v = c.has(key) && !c.get(key).isJsonNull() ? c.get(key).getAsString() : "";
        return v.isEmpty() ? null : Arrays.asList(v.split(","));
    }

    /** A profile field of the user, among the extra details (where the app keeps them) or at the top. */
    private static String field(JsonObject u, String key) {
        JsonObject extra = u.has("extraDetailInfo") ? u.getAsJsonObject("extraDetailInfo") : new JsonObject();
        JsonElement v = extra.has(key) ? extra.get(key) : u.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** True when the member passes the filters (search's condition or a member's stored preference). */
    static boolean matches(JsonObject viewer, JsonObject u, JsonObject c) {
        List<String> gender = ids(c, "gender");
        if (gender != null && !gender.contains(field(u, "gender"))) return false;
        if (c.has("vipFlag") && !c.get("vipFlag").isJsonNull() && c.get("vipFlag").getAsBoolean() != flag(u, "vipFlag")) return false;
        List<String> age = ids(c, "ageRange");
        if (age != null && !within(age, age(u) - 17)) return false;
        List<String> height = ids(c, "height");
        if (height != null && (field(u, "height").isEmpty() || !within(height, Integer.parseInt(field(u, "height"))))) return false;
        for (String key : new String[]{"livingWith", "religion", "ethnicity", "smoking"}) {
            List<String> wanted = ids(c, key);
            if (wanted != null && Collections.disjoint(wanted, Arrays.asList(field(u, key).split(",")))) return false;
        }
        List<String> distanceType = ids(c, "distanceType");
        int d = distanceType == null ? 4 : Integer.parseInt(distanceType.get(0));
        // from the place the app sent, else the viewer's stored one
        return d > DISTANCE_KM.length || distance(c.has("latitude") ? c : viewer, u) <= DISTANCE_KM[d - 1];
    }

    /** True when the value lies between the two ids (in either order). */
    private static boolean within(List<String> range, int value) {
        int a = Integer.parseInt(range.get(0)), b = Integer.parseInt(range.get(range.size() - 1));
        return value >= Math.min(a, b) && value <= Math.max(a, b);
    }

    /** Years since the birthday ("MM-dd-yyyy"); -1 without one. */
    private static int age(JsonObject u) {
        String birthday = field(u, "birthday");
        if (birthday.isEmpty()) return -1;
        LocalDate born = LocalDate.parse(birthday, DateTimeFormatter.ofPattern("MM-dd-yyyy"));
        return Period.between(born, LocalDate.now()).getYears();
    }

    /** Great-circle km between two users; unknown places are infinitely far. */
    private static double distance(JsonObject a, JsonObject b) {
        String[] p = {field(a, "latitude"), field(a, "longitude"), field(b, "latitude"), field(b, "longitude")};
        for (String s : p) if (s.isEmpty()) return Double.MAX_VALUE;
        double lat1 = Math.toRadians(Double.parseDouble(p[0])), lat2 = Math.toRadians(Double.parseDouble(p[2]));
        double dLon = Math.toRadians(Double.parseDouble(p[3]) - Double.parseDouble(p[1]));
        double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return 6371 * Math.acos(Math.min(1, cos));
    }

    /** One page of search results: the public user with photo count, online state and distance. */
    private static JsonObject page(Store store, JsonObject viewer, List<JsonObject> users, int page, int size) {
        List<JsonObject> infos = new ArrayList<>();
        for (JsonObject u : users) {
            JsonObject info = Store.publicView(u);
            info.addProperty("albums", u.has("albumInfos") ? u.getAsJsonArray("albumInfos").size() : 0);
            info.addProperty("onlineStatus", online(store, u) ? 1 : 0);
            info.addProperty("recentlyActiveFlag", online(store, u));
            info.addProperty("livingWith", field(u, "livingWith"));
            double km = distance(viewer, u);
            info.addProperty("distance", km == Double.MAX_VALUE ? 0 : km);
            infos.add(info);
        }
        return slice(infos, page, size);
    }

    private static JsonObject slice(List<JsonObject> rows, int page, int size) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) list.add(rows.get(i));
        JsonObject out = new JsonObject();
        out.add("dataList", list);
        out.addProperty("currentPage", page);
        out.addProperty("totalPage", (rows.size() + size - 1) / size);
        return out;
    }
}
