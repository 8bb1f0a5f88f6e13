// Stand-in for the ERP back end: a small HTTP server answering the app's interfaceApi/ calls from
// its own data file (erp-data.json). State (captchas, tokens, read flags, passwords, positions)
// lives in memory; the data file is only read.

package erpserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ErpServer {

    static final String BASE = "/interfaceApi/";
    static final String OK = "操作成功";
    static final String CAPTCHA_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

    // ---- data file shapes (field names as in the file) ----
    static class Tenant {
        String TenantId, TenantCode, TenantName, TenantCategoryCode;
    }

    static class User {
        String UserName, Password, Uid, Name, MobilePhone, User_Type, User_Gender, RoleNames;
        List<String> tenants;
        String neteaseid, neteasetoken;
        String car_license;
        int back_type, interval;
    }

    static class Msg {
        String id, user, tenant;
        int type, group;
        String title, content, dispatcher, m_url, pc_url, createtime;
        boolean is_star, is_read;
    }

    static class App {
        String version, description;
        boolean is_constraint;
        int apk_size;
    }

    static class Data {
        long access_seconds, refresh_seconds;
        List<Tenant> tenants;
        List<User> users;
        List<Msg> messages;
        App app;
    }

    static class Session {
        final User user;
        final Tenant tenant;
        final boolean refresh;
        final long expiresAt;

        Session(User user, Tenant tenant, boolean refresh, long expiresAt) {
            this.user = user;
            this.tenant = tenant;
            this.refresh = refresh;
            this.expiresAt = expiresAt;
        }
    }

    /** One answer, written after the state lock is released. */
    static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        Map<String, String> headers = new HashMap<>();
    }

    static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    static class Unauthorized extends Exception {
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    final byte[] jwtKey = new byte[32];
    final Data data;
    final Map<String, String> passwordMd5 = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, Session> tokens = new HashMap<>();
    final Map<String, List<double[]>> positions = new HashMap<>();
    final byte[] apk;
    int nextMessageId = 1;
    HttpServer server;
    ExecutorService executor;

    ErpServer(Data data) {
        this.data = data;
        random.nextBytes(jwtKey);
        for (User u : data.users) {
            passwordMd5.put(u.UserName, md5(u.Password));
        }
        // The app's update download receives this generated zip. It holds only assets/payload.bin,
        // so it is not an installable package, unlike the file a real back end serves.
        apk = buildApk(data.app.apk_size);
    }

    public static ErpServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        ErpServer s = new ErpServer(loadData());
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.createContext(BASE, s::handle);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The captcha code issued for guid and not yet used, or null. */
    public synchronized String codeFor(String guid) {
        return captchas.get(guid);
    }

    /** Positions uploaded by a user, each {longitude, latitude} as the request named them. */
    public synchronized List<double[]> positionsOf(String userName) {
        return new ArrayList<>(positions.getOrDefault(userName, new ArrayList<>()));
    }

    /** A new unread message arrives for a user in a tenant; returns its id. */
    public synchronized String addMessage(String userName, String tenantId, int type, int group,
                                          String title, String content) {
        // An extra call, also with no HTTP counterpart, that simulates a newly arrived message.
        // Its relative m_url "page/<id>" is served by messagePage and gets the request's base
        // added in page(). The createtime text, in yyyy-MM-dd HH:mm:ss form, sorts in time order,
        // which page()'s string sort needs.
        Msg m = new Msg();
        m.id = "n" + (nextMessageId++);
        m.user = userName;
        m.tenant = tenantId;
        m.type = type;
        m.group = group;
        m.title = title;
        m.content = content;
        m.dispatcher = "系统";
        m.m_url = "page/" + m.id;
        m.createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        data.messages.add(m);
        return m.id;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ErpServer s = start(port);
        System.out.println("ERP stand-in listening at " + s.baseUrl());
    }

    static Data loadData() throws IOException {
        InputStream in = ErpServer.class.getResourceAsStream("erp-data.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/erpserver/erp-data.json"));
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Data.class);
        }
    }

    // ---- HTTP plumbing ----

    void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply();
            reply.status = 500;
            reply.type = "text/plain; charset=utf-8";
            reply.body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    synchronized Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(BASE.length());
        String[] p = path.split("/");
        String method = ex.getRequestMethod();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + BASE;
        try {
            if (method.equals("GET") && path.equals("auth/ValidateCode")) {
                return captcha(q);
            } else if (method.equals("POST") && path.equals("auth/Login")) {
                return ok(login(readBody(ex)));
            } else if (method.equals("GET") && path.equals("auth/RefreshToken")) {
                // the refresh token stays valid until it expires: the app refreshes with it several times at start
                Session s = session(auth, true);
                return ok(issue(s.user, s.tenant));
            } else if (method.equals("GET") && p.length == 3 && path.startsWith("auth/SwitchTenant/")) {
                return ok(switchTenant(session(auth, true), auth, p[2]));
            } else if (method.equals("GET") && path.equals("message/MessageNetease/GetRelInfo")) {
                return ok(relInfo(session(auth, false), q.get("userName")));
            } else if (method.equals("GET") && path.equals("message/MessageInfo/get_page")) {
                return ok(page(session(auth, false), q, base));
            } else if (method.equals("PUT") && p.length == 4 && path.startsWith("message/MessageInfo/message_read/")) {
                return ok(read(session(auth, false), p[3]));
            } else if (method.equals("GET") && path.equals("message/MessageInfo/get_noread_count")) {
                return ok(unreadCounts(session(auth, false)));
            } else if (method.equals("POST") && p.length == 4 && path.startsWith("tenant/user/checkpassword/")) {
                return ok(checkPassword(session(auth, false), p[3], query(readBody(ex)).get("password")));
            } else if (method.equals("POST") && p.length == 4 && path.startsWith("tenant/user/modifyPassword/")) {
                Map<String, String> form = query(readBody(ex));
                return ok(modifyPassword(session(auth, false), p[3], form.get("newpassword"), form.get("oldpassword")));
            } else if (method.equals("POST") && p.length == 4 && path.startsWith("tenant/user/resetpassword/")) {
                session(auth, false);
                return ok(resetPassword(p[3], query(readBody(ex)).get("newpassword")));
            } else if (method.equals("GET") && p.length == 4 && path.startsWith("tenant/mobile/get_android/")) {
                return version(p[3], base);
            } else if (method.equals("PUT") && path.equals("Logistics/car_manager/car_coordinate_v2")) {
                return ok(carCoordinate(session(auth, false), q));
            } else if (method.equals("GET") && p.length == 2 && p[0].equals("apk") && p[1].equals(apkName())) {
                return apkRange(ex.getRequestHeaders().getFirst("Range"));
            } else if (method.equals("GET") && p.length == 2 && p[0].equals("page")) {
                return messagePage(p[1]);
            }
            return plain(404, "Not Found");
        } catch (Refused r) {
            return envelope("1", r.getMessage(), null);
        } catch (Unauthorized u) {
            return plain(401, "Unauthorized");
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    Reply envelope(String code, String message, Object dataContext) {
        JsonObject err = new JsonObject();
        err.addProperty("Code", code);
        err.addProperty("Message", message);
        JsonObject o = new JsonObject();
        o.add("ErrorCode", err);
        if (dataContext != null) {
            o.add("DataContext", dataContext instanceof JsonElement ? (JsonElement) dataContext : gson.toJsonTree(dataContext));
        }
        Reply r = new Reply();
        r.body = gson.toJson(o).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    Reply ok(Object dataContext) {
        return envelope("0", OK, dataContext);
    }

    static Reply plain(int status, String text) {
        Reply r = new Reply();
        r.status = status;
        r.type = "text/plain; charset=utf-8";
        r.body = text.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    // ---- auth ----

    Reply captcha(Map<String, String> q) throws IOException, Refused {
        String guid = q.get("guid");
        if (guid == null || guid.isEmpty()) throw new Refused("缺少验证码标识");
        int width = intParam(q, "width", 100);
        int height = intParam(q, "height", 32);
        float fontSize;
        try {
            fontSize = Float.parseFloat(q.getOrDefault("fontSize", "18"));
        } catch (NumberFormatException e) {
            throw new Refused("参数fontSize格式错误");
        }
        if (width <= 0 || height <= 0 || fontSize <= 0) throw new Refused("验证码图片尺寸错误");
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        captchas.put(guid, code.toString());
        System.out.println("[erpserver] captcha guid=" + guid + " code=" + code);

        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0xEEF3FA));
        g.fillRect(0, 0, width, height);
        g.setStroke(new BasicStroke(1f));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(0xA0B4CC));
            g.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 1).deriveFont(fontSize));
        Color[] colors = {new Color(0x1F3A93), new Color(0x8E1B1B), new Color(0x1B6E2E), new Color(0x5B2C83)};
        int step = width / (code.length() + 1);
        int baseline = (height + (int) (fontSize * 0.7f)) / 2;
        for (int i = 0; i < code.length(); i++) {
            g.setColor(colors[i % colors.length]);
            g.drawString(String.valueOf(code.charAt(i)), step / 2 + i * step + random.nextInt(3), baseline + random.nextInt(3) - 1);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        Reply r = new Reply();
        r.type = "image/png";
        r.body = png.toByteArray();
        return r;
    }

    static int intParam(Map<String, String> q, String name, int dflt) throws Refused {
        String v = q.get(name);
        if (v == null || v.isEmpty()) return dflt;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Refused("参数" + name + "格式错误");
        }
    }

    Object login(String body) throws Refused {
        JsonObject in;
        try {
            in = gson.fromJson(body, JsonObject.class);
        } catch (RuntimeException e) {
            throw new Refused("登录参数格式错误");
        }
        if (in == null) throw new Refused("登录参数格式错误");
        String guid = str(in, "Guid");
        String code = guid == null ? null : captchas.remove(guid);
        if (code == null) throw new Refused("验证码已失效，请刷新后重试");
        if (!code.equalsIgnoreCase(str(in, "ImgCode"))) throw new Refused("验证码错误");
        User user = user(str(in, "UserName"));
        String password = str(in, "Password");
        if (user == null || password == null || !passwordMd5.get(user.UserName).equals(md5(password))) {
            throw new Refused("用户名或密码错误");
        }
        return issue(user, tenant(user.tenants.get(0)));
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    Object switchTenant(Session s, String refreshToken, String tenantId) throws Refused {
        if (!s.user.tenants.contains(tenantId)) throw new Refused("您不属于该组织，无法切换");
        tokens.remove(refreshToken);
        return issue(s.user, tenant(tenantId));
    }

    /** Access token (a JWT whose payload the app decodes) and refresh token, with expiries in ms. */
    Map<String, Object> issue(User user, Tenant tenant) {
        long now = System.currentTimeMillis();
        long accessExpire = now + data.access_seconds * 1000;
        long refreshExpire = now + data.refresh_seconds * 1000;
        List<Tenant> others = new ArrayList<>();
        for (String id : user.tenants) {
            if (!id.equals(tenant.TenantId)) others.add(tenant(id));
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("Uid", user.Uid);
        payload.put("Name", user.Name);
        payload.put("MobilePhone", user.MobilePhone);
        payload.put("User_Type", user.User_Type);
        payload.put("TenantId", tenant.TenantId);
        payload.put("TenantName", tenant.TenantName);
        payload.put("TenantCode", tenant.TenantCode);
        payload.put("TenantCategoryCode", tenant.TenantCategoryCode);
        payload.put("OtherTenant", gson.toJson(others));
        payload.put("RoleNames", user.RoleNames);
        payload.put("User_Gender", user.User_Gender);
        payload.put("nbf", now / 1000);
        payload.put("exp", accessExpire / 1000);
        payload.put("iss", "erp-stand-in");
        payload.put("aud", "erp-app");
        payload.put("jti", UUID.randomUUID().toString());
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(gson.toJson(payload).getBytes(StandardCharsets.UTF_8));
        String access = unsigned + "." + b64.encodeToString(hmac(unsigned));
        byte[] r = new byte[24];
        random.nextBytes(r);
        String refresh = b64.encodeToString(r);
        tokens.put(access, new Session(user, tenant, false, accessExpire));
        tokens.put(refresh, new Session(user, tenant, true, refreshExpire));

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("AccessToken", access);
        result.put("AccessExpire", accessExpire);
        result.put("RefreshToken", refresh);
        result.put("RefreshExpire", refreshExpire);
        return result;
    }

    byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtKey, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The live session of a raw token of the wanted kind, else 401. */
    Session session(String token, boolean refresh) throws Unauthorized {
        Session s = token == null ? null : tokens.get(token);
        if (s == null || s.refresh != refresh) throw new Unauthorized();
        if (s.expiresAt <= System.currentTimeMillis()) {
            tokens.remove(token);
            throw new Unauthorized();
        }
        return s;
    }

    User user(String userName) {
        for (User u : data.users) {
            if (u.UserName.equals(userName)) return u;
        }
        return null;
    }

    Tenant tenant(String id) {
        for (Tenant t : data.tenants) {
            if (t.TenantId.equals(id)) return t;
        }
        throw new IllegalStateException("data file names unknown tenant " + id);
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- messages ----

    Object relInfo(Session s, String userName) throws Refused {
        if (!s.user.UserName.equals(userName)) throw new Refused("只能查询当前登录用户的通讯账号");
        if (s.user.neteaseid == null) throw new Refused("该用户未开通即时通讯账号");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("neteaseid", s.user.neteaseid);
        r.put("neteasetoken", s.user.neteasetoken);
        return r;
    }

    static boolean typeMatches(int asked, int type) {
        return asked == 80 ? type == 1 || type == 2 || type == 3 : asked == type;
    }

    Object page(Session s, Map<String, String> q, String base) throws Refused {
        int type = intParam(q, "Type", 80);
        if (type != 1 && type != 2 && type != 3 && type != 80 && type != 99) throw new Refused("不支持的消息类型");
        String keyword = q.getOrDefault("Keyword", "");
        int pageIndex = Math.max(1, intParam(q, "pageindex", 1));
        int pageSize = Math.max(1, intParam(q, "pagesize", 20));
        boolean autoRead = Boolean.parseBoolean(q.get("autoread"));
        List<Msg> hits = new ArrayList<>();
        for (Msg m : data.messages) {
            if (m.user.equals(s.user.UserName) && m.tenant.equals(s.tenant.TenantId) && typeMatches(type, m.type)
                    && (keyword.isEmpty() || contains(m.title, keyword) || contains(m.content, keyword))) {
                hits.add(m);
            }
        }
        hits.sort((a, b) -> b.createtime.compareTo(a.createtime));
        List<JsonObject> rows = new ArrayList<>();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(hits.size(), pageIndex * pageSize); i++) {
            Msg m = hits.get(i);
            JsonObject row = gson.toJsonTree(m).getAsJsonObject();
            row.remove("user");
            row.remove("tenant");
            if (m.m_url != null && !m.m_url.startsWith("http")) row.addProperty("m_url", base + m.m_url);
            rows.add(row);
            if (autoRead) m.is_read = true;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("total", hits.size());
        r.put("rows", rows);
        return r;
    }

    static boolean contains(String text, String keyword) {
        return text != null && text.contains(keyword);
    }

    Object read(Session s, String id) throws Refused {
        for (Msg m : data.messages) {
            if (m.id.equals(id) && m.user.equals(s.user.UserName)) {
                m.is_read = true;
                return OK;
            }
        }
        throw new Refused("消息不存在");
    }

    Object unreadCounts(Session s) {
        List<Map<String, Integer>> r = new ArrayList<>();
        for (int type : new int[]{1, 2, 3, 99}) {
            int n = 0;
            for (Msg m : data.messages) {
                if (m.type == type && !m.is_read && m.user.equals(s.user.UserName) && m.tenant.equals(s.tenant.TenantId)) n++;
            }
            Map<String, Integer> c = new LinkedHashMap<>();
            c.put("type", type);
            c.put("ncount", n);
            r.add(c);
        }
        return r;
    }

    Reply messagePage(String id) {
        for (Msg m : data.messages) {
            if (m.id.equals(id)) {
                Reply r = new Reply();
                r.type = "text/html; charset=utf-8";
                r.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(m.title)
                        + "</title></head><body><h3>" + esc(m.title) + "</h3><p>" + esc(m.content)
                        + "</p><p>" + esc(m.createtime) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                return r;
            }
        }
        return plain(404, "Not Found");
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- password ----

    Object checkPassword(Session s, String loginName, String pwdMd5) throws Refused {
        if (!s.user.UserName.equals(loginName)) throw new Refused("只能校验当前登录用户的密码");
        return passwordMd5.get(loginName).equalsIgnoreCase(pwdMd5);
    }

    Object modifyPassword(Session s, String loginName, String newMd5, String oldMd5) throws Refused {
        if (!s.user.UserName.equals(loginName)) throw new Refused("只能修改当前登录用户的密码");
        if (!passwordMd5.get(loginName).equalsIgnoreCase(oldMd5)) throw new Refused("原密码错误，修改失败");
        return resetPassword(loginName, newMd5);
    }

    Object resetPassword(String loginName, String newMd5) throws Refused {
        if (!passwordMd5.containsKey(loginName)) throw new Refused("用户不存在，重置失败");
        if (newMd5 == null || !newMd5.matches("[0-9a-fA-F]{32}")) throw new Refused("新密码格式错误");
        passwordMd5.put(loginName, newMd5.toLowerCase());
        return true;
    }

    // ---- version and apk ----

    static long versionNumber(String version) throws Refused {
        String digits = version.replace(".", "");
        if (!digits.matches("\\d{1,18}")) throw new Refused("版本号格式错误");
        return Long.parseLong(digits);
    }

    Reply version(String asked, String base) throws Refused {
        if (versionNumber(data.app.version) <= versionNumber(asked)) {
            return envelope("0", "已是最新版本", null);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("is_constraint", data.app.is_constraint);
        r.put("description", data.app.description);
        r.put("apk_url", base + "apk/" + apkName());
        r.put("version", data.app.version);
        return ok(r);
    }

    String apkName() {
        return "app-" + data.app.version + ".apk";
    }

    /** A small zip (an apk is one) of the given size, the same bytes every start. */
    static byte[] buildApk(int size) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("assets/payload.bin"));
                byte[] payload = new byte[size];
                new Random(size).nextBytes(payload);
                zip.write(payload);
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    Reply apkRange(String range) {
        Reply r = new Reply();
        r.type = "application/vnd.android.package-archive";
        r.headers.put("Accept-Ranges", "bytes");
        int len = apk.length;
        if (range == null || !range.startsWith("bytes=")) {
            r.body = apk;
            return r;
        }
        String[] se = range.substring(6).split("-", 2);
        long start, end;
        try {
            start = se[0].isEmpty() ? len - Long.parseLong(se[1]) : Long.parseLong(se[0]);
            end = se[0].isEmpty() || se.length < 2 || se[1].isEmpty() ? len - 1 : Math.min(Long.parseLong(se[1]), len - 1);
        } catch (NumberFormatException e) {
            start = -1;
            end = -1;
        }
        if (start < 0 || start >= len || end < start) {
            r.status = 416;
            r.headers.put("Content-Range", "bytes */" + len);
            r.body = new byte[0];
            return r;
        }
        r.status = 206;
        r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + len);
        r.body = Arrays.copyOfRange(apk, (int) start, (int) end + 1);
        return r;
    }

    // ---- car location ----

    Object carCoordinate(Session s, Map<String, String> q) throws Refused {
        if (!"2".equals(s.user.User_Type)) throw new Refused("非车辆用户，无法上传位置");
        double longitude, latitude;
        try {
            longitude = Double.parseDouble(q.get("longitude"));
            latitude = Double.parseDouble(q.get("latitude"));
        } catch (RuntimeException e) {
            throw new Refused("坐标参数错误");
        }
        List<double[]> list = positions.computeIfAbsent(s.user.UserName, k -> new ArrayList<>());
        list.add(new double[]{longitude, latitude});
        System.out.println("[erpserver] position " + s.user.UserName + " longitude=" + longitude + " latitude=" + latitude);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", s.user.UserName + "-" + list.size());
        r.put("car_license", s.user.car_license);
        r.put("back_type", s.user.back_type);
        r.put("interval", s.user.interval);
        r.put("modified", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        r.put("modifier", s.user.Name);
        return r;
    }
}
