// Stand-in for the SDK's backend server: goods, order creation, direct pay, byte-coin recharge and pay status endpoints.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import static server.BackendServer.fail;
import static server.BackendServer.obj;
import static server.BackendServer.ok;

final class PayRoutes {
    static final int ERR_REAL_NAME = -2022;
    static final int ERR_MINOR_LIMIT = -2026;
    static final int ERR_ORDER = -4004;
    static final int ERR_PARAMS = -1003;
    /** What a minor may pay at once, in cents. */
    static final long MINOR_SINGLE_LIMIT = 5000;
    static final int PAY_CHANNEL_ALIPAY = 0;

    /** The game's goods: product id, name, price in cents. */
    static final Object[][] GOODS = {
            {"coin_60", "60金币", 600L},
            {"coin_300", "300金币", 3000L},
            {"month_card", "月卡", 2800L},
    };

    private final BackendServer s;

    private PayRoutes(BackendServer s) {
        this.s = s;
    }

    static void register(BackendServer s) {
        PayRoutes p = new PayRoutes(s);
        s.on("gsdk/payment/query_goods_with_activity", p::goods);
        s.on("gsdk/usdk/payment/order/create", p::createOrder);
        s.on("gsdk/usdk/payment/pay_benefits", p::benefits);
        s.on("gsdk/usdk/payment/direct_pay", p::directPay);
        s.on("gsdk/usdk/bytecoin/direct_pay", p::recharge);
        s.on("gsdk/usdk/bytecoin/get_suggest_pay_counts", p::suggest);
        s.on("gsdk/usdk/payment/pay_status", p::payStatus);
        s.on("pay/h5", r -> BackendServer.page("支付", "订单" + r.str("order_id") + "待支付。"));
    }

    Object goods(BackendServer.Req r) {
        if (s.user(r) == null) {
            return fail(AccountRoutes.ERR_TOKEN, "登录已过期，请重新登录");
        }
        JsonArray list = new JsonArray();
        for (Object[] g : GOODS) {
            list.add(obj("product_id", g[0], "product_name", g[1], "price", g[2], "currency", "CNY",
                    "server_id", r.str("server_id"), "role_id", r.str("role_id")));
        }
        return ok(obj("goods", list));
    }

    /** The checks before any payment: a known user, verified, and within a minor's limit. */
    Object refuse(BackendServer.User u, long amount) {
        if (u == null) {
            return fail(AccountRoutes.ERR_TOKEN, "登录已过期，请重新登录");
        }
        if (amount <= 0) {
            return fail(ERR_PARAMS, "金额不正确");
        }
        if (u.ageType == -1) {
            return fail(ERR_REAL_NAME, "请先完成实名认证再支付");
        }
        if (u.ageType < 18 && amount > MINOR_SINGLE_LIMIT) {
            return fail(ERR_MINOR_LIMIT, "未成年人单次最多支付" + MINOR_SINGLE_LIMIT / 100 + "元");
        }
        return null;
    }

    BackendServer.Order newOrder(BackendServer.Req r, BackendServer.User u, long amount, long actual) {
        BackendServer.Order o = new BackendServer.Order();
        o.orderId = "SO" + s.ids.getAndIncrement();
        o.cpOrderId = r.str("cp_order_id").isEmpty() ? r.str("request_sn") : r.str("cp_order_id");
        o.productId = r.str("product_id");
        o.productName = r.str("product_name");
        o.amount = amount;
        o.actualAmount = actual;
        o.user = u;
        s.orders.put(o.orderId, o);
        if (!o.cpOrderId.isEmpty()) {
            s.orders.put(o.cpOrderId, o);
        }
        return o;
    }

    /** Answers the order as a base64 JSON pay info for the channel's cashier. */
    Object createOrder(BackendServer.Req r) {
        BackendServer.User u = s.user(r);
        long amount = r.num("amount", 0);
        Object refused = refuse(u, amount);
        if (refused != null) {
            return refused;
        }
        BackendServer.Order o = newOrder(r, u, amount, amount);
        JsonObject info = obj("out_order_no", o.orderId, "uid", String.valueOf(u.userId), "merchant_id", r.str("channel_id"),
                "app_id", r.str("aid"), "total_amount", amount, "currency", "CNY", "subject", o.productName, "body", r.str("product_desc"),
                "trade_time", String.valueOf(o.createdAt / 1000), "valid_time", String.valueOf(BackendServer.ORDER_TTL_MS / 1000),
                "product_code", "pay", "product_id", o.productId, "payment_type", "direct", "trade_type", "APP", "version", "2.0",
                "sign_type", "MD5", "sign", "", "notify_url", r.str("callback_url"),
                "risk_info", "", "exts", obj("sdk_open_id", u.openId, "device_id", lastDevice(u)).toString());
        return ok(Base64.getEncoder().encodeToString(info.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The device the account last logged in from. */
    static String lastDevice(BackendServer.User u) {
        String device = "";
        long at = -1;
        synchronized (u.devices) {
            for (Map.Entry<String, Long> d : u.devices.entrySet()) {
                if (d.getValue() >= at) {
                    device = d.getKey();
                    at = d.getValue();
                }
            }
        }
        return device;
    }

    /** Coupons and byte-coins that may go towards this payment. */
    Object benefits(BackendServer.Req r) {
        BackendServer.User u = s.user(r);
        long amount = r.num("total_amount", 0);
        Object refused = refuse(u, amount);
        if (refused != null) {
            return refused;
        }
        return ok(obj("user_coupons", DrawerRoutes.coupons(u, amount), "actual_amount_with_bytecoin", amount, "bytecoin_deduction_amount", 0));
    }

    Object directPay(BackendServer.Req r) {
        BackendServer.User u = s.user(r);
        long amount = r.num("amount", 0);
        long actual = r.num("actual_amount", amount) - r.num("bytecoin_deduction_amount", 0);
        Object refused = refuse(u, amount);
        if (refused != null) {
            return refused;
        }
        if (actual < 0 || actual > amount) {
            return fail(ERR_PARAMS, "实付金额不正确");
        }
        BackendServer.Order o = newOrder(r, u, amount, actual);
        o.couponId = r.num("coupon_id", 0);
        return ok(payData(o, (int) r.num("pay_channel", 0), r));
    }

    Object recharge(BackendServer.Req r) {
        BackendServer.User u = s.user(r);
        long actual = r.num("acutal_amount", 0);
        Object refused = refuse(u, actual);
        if (refused != null) {
            return refused;
        }
        BackendServer.Order o = newOrder(r, u, actual, actual);
        o.productId = "bytecoin";
        o.productName = r.num("total_bytecoin_amount", 0) + "币";
        return ok(payData(o, (int) r.num("pay_channel", 0), r));
    }

    /** What the client hands to Alipay (type 2) or to WeChat's H5 page (type 1). */
    JsonObject payData(BackendServer.Order o, int payChannel, BackendServer.Req r) {
        JsonObject data = obj("order_id", o.orderId, "order_id_out", o.cpOrderId, "pay_status", 0, "amount", o.amount,
                "actual_amount", o.actualAmount, "type", payChannel == PAY_CHANNEL_ALIPAY ? 2 : 1);
        if (payChannel == PAY_CHANNEL_ALIPAY) {
            data.addProperty("order_info", "out_trade_no=" + o.orderId + "&total_amount=" + o.actualAmount / 100.0 + "&subject=" + o.productName);
        } else {
            data.addProperty("mweb_url", BackendServer.host(r) + "/pay/h5?order_id=" + o.orderId);
        }
        // As the client's pay session reads it: the pay string or page in sdk_info, the way (2 Alipay,
        // 1 WeChat) in trade_info. tt_sign stays empty: the stand-in holds no key the SDK trusts.
        String orderInfo = data.has("order_info") ? data.get("order_info").getAsString() : "";
        data.add("sdk_info", obj("url", orderInfo, "order_info", orderInfo, "mweb_url", data.has("mweb_url") ? data.get("mweb_url").getAsString() : "",
                "refer", BackendServer.host(r).replaceFirst("^https?://", ""), "sign", o.orderId, "sign_type", "RSA"));
        data.add("trade_info", obj("way", payChannel == PAY_CHANNEL_ALIPAY ? 2 : 1, "tt_sign", "", "tt_sign_type", "RSA",
                "call_back_url", r.str("callback_url")));
        return data;
    }

    Object suggest(BackendServer.Req r) {
        if (s.user(r) == null) {
            return fail(AccountRoutes.ERR_TOKEN, "登录已过期，请重新登录");
        }
        JsonArray list = new JsonArray();
        for (int yuan : new int[]{6, 30, 68, 128}) {
            list.add(obj("actualAmount", yuan * 100, "hot", yuan == 30, "bytecoinAmount", yuan * 10, "discountAmount", 0));
        }
        return ok(list);
    }

    /** 0 created, 2 paid, 5 closed for timeout; an unknown order is an error. */
    Object payStatus(BackendServer.Req r) {
        BackendServer.Order o = s.orders.get(r.str("cp_order_id"));
        if (o == null) {
            return fail(ERR_ORDER, "订单不存在");
        }
        if (o.status == 0 && System.currentTimeMillis() - o.createdAt > BackendServer.ORDER_TTL_MS) {
            o.status = 5;
        }
        return ok(obj("status", o.status, "pay_time", o.payTime, "order_id", o.orderId, "amount", o.amount,
                "actual_amount", o.actualAmount, "coupon_id", o.couponId));
    }
}
