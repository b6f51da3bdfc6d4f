// Stand-in for the SDK's backend server: answers the endpoints the jobs call, on 127.0.0.1, from in-memory state.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One dispatcher over a table of path -> handler. Paths are matched without their leading and
 * trailing slashes, whatever base URL the client put in front. Three answer shapes are used:
 * the SDK's {"code":0,"message":"success","data":...}, the passport's
 * {"message":"success"|"error","data":{...,"error_code","description"}}, and the wallet
 * gateway's {"response":{"code":"CD0000","msg":...}}.
 */
public class BackendServer {

    interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A request: the path, and the query, form and JSON-body fields merged into one map. */
    static class Req {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        String str(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        long num(String name, long def) {
            try {
                return Long.parseLong(str(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A field sent through the passport's mix mode comes back in the clear. */
        String unmixed(String name) {
            return "1".equals(str("mix_mode")) ? unmix(str(name)) : str(name);
        }
    }

    /** An answer with its own status and content type (404s, downloads). */
    static class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static class User {
        long userId;
        String token;         // the passport's: the device's account list logs back in with it
        String accessToken;   // the game's session, from its login to its logout
        String openId;
        int userType;
        String mobile = "";
        String email = "";
        String thirdParty = "";   // platform:account of a third-party sign-in
        final long createTime = System.currentTimeMillis() / 1000;
        String nickname;
        String avatarUrl = "";
        String realName = "";
        String idNumber = "";
        int ageType = -1;
        long loginTime;
        long playSeconds;
        boolean online = true;
        final String deviceId;
        final Map<String, Long> devices = java.util.Collections.synchronizedMap(new LinkedHashMap<>());   // device id -> login time
        final Map<Long, JsonObject> coupons = new LinkedHashMap<>();   // by coupon id
        final Map<Integer, String> gifts = new LinkedHashMap<>();      // gift id -> cdkey

        User(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    static class Order {
        String orderId;
        String cpOrderId;
        String productId;
        String productName;
        long amount;
        long actualAmount;
        long couponId;       // the player's coupon the order takes, 0 for none
        User user;
        long createdAt = System.currentTimeMillis();
        int status;          // 0 created, 2 paid, 5 closed for timeout, 99 failed
        long payTime;
    }

    static final long ORDER_TTL_MS = 30 * 60 * 1000L;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Map<String, Handler> routes = new ConcurrentHashMap<>();
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();   // mobile or email -> code sent
    final Map<String, String> authCodes = new ConcurrentHashMap<>();  // authorization code -> mobile, "platform:code", or "" (visitor)
    final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    final Map<String, Order> orders = new ConcurrentHashMap<>();      // by order id and by cp order id
    final List<User> users = new CopyOnWriteArrayList<>();
    final AtomicLong ids = new AtomicLong(7_000_001);
    final Random random = new Random();
    volatile User session;
    volatile int curfewBegin = 22, curfewEnd = 8;

    DrawerRoutes drawer;
    WalletRoutes wallet;
    private HttpServer http;
    private ExecutorService executor;

    public BackendServer() {
        AccountRoutes.register(this);
        PayRoutes.register(this);
        DrawerRoutes.register(this);
        WalletRoutes.register(this);
    }

    /** Listens on 127.0.0.1; port 0 takes a free one. Returns the bound port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** "127.0.0.1:port", the host part the SDK's config takes. */
    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + host() + "/";
    }

    /** The last code sent by SMS (or mail) to this number or address, as its owner would read it. */
    public String sentCode(String mobileOrEmail) {
        return smsCodes.get(mobileOrEmail);
    }

    /** The pay channel's notice that an order was paid. */
    public boolean notifyPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null || order.status != 0) {
            return false;
        }
        order.status = 2;
        order.payTime = System.currentTimeMillis() / 1000;
        DrawerRoutes.use(order.user, order.couponId, order.payTime);
        return true;
    }

    /** Money paid into a wallet (the uid a wallet request names, "" for none): its balance grows. */
    public void fundWallet(String uid, long fen) {
        wallet.wallets.computeIfAbsent(uid, k -> new WalletRoutes.Wallet()).balance += fen;
    }

    /** A discount the merchant grants on its trades: the cashier lists it (on its full-screen page). */
    public void offerDiscount(String merchantId, String name, long fen) {
        wallet.discounts.put(merchantId, obj("discount_id", "D" + ids.getAndIncrement(), "discount_name", name,
                "discount_amount", fen, "status", "1", "merchant_id", merchantId, "discount_abstract", name));
    }

    /** Publishes a newer version of a package: the update check offers it and serves its file. */
    public void publishUpdate(String pkg, int versionCode, byte[] apk) {
        drawer.updates.put(pkg, new Object[]{versionCode, apk});
    }

    /** How many of the customer service's messages to a device are unread (message/unread_count answers it). */
    public void setUnreadServiceMessages(String deviceId, int unread) {
        drawer.unreadServiceMessages.put(deviceId, unread);
    }

    /** The player's VIP level as paying reaches it: a paid order brings the user's paid total to level x 100 yuan. */
    public void setVipLevel(long userId, int level) {
        for (User u : users) {
            if (u.userId == userId) {
                Order o = new Order();
                o.orderId = "vip" + ids.getAndIncrement();
                o.user = u;
                o.amount = o.actualAmount = level * 10000L - drawer.paid(u);
                o.status = 2;
                orders.put(o.orderId, o);
            }
        }
    }

    /** Whether the app settings (debug_panel_settings) let the drawer's settings page open the debug panel. */
    public void setDebugPanelEnabled(boolean enabled) {
        drawer.debugPanel = enabled;
    }

    /** The curfew of minors, from hour to hour of the server's day (default 22 to 8). */
    public void setCurfewHours(int beginHour, int endHour) {
        curfewBegin = beginHour;
        curfewEnd = endHour;
    }

    /** The running curfew as begin and end epoch seconds, or null outside its hours. */
    long[] curfewNow() {
        java.time.ZonedDateTime now = java.time.ZonedDateTime.now();
        int h = now.getHour();
        boolean in = curfewBegin <= curfewEnd ? h >= curfewBegin && h < curfewEnd : h >= curfewBegin || h < curfewEnd;
        if (!in) {
            return null;
        }
        java.time.ZonedDateTime begin = now.truncatedTo(java.time.temporal.ChronoUnit.DAYS).withHour(curfewBegin);
        if (begin.isAfter(now)) begin = begin.minusDays(1);
        long hours = ((curfewEnd - curfewBegin) % 24 + 24) % 24;
        return new long[]{begin.toEpochSecond(), begin.plusHours(hours).toEpochSecond()};
    }

    void on(String path, Handler handler) {
        routes.put(trim(path), handler);
    }

    private static String trim(String path) {
        int s = 0, e = path.length();
        while (s < e && path.charAt(s) == '/') s++;
        while (e > s && path.charAt(e - 1) == '/') e--;
        return path.substring(s, e);
    }

    private void serve(HttpExchange ex) throws IOException {
        Object answer;
        try {
            Req req = read(ex);
            Handler h = routes.get(req.path);
            answer = h == null ? new Raw(404, "text/plain", ("no such path: /" + req.path).getBytes(StandardCharsets.UTF_8)) : h.handle(req);
        } catch (Exception e) {
            answer = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        Raw raw = answer instanceof Raw ? (Raw) answer
                : new Raw(200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.body);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req req = new Req(ex.getRequestMethod(), trim(ex.getRequestURI().getPath()));
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = req.headers.getOrDefault("content-type", "");
        if (type.contains("json") || body.trim().startsWith("{")) {
            try {
                JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(en -> req.params.put(en.getKey(),
                        en.getValue().isJsonPrimitive() ? en.getValue().getAsString() : en.getValue().toString()));
            } catch (RuntimeException ignored) {
                // not JSON after all
            }
        } else if (!type.contains("multipart")) {
            parseForm(body, req.params);
        }
        return req;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The passport's mix mode: each byte XOR 5, written as two hex digits. */
    static String unmix(String s) {
        if (s.isEmpty() || s.length() % 2 != 0 || !s.matches("[0-9a-fA-F]+")) {
            return s;
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16) ^ 5);
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    // ---- answer shapes ----

    /** A JSON object from key, value pairs; values go through gson. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonObject ok(Object data) {
        JsonObject o = obj("code", 0, "message", "success", "log_id", UUID.randomUUID().toString().replace("-", ""));
        if (data != null) {
            o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }
        return o;
    }

    static JsonObject fail(int code, String message) {
        return obj("code", code, "message", message, "log_id", UUID.randomUUID().toString().replace("-", ""));
    }

    static JsonObject passportOk(JsonObject data) {
        return obj("message", "success", "data", data);
    }

    static JsonObject passportFail(int errorCode, String description) {
        return obj("message", "error", "data", obj("error_code", errorCode, "description", description));
    }

    /** "http://host:port" as the client reached this server. */
    static String host(Req r) {
        return "http://" + r.headers.getOrDefault("host", "127.0.0.1");
    }

    /** A plain web page, for the URLs the server hands out to web views. */
    static Raw page(String title, String text) {
        String html = "<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static Raw notFound() {
        return new Raw(404, "text/plain", new byte[0]);
    }

    // ---- shared state helpers ----

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String newCode(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    User newUser(String deviceId, int userType) {
        User u = new User(deviceId);
        u.userId = ids.getAndIncrement();
        u.openId = "open_" + u.userId;
        u.userType = userType;
        u.nickname = (userType == 1 ? "visitor_" : "user_") + u.userId;
        users.add(u);
        u.devices.put(deviceId, System.currentTimeMillis() / 1000);
        DrawerRoutes.welcome(this, u);
        return login(u);
    }

    User login(User u) {
        if (u.token != null) {
            usersByToken.remove(u.token);
        }
        u.token = newToken();
        usersByToken.put(u.token, u);
        return play(u);
    }

    /** The game's session on the account: an access token (a new one after the game logged out). */
    User play(User u) {
        if (u.accessToken == null) {
            u.accessToken = newToken();
            usersByToken.put(u.accessToken, u);
        }
        u.loginTime = System.currentTimeMillis() / 1000;
        u.online = true;
        session = u;
        return u;
    }

    /** The game's logout: its access token ends; the passport token stays. */
    void endPlay(User u) {
        u.online = false;
        if (u.accessToken != null) {
            usersByToken.remove(u.accessToken);
            u.accessToken = null;
        }
        if (session == u) {
            session = null;
        }
    }

    void logout(User u) {
        endPlay(u);
        usersByToken.remove(u.token);
    }

    /**
     * The user a request names: by token, access_token, sdk_open_id/open_id or user_id. A call that
     * names none acts for the account last logged in on the device, as its session would.
     */
    User user(Req req) {
        boolean named = false;
        for (String k : new String[]{"token", "access_token", "mobile_access_token", "sdk_open_id", "open_id", "user_id"}) {
            named |= !req.str(k).isEmpty();
        }
        if (!named) {
            return session;
        }
        for (String k : new String[]{"token", "access_token", "mobile_access_token"}) {
            User u = usersByToken.get(req.str(k));
            if (u != null) return u;
        }
        for (User u : users) {
            if (u.openId.equals(req.str("sdk_open_id")) || u.openId.equals(req.str("open_id"))
                    || (u.online && String.valueOf(u.userId).equals(req.str("user_id")))) {
                return u;
            }
        }
        return null;
    }

    User byMobile(String mobile) {
        for (User u : users) {
            if (!mobile.isEmpty() && mobile.equals(u.mobile)) return u;
        }
        return null;
    }
}
