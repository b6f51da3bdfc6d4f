// Stand-in for the SDK's backend server: the wallet's gateway (cashier trade, cards, password, withdraw), keyed by its method field.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static server.BackendServer.obj;

final class WalletRoutes {
    static final String OK = "CD0000";
    /** Any code the wallet lists under no branch of its own: it shows the msg. */
    static final String ERR_TRADE = "CD0003";
    /** The wallet reads CD0002 from trade_confirm as "SMS code needed" and opens its SMS page. */
    static final String NEED_SMS = "CD0002";
    static final String ERR_PAY_SMS = "PS1302";
    /** Banks whose cards confirm each payment with an SMS code. */
    static final java.util.Set<String> SMS_BANKS = java.util.Collections.singleton("CMB");
    static final String ERR_SMS_CODE = "CD1831";
    /** The wallet opens its real-name page on this code and confirms again with the code typed there. */
    static final String NEED_IDENTITY = "CH_SUB_0075";
    /** Payments of this many fen or more ask for the last six characters of the payer's identity number. */
    static final long IDENTITY_CHECK_FEN = 50_000L;
    static final String ERR_PWD_WRONG = "MT1001";
    static final String ERR_PWD_LOCKED = "MT1002";
    static final int PWD_TRIES = 5;
    static final String WITHDRAW_CREATE = "cashdesk.sdk.withdraw.create";
    static final String WITHDRAW_CONFIRM = "cashdesk.sdk.withdraw.confirm";
    /** More withdraw creates than this in a window answer CD4009 with the seconds to wait. */
    static final int WITHDRAW_LIMIT = 5;
    static final long WITHDRAW_WINDOW_MS = 60_000L;
    /** Withdrawals of this many fen or more wait for a review before the bank pays. */
    static final long WITHDRAW_REVIEW_FEN = 500_000L;

    static class Wallet {
        String pwd = "";
        int pwdFails;
        String name = "";
        String idNo = "";
        String mobile = "";
        long balance;
        final List<JsonObject> cards = new ArrayList<>();
        final List<Long> withdrawCreates = new ArrayList<>();
    }

    static class Trade {
        String tradeNo;
        String uid;
        String outTradeNo;
        String name;
        long amount;
        String status = "PROCESSING";
        long createTime = System.currentTimeMillis() / 1000;
        /** A withdrawal: the pay type and the card it goes to. */
        String withdrawType;
        JsonObject card;
        int queries;
        /** When the bank pays a withdrawal: expected while it is handled, then the time it paid. */
        long finishTime;
        /** The payer typed the identity code for this trade: later confirms (the SMS code) need it no more. */
        boolean identityChecked;
    }

    interface Method {
        JsonObject handle(Wallet w, JsonObject biz, BackendServer.Req r);
    }

    private final BackendServer s;
    final Map<String, Wallet> wallets = new ConcurrentHashMap<>();   // by uid
    final Map<String, Trade> trades = new ConcurrentHashMap<>();     // by trade no
    final Map<String, Method> methods = new ConcurrentHashMap<>();
    final Map<String, JsonObject> discounts = new ConcurrentHashMap<>();   // by merchant id

    private WalletRoutes(BackendServer s) {
        this.s = s;
    }

    static void register(BackendServer s) {
        WalletRoutes w = new WalletRoutes(s);
        s.wallet = w;
        s.on("gateway-u", w::gateway);
        s.on("wallet/auth", r -> BackendServer.page("授权", "授权钱包读取你的实名信息。"));
        s.on("merc-front-web/agreementpay/signsms", r -> w.gatewayAs("tp.cashdesk.card_check", r));
        s.on("merc-front-web/agreementpay/bindcardsign", r -> w.gatewayAs("tp.cashdesk.card_bind", r));
        s.on("merc-front-web/agreementpay/checkuserinfo", r -> w.gatewayAs("tp.cashdesk.user_info", r));
        w.methods.put("tp.cashdesk.trade_create", w::tradeCreate);
        w.methods.put("tp.cashdesk.trade_confirm", w::tradeConfirm);
        w.methods.put("tp.cashdesk.trade_query", (x, biz, r) -> w.trade(biz) == null ? fail(ERR_TRADE, "交易不存在") : w.tradeAnswer(w.trade(biz)));
        w.methods.put("tp.cashdesk.user_info", (x, biz, r) -> w.userInfo(x));
        w.methods.put("tp.cashdesk.card_check", w::sendSms);
        w.methods.put("tp.cashdesk.repair_mobile", w::sendSms);
        w.methods.put("tp.cashdesk.card_bind", w::bindCard);
        w.methods.put("tp.cashdesk.card_add", w::bindCard);
        w.methods.put("tp.cashdesk.pay_new_card", w::bindCard);
        w.methods.put("tp.cashdesk.un_bind_card", w::unbindCard);
        w.methods.put("tp.cashdesk.set_pwd", w::setPwd);
        w.methods.put("tp.cashdesk.reset_pwd", w::setPwd);
        w.methods.put("tp.cashdesk.modify_pwd", w::setPwd);
        w.methods.put("tp.cashdesk.check_pwd", (x, biz, r) -> w.checkPwd(x, biz) != null ? w.checkPwd(x, biz) : ok());
        w.methods.put("tp.cashdesk.user_verify", w::verify);
        w.methods.put("tp.cashdesk.open_account", w::verify);
        w.methods.put("tp.member_auth.compare_real_name", (x, biz, r) -> {
            JsonObject a = ok();
            a.addProperty("code", x.name.isEmpty() || x.name.equals(str(biz, "name")) ? "MP0000" : "MP0001");
            return a;
        });
        w.methods.put("tp.cashdesk.withdraw_query", (x, biz, r) -> w.withdrawOf(biz) == null ? w.withdraw(x, biz) : w.withdrawStatus(biz));
        w.methods.put("tp.cashdesk.with_draw_set_account_info", (x, biz, r) -> ok());
        w.methods.put("tp.cashdesk.card_info", (x, biz, r) -> w.userInfo(x));
        w.methods.put("tp.cashdesk.query_channel", (x, biz, r) -> w.userInfo(x));
        w.methods.put("tp.cashdesk.relation_info", (x, biz, r) -> w.userInfo(x));
        w.methods.put("tp.cashdesk.update_paytype_rank", (x, biz, r) -> ok());
        w.methods.put("tp.member_bankcard.api_query_support_bank", (x, biz, r) -> {
            JsonObject a = ok();
            a.add("banks", JsonParser.parseString("[{\"bank_code\":\"ICBC\",\"bank_name\":\"工商银行\",\"card_type\":\"DEBIT\"},{\"bank_code\":\"CMB\",\"bank_name\":\"招商银行\",\"card_type\":\"DEBIT\"}]"));
            return a;
        });
        w.methods.put("tp.cashdesk.ulpay_auth_url", (x, biz, r) -> {
            JsonObject a = ok();
            a.addProperty("auth_url", BackendServer.host(r) + "/wallet/auth");
            return a;
        });
        CardRoutes.register(s, w);
    }

    static JsonObject ok() {
        return obj("code", OK, "msg", "success");
    }

    static JsonObject fail(String code, String msg) {
        return obj("code", code, "msg", msg);
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    static long num(JsonObject o, String k) {
        try {
            return Long.parseLong(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    Object gatewayAs(String method, BackendServer.Req r) {
        r.params.put("method", method);
        return gateway(r);
    }

    /** The gateway: "method" picks the handler, "biz_content" (JSON) is its input; answers under "response". */
    Object gateway(BackendServer.Req r) {
        Method m = methods.get(r.str("method"));
        if (m == null) {
            return BackendServer.notFound();
        }
        JsonObject biz = new JsonObject();
        try {
            JsonParser.parseString(r.str("biz_content")).getAsJsonObject().entrySet().forEach(e -> biz.add(e.getKey(), e.getValue()));
        } catch (RuntimeException ignored) {
            // no biz content: the form fields themselves
            r.params.forEach(biz::addProperty);
        }
        if (biz.has("params") && biz.get("params").isJsonObject()) {
            biz.getAsJsonObject("params").entrySet().forEach(e -> biz.add(e.getKey(), e.getValue()));
        }
        Wallet w = wallets.computeIfAbsent(str(biz, "uid"), k -> new Wallet());
        return obj("response", m.handle(w, biz, r));
    }

    Trade trade(JsonObject biz) {
        Trade t = trades.get(str(biz, "trade_no"));
        if (t == null) {
            for (Trade x : trades.values()) if (x.outTradeNo.equals(str(biz, "out_order_no"))) t = x;
        }
        return t;
    }

    JsonObject tradeInfo(Trade t) {
        return obj("trade_no", t.tradeNo, "out_trade_no", t.outTradeNo, "trade_name", t.name, "trade_desc", t.name,
                "trade_amount", t.amount, "pay_amount", t.amount, "trade_status", t.status, "trade_type", "APP",
                "create_time", t.createTime, "trade_time", t.createTime, "expire_time", t.createTime + BackendServer.ORDER_TTL_MS / 1000);
    }

    JsonObject tradeAnswer(Trade t) {
        JsonObject a = ok();
        a.add("trade_info", tradeInfo(t));
        return a;
    }

    JsonObject userInfo(Wallet w) {
        JsonObject a = ok();
        a.add("user_info", obj("uid", "", "m_name", w.name, "certificate_num", w.idNo.isEmpty() ? "" : w.idNo.substring(0, 2) + "****",
                "certificate_type", "ID_CARD", "auth_status", w.name.isEmpty() ? "0" : "1", "pwd_status", w.pwd.isEmpty() ? "0" : "1",
                "mobile", AccountRoutes.mask(w.mobile)));
        JsonArray cards = new JsonArray();
        w.cards.forEach(cards::add);
        a.add("paytype_info", obj("default_pay_channel", w.cards.isEmpty() ? "balance" : "quickpay",
                "pay_channels", new String[]{"quickpay", "balance"}, "show_channel_num", 2,
                "quick_pay", obj("status", "1", "title", "银行卡", "enable_bind_card", "1", "cards", cards),
                "balance", obj("status", "1", "title", "余额", "balance_amount", w.balance, "freezed_amount", 0, "need_pwd", "1")));
        return a;
    }

    /** Opens the cashier for an order that the SDK created and that is still open. */
    JsonObject tradeCreate(Wallet w, JsonObject biz, BackendServer.Req r) {
        if (WITHDRAW_CREATE.equals(str(biz, "method"))) {
            return withdrawCreate(w, biz);
        }
        String out = str(biz, "out_order_no").isEmpty() ? str(biz, "trade_no") : str(biz, "out_order_no");
        BackendServer.Order o = s.orders.get(out);
        long amount = o != null ? o.actualAmount : num(biz, "total_amount");
        if ((o == null && amount <= 0) || (o != null && o.status != 0)
                || (o != null && System.currentTimeMillis() - o.createdAt > BackendServer.ORDER_TTL_MS)) {
            return fail(ERR_TRADE, "订单不存在或已过期");
        }
        Trade t = new Trade();
        t.tradeNo = "T" + s.ids.getAndIncrement();
        t.uid = str(biz, "uid");
        t.outTradeNo = out;
        t.name = o != null ? o.productName : str(biz, "subject");
        t.amount = amount;
        trades.put(t.tradeNo, t);
        JsonObject a = userInfo(w);
        a.add("trade_info", tradeInfo(t));
        a.add("merchant_info", obj("merchant_id", str(biz, "merchant_id"), "merchant_name", "游戏", "app_id", str(biz, "app_id")));
        JsonObject discount = discounts.get(str(biz, "merchant_id"));
        a.add("cashdesk_show_conf", obj("confirm_btn_desc", "确认支付", "whether_show_left_time", true, "left_time", BackendServer.ORDER_TTL_MS / 1000, "show_style", discount != null ? 1 : 0));
        if (discount != null) {
            JsonArray list = new JsonArray();
            list.add(discount);
            a.add("discount_info", obj("discounts", list));
        }
        return a;
    }

    JsonObject checkPwd(Wallet w, JsonObject biz) {
        if (w.pwdFails >= PWD_TRIES) {
            JsonObject a = fail(ERR_PWD_LOCKED, "密码已锁定");
            a.addProperty("pwd_left_lock_time", 3 * 3600);
            return a;
        }
        if (!w.pwd.equals(str(biz, "pwd")) && !cipher(w.pwd).equals(str(biz, "pwd"))) {
            w.pwdFails++;
            JsonObject a = fail(w.pwdFails >= PWD_TRIES ? ERR_PWD_LOCKED : ERR_PWD_WRONG, "支付密码错误");
            a.addProperty("pwd_left_retry_time", PWD_TRIES - w.pwdFails);   // as the pay and withdraw pages read it
            a.addProperty("left_times", PWD_TRIES - w.pwdFails);            // as the password pages read it
            return a;
        }
        w.pwdFails = 0;
        return null;
    }

    /**
     * The wallet sends its password as md5(md5(pwd)) in hex, Base64, AES (CBC, zero IV, key the
     * first 16 bytes of SHA-256 of the wallet's key), URL-safe without padding.
     */
    static String cipher(String pwd) {
        try {
            String hash = md5(md5(pwd));
            byte[] key = java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("SHA-256")
                    .digest("tt_cj_pay_wallet".getBytes(java.nio.charset.StandardCharsets.UTF_8)), 16);
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                    new javax.crypto.spec.IvParameterSpec(new byte[16]));
            String b64 = java.util.Base64.getEncoder().encodeToString(hash.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            String out = java.util.Base64.getEncoder().encodeToString(c.doFinal(b64.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            return out.replace('+', '-').replace('/', '_').replace("=", "");
        } catch (java.security.GeneralSecurityException e) {
            return "";
        }
    }

    static String md5(String s) throws java.security.GeneralSecurityException {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 255));
        }
        return sb.toString();
    }

    /** Pays the trade with a card or the balance after the password; the SDK's order becomes paid. */
    JsonObject tradeConfirm(Wallet w, JsonObject biz, BackendServer.Req r) {
        if (WITHDRAW_CONFIRM.equals(str(biz, "method"))) {
            return withdrawConfirm(w, biz);
        }
        Trade t = trade(biz);
        if (t == null || !"PROCESSING".equals(t.status)) {
            return fail(ERR_TRADE, "交易不存在或已关闭");
        }
        // A confirm that names no user pays from the wallet of the user who opened the trade.
        if (str(biz, "uid").isEmpty() && t.uid != null) {
            w = wallets.computeIfAbsent(t.uid, k -> new Wallet());
        }
        if (!w.pwd.isEmpty()) {
            JsonObject refused = checkPwd(w, biz);
            if (refused != null) return refused;
        }
        if (t.amount >= IDENTITY_CHECK_FEN && !t.identityChecked && w.idNo.length() >= 6) {
            String code = str(biz, "verify_code");
            if (code.isEmpty()) return fail(NEED_IDENTITY, "请确认身份");
            if (!code.equalsIgnoreCase(w.idNo.substring(w.idNo.length() - 6))) return fail(ERR_SMS_CODE, "身份验证码错误");
            t.identityChecked = true;
        }
        if ("balance".equals(str(biz, "pay_type")) || "balance".equals(str(biz, "paytype")) || "balance".equals(str(biz, "service"))) {
            if (w.balance < t.amount) return fail("CD0001", "余额不足");
            w.balance -= t.amount;
        } else if (w.cards.isEmpty()) {
            return fail("CD0001", "请先绑定银行卡");
        } else {
            JsonObject refused = checkSms(w, biz);
            if (refused != null) return refused;
        }
        t.status = "SUCCESS";
        s.notifyPaid(t.outTradeNo);
        JsonObject a = tradeAnswer(t);
        a.addProperty("trade_no", t.tradeNo);
        a.addProperty("pay_flow_no", "F" + t.tradeNo);
        return a;
    }

    /**
     * A card that needs an SMS code: without one the code is sent to the wallet's bank mobile and
     * CD0002 answers with the masked number; a wrong one is refused.
     */
    JsonObject checkSms(Wallet w, JsonObject biz) {
        JsonObject card = w.cards.get(0);
        for (JsonObject c : w.cards) if (str(c, "bank_card_id").equals(card(biz, "card_no"))) card = c;
        if (!"1".equals(str(card, "need_send_sms"))) return null;
        String mobile = w.mobile;
        if (str(biz, "sms").isEmpty()) {
            s.smsCodes.put(mobile, s.newCode(6));
            JsonObject a = fail(NEED_SMS, "请输入短信验证码");
            a.addProperty("mobile", AccountRoutes.mask(mobile));
            return a;
        }
        if (!str(biz, "sms").equals(s.smsCodes.get(mobile))) return fail(ERR_PAY_SMS, "验证码错误");
        s.smsCodes.remove(mobile);
        return null;
    }

    /** Fields of the card_item object, or of the request itself. */
    static String card(JsonObject biz, String k) {
        return biz.has("card_item") && biz.get("card_item").isJsonObject() && !str(biz.getAsJsonObject("card_item"), k).isEmpty()
                ? str(biz.getAsJsonObject("card_item"), k) : str(biz, k);
    }

    JsonObject sendSms(Wallet w, JsonObject biz, BackendServer.Req r) {
        String mobile = card(biz, "mobile").isEmpty() ? str(biz, "bankMobileNo") : card(biz, "mobile");
        if (!mobile.matches("1\\d{10}")) return fail("CD0001", "手机号码格式不正确");
        s.smsCodes.put(mobile, s.newCode(6));
        w.mobile = mobile;
        JsonObject a = ok();
        a.addProperty("mobile", AccountRoutes.mask(mobile));
        return a;
    }

    JsonObject bindCard(Wallet w, JsonObject biz, BackendServer.Req r) {
        String code = str(biz, "sms").isEmpty() ? str(biz, "smsCode") : str(biz, "sms");
        String sent = s.smsCodes.get(w.mobile);
        if (sent == null || !sent.equals(code)) return fail(ERR_SMS_CODE, "验证码错误");
        s.smsCodes.remove(w.mobile);
        String cardNo = card(biz, "card_no").isEmpty() ? str(biz, "cardNo") : card(biz, "card_no");
        String tail = cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4) : cardNo;
        JsonObject card = obj("bank_card_id", "C" + s.ids.getAndIncrement(), "card_no_mask", "****" + tail, "card_type", "DEBIT",
                "card_type_name", "储蓄卡", "front_bank_code", card(biz, "bank_code"), "front_bank_code_name", CardRoutes.bankName(card(biz, "bank_code")),
                "mobile_mask", AccountRoutes.mask(w.mobile), "status", "1", "need_pwd", "1",
                "need_send_sms", SMS_BANKS.contains(card(biz, "bank_code")) ? "1" : "0");
        card.addProperty("card_no", str(card, "bank_card_id"));
        w.cards.add(card);
        JsonObject a = ok();
        a.add("card", card);
        return a;
    }

    JsonObject unbindCard(Wallet w, JsonObject biz, BackendServer.Req r) {
        JsonObject refused = checkPwd(w, biz);
        if (refused != null) return refused;
        boolean removed = w.cards.removeIf(c -> str(c, "bank_card_id").equals(str(biz, "bank_card_id")));
        return removed ? ok() : fail("CD0001", "银行卡不存在");
    }

    /** Sets the password (as the client encodes it); changing one needs the old one. */
    JsonObject setPwd(Wallet w, JsonObject biz, BackendServer.Req r) {
        if (!w.pwd.isEmpty() && !str(biz, "old_pwd").isEmpty()) {
            JsonObject refused = checkPwd(w, obj("pwd", str(biz, "old_pwd")));
            if (refused != null) return refused;
        }
        // pwd_confirm is the new password signed with the user's uid: the client has already matched the two entries.
        if (str(biz, "pwd").isEmpty() || (biz.has("pwd_confirm") && str(biz, "pwd_confirm").isEmpty())) {
            return fail("CD0001", "两次输入的密码不一致");
        }
        w.pwd = str(biz, "pwd");
        w.pwdFails = 0;
        return ok();
    }

    JsonObject verify(Wallet w, JsonObject biz, BackendServer.Req r) {
        String name = str(biz, "name").isEmpty() ? str(biz, "m_name") : str(biz, "name");
        String id = str(biz, "certificate_num").isEmpty() ? str(biz, "id_no") : str(biz, "certificate_num");
        if (name.length() < 2 || AccountRoutes.age(id.toUpperCase()) < 0) return fail("CD0001", "姓名与身份证号不匹配");
        w.name = name;
        w.idNo = id;
        return userInfo(w);
    }

    JsonObject withdraw(Wallet w, JsonObject biz) {
        JsonObject a = userInfo(w);
        a.addProperty("balance_amount", w.balance);
        return a;
    }

    /**
     * Opens the withdraw cashier: the wallet's balance and cards, the amount free to choose. Too
     * many opens in a short time are limited: CD4009 followed by the seconds left.
     */
    JsonObject withdrawCreate(Wallet w, JsonObject biz) {
        long now = System.currentTimeMillis();
        synchronized (w.withdrawCreates) {
            w.withdrawCreates.removeIf(t -> now - t >= WITHDRAW_WINDOW_MS);
            if (w.withdrawCreates.size() >= WITHDRAW_LIMIT) {
                long wait = (w.withdrawCreates.get(0) + WITHDRAW_WINDOW_MS - now + 999) / 1000;
                return fail("CD4009" + wait, "提现过于频繁，请稍后再试");
            }
            w.withdrawCreates.add(now);
        }
        Trade t = new Trade();
        t.tradeNo = "W" + s.ids.getAndIncrement();
        t.uid = str(biz, "uid");
        t.outTradeNo = t.tradeNo;
        t.name = "提现";
        trades.put(t.tradeNo, t);
        JsonObject a = userInfo(w);
        JsonObject info = a.getAsJsonObject("paytype_info");
        info.add("pay_channels", JsonParser.parseString("[\"quickpay\"]"));
        info.addProperty("default_pay_channel", "quickpay");
        JsonObject ti = tradeInfo(t);
        ti.addProperty("amount_can_change", "1");
        a.add("trade_info", ti);
        a.add("merchant_info", obj("merchant_id", "wallet", "merchant_name", "钱包", "app_id", str(biz, "cd_raw_url")));
        a.add("cashdesk_show_conf", obj("confirm_btn_desc", "", "notice_info", obj("withdraw_btn_status", "1", "notice", "")));
        return a;
    }

    /** Takes the amount from the balance to the chosen card, after the password when one is set. */
    JsonObject withdrawConfirm(Wallet w, JsonObject biz) {
        Trade t = trade(biz);
        if (t == null || !"PROCESSING".equals(t.status) || t.withdrawType != null) {
            return fail(ERR_TRADE, "提现单不存在或已关闭");
        }
        JsonObject card = null;
        for (JsonObject c : w.cards) if (str(c, "bank_card_id").equals(card(biz, "card_no"))) card = c;
        if (card == null) return fail(ERR_TRADE, "请选择银行卡");
        if (!w.pwd.isEmpty()) {
            JsonObject refused = checkPwd(w, biz);
            if (refused != null) return refused;
        }
        long amount = num(biz, "trade_amount");
        if (amount <= 0 || amount > w.balance) return fail(ERR_TRADE, "余额不足");
        w.balance -= amount;
        t.amount = amount;
        t.card = card;
        t.withdrawType = str(biz, "pay_type");
        t.status = amount >= WITHDRAW_REVIEW_FEN ? "REVIEWING" : "PROCESSING";
        t.finishTime = System.currentTimeMillis() / 1000 + 2 * 3600;
        JsonObject a = ok();
        a.addProperty("trade_no", t.tradeNo);
        return a;
    }

    /** The withdrawal the query names, null when it names none (the query then answers the wallet). */
    Trade withdrawOf(JsonObject biz) {
        Trade t = trades.get(str(biz, "trade_no"));
        return t == null || t.withdrawType == null ? null : t;
    }

    /** A withdrawal's state; the bank pays one query after it was handed on (reviewed ones wait). */
    JsonObject withdrawStatus(JsonObject biz) {
        Trade t = withdrawOf(biz);
        if (t.queries++ > 0 && "PROCESSING".equals(t.status)) {
            t.status = "SUCCESS";
            t.finishTime = System.currentTimeMillis() / 1000;
        }
        JsonObject a = ok();
        a.addProperty("trade_no", t.tradeNo);
        a.addProperty("amount", t.amount);
        a.addProperty("trade_status", t.status);
        a.addProperty("with_draw_type", t.withdrawType);
        a.addProperty("bank_name", str(t.card, "front_bank_code_name"));
        a.addProperty("account_mask", str(t.card, "card_no_mask"));
        a.addProperty("create_time", t.createTime);
        a.addProperty("finish_time", t.finishTime);
        return a;
    }
}
