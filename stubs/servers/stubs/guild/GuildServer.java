// Replacement for the guild part's server (gang.do), used by the tests and the start command: users, gangs,
// equipages, wanteds, messages and pictures kept in memory, starting from seed.json beside this class.
package stubs.guild;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Answers every act of NetDataEngine at /gang.do with {"state", "msg", "dataObject"} ("ok" = success) and the
 * pictures it stored at /img/NAME. The caller is the user of the header "id" (0 or unknown = not logged in).
 */
public class GuildServer {
    static final String OK = "ok", FAIL = "fail";
    static final String OWNER = "帮主", MEMBER = "成员";

    static class User {
        long id, gangId, joined; // joined: order of joining, members are listed by it
        boolean applied;         // joined through the join act: counted as the gang's newMember
        String nickname, portrait, openid;
        JsonElement type;
    }

    static class Guild {
        long id, ownerId;
        String name, desc, icon, slogan, server;
    }

    static class Item { // an equipage or a wanted, with its messages
        int publishId;
        long gangId, ownerId;
        boolean wanted;
        JsonObject data;
        final List<Message> messages = new ArrayList<>();
    }

    static class Message {
        int id;
        String content;
        long time, userId;
    }

    static class Picture {
        String type;
        byte[] bytes;
    }

    static class Part {
        String value, fileName, type;
        byte[] bytes;
    }

    private final Gson gson = new Gson();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Guild> gangs = new LinkedHashMap<>();
    private final List<Item> items = new ArrayList<>();
    private final Map<String, Picture> pictures = new HashMap<>();
    private long nextUserId = 1, joinCounter;
    private int nextPublishId = 1, nextMessageId = 1, nextPicture = 1, pageSize = 10;
    private HttpServer http;
    private String base;

    public static GuildServer start(int port) {
        GuildServer server = new GuildServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.base = "http://127.0.0.1:" + server.http.getAddress().getPort();
        server.loadSeed();
        server.http.createContext("/gang.do", server::handle);
        server.http.createContext("/img/", server::picture);
        server.http.start();
        return server;
    }

    public String url() {
        return base + "/gang.do";
    }

    public void stop() {
        http.stop(0);
    }

    private void loadSeed() {
        InputStream in = GuildServer.class.getResourceAsStream("seed.json");
        if (in == null) throw new IllegalStateException("stubs/guild/seed.json is not on the class path");
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        pageSize = seed.get("pageSize").getAsInt();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pictures").entrySet()) {
            Picture picture = new Picture();
            picture.type = URLConnection.guessContentTypeFromName(e.getKey());
            picture.bytes = Base64.getDecoder().decode(e.getValue().getAsString());
            pictures.put(e.getKey(), picture);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User user = gson.fromJson(e, User.class);
            user.portrait = address(user.portrait);
            users.put(user.id, user);
            nextUserId = Math.max(nextUserId, user.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("gangs")) {
            Guild gang = gson.fromJson(e, Guild.class);
            gang.icon = address(gang.icon);
            gangs.put(gang.id, gang);
            users.get(gang.ownerId).gangId = gang.id;
        }
    }

    /** A seed address "/img/x" points at this server. */
    private String address(String path) {
        return path != null && path.startsWith("/") ? base + path : path;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, Part> params = new HashMap<>();
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        User caller = users.get(number(ex.getRequestHeaders().getFirst("id")));
        long headerGang = number(ex.getRequestHeaders().getFirst("gangId"));
        JsonObject reply;
        try {
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType, params);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            reply = act(text(params, "act"), params, caller, headerGang);
        } catch (RuntimeException e) { // a missing or malformed parameter or body
            reply = reply(FAIL, "参数不正确：" + e.getMessage(), null);
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void picture(HttpExchange ex) throws IOException {
        Picture picture = pictures.get(ex.getRequestURI().getPath().substring("/img/".length()));
        if (picture == null) {
            send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, picture.type, picture.bytes);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, Part> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            Part part = new Part();
            part.value = URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8), part);
        }
    }

    /** Each part becomes a parameter: text parts by value, file parts (with a filename) by their bytes. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, Part> params) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so indexes are byte offsets
        int start = all.indexOf(boundary);
        while (start >= 0) {
            int headStart = start + boundary.length() + 2; // after "\r\n" (or "--" at the end)
            int next = all.indexOf("\r\n" + boundary, headStart);
            if (next < 0) break;
            int headEnd = all.indexOf("\r\n\r\n", headStart);
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            Part part = new Part();
            String name = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (part.fileName != null) part.bytes = content;
            else part.value = new String(content, StandardCharsets.UTF_8);
            if (name != null) params.put(name, part);
            start = next + 2;
        }
    }

    private static String attribute(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static long number(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(Map<String, Part> params, String name) {
        Part part = params.get(name);
        return part == null ? null : part.value;
    }

    private static long number(Map<String, Part> params, String name) {
        String value = text(params, name);
        if (value == null) throw new IllegalArgumentException("缺少" + name);
        return Long.parseLong(value.trim());
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int page(Map<String, Part> params) {
        String value = text(params, "page");
        return value == null ? 1 : Math.max(1, Integer.parseInt(value.trim()));
    }

    // ---- acts ----

    private JsonObject act(String act, Map<String, Part> params, User caller, long headerGang) {
        if (act == null) return reply(FAIL, "缺少act", null);
        switch (act) {
            case "login":
                return login(text(params, "GangUser"));
            case "join":
                return join(caller, gangs.get(number(params, "gangId")));
            case "exit":
                return exit(caller, gangs.get(number(params, "gangId")));
            case "gangInfo": {
                Guild gang = gangs.get(number(params, "gangId"));
                return gang == null ? reply(FAIL, "帮派不存在", null) : reply(OK, null, gangInfo(gang));
            }
            case "EquipageList":
            case "WantedList": {
                boolean wanted = act.equals("WantedList");
                // the wanted list is the caller's gang: the server's membership first, else the header gangId
                long gangId = wanted ? (caller != null && caller.gangId != 0 ? caller.gangId : headerGang) : number(params, "gangId");
                Guild gang = gangs.get(gangId);
                if (gang == null) return reply(FAIL, wanted ? "未加入帮派" : "帮派不存在", null);
                List<JsonElement> list = new ArrayList<>();
                for (int i = items.size() - 1; i >= 0; i--) { // newest first
                    Item item = items.get(i);
                    if (item.wanted == wanted && item.gangId == gangId) list.add(item(item));
                }
                return reply(OK, null, page(list, page(params), wanted ? "wanteds" : "equipages"));
            }
            case "ExchangeMessageList": {
                Item item = item(number(params, "publishId"));
                if (item == null) return reply(FAIL, "内容不存在", null);
                List<JsonElement> list = new ArrayList<>();
                for (int i = item.messages.size() - 1; i >= 0; i--) { // newest first
                    Message message = item.messages.get(i);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", message.id);
                    o.addProperty("content", message.content);
                    o.addProperty("time", message.time);
                    o.add("user", baseUser(users.get(message.userId), gangs.get(item.gangId)));
                    list.add(o);
                }
                return reply(OK, null, page(list, page(params), "messages"));
            }
            case "MemberList": {
                Guild gang = gangs.get(number(params, "gangId"));
                if (gang == null) return reply(FAIL, "帮派不存在", null);
                List<JsonElement> list = members(gang).stream().map(u -> baseUser(u, gang)).collect(Collectors.toList());
                return reply(OK, null, page(list, page(params), "members"));
            }
            case "BangList": {
                List<JsonElement> list = gangs.values().stream().map(this::gangInfo).collect(Collectors.toList());
                return reply(OK, null, page(list, page(params), "gangInfos"));
            }
            case "equipage":
            case "wanted":
                return publish(caller, gangs.get(number(params, "gangId")), text(params, act), act.equals("wanted"));
            case "reply":
                return reply(caller, item(number(params, "publishId")), text(params, "content"));
            case "uploadImg":
                return upload(caller, params);
            default:
                return reply(FAIL, "未知的act：" + act, null);
        }
    }

    /** Stores the GangUser by its QQ openid (a new one gets an id) and answers it with its gang. */
    private JsonObject login(String json) {
        JsonObject sent = json == null ? null : JsonParser.parseString(json).getAsJsonObject();
        String openid = sent == null ? null : string(sent, "openid");
        if (openid == null || openid.isEmpty()) return reply(FAIL, "登录信息不完整", null);
        User user = users.values().stream().filter(u -> openid.equals(u.openid)).findFirst().orElse(null);
        if (user == null) {
            user = new User();
            user.id = nextUserId++;
            user.openid = openid;
            users.put(user.id, user);
        }
        if (string(sent, "nickname") != null) user.nickname = string(sent, "nickname");
        if (string(sent, "portrait") != null) user.portrait = string(sent, "portrait");
        if (string(sent, "type") != null) user.type = sent.get("type");
        Guild gang = gangs.get(user.gangId);
        JsonObject answer = baseUser(user, gang);
        answer.addProperty("gangId", user.gangId);
        if (gang != null) answer.add("gangInfo", gangInfo(gang));
        answer.addProperty("openid", user.openid);
        answer.add("type", user.type);
        return reply(OK, "登录成功", answer);
    }

    /** Joining takes effect at once (the app stores the gang on success); it moves a member from another gang. */
    private JsonObject join(User caller, Guild gang) {
        if (caller == null) return reply(FAIL, "未登录", null);
        if (gang == null) return reply(FAIL, "帮派不存在", null);
        if (caller.gangId == gang.id) return reply(OK, "已是该帮派成员", null);
        Guild old = gangs.get(caller.gangId);
        if (old != null && old.ownerId == caller.id) return reply(FAIL, "帮主不能加入其他帮派", null);
        caller.gangId = gang.id;
        caller.applied = true;
        caller.joined = ++joinCounter;
        return reply(OK, "已加入" + gang.name, null);
    }

    private JsonObject exit(User caller, Guild gang) {
        if (caller == null) return reply(FAIL, "未登录", null);
        if (gang == null || caller.gangId != gang.id) return reply(FAIL, "不是该帮派成员", null);
        if (gang.ownerId == caller.id) return reply(FAIL, "帮主不能退出帮派", null);
        caller.gangId = 0;
        caller.applied = false;
        return reply(OK, "已退出" + gang.name, null);
    }

    /** Stores an equipage or a wanted (the JSON the app sent) with a new publishId and the caller as owner. */
    private JsonObject publish(User caller, Guild gang, String json, boolean wanted) {
        if (caller == null) return reply(FAIL, "未登录", null);
        if (gang == null || caller.gangId != gang.id) return reply(FAIL, "未加入该帮派", null);
        if (json == null) return reply(FAIL, "缺少发布内容", null);
        Item item = new Item();
        item.data = JsonParser.parseString(json).getAsJsonObject();
        item.publishId = nextPublishId++;
        item.gangId = gang.id;
        item.ownerId = caller.id;
        item.wanted = wanted;
        items.add(item);
        return reply(OK, "发布成功", item(item));
    }

    private JsonObject reply(User caller, Item item, String content) {
        if (caller == null) return reply(FAIL, "未登录", null);
        if (item == null) return reply(FAIL, "内容不存在", null);
        String text = content == null ? "" : content.trim();
        if (text.length() < 3 || text.length() > 50) return reply(FAIL, "回复须为3到50个字", null);
        Message message = new Message();
        message.id = nextMessageId++;
        message.content = text;
        message.time = System.currentTimeMillis();
        message.userId = caller.id;
        item.messages.add(message);
        return reply(OK, "回复成功", null);
    }

    /** Stores the uploaded file part and answers its address on this server in msg. */
    private JsonObject upload(User caller, Map<String, Part> params) {
        if (caller == null) return reply(FAIL, "未登录", null);
        Part file = params.values().stream().filter(p -> p.bytes != null).findFirst().orElse(null);
        if (file == null || file.bytes.length == 0) return reply(FAIL, "没有收到图片", null);
        int dot = file.fileName.lastIndexOf('.');
        String name = "p" + nextPicture++ + (dot < 0 ? "" : file.fileName.substring(dot).toLowerCase());
        Picture picture = new Picture();
        picture.bytes = file.bytes;
        picture.type = file.type != null && !file.type.startsWith("application/octet-stream") ? file.type
                : URLConnection.guessContentTypeFromName(name) == null ? "application/octet-stream" : URLConnection.guessContentTypeFromName(name);
        pictures.put(name, picture);
        return reply(OK, base + "/img/" + name, null);
    }

    // ---- answers ----

    private static JsonObject reply(String state, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        o.add("dataObject", data);
        return o;
    }

    /** A Page ({page, pageSize, pageCount}; at least one page) and the items of that page under the given name. */
    private JsonObject page(List<JsonElement> all, int page, String name) {
        JsonObject info = new JsonObject();
        info.addProperty("page", page);
        info.addProperty("pageSize", pageSize);
        info.addProperty("pageCount", Math.max(1, (all.size() + pageSize - 1) / pageSize));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(all.size(), page * pageSize); i++) list.add(all.get(i));
        JsonObject o = new JsonObject();
        o.add("page", info);
        o.add(name, list);
        return o;
    }

    /** BaseUser; its distinction is its place in the given gang (owner, member, or none). */
    private JsonObject baseUser(User user, Guild gang) {
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("nickname", user.nickname);
        o.addProperty("portrait", user.portrait);
        if (gang != null && gang.ownerId == user.id) o.addProperty("distinction", OWNER);
        else if (gang != null && user.gangId == gang.id) o.addProperty("distinction", MEMBER);
        return o;
    }

    private JsonObject gangInfo(Guild gang) {
        List<User> members = members(gang);
        JsonObject o = new JsonObject();
        o.addProperty("id", gang.id);
        o.addProperty("name", gang.name);
        o.addProperty("desc", gang.desc);
        o.addProperty("icon", gang.icon);
        o.addProperty("slogan", gang.slogan);
        o.addProperty("server", gang.server);
        o.add("owner", baseUser(users.get(gang.ownerId), gang));
        o.addProperty("ownerId", gang.ownerId);
        o.addProperty("memberCount", members.size());
        o.addProperty("newMember", members.stream().filter(u -> u.applied).count());
        return o;
    }

    /** The owner first, then the others in the order they joined. */
    private List<User> members(Guild gang) {
        return users.values().stream().filter(u -> u.gangId == gang.id)
                .sorted(Comparator.comparingLong((User u) -> u.id == gang.ownerId ? -1 : u.joined))
                .collect(Collectors.toList());
    }

    private Item item(long publishId) {
        return items.stream().filter(i -> i.publishId == publishId).findFirst().orElse(null);
    }

    /** The stored Equipage / Wanted with its publishId and its owner as now. */
    private JsonObject item(Item item) {
        JsonObject o = item.data.deepCopy();
        o.addProperty("publishId", item.publishId);
        o.add("owner", baseUser(users.get(item.ownerId), gangs.get(item.gangId)));
        return o;
    }
}
