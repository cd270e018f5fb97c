// Replacement for the forum part's server (the inf_* actions at /imc?act=NAME), used by the tests and the start command.
package stubs.forum;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Keeps users, posts, floors (replies to a post) and replies to floors in memory and computes every
 * answer from them. Forums, chat rooms, activities and banners come from seed.json beside this class;
 * each activity is also a post (id from the seed, no owner, no forum) so that it and its banner open.
 * JSON answers are {"state":"ok"|"error","msg":...,"dataObject":...}; act=post answers an HTML page.
 */
public class ForumServer {
    static final int PAGE_SIZE = 10, HOT_POSTS = 5, RECOMMENDED = 10, SUPERSTARS = 10;

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final JsonObject seed;
    private final Map<Integer, JsonObject> forums = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final Map<Integer, Floor> floors = new HashMap<>();
    private final List<Reply> replies = new ArrayList<>();
    private int nextUser = 1, nextPost = 1, nextFloor = 1, nextReply = 1;
    private long seq;

    static class User { int id; String openId, token, nick, headImg, gender; }

    static class Post {
        int id, ownerId, forumId; String forumName, title, content, typeName, endTime, time, lastTime; long at, lastAt;
        final List<Floor> floors = new ArrayList<>();
        int replyCount() { return floors.size() + floors.stream().mapToInt(f -> f.replies.size()).sum(); }
    }

    static class Floor { int id, userId; Post post; String content, time; long at; final List<Reply> replies = new ArrayList<>(); }

    static class Reply { int id, userId, targetId; Floor floor; String targetName, content, time; long at; }

    /** A refused request: answered with state "error" and this message. */
    static class Refused extends RuntimeException { Refused(String msg) { super(msg); } }

    public static ForumServer start(int port) {
        try {
            return new ForumServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ForumServer(int port) throws IOException {
        try (InputStream in = ForumServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("forums")) forums.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject();
            Post p = newPost(a.get("id").getAsInt(), 0, 0, seed.get("activityForumName").getAsString(),
                    a.get("talkTitle").getAsString(), a.get("content").getAsString(), null);
            p.endTime = a.get("endTime").getAsString();
            nextPost = Math.max(nextPost, p.id + 1);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/imc", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String type = "application/json; charset=utf-8", body;
        int status = 200;
        try {
            Map<String, String> q = params(ex);
            String act = q.getOrDefault("act", "");
            synchronized (this) {
                if ("post".equals(act)) {
                    type = "text/html; charset=utf-8";
                    body = postPage(posts.get(num(q, "id")));
                    if (body == null) { status = 404; body = "<html><body>帖子不存在</body></html>"; }
                } else {
                    body = gson.toJson(answer("ok", "ok", action(act, q)));
                }
            }
        } catch (RuntimeException e) {
            type = "application/json; charset=utf-8";
            body = gson.toJson(answer("error", e instanceof Refused ? e.getMessage() : e.toString(), null));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The query's parameters, then a form-encoded body's (Volley's StringRequest POSTs). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), map);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.contains("x-www-form-urlencoded")) {
            decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    private static void decode(String raw, Map<String, String> map) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
                // a raw value such as an unencoded picture address: kept as sent
            }
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), v);
        }
    }

    private Object action(String act, Map<String, String> q) {
        switch (act) {
            case "login": return login(q);
            case "home": return home();
            case "forums": return community();
            case "forum": return forum(num(q, "forumId"), page(q));
            case "dynamic": return dynamic(user(num(q, "id")), page(q));
            case "message": return message(user(num(q, "id")), page(q));
            case "forumlist": return forums.keySet().stream().map(this::forumInfo).collect(Collectors.toList());
            case "publishpost": return publish(q);
            case "replypost": return replyPost(q);
            case "replyfloor": return replyFloor(q);
            default: throw new Refused("unknown act: " + act);
        }
    }

    // ---- actions ----

    /** Stores (or updates) the user by openId; answers its id. */
    private int login(Map<String, String> q) {
        String openId = q.get("openId");
        if (blank(openId) || "null".equals(openId)) throw new Refused("openId is missing");
        User u = users.values().stream().filter(x -> x.openId.equals(openId)).findFirst().orElse(null);
        if (u == null) {
            u = new User();
            u.id = nextUser++;
            u.openId = openId;
            users.put(u.id, u);
        }
        u.token = q.get("accessToken");
        u.nick = q.get("nickName");
        u.gender = q.get("gender");
        u.headImg = q.get("headImg");
        return u.id;
    }

    /** HomeBean: banners and rooms from the seed, hot posts (most replied), superstars (most posts). */
    private Map<String, Object> home() {
        List<Map<String, Object>> rooms = new ArrayList<>();
        int people = 0;
        for (JsonElement e : seed.getAsJsonArray("rooms")) {
            JsonObject r = e.getAsJsonObject();
            people += r.get("useNum").getAsInt();
            rooms.add(map("name", r.get("name").getAsString(), "headImg", r.get("headImg").getAsString(),
                    "useNum", r.get("useNum").getAsString(), "allNum", r.get("allNum").getAsString()));
        }
        List<Map<String, Object>> hot = forumPosts().sorted(Comparator.comparingInt(Post::replyCount).reversed()
                .thenComparing(p -> -p.at)).limit(HOT_POSTS).map(this::postItem).collect(Collectors.toList());
        List<Map<String, Object>> stars = users.values().stream().filter(u -> talkNum(u) > 0)
                .sorted(Comparator.comparingInt(this::talkNum).reversed().thenComparingInt(u -> u.id))
                .limit(SUPERSTARS).map(this::userItem).collect(Collectors.toList());
        return map("banner", seed.get("banners"), "homeTalk", rooms, "talk", hot, "user", stars,
                "homeNum", rooms.size(), "homePeople", people);
    }

    /** CommunityBean: forums with post counts, activities, recommended posts (latest activity first). */
    private Map<String, Object> community() {
        List<Map<String, Object>> activities = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("activities")) {
            Post p = posts.get(e.getAsJsonObject().get("id").getAsInt());
            activities.add(map("id", p.id, "talkTitle", p.title, "endTime", p.endTime, "replyNum", "" + p.replyCount()));
        }
        List<Map<String, Object>> rec = forumPosts().sorted(Comparator.comparingLong(p -> -p.lastAt))
                .limit(RECOMMENDED).map(this::postItem).collect(Collectors.toList());
        return map("forum", forums.keySet().stream().map(this::forumInfo).collect(Collectors.toList()),
                "huodong", activities, "recTalk", rec);
    }

    /** Froum: the forum, one page of its posts (newest first) and the page info. */
    private Map<String, Object> forum(int forumId, int page) {
        if (!forums.containsKey(forumId)) throw new Refused("版块不存在");
        List<Post> list = forumPosts().filter(p -> p.forumId == forumId)
                .sorted(Comparator.comparingLong(p -> -p.at)).collect(Collectors.toList());
        return map("forum", forumInfo(forumId), "talkList", slice(list, page).stream().map(this::postItem)
                .collect(Collectors.toList()), "pageInfo", pageInfo(page, list.size()));
    }

    /** MyDynamics: the user, its own posts (type 0) and replies (type 1), newest first, paged. */
    private Map<String, Object> dynamic(User u, int page) {
        List<Object[]> items = new ArrayList<>();
        posts.values().stream().filter(p -> p.ownerId == u.id)
                .forEach(p -> items.add(new Object[]{p.at, dynamicItem(0, p, p.time, null, nick(u.id), null)}));
        floors.values().stream().filter(f -> f.userId == u.id).forEach(f -> items.add(new Object[]{f.at,
                dynamicItem(1, f.post, f.time, nick(f.post.ownerId), nick(u.id), f.content)}));
        replies.stream().filter(r -> r.userId == u.id).forEach(r -> items.add(new Object[]{r.at,
                dynamicItem(1, r.floor.post, r.time, r.targetName, nick(u.id), r.content)}));
        return paged(u, "dynamic", items, page);
    }

    /** MyMessage: replies by others to the user's posts and to the user's floors (type 2), paged. */
    private Map<String, Object> message(User u, int page) {
        List<Object[]> items = new ArrayList<>();
        floors.values().stream().filter(f -> f.post.ownerId == u.id && f.userId != u.id).forEach(f -> items.add(
                new Object[]{f.at, dynamicItem(2, f.post, f.time, nick(u.id), nick(f.userId), f.content)}));
        replies.stream().filter(r -> r.targetId == u.id && r.userId != u.id).forEach(r -> items.add(
                new Object[]{r.at, dynamicItem(2, r.floor.post, r.time, nick(u.id), nick(r.userId), r.content)}));
        return paged(u, "message", items, page);
    }

    /** Stores a post in a forum; answers its id. */
    private int publish(Map<String, String> q) {
        User u = user(num(q, "userId"));
        int forumId = num(q, "forumId");
        if (!forums.containsKey(forumId)) throw new Refused("版块不存在");
        if (blank(q.get("talkTitle")) || blank(q.get("content"))) throw new Refused("标题和内容不能为空");
        Post p = newPost(nextPost++, u.id, forumId, forums.get(forumId).get("name").getAsString(),
                q.get("talkTitle"), q.get("content"), q.get("talkTypeName"));
        return p.id;
    }

    /** Stores a floor (a reply to the post talkId); answers the floor's id. */
    private int replyPost(Map<String, String> q) {
        User u = user(num(q, "userId"));
        Post p = posts.get(num(q, "talkId"));
        if (p == null) throw new Refused("帖子不存在");
        if (blank(q.get("content"))) throw new Refused("内容不能为空");
        Floor f = new Floor();
        f.id = nextFloor++;
        f.userId = u.id;
        f.post = p;
        f.content = q.get("content");
        f.time = touch(p);
        f.at = seq;
        p.floors.add(f);
        floors.put(f.id, f);
        return f.id;
    }

    /** Stores a reply to the floor talkId, addressed to replyId / replyUserName; answers its id. */
    private int replyFloor(Map<String, String> q) {
        User u = user(num(q, "userId"));
        Floor f = floors.get(num(q, "talkId"));
        if (f == null) throw new Refused("楼层不存在");
        if (blank(q.get("replyContext"))) throw new Refused("内容不能为空");
        Reply r = new Reply();
        r.id = nextReply++;
        r.userId = u.id;
        r.floor = f;
        r.targetId = num(q, "replyId");
        r.targetName = q.get("replyUserName");
        r.content = q.get("replyContext");
        r.time = touch(f.post);
        r.at = seq;
        f.replies.add(r);
        replies.add(r);
        return r.id;
    }

    // ---- the post page ----

    /** The post and its floors; its script hands the reply parameters to the app's Java interface. */
    private String postPage(Post p) {
        if (p == null) return null;
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>")
                .append(esc(p.title)).append("</title><style>body{font-family:sans-serif;margin:8px}"
                + ".meta{color:#888;font-size:12px}.floor{border-top:1px solid #ddd;padding:6px 0}"
                + ".reply{background:#f4f4f4;margin:4px 0 0 16px;padding:4px;font-size:13px}a{color:#2a8}</style>"
                + "<script>var userId = 0;\nfunction setUserId(id) { userId = id; }\n"
                + "function getParameters() { window.interface.setparameters(")
                .append(p.ownerId).append(", ").append(p.floors.isEmpty() ? 1 : 0).append(", ").append(p.forumId)
                .append(", ").append(gson.toJson(p.forumName)).append(", ").append(p.id).append(", ")
                .append(gson.toJson(p.title)).append("); }\n"
                + "function replyFloor(floorId, ownerId, name) { window.interface.setparametersReply(floorId, ownerId, name); }\n"
                + "function showUser(id) { window.interface.setUserIdEX(id); }\n</script></head><body>")
                .append("<h3 id=\"title\">").append(p.typeName == null ? "" : "[" + esc(p.typeName) + "] ")
                .append(esc(p.title)).append("</h3><div class=\"meta\">")
                .append(users.containsKey(p.ownerId) ? userLink(p.ownerId) + " · " : "").append(esc(p.forumName)).append(" · ").append(p.time)
                .append(p.endTime == null ? "" : " · 截止：" + esc(p.endTime)).append("</div><div id=\"content\">")
                .append(text(p.content)).append("</div>");
        int n = 0;
        for (Floor f : p.floors) {
            h.append("<div class=\"floor\" id=\"floor").append(f.id).append("\"><div class=\"meta\">#").append(++n)
                    .append(' ').append(userLink(f.userId)).append(' ').append(f.time)
                    .append(" <a href=\"javascript:void(0)\" class=\"replyfloor\" onclick=\"replyFloor(")
                    .append(f.id).append(", ").append(f.userId).append(", ").append(esc(gson.toJson(nick(f.userId))))
                    .append(")\">回复</a></div><div>").append(text(f.content)).append("</div>");
            for (Reply r : f.replies) {
                h.append("<div class=\"reply\">").append(userLink(r.userId)).append(" 回复 ")
                        .append(r.targetId > 0 ? userLink(r.targetId) : esc(r.targetName)).append("：")
                        .append(text(r.content)).append(" <span class=\"meta\">").append(r.time).append("</span></div>");
            }
            h.append("</div>");
        }
        return h.append("</body></html>").toString();
    }

    private String userLink(int id) {
        if (!users.containsKey(id)) return "";
        return "<a href=\"javascript:void(0)\" class=\"user\" onclick=\"showUser(" + id + ")\">" + esc(nick(id)) + "</a>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String text(String s) {
        return esc(s).replace("\n", "<br>");
    }

    // ---- helpers ----

    private Post newPost(int id, int ownerId, int forumId, String forumName, String title, String content, String typeName) {
        Post p = new Post();
        p.id = id;
        p.ownerId = ownerId;
        p.forumId = forumId;
        p.forumName = forumName;
        p.title = title;
        p.content = content;
        p.typeName = blank(typeName) ? null : typeName;
        p.time = touch(p);
        p.at = seq;
        posts.put(id, p);
        return p;
    }

    /** Marks new activity on a post; answers the time text. */
    private String touch(Post p) {
        p.lastAt = ++seq;
        p.lastTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        return p.lastTime;
    }

    /** Posts in forums (activities are left out). */
    private Stream<Post> forumPosts() {
        return posts.values().stream().filter(p -> p.forumId > 0);
    }

    private int talkNum(User u) {
        return (int) forumPosts().filter(p -> p.ownerId == u.id).count();
    }

    private String nick(int userId) {
        User u = users.get(userId);
        return u == null ? "" : u.nick;
    }

    private User user(int id) {
        User u = users.get(id);
        if (u == null) throw new Refused("用户不存在，请先登录");
        return u;
    }

    private Map<String, Object> forumInfo(int id) {
        JsonObject f = forums.get(id);
        return map("id", id, "name", f.get("name").getAsString(), "icon", f.get("icon").getAsString(),
                "talkNum", forumPosts().filter(p -> p.forumId == id).count(), "shortDres", f.get("shortDres").getAsString());
    }

    /** Post as the app lists it (bean Post). */
    private Map<String, Object> postItem(Post p) {
        return map("id", p.id, "forumName", p.forumName, "userName", nick(p.ownerId), "replyTime", p.lastTime,
                "talkTitle", p.title, "replyCount", "" + p.replyCount());
    }

    /** User (bean User), without the sign-in fields openid and token. */
    private Map<String, Object> userItem(User u) {
        return map("id", u.id, "nike", u.nick, "headImg", u.headImg, "gender", u.gender,
                "isServerActor", 0, "talkNum", talkNum(u), "homeNum", 0);
    }

    /** Dynamic: 0 own post, 1 own reply, 2 a reply by another (userName is the one who wrote it). */
    private Map<String, Object> dynamicItem(int viewType, Post p, String time, String operUserName, String userName, String cont) {
        return map("viewType", viewType, "forumName", p.forumName, "replyNum", "" + p.replyCount(), "insertTime", time,
                "talkTitle", p.title, "operUserName", operUserName, "userName", userName, "cont", cont);
    }

    /** {user, listName: one page of the items (newest first), pageInfo}. */
    private Map<String, Object> paged(User u, String listName, List<Object[]> items, int page) {
        items.sort(Comparator.comparingLong(a -> -(Long) a[0]));
        List<Object> list = slice(items, page).stream().map(a -> a[1]).collect(Collectors.toList());
        return map("user", userItem(u), listName, list, "pageInfo", pageInfo(page, items.size()));
    }

    private static <T> List<T> slice(List<T> list, int page) {
        int from = Math.min((page - 1) * PAGE_SIZE, list.size());
        return list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
    }

    /** PageInfo: the page answered, the page size, the number of pages (at least 1) and of items. */
    private static Map<String, Object> pageInfo(int page, int total) {
        return map("page", page, "pageSize", PAGE_SIZE, "totalPage", Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE),
                "total", total);
    }

    private static Map<String, Object> answer(String state, String msg, Object data) {
        return map("state", state, "msg", msg, "dataObject", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static int num(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(q.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            throw new Refused("bad " + key + ": " + q.get(key));
        }
    }

    private static int page(Map<String, String> q) {
        return q.containsKey("page") ? Math.max(1, num(q, "page")) : 1;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
