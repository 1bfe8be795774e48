// Stand-in for the practitioner portal REST server the app talks to (portals.json, account
// activation and password codes, sessions and their links, notice messages, release, configuration,
// tracking, badge, identities, object storage), which cannot be had. It keeps its state in memory,
// seeded from stubs/portal/seed.json, and prints the SMS codes it "sends" on its console in place of
// the SMS gateway. It listens on 127.0.0.1 only.
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Start: {@code new PortalServer(0).start()}; point the app at {@link #portalsUrl()}. Every link it
 * hands out points at itself; per-user links carry the session: {@code .../v1/sessions/<id>/...}.
 */
public class PortalServer {

    public static final String API = "/picasso-wan/practitioner-api/v1/";

    public static class Practitioner {
        public String practitionerId;
        public List<String> loginNames;
        public String phone;
        public String name;
        public String genderCode;
        public String idNumber;
        public String place;
        /** null until the account is activated (register code, then password). */
        public String password;
        public String headPhotoUrl = "";
    }

    public static class Message {
        public String messageId;
        public int type;
        public String title;
        public String remark;
        public String content;
        public String senderName;
        public String publishedAt;
        public String firstPhotoUrl = "";
    }

    static class Seed {
        List<Practitioner> practitioners = new ArrayList<>();
        List<JsonObject> messageClasses = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        JsonObject release;
        JsonObject configuration;
        List<JsonObject> identities = new ArrayList<>();
        List<String> adverts = new ArrayList<>();
    }

    /** An SMS code sent for one login name and purpose ("register" or "reset"). */
    static class Code {
        final String code;
        boolean confirmed;

        Code(String code) {
            this.code = code;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new SecureRandom();
    private final HttpServer http;
    private final Seed seed;
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Practitioner> sessions = new HashMap<>();
    private final Map<String, Set<String>> reads = new HashMap<>();
    private final Map<String, List<JsonObject>> positions = new HashMap<>();
    private final List<JsonObject> alarms = new ArrayList<>();
    private final Set<String> storageTokens = new HashSet<>();
    private final Map<String, byte[]> objects = new HashMap<>();

    /** Binds 127.0.0.1:port (0 = any free port) with the state of stubs/portal/seed.json. */
    public PortalServer(int port) throws IOException {
        this(port, Paths.get("stubs", "portal", "seed.json"));
    }

    public PortalServer(int port, Path seedFile) throws IOException {
        seed = gson.fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Seed.class);
        for (Practitioner p : seed.practitioners) {
            if (p.loginNames == null) {
                p.loginNames = Arrays.asList(p.phone, p.idNumber);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        PortalServer server = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("[portal] listening; portals: " + server.portalsUrl());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port/picasso-wan/practitioner-api/v1/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + API;
    }

    public String portalsUrl() {
        return baseUrl() + "portals.json";
    }

    /** Adds a practitioner whose login names are its phone and ID number; password null = not activated. */
    public synchronized void addPractitioner(String practitionerId, String phone, String idNumber, String name,
                                             String genderCode, String place, String password) {
        Practitioner p = new Practitioner();
        p.practitionerId = practitionerId;
        p.phone = phone;
        p.idNumber = idNumber;
        p.loginNames = Arrays.asList(phone, idNumber);
        p.name = name;
        p.genderCode = genderCode;
        p.place = place;
        p.password = password;
        seed.practitioners.add(p);
    }

    public synchronized void addMessage(String messageId, int type, String title, String remark, String content,
                                        String senderName, String publishedAt) {
        Message m = new Message();
        m.messageId = messageId;
        m.type = type;
        m.title = title;
        m.remark = remark;
        m.content = content;
        m.senderName = senderName;
        m.publishedAt = publishedAt;
        seed.messages.add(m);
    }

    /** The latest release the update check offers to older versions. */
    public synchronized void setRelease(String versionCode, String changeLogTitle, String changeBody) {
        seed.release.addProperty("versionCode", versionCode);
        seed.release.addProperty("changeLogTitle", changeLogTitle);
        seed.release.addProperty("changeBody", changeBody);
    }

    /** The last SMS code made for this login name (register or reset), or null. */
    public synchronized String lastSmsCode(String loginName) {
        return lastCodes.get(loginName);
    }

    /** The position uploads (COMLocationRequest bodies) received from this practitioner's sessions. */
    public synchronized List<JsonObject> positions(String practitionerId) {
        return new ArrayList<>(positions.getOrDefault(practitionerId, Collections.emptyList()));
    }

    /** The message ids this practitioner has read. */
    public synchronized Set<String> readMessages(String practitionerId) {
        return new HashSet<>(reads.getOrDefault(practitionerId, Collections.emptySet()));
    }

    public synchronized boolean sessionAlive(String sessionId) {
        return sessions.containsKey(sessionId);
    }

    // ------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                reply = route(ex.getRequestMethod(), path, query, body, ex);
            }
        } catch (RuntimeException e) {
            reply = fail(400, "请求有误：" + e.getMessage());
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, Map<String, String> q, byte[] raw, HttpExchange ex) {
        if (path.equals("/auth/v1.0") || path.startsWith("/v1/AUTH_store/")) {
            return storage(method, path, raw, ex);
        }
        if (!path.startsWith(API)) {
            return fail(404, "接口不存在");
        }
        String p = path.substring(API.length());
        if (p.startsWith("sessions/")) {
            String[] parts = p.substring("sessions/".length()).split("/", 2);
            Practitioner who = sessions.get(parts[0]);
            if (who == null) {
                return fail(401, "登录已失效，请重新登录");
            }
            return session(method, parts[0], who, parts.length > 1 ? parts[1] : "", q, raw);
        }
        JsonObject body = raw.length == 0 ? new JsonObject() : new JsonParser().parse(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        switch (method + " " + p) {
            case "GET portals.json":
                return portals();
            case "POST confirmation_codes":
                return sendCode("register", str(body, "login_name"));
            case "POST confirmations":
                return confirm("register", str(body, "login_name"), str(body, "sms_token"));
            case "POST password_recovery_codes":
                return sendCode("reset", str(body, "login_name"));
            case "GET password_recovery_codes":
                return confirm("reset", q.get("login_name"), q.get("sms_token"));
            case "POST password_recovery":
                return setPassword(str(body, "login_name"), str(body, "sms_token"), str(body, "password"));
            case "POST password":
                return setPassword(q.get("identification_number"), null, q.get("password"));
            case "PATCH password":
                return changePassword(find(str(body, "login_name")), str(body, "old_password"), str(body, "password"));
            case "POST sessions":
                return login(str(body, "login_name"), str(body, "password"));
            case "GET releases.json":
                return release(q.get("versionCode"));
            default:
                return fail(404, "接口不存在");
        }
    }

    private Reply session(String method, String sid, Practitioner who, String p, Map<String, String> q, byte[] raw) {
        if (p.startsWith("messages/") && method.equals("GET")) {
            String name = p.substring("messages/".length());
            Message m = message(name.replaceFirst("\\.(json|html)$", ""));
            if (m == null) {
                return fail(404, "消息不存在");
            }
            return name.endsWith(".html") ? page(m) : detail(m);
        }
        switch (method + " " + p) {
            case "DELETE ":
                sessions.remove(sid);
                return ok("已退出登录", null);
            case "GET portal.json":
                return portals();
            case "GET configuration.json":
                return ok("", list(map("base", seed.configuration)));
            case "GET tracking_profile.json":
                return trackingProfile();
            case "POST position_trackings":
                positions.computeIfAbsent(who.practitionerId, k -> new ArrayList<>()).add(json(raw));
                return ok("位置已上传", null);
            case "PATCH password": {
                JsonObject body = json(raw);
                return changePassword(who, str(body, "old_password"), str(body, "password"));
            }
            case "GET badge.json":
                return ok("", list(map("practitionerId", who.practitionerId, "name", who.name,
                        "headPhotoUrl", who.headPhotoUrl, "genderCode", who.genderCode,
                        "details", list(map("key", "姓名", "value", who.name), map("key", "单位", "value", who.place),
                                map("key", "手机号", "value", who.phone)))));
            case "GET identity_cards.json": {
                List<Object> found = new ArrayList<>();
                for (JsonObject identity : seed.identities) {
                    if (identity.get("id_number").getAsString().equalsIgnoreCase(q.getOrDefault("identification_number", ""))) {
                        found.add(identity);
                    }
                }
                return ok("", found);
            }
            case "GET messages.json":
                return messages(who, q);
            case "GET message_classes.json":
                return ok("", slice(seed.messageClasses, q));
            case "GET message_readings":
            case "POST message_readings": {
                Message m = message(q.get("id"));
                if (m == null) {
                    return fail(404, "消息不存在");
                }
                reads.computeIfAbsent(who.practitionerId, k -> new HashSet<>()).add(m.messageId);
                return ok("已读", null);
            }
            case "POST alarms":
                alarms.add(json(raw));
                return ok("报警已提交", null);
            case "GET friends.json":
                return findUsers(q);
            case "GET releases.json":
                return release(q.get("versionCode"));
            case "GET advertisements.json": {
                List<Object> ads = new ArrayList<>();
                for (String href : seed.adverts) {
                    ads.add(map("links", list(map("rel", "image", "href", href))));
                }
                return ok("", ads);
            }
            default:
                return fail(404, "接口不存在");
        }
    }

    // ----- portal (no session) -----

    private Reply portals() {
        String b = baseUrl();
        return ok("", list(map(
                "field_control", map("canvassion_identification_number_address", true, "canvassion_identity_card", true),
                "links", list(
                        link("dosser/create/confirmation", b + "confirmations"),
                        link("dosser/create/confirmation_code", b + "confirmation_codes"),
                        link("dosser/create/password", b + "password"),
                        link("dosser/create/password_recovery", b + "password_recovery"),
                        link("dosser/create/password_recovery_code", b + "password_recovery_codes"),
                        link("dosser/create/session", b + "sessions"),
                        link("dosser/load/app_release", b + "releases.json"),
                        link("dosser/load/password_recovery_code", b + "password_recovery_codes")))));
    }

    private Reply sendCode(String purpose, String loginName) {
        Practitioner p = find(loginName);
        if (p == null) {
            return fail(404, "用户不存在，请核对用户信息");
        }
        if (purpose.equals("register") && p.password != null) {
            return fail(400, "该账户已激活，请直接登录");
        }
        if (purpose.equals("reset") && p.password == null) {
            return fail(400, "该账户尚未激活，请先激活账户");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + loginName, new Code(code));
        lastCodes.put(loginName, code);
        System.out.println("[portal] 短信 -> " + p.phone + " (" + loginName + ", " + purpose + "): 验证码 " + code);
        String masked = p.phone.length() >= 11 ? p.phone.substring(0, 3) + "****" + p.phone.substring(p.phone.length() - 4) : p.phone;
        return ok("验证码已发送", list(map("phone_number", masked, "links", list())));
    }

    private Reply confirm(String purpose, String loginName, String token) {
        Code code = codes.get(purpose + ":" + loginName);
        if (code == null) {
            return fail(400, "请先获取验证码");
        }
        if (!code.code.equals(token)) {
            return fail(400, "验证码错误");
        }
        code.confirmed = true;
        return ok("验证成功", null);
    }

    /** Sets the password of loginName once a code for it is confirmed (token null: any confirmed register code). */
    private Reply setPassword(String loginName, String token, String password) {
        Practitioner p = find(loginName);
        Code code = null;
        for (String purpose : token == null ? new String[]{"register"} : new String[]{"register", "reset"}) {
            Code c = codes.get(purpose + ":" + loginName);
            if (c != null && c.confirmed && (token == null || c.code.equals(token))) {
                code = c;
                codes.remove(purpose + ":" + loginName);
            }
        }
        if (p == null || code == null) {
            return fail(400, "验证码未验证或已失效，请重新获取");
        }
        if (password == null || password.length() < 6) {
            return fail(400, "密码至少为6位");
        }
        p.password = password;
        return ok("密码设置成功", null);
    }

    private Reply changePassword(Practitioner p, String oldPassword, String password) {
        if (p == null) {
            return fail(404, "用户不存在");
        }
        if (p.password == null || !p.password.equals(oldPassword)) {
            return fail(400, "原密码错误");
        }
        if (password == null || password.length() < 6) {
            return fail(400, "密码至少为6位");
        }
        p.password = password;
        return ok("密码修改成功", null);
    }

    private Reply login(String loginName, String password) {
        Practitioner p = find(loginName);
        if (p == null || p.password == null) {
            return fail(401, p == null ? "用户名或密码错误" : "该账户尚未激活，请先激活账户");
        }
        if (!p.password.equals(password)) {
            return fail(401, "用户名或密码错误");
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, p);
        String s = baseUrl() + "sessions/" + sid;
        return ok("登录成功", list(map(
                "name", p.name, "practitioner_id", p.practitionerId, "session_id", sid,
                "sex", "1".equals(p.genderCode) ? "男" : "女", "identification_number", p.idNumber,
                "head_photo_url", p.headPhotoUrl, "phone_number", p.phone, "place_name", p.place,
                "tencent_im_sign", "usersig-" + p.practitionerId,
                "links", list(
                        link("dosser/load/app_configuration", s + "/configuration.json"),
                        link("meteora/dosser/load/portal", s + "/portal.json"),
                        link("dosser/destroy/session", s),
                        link("dosser/load/tracking_profile", s + "/tracking_profile.json"),
                        link("dosser/create/position_trackings", s + "/position_trackings"),
                        link("dosser/update/password", s + "/password"),
                        link("dosser/load/badge", s + "/badge.json"),
                        link("dosser/load/re_use_identity_card", s + "/identity_cards.json"),
                        link("dosser/load/message", s + "/messages.json"),
                        link("dosser/show/message_class", s + "/message_classes.json"),
                        link("webview/show/message", s + "/messages/{id}.html"),
                        link("dosser/create/message_reading", s + "/message_readings"),
                        link("dosser/create/alarm", s + "/alarms"),
                        link("dosser/index/friend", s + "/friends.json"),
                        link("dosser/index/release", s + "/releases.json")))));
    }

    /** Offers the release only to an older versionCode (compared number by number: 1.10 > 1.9). */
    private Reply release(String versionCode) {
        String latest = seed.release.get("versionCode").getAsString();
        if (compareVersions(latest, versionCode == null ? "0" : versionCode) <= 0) {
            return ok("已是最新版本", list());
        }
        JsonObject r = seed.release.deepCopy();
        r.addProperty("appUrl", r.get("appUrl").getAsString().replace("{base}", baseUrl()));
        return ok("发现新版本", list(r));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String u = i < x.length ? x[i] : "0", v = i < y.length ? y[i] : "0";
            int c = u.matches("\\d+") && v.matches("\\d+") ? Long.compare(Long.parseLong(u), Long.parseLong(v)) : u.compareTo(v);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    // ----- session -----

    /** type, publishedAfter (strictly later), newest first, page/perPage; read=true marks the returned ones read. */
    private Reply messages(Practitioner who, Map<String, String> q) {
        int type = Integer.parseInt(q.get("type"));
        String after = q.getOrDefault("publishedAfter", "");
        List<Message> found = new ArrayList<>();
        for (Message m : seed.messages) {
            if (m.type == type && (after.isEmpty() || m.publishedAt.compareTo(after) > 0)) {
                found.add(m);
            }
        }
        found.sort((m1, m2) -> m2.publishedAt.compareTo(m1.publishedAt));
        List<Object> out = new ArrayList<>();
        for (Message m : slice(found, q)) {
            out.add(map("messageId", m.messageId, "title", m.title, "remark", m.remark, "senderName", m.senderName,
                    "publishedAt", m.publishedAt, "firstPhotoUrl", m.firstPhotoUrl));
            if ("true".equals(q.get("read"))) {
                reads.computeIfAbsent(who.practitionerId, k -> new HashSet<>()).add(m.messageId);
            }
        }
        return ok("", out);
    }

    private Reply detail(Message m) {
        return ok("", list(map("publishUnitName", m.senderName, "bizMessage", map(
                "id", m.messageId, "publishUnit", m.senderName, "title", m.title, "content", m.content,
                "publishedAt", m.publishedAt, "messageType", m.type))));
    }

    private Reply page(Message m) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(m.title) + "</title></head><body>"
                + "<h2>" + esc(m.title) + "</h2><p>" + esc(m.senderName) + " " + esc(m.publishedAt) + "</p>"
                + "<div>" + esc(m.content) + "</div></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Reply trackingProfile() {
        JsonObject t = seed.configuration.getAsJsonObject("trackingProfile");
        return ok("", list(map(
                "timeFixed", t.getAsJsonArray("timeFixed").size() > 0 ? 1 : 0,
                "timeIntervl", t.get("timeInterval"), "distanceInterval", t.get("distanceInterval"),
                "tracking_strategys", t.get("trackingStrategy"), "areaCircles", t.get("areaCircles"))));
    }

    private Reply findUsers(Map<String, String> q) {
        String phone = q.getOrDefault("phoneNumber", ""), id = q.getOrDefault("practitionerId", "");
        List<Practitioner> found = new ArrayList<>();
        for (Practitioner p : seed.practitioners) {
            if ((phone.isEmpty() || phone.equals(p.phone)) && (id.isEmpty() || id.equals(p.practitionerId))) {
                found.add(p);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Practitioner p : slice(found, q)) {
            out.add(map("practitionerId", p.practitionerId, "phoneNumber", p.phone, "name", p.name,
                    "headPhotoUrl", p.headPhotoUrl, "genderCode", p.genderCode));
        }
        return ok("", out);
    }

    // ----- object storage (token on the right user/password, then PUT/GET objects) -----

    private Reply storage(String method, String path, byte[] raw, HttpExchange ex) {
        if (path.equals("/auth/v1.0")) {
            if (!"STORAGE_USER".equals(ex.getRequestHeaders().getFirst("X-Storage-User"))
                    || !"STORAGE_PASSWORD".equals(ex.getRequestHeaders().getFirst("X-Storage-Pass"))) {
                return fail(401, "存储账户错误");
            }
            String token = UUID.randomUUID().toString();
            // Tokens stay valid for the life of the server and are never expired or revoked,
            // unlike OpenStack Swift, whose v1.0 auth tokens (the X-Storage-User / X-Auth-Token
            // scheme used here) run out after a set lifetime.
            storageTokens.add(token);
            Reply r = ok("", null);
            r.headers.put("X-Auth-Token", token);
            r.headers.put("X-Storage-Url", "http://127.0.0.1:" + port() + "/v1/AUTH_store");
            return r;
        }
        if (!storageTokens.contains(ex.getRequestHeaders().getFirst("X-Auth-Token"))) {
            return fail(401, "存储令牌无效");
        }
        // The body is stored under the full request path, with no account or container checks, so
        // a PUT to any path under /v1/AUTH_store/ succeeds; the reply is 200 with a JSON body,
        // where Swift answers an object PUT with 201 Created.
        if (method.equals("PUT")) {
            objects.put(path, raw);
            return ok("上传成功", null);
        }
        // Any method other than PUT is served as a read, so a DELETE returns the object and leaves
        // it stored, unlike Swift, which removes the object and answers 204.
        byte[] data = objects.get(path);
        return data == null ? fail(404, "文件不存在") : new Reply(200, "application/octet-stream", data);
    }

    // ----- helpers -----

    private Practitioner find(String loginName) {
        for (Practitioner p : seed.practitioners) {
            if (loginName != null && p.loginNames.contains(loginName)) {
                return p;
            }
        }
        return null;
    }

    private Message message(String id) {
        for (Message m : seed.messages) {
            if (m.messageId.equals(id)) {
                return m;
            }
        }
        return null;
    }

    private static <T> List<T> slice(List<T> all, Map<String, String> q) {
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int perPage = Math.max(1, Integer.parseInt(q.getOrDefault("perPage", "20")));
        long from = (long) (page - 1) * perPage;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + perPage)));
    }

    private Reply ok(String message, List<?> collection) {
        Map<String, Object> body = map("success", true, "message", message);
        if (collection != null) {
            body.put("collection", collection);
        }
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply fail(int status, String message) {
        return new Reply(status, "application/json; charset=utf-8",
                gson.toJson(map("success", false, "message", message)).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> link(String rel, String href) {
        return map("rel", rel, "href", href);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject json(byte[] raw) {
        return new JsonParser().parse(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
