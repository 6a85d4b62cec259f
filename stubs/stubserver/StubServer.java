// Stand-in for the app's server, for tests and local runs: a small in-memory HTTP server (JDK
// com.sun.net.httpserver + Gson) on 127.0.0.1 that answers the paths the app's NetWork/module
// classes call. Announcements, banners, common info and pages come from server-data.json beside it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class StubServer {
    static final class User { int id; String email, password, nick, intro = "", avatar = "", qqId, json, jsonDate; boolean blocked; }
    static final class Score { int id, ownerId; String name, url, smallUrl, images, date; }
    static final class Comment { int id, musicId, userId; Integer replyUserId; String text, date; }
    static final class Notice { int id, type, toUserId, fromUserId; Integer musicId; String title, content, date; boolean read; }
    static final class Part { String name, filename, type; byte[] data; }
    static final class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern CTYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    private final int port;
    private HttpServer server;
    private ExecutorService pool;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();   // "type:email" -> code awaiting use
    private final Map<String, String> outbox = new HashMap<>();  // email -> last code sent
    private final Map<Integer, Score> scores = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<int[]> collects = new ArrayList<>();      // {userId, musicId}, oldest first
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, Object[]> files = new HashMap<>(); // name -> {content type, bytes}
    private int userSeq, scoreSeq, commentSeq, noticeSeq, fileSeq;

    public StubServer(int port) {
        this.port = port;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/server-data.json")) {
            if (in == null) throw new IllegalStateException("/stubserver/server-data.json not on the class path");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement b : data.getAsJsonArray("banners")) drawBanner(b.getAsJsonObject());
    }

    public StubServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    /** The last verification code "mailed" to this address, or null. */
    public synchronized String lastCode(String email) { return outbox.get(email); }

    /** Blocks (or unblocks) the user with this email from uploading scores. */
    public synchronized void setBlocked(String email, boolean blocked) {
        User u = byEmail(email);
        if (u == null) throw new IllegalArgumentException("no user " + email);
        u.blocked = blocked;
    }

    /** The live content of server-data.json (info, banners, publish, pages), e.g. to change info.version. */
    public JsonObject data() { return data; }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Stub server listening on " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                Object[] f;
                synchronized (this) { f = files.get(path.substring(7)); }
                if (f == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, (String) f[0], (byte[]) f[1]);
                return;
            }
            if (path.startsWith("/page/")) {
                JsonElement page = data.getAsJsonObject("pages").get(path.substring(6));
                if (page == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html; charset=utf-8", page.getAsString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new HashMap<>();
            List<Part> parts = new ArrayList<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseBody(body, params, parts);
            JsonObject answer;
            try {
                synchronized (this) { answer = answer("200", "成功", route(path, ex.getRequestHeaders().getFirst("token"), params, parts)); }
            } catch (Fail f) {
                answer = answer(f.code, f.getMessage(), JsonNull.INSTANCE);
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    gson.toJson(answer("500", "服务器错误", JsonNull.INSTANCE)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    private static JsonObject answer(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    /** The body is judged by its content, not by Content-Type (the app always sends application/json). */
    private static void parseBody(byte[] b, Map<String, String> params, List<Part> parts) {
        int eol = indexOf(b, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (b.length > 2 && b[0] == '-' && b[1] == '-' && eol > 2) {
            parseMultipart(b, eol, params, parts);
            return;
        }
        String s = new String(b, StandardCharsets.UTF_8).trim();
        if (s.startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(s).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
                return;
            } catch (RuntimeException notJson) { /* fall back to form */ }
        }
        parseForm(s, params);
    }

    private static void parseForm(String s, Map<String, String> params) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] b, int eol, Map<String, String> params, List<Part> parts) {
        byte[] delim = ("\r\n" + new String(b, 0, eol, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = eol + 2;
        while (pos < b.length) {
            int end = indexOf(b, delim, pos), hEnd = indexOf(b, blank, pos);
            if (end < 0 || hEnd < 0 || hEnd > end) break;
            String head = new String(b, pos, hEnd - pos, StandardCharsets.UTF_8);
            Part p = new Part();
            Matcher m = NAME.matcher(head);
            p.name = m.find() ? m.group(1) : "";
            m = FILENAME.matcher(head);
            p.filename = m.find() ? m.group(1) : null;
            m = CTYPE.matcher(head);
            p.type = m.find() ? m.group(1) : null;
            p.data = Arrays.copyOfRange(b, hEnd + 4, end);
            if (p.filename == null && !p.name.equals("file") && !p.name.equals("smallFile") && !p.name.equals("files"))
                params.put(p.name, new String(p.data, StandardCharsets.UTF_8));
            else parts.add(p);
            pos = end + delim.length;
            if (pos + 1 < b.length && b[pos] == '-' && b[pos + 1] == '-') break;
            pos += 2;
        }
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- the API ----

    private JsonElement route(String path, String token, Map<String, String> p, List<Part> parts) {
        User viewer = token == null ? null : users.get(tokens.get(token));
        switch (path) {
            case "/api/common/getInfo": return absolute(data.get("info"));
            case "/api/banner/getBanner": return absolute(data.get("banners"));
            case "/api/notice/getPublish": return data.get("publish");
            case "/api/account/getVerCode": return sendCode(p);
            case "/api/account/register": {
                String email = need(p, "信息不完整", "username", "email"), psw = need(p, "信息不完整", "password");
                String nick = need(p, "信息不完整", "nick"), code = need(p, "信息不完整", "verCode");
                if (byEmail(email) != null) throw fail("该邮箱已被注册");
                useCode(1, email, code);
                User u = newUser(nick, "");
                u.email = email;
                u.password = psw;
                return JsonNull.INSTANCE;
            }
            case "/api/account/login": {
                User u = byEmail(need(p, "请输入账号和密码", "username", "email"));
                if (u == null || !u.password.equals(need(p, "请输入账号和密码", "password"))) throw fail("账号或密码错误");
                return userRes(u, newToken(u));
            }
            case "/api/account/qqlogin": {
                String qqId = need(p, "QQ登录信息缺失", "qqId", "openid");
                User u = users.values().stream().filter(x -> qqId.equals(x.qqId)).findFirst().orElse(null);
                if (u == null) {
                    String nick = opt(p, "nick");
                    u = newUser(nick.isBlank() ? "QQ用户" : nick, opt(p, "avatar"));
                    u.qqId = qqId;
                }
                return userRes(u, newToken(u));
            }
            case "/api/account/resetPsw": {
                String email = need(p, "信息不完整", "username", "email"), psw = need(p, "信息不完整", "password");
                String code = need(p, "信息不完整", "verCode");
                User u = byEmail(email);
                if (u == null) throw fail("该邮箱未注册");
                useCode(2, email, code);
                u.password = psw;
                return JsonNull.INSTANCE;
            }
            case "/api/music/getMusic": {
                String key = opt(p, "key").trim().toLowerCase();
                return musicList(listScores(s -> s.name.toLowerCase().contains(key)), p, viewer);
            }
            case "/api/music/getMusicById": {
                int uid = num(p.get("userId"), viewer == null ? -1 : viewer.id);
                return musicList(listScores(s -> s.ownerId == uid), p, viewer);
            }
            case "/api/music/getMusicData": return musicJson(score(p), viewer);
            case "/api/comment/getComment": {
                int mid = score(p).id;
                JsonArray a = new JsonArray();
                for (Comment c : comments) if (c.musicId == mid) a.add(commentJson(c));
                return a;
            }
        }
        if (viewer == null) throw new Fail("202", "请先登录");
        User me = viewer;
        switch (path) {
            case "/api/user/getUserData": return userRes(me, token);
            case "/api/user/setUserData": {
                me.nick = need(p, "昵称不能为空", "nick");
                me.intro = opt(p, "intro");
                String avatar = opt(p, "avatar");
                me.avatar = avatar.startsWith(baseUrl()) ? avatar.substring(baseUrl().length()) : avatar;
                return JsonNull.INSTANCE;
            }
            case "/api/user/bindQQ": {
                String qqId = need(p, "QQ信息缺失", "qqId", "openid");
                if (me.qqId != null && !me.qqId.isBlank()) throw fail("该账号已绑定QQ");
                if (users.values().stream().anyMatch(x -> qqId.equals(x.qqId))) throw fail("该QQ已绑定其他账号");
                me.qqId = qqId;
                return JsonNull.INSTANCE;
            }
            case "/api/user/bindEmail": {
                String email = need(p, "信息不完整", "username", "email"), psw = need(p, "信息不完整", "password");
                String code = need(p, "信息不完整", "verCode");
                if (me.email != null) throw fail("该账号已绑定邮箱");
                if (byEmail(email) != null) throw fail("该邮箱已被注册");
                useCode(3, email, code);
                me.email = email;
                me.password = psw;
                return JsonNull.INSTANCE;
            }
            case "/api/user/setNewPsw": {
                String old = need(p, "信息不完整", "password"), psw = need(p, "信息不完整", "newPassword");
                if (me.password == null || !me.password.equals(old)) throw fail("原密码错误");
                me.password = psw;
                return JsonNull.INSTANCE;
            }
            case "/api/user/logout":
                tokens.remove(token);
                return JsonNull.INSTANCE;
            case "/api/user/uploadMusicJson": {
                String json = p.get("json");
                if (json == null) throw fail("备份内容为空");
                me.json = json;
                me.jsonDate = now();
                return JsonNull.INSTANCE;
            }
            case "/api/user/getMusicJson": return me.json == null || me.json.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(me.json);
            case "/api/file/upload": {
                Part file = parts.stream().filter(x -> x.name.equals("file")).findFirst()
                        .orElse(parts.stream().filter(x -> !x.name.equals("smallFile")).findFirst().orElseThrow(() -> fail("请选择文件")));
                Part small = parts.stream().filter(x -> x.name.equals("smallFile")).findFirst().orElse(null);
                String prefix = opt(p, "type").replaceAll("[^A-Za-z0-9]", "");
                JsonObject o = new JsonObject();
                o.addProperty("url", store(file, prefix));
                o.addProperty("smallUrl", small == null ? null : store(small, prefix + "small"));
                return o;
            }
            case "/api/file/uploadFiles": {
                JsonArray a = new JsonArray();
                for (Part f : parts) if (!f.name.equals("smallFile")) a.add(store(f, "music"));
                return a;
            }
            case "/api/music/addMusic":
            case "/api/music/addMusicNew": {
                if (me.blocked) throw new Fail("203", "您的账号因为违反规定，已被禁止使用上传功能");
                Score s = new Score();
                s.name = need(p, "乐谱信息不能为空", "name");
                JsonArray images = new JsonArray();
                String raw = opt(p, "images").trim();
                if (raw.startsWith("[")) images = JsonParser.parseString(raw).getAsJsonArray();
                else if (!raw.isEmpty()) images.add(raw);
                if (images.size() > 9) throw fail("最多上传9张图片");
                s.url = p.containsKey("url") ? p.get("url") : images.size() > 0 ? images.get(0).getAsString() : null;
                s.smallUrl = p.get("smallUrl");
                s.images = path.endsWith("New") ? images.toString() : null;
                s.id = ++scoreSeq;
                s.ownerId = me.id;
                s.date = now();
                scores.put(s.id, s);
                return JsonNull.INSTANCE;
            }
            case "/api/music/delMusic": {
                Score s = own(score(p), me);
                scores.remove(s.id);
                comments.removeIf(c -> c.musicId == s.id);
                collects.removeIf(c -> c[1] == s.id);
                return JsonNull.INSTANCE;
            }
            case "/api/music/editMusic": {
                Score s = own(score(p), me);
                s.name = need(p, "信息不能为空", "name", "musicName");
                return JsonNull.INSTANCE;
            }
            case "/api/collect/collect": {
                Score s = score(p);
                if (collects.removeIf(c -> c[0] == me.id && c[1] == s.id)) return JsonNull.INSTANCE;
                collects.add(new int[]{me.id, s.id});
                notify(s.ownerId, me, 2, s.id, "收藏通知", me.nick + " 收藏了你的乐谱《" + title(s) + "》");
                return JsonNull.INSTANCE;
            }
            case "/api/collect/getMyCollect": {
                List<Score> mine = new ArrayList<>();
                for (int i = collects.size() - 1; i >= 0; i--)
                    if (collects.get(i)[0] == me.id && scores.containsKey(collects.get(i)[1])) mine.add(scores.get(collects.get(i)[1]));
                return musicList(mine, p, me);
            }
            case "/api/comment/addComment": {
                Score s = score(p);
                Comment c = new Comment();
                c.text = need(p, "评论内容不能为空", "comment");
                String reply = opt(p, "replyUserId");
                if (!reply.isBlank()) {
                    c.replyUserId = num(reply, -1);
                    if (!users.containsKey(c.replyUserId)) throw fail("回复的用户不存在");
                }
                c.id = ++commentSeq;
                c.musicId = s.id;
                c.userId = me.id;
                c.date = now();
                comments.add(c);
                if (c.replyUserId != null) notify(c.replyUserId, me, 1, s.id, "回复通知", me.nick + " 在《" + title(s) + "》中回复了你：" + c.text);
                else notify(s.ownerId, me, 1, s.id, "评论通知", me.nick + " 评论了你的乐谱《" + title(s) + "》：" + c.text);
                return JsonNull.INSTANCE;
            }
            case "/api/notice/getNotice": {
                List<Notice> mine = notices.stream().filter(n -> n.toUserId == me.id).collect(Collectors.toList());
                Collections.reverse(mine);
                JsonArray a = new JsonArray();
                for (Notice n : page(mine, p)) a.add(noticeJson(n));
                return a;
            }
            case "/api/notice/readNotice": {
                int id = num(p.get("noticeId"), -1);
                Notice n = notices.stream().filter(x -> x.id == id && x.toUserId == me.id).findFirst().orElseThrow(() -> fail("通知不存在"));
                n.read = true;
                return JsonNull.INSTANCE;
            }
            case "/api/notice/readAllNotice":
                notices.stream().filter(n -> n.toUserId == me.id).forEach(n -> n.read = true);
                return JsonNull.INSTANCE;
        }
        throw new Fail("404", "接口不存在");
    }

    private JsonElement sendCode(Map<String, String> p) {
        String email = need(p, "请输入邮箱", "username", "email");
        int type = num(p.get("type"), 0);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("请输入有效的邮箱账号");
        User u = byEmail(email);
        if (type == 1 || type == 3) {
            if (u != null) throw fail("该邮箱已被注册");
        } else if (type == 2) {
            if (u == null) throw fail("该邮箱未注册");
        } else throw fail("验证码类型错误");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(type + ":" + email, code);
        outbox.put(email, code);
        System.out.println("[StubServer] verification code for " + email + " (type " + type + "): " + code);
        return JsonNull.INSTANCE;
    }

    private void useCode(int type, String email, String code) {
        if (!code.equals(codes.get(type + ":" + email))) throw fail("验证码错误");
        codes.remove(type + ":" + email);
    }

    private void notify(int toUserId, User from, int type, int musicId, String title, String content) {
        if (toUserId == from.id) return;
        Notice n = new Notice();
        n.id = ++noticeSeq;
        n.type = type;
        n.toUserId = toUserId;
        n.fromUserId = from.id;
        n.musicId = musicId;
        n.title = title;
        n.content = content;
        n.date = now();
        notices.add(n);
    }

    // ---- helpers ----

    private static Fail fail(String msg) { return new Fail("201", msg); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static String title(Score s) { return s.name.split("\n")[0]; }

    private static String opt(Map<String, String> p, String key) { String v = p.get(key); return v == null ? "" : v; }

    /** The first non-blank value among the keys, else a "201" with the message. */
    private static String need(Map<String, String> p, String msg, String... keys) {
        for (String k : keys) if (p.get(k) != null && !p.get(k).isBlank()) return p.get(k);
        throw fail(msg);
    }

    private static int num(String s, int def) {
        try { return (int) Double.parseDouble(s.trim()); } catch (RuntimeException e) { return def; }
    }

    private User byEmail(String email) {
        return users.values().stream().filter(u -> email.equalsIgnoreCase(u.email)).findFirst().orElse(null);
    }

    private User newUser(String nick, String avatar) {
        User u = new User();
        u.id = ++userSeq;
        u.nick = nick;
        u.avatar = avatar;
        users.put(u.id, u);
        return u;
    }

    private String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    private Score score(Map<String, String> p) {
        for (String k : new String[]{"musicId", "mId", "id"}) {
            if (p.get(k) == null) continue;
            Score s = scores.get(num(p.get(k), -1));
            if (s == null) break;
            return s;
        }
        throw fail("乐谱不存在");
    }

    private static Score own(Score s, User me) {
        if (s.ownerId != me.id) throw fail("只能操作自己发布的乐谱");
        return s;
    }

    private List<Score> listScores(Predicate<Score> filter) {
        List<Score> l = scores.values().stream().filter(filter).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = Math.max(1, num(p.get("page"), 1)), limit = num(p.get("limit"), num(p.get("size"), 10));
        if (limit < 1) limit = 10;
        int from = (page - 1) * limit;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + limit));
    }

    private JsonArray musicList(List<Score> all, Map<String, String> p, User viewer) {
        JsonArray a = new JsonArray();
        for (Score s : page(all, p)) a.add(musicJson(s, viewer));
        return a;
    }

    private JsonObject musicJson(Score s, User viewer) {
        User o = users.get(s.ownerId);
        JsonObject j = new JsonObject();
        j.addProperty("id", s.id);
        j.addProperty("formUserId", s.ownerId);
        j.addProperty("name", s.name);
        j.addProperty("nick", o.nick);
        j.addProperty("intro", o.intro);
        j.addProperty("avatar", o.avatar);
        j.addProperty("commentNum", comments.stream().filter(c -> c.musicId == s.id).count());
        j.addProperty("collectNum", collects.stream().filter(c -> c[1] == s.id).count());
        j.addProperty("collect", viewer != null && collects.stream().anyMatch(c -> c[0] == viewer.id && c[1] == s.id));
        j.addProperty("images", s.images);
        j.addProperty("date", s.date);
        j.addProperty("url", s.url);
        j.addProperty("smallUrl", s.smallUrl);
        return j;
    }

    private JsonObject userRes(User u, String token) {
        JsonObject j = new JsonObject();
        j.addProperty("userId", u.id);
        j.addProperty("token", token);
        j.addProperty("username", u.email);
        j.addProperty("nick", u.nick);
        j.addProperty("intro", u.intro);
        j.addProperty("avatar", u.avatar);
        j.addProperty("qqId", u.qqId);
        j.addProperty("isBlack", u.blocked);
        j.addProperty("jsonDate", u.jsonDate);
        return j;
    }

    private JsonObject commentJson(Comment c) {
        User u = users.get(c.userId), r = c.replyUserId == null ? null : users.get(c.replyUserId);
        JsonObject j = new JsonObject();
        j.addProperty("id", c.id);
        j.addProperty("mId", c.musicId);
        j.addProperty("userId", c.userId);
        j.addProperty("replyUserId", c.replyUserId);
        j.addProperty("nick", u.nick);
        j.addProperty("replyUserNick", r == null ? null : r.nick);
        j.addProperty("avatar", u.avatar);
        j.addProperty("updateDate", c.date);
        j.addProperty("comment", c.text);
        return j;
    }

    private static JsonObject noticeJson(Notice n) {
        JsonObject j = new JsonObject();
        j.addProperty("id", n.id);
        j.addProperty("title", n.title);
        j.addProperty("content", n.content);
        j.addProperty("type", n.type);
        j.addProperty("musicId", n.musicId);
        j.addProperty("toUserId", n.toUserId);
        j.addProperty("fromUserId", n.fromUserId);
        j.addProperty("hasRead", n.read);
        j.addProperty("createDate", n.date);
        return j;
    }

    /** A copy in which every string starting with "/" points at this server (these urls skip getRealUrl in the app). */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(absolute(x));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), absolute(x.getValue()));
            return o;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/"))
            return new JsonPrimitive(baseUrl() + e.getAsString());
        return e;
    }

    /** Keeps an uploaded part and answers its relative url, /files/<name>. */
    private String store(Part f, String prefix) {
        String ext = "";
        if (f.filename != null && f.filename.lastIndexOf('.') >= 0) ext = f.filename.substring(f.filename.lastIndexOf('.')).toLowerCase();
        if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = "";
        String name = (prefix.isEmpty() ? "file" : prefix) + "-" + (++fileSeq) + ext;
        String type = f.type != null && f.type.contains("/") && !f.type.contains("*") && !f.type.equals("application/octet-stream")
                ? f.type : URLConnection.guessContentTypeFromName(name);
        files.put(name, new Object[]{type == null ? "application/octet-stream" : type, f.data});
        return "/files/" + name;
    }

    /** Renders a plain gradient picture for a banner with a "color" and keeps it under its /files/ img path. */
    private void drawBanner(JsonObject b) {
        if (!b.has("color") || !b.get("img").getAsString().startsWith("/files/")) return;
        Color c = Color.decode(b.get("color").getAsString());
        BufferedImage img = new BufferedImage(720, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, c, 720, 300, c.darker().darker()));
        g.fillRect(0, 0, 720, 300);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.put(b.get("img").getAsString().substring(7), new Object[]{"image/png", out.toByteArray()});
    }
}
