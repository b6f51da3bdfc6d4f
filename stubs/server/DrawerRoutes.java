// Stand-in for the SDK's backend server: app settings, drawer pages (coupons, gifts, VIP, assets, home), popups, red dots, customer-service unread count and update check.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static server.BackendServer.fail;
import static server.BackendServer.obj;
import static server.BackendServer.ok;

final class DrawerRoutes {
    static final int ERR_GIFT_EMPTY = 5001;
    static final int ERR_GIFT_COLLECTED = 5002;
    static final int ERR_VISITOR_UPGRADE = 5005;
    static final int ERR_VIP_COLLECTED = -5001;
    static final int ERR_VIP_LEVEL = -5003;
    /** A coupon's status as the client reads it: 0 available, 1 frozen, 2 used, 3 expired. */
    static final int COUPON_UNUSED = 0;
    static final int COUPON_USED = 2;

    /** The game's gift packs: id, title, content, VIP level needed, quantity. */
    static final Object[][] GIFTS = {
            {101, "新手礼包", "金币100、药水2瓶", 0, 1000},
            {102, "每周礼包", "金币300", 1, 500},
            {103, "会员礼包", "稀有坐骑1匹", 3, 100},
    };
    /** VIP coupon batches: id, title, threshold and reduction in cents, VIP level needed. */
    static final Object[][] VIP_COUPONS = {
            {501L, "满50减5", 5000L, 500L, 0},
            {502L, "满100减20", 10000L, 2000L, 2},
    };

    private final BackendServer s;
    final Map<String, Object[]> updates = new ConcurrentHashMap<>();   // package -> {version code, apk bytes}
    final Map<String, Integer> unreadServiceMessages = new ConcurrentHashMap<>();   // device id -> unread
    final long policyTime = System.currentTimeMillis() / 1000;
    volatile boolean debugPanel;

    private DrawerRoutes(BackendServer s) {
        this.s = s;
    }

    static void register(BackendServer s) {
        DrawerRoutes d = new DrawerRoutes(s);
        s.drawer = d;
        s.on("gsdk/usdk/coupon/list", r -> d.withUser(r, u -> ok(obj("user_coupons", list(u, (int) r.num("status", COUPON_UNUSED))))));
        s.on("usdk/coupon/detail", d::couponDetail);
        s.on("usdk/game/get_giftpkg", r -> d.withUser(r, u -> ok(obj("title", "游戏礼包", "list", d.gifts(u, -1, false)))));
        s.on("usdk/game/get_my_giftpkg", r -> d.withUser(r, u -> ok(obj("title", "我的礼包", "list", d.gifts(u, -1, true)))));
        s.on("usdk/game/get_gift", d::collectGift);
        s.on("usdk/vip/gift", r -> d.withUser(r, u -> ok(obj("gift_list", d.gifts(u, (int) r.num("level", 0), false), "page_total", 1))));
        s.on("usdk/vip/coupon", d::vipCoupons);
        s.on("usdk/vip/receive", d::vipReceive);
        s.on("usdk/vip/searchhint", d::searchHint);
        s.on("usdk/vip/detail", r -> d.withUser(r, u -> ok(obj("level", d.level(u), "next_level", d.level(u) < 5, "experience", d.paid(u) / 100,
                "current_lowest_experience", d.level(u) * 100, "next_level_experience", (d.level(u) + 1) * 100,
                "rule_url", BackendServer.host(r) + "/vip/rules", "privilege_url", BackendServer.host(r) + "/vip/privileges"))));
        s.on("vip/rules", r -> BackendServer.page("会员规则", "每充值100元升一级，最高5级。"));
        s.on("vip/privileges", r -> BackendServer.page("会员特权", "每个等级都有优惠券和礼包。"));
        s.on("usdk/personal/my_assets_detail", d::assets);
        s.on("usdk/main_interface/get_info", r -> ok(obj("tab_list", tabs(BackendServer.host(r)), "horizontal_list", panel(BackendServer.host(r)))));
        s.on("drawer/wallet", d::walletPage);
        s.on("drawer/orders", d::ordersPage);
        s.on("drawer/activities", r -> BackendServer.page("活动", "精彩活动即将开启，敬请期待。"));
        s.on("drawer/notices", r -> BackendServer.page("公告", "欢迎来到游戏。"));
        s.on("usdk/main_interface/get_retpot", d::redDots);
        s.on("usdk/popups/get_list", d::popups);
        s.on("service/settings/v3", r -> ok(obj("settings", obj("sdk_settings", obj("mWhiteList", new String[0],
                "mFunctionConfig", "member,coupons,coins,wallet,welfare,order"), "debug_panel_settings", obj("dp_enabled", d.debugPanel)),
                "ctx_infos", String.valueOf(d.policyTime))));
        s.on("message/unread_count", r -> ok(obj("unread_count", d.unreadServiceMessages.getOrDefault(r.str("device_id"), 0))));
        s.on("usdk/pkg/query_update", d::queryUpdate);
        s.on("usdk/pkg/download", d::download);
        s.on("popup/notice", r -> BackendServer.page("公告", "欢迎来到游戏。"));
        s.on("popup/real_name", r -> BackendServer.page("实名认证", "请完成实名认证后继续游戏。"));
    }

    /** Every new account starts with one welcome coupon. */
    static void welcome(BackendServer s, BackendServer.User u) {
        long id = s.ids.getAndIncrement();
        u.coupons.put(id, coupon(id, "新人优惠券", 600, 100, 0L, 2));
    }

    static JsonObject coupon(long id, String name, long threshold, long reduce, long batchId, int sendType) {
        long now = System.currentTimeMillis() / 1000;
        return obj("coupon_id", id, "coupon_type", 2, "threshold_amount", threshold, "reduce_amount", reduce, "discount_rate", 0,
                "discount_limit_amount", 0, "valid_start_time", now, "valid_end_time", now + 30 * 86400, "consumed_time", 0,
                "status", COUPON_UNUSED, "use_type", 1, "coupon_name", name, "batch_id", batchId, "activity_id", 0, "send_type", sendType);
    }

    static JsonArray list(BackendServer.User u, int status) {
        JsonArray a = new JsonArray();
        u.coupons.values().stream().filter(c -> c.get("status").getAsInt() == status).forEach(a::add);
        return a;
    }

    /**
     * The unused coupons as the cashier reads them for an order of this amount: usable (1) where the
     * amount reaches the threshold within the validity, with the amount off and left to pay; usable
     * ones first, the best of them first.
     */
    static JsonArray coupons(BackendServer.User u, long amount) {
        long now = System.currentTimeMillis() / 1000;
        JsonArray a = new JsonArray();
        u.coupons.values().stream().filter(c -> c.get("status").getAsInt() == COUPON_UNUSED).map(c -> {
            boolean usable = c.get("threshold_amount").getAsLong() <= amount
                    && c.get("valid_start_time").getAsLong() <= now && now <= c.get("valid_end_time").getAsLong();
            long off = usable ? Math.min(amount, c.get("reduce_amount").getAsLong()) : 0;
            JsonObject o = c.deepCopy();
            for (Map.Entry<String, JsonElement> e : obj("usable", usable ? 1 : 0, "total_amount", amount, "coupon_amount", off,
                    "actual_amount", amount - off, "actual_amount_with_bytecoin", amount - off, "bytecoin_deduction_amount", 0,
                    "total_deduction_amount", off).entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
            return o;
        }).sorted(Comparator.comparingLong((JsonObject o) -> -o.get("usable").getAsLong()).thenComparingLong(o -> -o.get("coupon_amount").getAsLong()))
                .forEach(a::add);
        return a;
    }

    /** A paid order's coupon is used: no longer offered, and listed among the used ones. */
    static void use(BackendServer.User u, long couponId, long paidAt) {
        JsonObject c = u.coupons.get(couponId);
        if (c != null) {
            c.addProperty("status", COUPON_USED);
            c.addProperty("consumed_time", paidAt);
        }
    }

    Object withUser(BackendServer.Req r, AccountRoutes.UserHandler h) throws Exception {
        BackendServer.User u = s.user(r);
        return u == null ? fail(AccountRoutes.ERR_TOKEN, "登录已过期，请重新登录") : h.handle(u);
    }

    long paid(BackendServer.User u) {
        return s.orders.values().stream().distinct().filter(o -> o.user == u && o.status == 2).mapToLong(o -> o.actualAmount).sum();
    }

    /** One VIP level for each 100 yuan paid, up to 5. */
    int level(BackendServer.User u) {
        return (int) Math.min(5, paid(u) / 10000);
    }

    JsonArray gifts(BackendServer.User u, int level, boolean mine) {
        JsonArray a = new JsonArray();
        for (Object[] g : GIFTS) {
            int id = (Integer) g[0];
            if ((mine && !u.gifts.containsKey(id)) || (level >= 0 && (Integer) g[3] > level)) continue;
            a.add(obj("gift_id", id, "app_id", 0, "weights", 0, "content", g[2], "title", g[1], "usage_method", "在游戏内兑换礼包码",
                    "usage_scope", "全服", "icon", "", "gift_type", 1, "begin_time", policyTime, "expire_time", policyTime + 90 * 86400,
                    "status", u.gifts.containsKey(id) ? 1 : 0, "quantity", g[4], "get_gift_time", 0, "online_time", policyTime,
                    "props", new JsonArray(), "cdkey", u.gifts.getOrDefault(id, ""), "game_name", "游戏", "station_url", "",
                    "download_url", "", "package_name", ""));
        }
        return a;
    }

    Object collectGift(BackendServer.Req r) throws Exception {
        return withUser(r, u -> {
            int id = (int) r.num("gift_id", -1);
            Object[] gift = null;
            for (Object[] g : GIFTS) if ((Integer) g[0] == id) gift = g;
            if (gift == null) return fail(ERR_GIFT_EMPTY, "礼包已领完");
            if (u.userType == 1) return fail(ERR_VISITOR_UPGRADE, "请先绑定手机号");
            if (u.gifts.containsKey(id)) return fail(ERR_GIFT_COLLECTED, "你已领取过该礼包");
            if ((Integer) gift[3] > level(u)) return fail(ERR_VIP_LEVEL, "会员等级不足");
            u.gifts.put(id, "GIFT" + id + "-" + s.newCode(8));
            return ok(obj("gift_id", id, "cdkey", u.gifts.get(id)));
        });
    }

    JsonObject vipCoupon(Object[] c) {
        return obj("id", c[0], "activity_id", 0, "title", c[1], "description", c[1], "status", 0, "validity_period_type", 1,
                "valid_begin_time", policyTime, "valid_end_time", policyTime + 30 * 86400, "valid_period", 30, "discount_type", 2,
                "threshold", c[2], "break_denomination", c[3], "ratio_denomination", 0, "total", 1, "has_only_one_app_id", 1,
                "app_id", 0, "download_url", "", "package_name", "", "game_name", "游戏");
    }

    Object vipCoupons(BackendServer.Req r) throws Exception {
        return withUser(r, u -> {
            JsonArray a = new JsonArray();
            for (Object[] c : VIP_COUPONS) {
                if ((Integer) c[4] <= r.num("level", 0) && ((String) c[1]).contains(r.str("keyword"))) a.add(vipCoupon(c));
            }
            return ok(obj("coupon_list", a, "page_total", 1));
        });
    }

    Object vipReceive(BackendServer.Req r) throws Exception {
        return withUser(r, u -> {
            long pid = r.num("pid", -1);
            for (Object[] c : VIP_COUPONS) {
                if ((Long) c[0] != pid) continue;
                if ((Integer) c[4] > level(u)) return fail(ERR_VIP_LEVEL, "会员等级不足");
                if (u.coupons.values().stream().anyMatch(x -> x.get("batch_id").getAsLong() == pid)) return fail(ERR_VIP_COLLECTED, "你已领取过该优惠券");
                long id = s.ids.getAndIncrement();
                u.coupons.put(id, coupon(id, (String) c[1], (Long) c[2], (Long) c[3], pid, 3));
                return ok(null);
            }
            return fail(ERR_GIFT_EMPTY, "优惠券不存在");
        });
    }

    Object couponDetail(BackendServer.Req r) {
        for (Object[] c : VIP_COUPONS) {
            if ((Long) c[0] == r.num("batch_id", -1)) {
                JsonObject d = vipCoupon(c);
                d.add("games", new JsonArray());
                d.addProperty("detailed_instructions", "订单满" + (Long) c[2] / 100 + "元可用");
                d.addProperty("send_type", r.num("send_type", 3));
                d.addProperty("name", (String) c[1]);
                d.addProperty("station_url", "");
                return ok(d);
            }
        }
        return fail(ERR_GIFT_EMPTY, "优惠券不存在");
    }

    Object searchHint(BackendServer.Req r) {
        JsonArray a = new JsonArray();
        Object[][] items = r.num("privilege_sort", 1) == 3 ? GIFTS : VIP_COUPONS;
        for (Object[] i : items) {
            if (!r.str("keyword").isEmpty() && ((String) i[1]).toLowerCase().contains(r.str("keyword").toLowerCase())) a.add(obj("name", i[1], "appid", 0));
        }
        return ok(a);
    }

    Object assets(BackendServer.Req r) throws Exception {
        return withUser(r, u -> {
            long soon = System.currentTimeMillis() / 1000 + 7 * 86400;
            long expiring = u.coupons.values().stream().filter(c -> c.get("status").getAsInt() == COUPON_UNUSED && c.get("valid_end_time").getAsLong() < soon).count();
            return ok(obj("expires", new Object[]{obj("type", 1, "expire_count", expiring), obj("type", 2, "expire_count", 0)}));
        });
    }

    /**
     * The drawer's home tabs by the types its home page opens: 1 a web page (here, at this server), 0
     * the gift packs, 2 my assets, 3 more (the customer service's dot shows on it); my assets and more
     * also carry the client's own tab types (3, 4).
     */
    static JsonArray tabs(String host) {
        JsonArray a = new JsonArray();
        a.add(tab("活动", "精彩活动", 1, host + "/drawer/activities"));
        a.add(tab("公告", "最新公告", 1, host + "/drawer/notices"));
        a.add(tab("礼包", "游戏礼包", 0, ""));
        a.add(tab("我的资产", "礼包与优惠券", 2, ""));
        a.add(tab("更多", "设置与客服", 3, ""));
        a.get(0).getAsJsonObject().addProperty("default", 1);
        a.get(3).getAsJsonObject().addProperty("tabType", 3);
        a.get(4).getAsJsonObject().addProperty("tabType", 4);
        return a;
    }

    /** The three-button panel by the types its home page opens: 6 the wallet and 7 the orders (web pages here), 2 welfare. */
    static JsonArray panel(String host) {
        JsonArray a = new JsonArray();
        a.add(tab("钱包", "", 6, host + "/drawer/wallet"));
        a.add(tab("福利", "", 2, ""));
        a.add(tab("订单", "", 7, host + "/drawer/orders"));
        return a;
    }

    Object walletPage(BackendServer.Req r) {
        BackendServer.User u = s.user(r);
        if (u == null) return BackendServer.page("钱包", "请先登录");
        WalletRoutes.Wallet w = s.wallet.wallets.get(String.valueOf(u.userId));
        return BackendServer.page("钱包", "余额 " + (w == null ? 0 : w.balance) / 100.0 + " 元");
    }

    Object ordersPage(BackendServer.Req r) {
        BackendServer.User u = s.user(r);
        StringBuilder b = new StringBuilder();
        s.orders.values().stream().distinct().filter(o -> u != null && o.user == u).forEach(o -> b.append(o.productName).append(" ")
                .append(o.amount / 100.0).append(" 元 ").append(o.status == 2 ? "已支付" : o.status == 0 ? "待支付" : o.status == 99 ? "支付失败" : "已关闭").append("<br>"));
        return BackendServer.page("订单", b.length() == 0 ? "暂无订单" : b.toString());
    }

    static JsonObject tab(String title, String desc, int type, String content) {
        return obj("title", title, "desc", desc, "icon", "", "default", 0, "content", content, "target_type", type);
    }

    /** Type 1 while the account's real name is missing; 4 and 5 when the user and privacy policies changed. */
    Object redDots(BackendServer.Req r) {
        BackendServer.User u = s.user(r);
        JsonArray a = new JsonArray();
        if (u != null && u.ageType == -1) a.add(obj("rp_type", 1, "timestamp", policyTime));
        a.add(obj("rp_type", 4, "timestamp", policyTime));
        a.add(obj("rp_type", 5, "timestamp", policyTime));
        return ok(obj("rp_list", a));
    }

    /** A notice popup for everyone, and a real-name reminder while the account lacks one. */
    Object popups(BackendServer.Req r) {
        BackendServer.User u = s.user(r);
        String host = BackendServer.host(r);
        JsonArray items = new JsonArray();
        items.add(obj("popups_id", 1, "priority", 1, "popups_type", 1, "show_type", 1, "page_url", host + "/popup/notice", "start_time", policyTime, "expire_time", policyTime + 86400));
        if (u != null && u.ageType == -1) {
            items.add(obj("popups_id", 2, "priority", 2, "popups_type", 1, "show_type", 1, "page_url", host + "/popup/real_name", "start_time", policyTime, "expire_time", policyTime + 86400));
        }
        return ok(new Object[]{obj("popups_type", 1, "list", items)});
    }

    /** A newer version is offered once one was published for the package. */
    Object queryUpdate(BackendServer.Req r) {
        Object[] latest = updates.get(r.str("pkg_name"));
        if (latest == null || (Integer) latest[0] <= r.num("cur_version_code", 0)) {
            return ok(obj());
        }
        return ok(obj("download_url", BackendServer.host(r) + "/usdk/pkg/download?pkg_name=" + r.str("pkg_name"),
                "version_code", latest[0]));
    }

    Object download(BackendServer.Req r) {
        Object[] latest = updates.get(r.str("pkg_name"));
        return latest == null ? BackendServer.notFound() : new BackendServer.Raw(200, "application/vnd.android.package-archive", (byte[]) latest[1]);
    }
}
