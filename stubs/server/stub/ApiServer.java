// Stand-in for the app's backend (http://api.shopguide.example:8088 and
// http://www.api-host.example:8088, /api/sxg/v1/...), which can't be had here. It listens on
// 127.0.0.1:8088; stubs/hosts points both host names at this machine. State lives in memory,
// seeded from stubs/data.json, and every answer is computed from the request and that state:
// {"code": int, "message": string, "result": ...}, code 0 on success. It also stands in for the SMS
// gateway: codes are printed on the console and kept in an inbox per mobile.
package stub;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {
    static final int PORT = 8088;
    static final String API = "/api/sxg/v1/";
    static final String HOST = "http://api.shopguide.example:" + PORT;

    private static final Map<String, String> INBOX = new ConcurrentHashMap<>();
    private static HttpServer server;

    private final JSONObject data;
    private final byte[] image;
    private final byte[] apk = new byte[32 * 1024];
    /** "stores", "people", "products" and "picks", each by id. */
    private final Map<String, Map<Integer, JSONObject>> things = new HashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** sms_token to {mobile, code}. */
    private final Map<String, String[]> sms = new HashMap<>();
    /** "userId|action|kind/id", in the order they were made. */
    private final Set<String> likes = new LinkedHashSet<>();
    private final List<String> feedbacks = new ArrayList<>();
    private final Random random = new SecureRandom();
    private int nextUserId = 1;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("API stand-in listening on http://127.0.0.1:" + PORT);
    }

    /** Starts the server once; does nothing when it already runs in this JVM. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        ApiServer api = new ApiServer(Paths.get("stubs"));
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return; // another copy of this class, loaded by another class loader, serves the port
        }
        server.createContext("/", api::handle);
        server.start();
    }

    /** The last SMS code sent to this mobile. */
    public static String inbox(String mobile) {
        return INBOX.get(mobile);
    }

    ApiServer(Path dir) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dir.resolve("data.json")), StandardCharsets.UTF_8));
        image = Files.readAllBytes(dir.resolve("placeholder.png"));
        for (String kind : new String[]{"stores", "people", "products", "picks"}) {
            things.put(kind, new LinkedHashMap<Integer, JSONObject>());
        }
        JSONArray stores = data.getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++) {
            JSONObject store = stores.getJSONObject(i);
            things.get("stores").put(store.getInt("id"), store);
            for (String kind : new String[]{"people", "products"}) {
                JSONArray items = store.getJSONArray(kind);
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    if (kind.equals("people")) {
                        item.put("category", "人");
                    }
                    item.put("store_id", store.getInt("id")).put("store_category", store.getString("category"));
                    things.get(kind).put(item.getInt("id"), item);
                }
            }
        }
        JSONArray picks = data.getJSONArray("picks");
        for (int i = 0; i < picks.length(); i++) {
            things.get("picks").put(picks.getJSONObject(i).getInt("id"), picks.getJSONObject(i));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        byte[] body;
        int status = 200;
        try {
            if (path.startsWith("/img/")) {
                body = image;
                type = "image/png";
            } else if (path.equals("/download/app.apk")) {
                body = apk;
                type = "application/vnd.android.package-archive";
            } else if (path.equals("/about.html")) {
                body = ("<html><body>" + data.getString("about") + "</body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.startsWith(API)) {
                Map<String, String> q = params(ex);
                JSONObject reply;
                synchronized (this) {
                    reply = route(ex.getRequestMethod(), path.substring(API.length()).split("/"), q);
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = new byte[0];
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** The query string and a form body together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : (ex.getRequestURI().getRawQuery() + "&" + form).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private JSONObject route(String method, String[] p, Map<String, String> q) throws JSONException {
        switch (p[0]) {
            case "application":
                if (p[1].equals("about")) {
                    return ok(new JSONObject().put("link", HOST + "/about.html"), "");
                }
                return ok(new JSONObject().put("version", data.getString("version"))
                        .put("url", HOST + "/download/app.apk"), "");
            case "users":
                return users(method, p, q);
            case "recommendations":
                return guesses(q);
            case "feedbacks":
                return feedback(p[1], q);
            case "official_picks":
                return p.length == 1 ? pickList(q) : pick(p[1]);
            case "stores":
                if (p.length == 1) {
                    return storeList(q);
                }
                return p.length == 2 ? store(p[1], q) : storeItems(p[1], q);
            case "items":
                JSONObject item = thing(p[1] + "/" + p[2]);
                if (item == null) {
                    return fail(2002, "宝贝不存在");
                }
                return ok(copy(item).put("images", images(item.getJSONArray("images"), false)), "");
            default:
                return fail(404, "没有这个接口");
        }
    }

    private JSONObject users(String method, String[] p, Map<String, String> q) throws JSONException {
        if (p.length == 1) {
            return method.equals("POST") ? register(q) : deleteUser(q.get("mobile"));
        }
        switch (p[1]) {
            case "validation":
                String code = String.format("%06d", random.nextInt(1000000));
                String token = UUID.randomUUID().toString();
                sms.put(token, new String[]{q.get("mobile"), code});
                INBOX.put(q.get("mobile"), code);
                System.out.println("SMS to " + q.get("mobile") + ": " + code);
                return ok(new JSONObject().put("sms_token", token), "验证码已发送");
            case "logon":
                JSONObject user = byMobile(q.get("mobile"));
                if (user == null) {
                    return fail(1001, "用户不存在");
                }
                if (!user.getString("password").equals(q.get("password"))) {
                    return fail(1002, "密码错误");
                }
                user.put("token", UUID.randomUUID().toString());
                return ok(new JSONObject().put("id", user.getString("id")).put("user_token", user.getString("token")), "登录成功");
            case "logout":
                if (!users.containsKey(q.get("id"))) {
                    return fail(1001, "用户不存在");
                }
                users.get(q.get("id")).remove("token");
                return ok(null, "退出成功");
            case "password":
                if (!smsMatches(q)) {
                    return fail(1004, "验证码错误");
                }
                JSONObject owner = byMobile(q.get("mobile"));
                if (owner == null) {
                    return fail(1001, "用户不存在");
                }
                owner.put("password", q.get("new_password"));
                return ok(null, "密码修改成功");
            case "query_likes":
                JSONObject asker = byToken(q.get("user_token"));
                if (asker == null) {
                    return fail(1006, "请重新登录");
                }
                return ok(likes.contains(likeKey(asker, q)), "");
            default:
                return account(method, p, q);
        }
    }

    private JSONObject register(Map<String, String> q) throws JSONException {
        if (!smsMatches(q)) {
            return fail(1004, "验证码错误");
        }
        if (byMobile(q.get("mobile")) != null) {
            return fail(1003, "手机号已注册");
        }
        sms.remove(q.get("sms_token"));
        String id = String.valueOf(nextUserId++);
        users.put(id, new JSONObject().put("id", id).put("mobile", q.get("mobile")).put("password", q.get("password"))
                .put("gender", q.get("gender")).put("name", q.getOrDefault("name", "")).put("birthday", "").put("email", "")
                .put("district", "").put("city", ""));
        return ok(new JSONObject().put("id", id), "注册成功");
    }

    private JSONObject deleteUser(String mobile) throws JSONException {
        JSONObject user = byMobile(mobile);
        if (user == null) {
            return fail(1001, "用户不存在");
        }
        users.remove(user.getString("id"));
        likes.removeIf(key -> key.startsWith(user.optString("id") + "|"));
        return ok(null, "注销成功");
    }

    /** users/{id}/profile, likes, like_stores, like_items and like_picks. */
    private JSONObject account(String method, String[] p, Map<String, String> q) throws JSONException {
        JSONObject user = users.get(p[1]);
        if (user == null || !user.has("token") || !user.getString("token").equals(q.get("user_token"))) {
            return fail(1006, "请重新登录");
        }
        switch (p[2]) {
            case "profile":
                if (method.equals("PUT")) {
                    for (String key : new String[]{"name", "gender", "birthday", "district"}) {
                        user.put(key, q.containsKey(key) ? q.get(key) : user.getString(key));
                    }
                    return ok(null, "修改成功");
                }
                JSONObject profile = new JSONObject();
                for (String key : new String[]{"name", "gender", "birthday", "email", "mobile", "district", "city"}) {
                    profile.put(key, user.getString(key));
                }
                return ok(profile, "");
            case "likes":
                return like(method, user, q);
            default:
                return likedList(user, p[2], q);
        }
    }

    private JSONObject like(String method, JSONObject user, Map<String, String> q) throws JSONException {
        String action = q.get("action");
        if (!"like".equals(action) && !"favor".equals(action)) {
            return fail(1007, "参数错误");
        }
        String key = likeKey(user, q);
        JSONObject target = thing(key.substring(key.lastIndexOf('|') + 1));
        if (target == null) {
            return fail(2004, "收藏的对象不存在");
        }
        boolean like = action.equals("like");
        if (method.equals("DELETE")) {
            if (likes.remove(key) && like) {
                target.put("like_count", target.getInt("like_count") - 1);
            }
            return ok(null, "已取消");
        }
        if (!likes.add(key)) {
            return ok(null, like ? "已经赞过了" : "已经收藏过了");
        }
        if (like) {
            target.put("like_count", target.getInt("like_count") + 1);
        }
        return ok(null, like ? "点赞成功" : "收藏成功");
    }

    private JSONObject likedList(JSONObject user, String list, Map<String, String> q) throws JSONException {
        String prefix = user.getString("id") + "|" + q.get("action") + "|";
        List<JSONObject> entries = new ArrayList<>();
        for (String key : likes) {
            if (!key.startsWith(prefix)) {
                continue;
            }
            String target = key.substring(prefix.length());
            String kind = target.substring(0, target.indexOf('/'));
            JSONObject t = thing(target);
            if (list.equals("like_stores") && kind.equals("stores")) {
                entries.add(new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name"))
                        .put("category", t.getString("category")).put("image", imagePath(t)));
            } else if (list.equals("like_items") && (kind.equals("people") || kind.equals("products"))) {
                entries.add(new JSONObject().put("item_id", t.getInt("id")).put("item_name", t.getString("name"))
                        .put("item_category", kind).put("store_id", t.getInt("store_id"))
                        .put("store_name", thing("stores/" + t.getInt("store_id")).getString("name"))
                        .put("item_image", imagePath(t)));
            } else if (list.equals("like_picks") && kind.equals("picks")) {
                entries.add(new JSONObject().put("pick_id", t.getInt("id")).put("pick_title", t.getString("title"))
                        .put("pick_serial", t.getInt("serial_number"))
                        .put("image", HOST + "/img/" + t.getString("title_image")));
            }
        }
        return page(entries, q);
    }

    /** The ten most liked people and products that this user has not liked yet. */
    private JSONObject guesses(Map<String, String> q) throws JSONException {
        JSONObject user = byToken(q.get("user_token"));
        List<JSONObject> items = new ArrayList<>();
        for (String kind : new String[]{"people", "products"}) {
            for (JSONObject item : things.get(kind).values()) {
                if (user == null || !likes.contains(user.getString("id") + "|like|" + kind + "/" + item.getInt("id"))) {
                    items.add(new JSONObject().put("category", item.getString("category")).put("id", item.getInt("id"))
                            .put("name", item.getString("name")).put("price", item.getInt("price"))
                            .put("like_count", item.getInt("like_count"))
                            .put("image", new JSONObject().put("path", imagePath(item))));
                }
            }
        }
        items.sort(Comparator.comparingInt((JSONObject item) -> item.optInt("like_count")).reversed());
        return ok(list(items.subList(0, Math.min(10, items.size()))), "");
    }

    private JSONObject feedback(String kind, Map<String, String> q) throws JSONException {
        if (!users.containsKey(q.get("user_id"))) {
            return fail(1001, "用户不存在");
        }
        String text = kind.equals("corrections")
                ? "correction " + q.get("type") + " of store " + q.get("store_id") + " from user " + q.get("user_id")
                : "advice from user " + q.get("user_id") + ": " + q.get("content");
        feedbacks.add(text);
        System.out.println(text);
        return ok(null, kind.equals("corrections") ? "感谢您的纠错" : "感谢您的意见");
    }

    private JSONObject pickList(Map<String, String> q) throws JSONException {
        List<JSONObject> picks = new ArrayList<>();
        for (JSONObject pick : things.get("picks").values()) {
            picks.add(copy(pick).put("title_image", HOST + "/img/" + pick.getString("title_image")));
        }
        picks.sort(Comparator.comparingInt((JSONObject pick) -> pick.optInt("serial_number")).reversed());
        return page(picks, q);
    }

    private JSONObject pick(String id) throws JSONException {
        JSONObject pick = thing("picks/" + id);
        if (pick == null) {
            return fail(2003, "精选不存在");
        }
        return ok(copy(pick).put("title_image", HOST + "/img/" + pick.getString("title_image")), "");
    }

    private JSONObject storeList(Map<String, String> q) throws JSONException {
        String category = q.get("category");
        boolean mainOnly = "main".equals(q.get("content"));
        List<JSONObject> stores = new ArrayList<>();
        for (JSONObject store : things.get("stores").values()) {
            if (category == null || category.equals("*") || category.equals(store.getString("category"))) {
                stores.add(copy(store).put("images", images(store.getJSONArray("images"), mainOnly)));
            }
        }
        if ("distance".equals(q.get("sort_by"))) {
            final LatLng from = point(q.get("coordinate"));
            stores.sort(Comparator.comparingDouble(
                    (JSONObject store) -> DistanceUtil.getDistance(from, point(store.optString("coordinate")))));
        } else {
            stores.sort(Comparator.comparingInt((JSONObject store) -> store.optInt("like_count")).reversed());
        }
        return page(stores, q);
    }

    private JSONObject store(String id, Map<String, String> q) throws JSONException {
        JSONObject store = thing("stores/" + id);
        if (store == null) {
            return fail(2001, "店铺不存在");
        }
        JSONObject user = byToken(q.get("user_token"));
        String key = (user == null ? "" : user.getString("id")) + "|%s|stores/" + id;
        return ok(copy(store).put("images", images(store.getJSONArray("images"), false)).put("active", true)
                .put("like_flag", likes.contains(String.format(key, "like")))
                .put("favor_flag", likes.contains(String.format(key, "favor"))), "");
    }

    private JSONObject storeItems(String id, Map<String, String> q) throws JSONException {
        JSONObject store = thing("stores/" + id);
        if (store == null) {
            return fail(2001, "店铺不存在");
        }
        List<JSONObject> items = new ArrayList<>();
        for (String kind : new String[]{"people", "products"}) {
            JSONArray all = store.getJSONArray(kind);
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = thing(kind + "/" + all.getJSONObject(i).getInt("id"));
                items.add(new JSONObject().put("id", item.getInt("id")).put("name", item.getString("name"))
                        .put("category", item.getString("category")).put("sk_rmd", item.getBoolean("sk_rmd"))
                        .put("like_count", item.getInt("like_count")).put("price", item.getInt("price"))
                        .put("image", imagePath(item)));
            }
        }
        Comparator<JSONObject> byLikes = Comparator.comparingInt(item -> item.optInt("like_count"));
        items.sort("asc".equals(q.get("order")) ? byLikes : byLikes.reversed());
        return page(items, q);
    }

    private JSONObject byMobile(String mobile) {
        for (JSONObject user : users.values()) {
            if (user.optString("mobile").equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject byToken(String token) {
        for (JSONObject user : users.values()) {
            if (user.has("token") && user.optString("token").equals(token)) {
                return user;
            }
        }
        return null;
    }

    private boolean smsMatches(Map<String, String> q) {
        String[] sent = sms.get(q.get("sms_token"));
        return sent != null && sent[0].equals(q.get("mobile")) && sent[1].equals(q.get("sms_code"));
    }

    /** type 1 is a store, 2 an item of item_category (people or products), 3 a pick. */
    private static String likeKey(JSONObject user, Map<String, String> q) {
        String type = q.get("type");
        String target = "1".equals(type) ? "stores/" + q.get("store_id")
                : "2".equals(type) ? q.get("item_category") + "/" + q.get("item_id")
                : "picks/" + q.get("pick_id");
        return user.optString("id") + "|" + q.get("action") + "|" + target;
    }

    /** A store, person, product or pick by "kind/id", or null. */
    private JSONObject thing(String target) {
        String[] parts = target.split("/");
        Map<Integer, JSONObject> kind = things.get(parts[0]);
        try {
            return kind == null || parts.length != 2 ? null : kind.get(Integer.valueOf(parts[1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "longitude,latitude" */
    private static LatLng point(String coordinate) {
        String[] xy = coordinate.split(",");
        return new LatLng(Double.parseDouble(xy[1]), Double.parseDouble(xy[0]));
    }

    private static String imagePath(JSONObject thing) throws JSONException {
        return HOST + "/img/" + thing.getJSONArray("images").getString(0);
    }

    private static JSONObject images(JSONArray names, boolean mainOnly) throws JSONException {
        List<JSONObject> images = new ArrayList<>();
        for (int i = 0; i < (mainOnly ? 1 : names.length()); i++) {
            images.add(new JSONObject().put("id", i + 1).put("path", HOST + "/img/" + names.getString(i))
                    .put("name", names.getString(i)).put("format", "png").put("width", 64).put("height", 64)
                    .put("is_main", i == 0));
        }
        return list(images);
    }

    /** A record without its nested lists. */
    private static JSONObject copy(JSONObject record) throws JSONException {
        JSONObject copy = new JSONObject();
        for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!(record.get(key) instanceof JSONArray)) {
                copy.put(key, record.get(key));
            }
        }
        return copy;
    }

    /** from is 1-based. */
    private static JSONObject page(List<JSONObject> all, Map<String, String> q) throws JSONException {
        int from = Math.max(1, number(q.get("from"), 1));
        int size = number(q.get("size"), 10);
        int start = Math.min(from - 1, all.size());
        return ok(list(all.subList(start, Math.min(start + size, all.size()))), "");
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static JSONObject list(List<JSONObject> entries) throws JSONException {
        return new JSONObject().put("count", entries.size()).put("data", new JSONArray(entries));
    }

    private static JSONObject ok(Object result, String message) throws JSONException {
        return new JSONObject().put("code", 0).put("message", message).put("result", result == null ? JSONObject.NULL : result);
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("result", JSONObject.NULL);
    }
}
