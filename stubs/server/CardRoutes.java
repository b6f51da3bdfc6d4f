// Stand-in for the SDK's backend server: the wallet's bank card pages (card list, bind card, card bin, password).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static server.BackendServer.obj;
import static server.WalletRoutes.ok;
import static server.WalletRoutes.str;

final class CardRoutes {
    /** Card number prefixes of the banks the wallet binds: bank code, name, card type ("1" debit, "2" credit). */
    static final String[][] BINS = {{"622202", "ICBC", "工商银行", "1"}, {"622588", "CMB", "招商银行", "1"}, {"439225", "CMB", "招商银行", "2"}};

    /** A bind in progress: what the sign SMS was sent for, until its code comes back. */
    static final class PendingBind {
        String uid;
        String cardNo;
        String mobile;
        String[] bin;
        String orderNo;
    }

    private final BackendServer s;
    private final WalletRoutes w;
    final Map<String, PendingBind> pending = new ConcurrentHashMap<>();   // by sign token
    final Map<String, Boolean> boundOrders = new ConcurrentHashMap<>();   // bind order no -> card bound

    private CardRoutes(BackendServer s, WalletRoutes w) {
        this.s = s;
        this.w = w;
    }

    static void register(BackendServer s, WalletRoutes w) {
        CardRoutes c = new CardRoutes(s, w);
        WalletRoutes.Method userInfo = w.methods.get("tp.cashdesk.user_info");
        w.methods.put("tp.cashdesk.user_info", (x, biz, r) -> withCards(userInfo.handle(x, biz, r), x));
        w.methods.put("tp.cashdesk.card_add", (x, biz, r) -> c.cardAdd(x, biz));
        w.methods.put("tp.cashdesk.card_info", (x, biz, r) -> cardInfo(str(biz, "card_no"), BackendServer.host(r)));
        w.methods.put("tp.cashdesk.query_channel", (x, biz, r) ->
                c.boundOrders.containsKey(str(biz, "biz_order_no")) ? ok() : WalletRoutes.fail("CD0001", "银行卡尚未绑定"));
        w.methods.put("tp.member_bankcard.api_query_support_bank", (x, biz, r) -> {
            JsonObject a = obj("code", "MB0000", "msg", "success");
            JsonArray debit = new JsonArray();
            JsonArray credit = new JsonArray();
            for (String[] b : BINS) {
                JsonArray list = "1".equals(b[3]) ? debit : credit;
                list.add(obj("bank_code", b[1], "bank_name", b[2], "icon_url", BackendServer.host(r) + "/wallet/bank_icon"));
            }
            a.add("debit_banks", debit);
            a.add("credit_banks", credit);
            return a;
        });
        WalletRoutes.Method verify = w.methods.get("tp.cashdesk.user_verify");
        w.methods.put("tp.cashdesk.user_verify", (x, biz, r) -> "reset_pwd".equals(str(biz, "service")) ? c.resetCode(x) : verify.handle(x, biz, r));
        WalletRoutes.Method resetPwd = w.methods.get("tp.cashdesk.reset_pwd");
        w.methods.put("tp.cashdesk.reset_pwd", (x, biz, r) -> !str(biz, "sms").isEmpty() && !str(biz, "sms").equals(s.smsCodes.get(x.mobile))
                ? WalletRoutes.fail(WalletRoutes.ERR_SMS_CODE, "验证码错误") : resetPwd.handle(x, biz, r));
        s.on("merc-front-web/agreementpay/checkuserinfo", c::checkUserInfo);
        s.on("wallet/bank_icon", r -> new BackendServer.Raw(200, "image/png", ICON));
        s.on("merc-front-web/agreementpay/signsms", c::signSms);
        s.on("merc-front-web/agreementpay/bindcardsign", c::bindCardSign);
    }

    /** The card list page reads the cards, the frozen ones and the balance at the top of the answer. */
    static JsonObject withCards(JsonObject a, WalletRoutes.Wallet w) {
        JsonArray cards = new JsonArray();
        for (JsonObject c : w.cards) {
            JsonObject card = c.deepCopy();
            card.addProperty("card_no", str(c, "bank_card_id"));
            cards.add(card);
        }
        a.add("cards", cards);
        a.add("freeze_cards", new JsonArray());
        a.add("balance", obj("balance_amount", w.balance, "freezed_amount", 0, "status", "1", "title", "余额", "need_pwd", "1"));
        return a;
    }

    /** The bank's name for its code. */
    static String bankName(String code) {
        for (String[] b : BINS) if (b[1].equals(code)) return b[2];
        return code;
    }

    static String[] bin(String cardNo) {
        for (String[] b : BINS) if (cardNo.startsWith(b[0])) return b;
        return null;
    }

    /** The banks' icon: a small plain square. */
    static final byte[] ICON = icon();

    static byte[] icon() {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }

    static JsonObject cardInfo(String cardNo, String host) {
        String[] b = bin(cardNo);
        if (b == null) return WalletRoutes.fail("CD0001", "暂不支持该银行卡");
        JsonObject a = ok();
        a.add("card_info", obj("card_type", b[3], "bank_code", b[1], "bank_name", b[2], "icon_url", host + "/wallet/bank_icon",
                "front_bank_code", b[1] + ("1".equals(b[3]) ? "_DEBIT" : "_CREDIT")));
        return a;
    }

    /**
     * Starts a bind: the user's state decides the pages (pay_id_state 1 a new user, 3 a user with
     * a real name), and the bind order's parameters come back for the sign requests.
     */
    JsonObject cardAdd(WalletRoutes.Wallet x, JsonObject biz) {
        String uid = "";
        for (Map.Entry<String, WalletRoutes.Wallet> e : w.wallets.entrySet()) if (e.getValue() == x) uid = e.getKey();
        String orderNo = "B" + s.ids.getAndIncrement();
        JsonObject a = ok();
        a.add("user_info", obj("uid", uid, "m_name", x.name, "auth_status", x.name.isEmpty() ? "0" : "1",
                "pwd_status", x.pwd.isEmpty() ? "0" : "1", "pay_id_state", x.name.isEmpty() ? 1 : 3,
                "mobile", AccountRoutes.mask(x.mobile), "pass_params", obj("is_need_union_pass", false)));
        a.add("ul_url_params", obj("bizOrderNo", orderNo, "mercId", str(biz, "merchant_id"), "mercUserNo", uid,
                "reqSn", orderNo, "sign", "s" + orderNo));
        return a;
    }

    /** The bank's sign SMS for a card: the card, the reserved mobile and (new users) the name and identity number. */
    Object signSms(BackendServer.Req r) {
        String[] b = bin(r.str("cardNo"));
        String mobile = r.str("bankMobileNo");
        if (b == null) return obj("retCode", "40091401", "retMsg", "暂不支持该银行卡");
        if (!mobile.matches("1\\d{10}")) return obj("retCode", "40091409", "retMsg", "银行预留手机号不正确");
        WalletRoutes.Wallet x = w.wallets.computeIfAbsent(r.str("mercUserNo"), k -> new WalletRoutes.Wallet());
        if (x.name.isEmpty() && (r.str("userName").length() < 2 || AccountRoutes.age(r.str("idNo").toUpperCase()) < 0)) {
            return obj("retCode", "40091410", "retMsg", "姓名与身份证号不匹配");
        }
        PendingBind p = new PendingBind();
        p.uid = r.str("mercUserNo");
        p.cardNo = r.str("cardNo");
        p.mobile = mobile;
        p.bin = b;
        p.orderNo = r.str("bizOrderNo");
        String token = "T" + s.ids.getAndIncrement();
        pending.put(token, p);
        s.smsCodes.put(mobile, s.newCode(6));
        if (x.name.isEmpty()) {
            x.name = r.str("userName");
            x.idNo = r.str("idNo");
        }
        return obj("retCode", "0000", "retMsg", "success", "token", token);
    }

    /** A forgotten password: the user's real name and identity number, as the wallet holds them. */
    Object checkUserInfo(BackendServer.Req r) {
        WalletRoutes.Wallet x = w.wallets.computeIfAbsent(r.str("mercUserNo"), k -> new WalletRoutes.Wallet());
        if (x.name.isEmpty() || !x.name.equals(r.str("userName")) || !x.idNo.equalsIgnoreCase(r.str("idNo"))) {
            return obj("retCode", "40091410", "retMsg", "姓名与身份证号不匹配");
        }
        return obj("retCode", "0000", "retMsg", "success", "token", "R" + s.ids.getAndIncrement(), "mercUserNo", r.str("mercUserNo"));
    }

    /** The reset password's SMS code goes to the wallet's mobile. */
    JsonObject resetCode(WalletRoutes.Wallet x) {
        if (x.mobile.isEmpty()) return WalletRoutes.fail("CD0001", "没有可接收验证码的手机号");
        s.smsCodes.put(x.mobile, s.newCode(6));
        JsonObject a = ok();
        a.addProperty("mobile_mask", AccountRoutes.mask(x.mobile));
        return a;
    }

    /** The sign SMS code binds the card to the wallet. */
    Object bindCardSign(BackendServer.Req r) {
        PendingBind p = pending.get(r.str("token"));
        if (p == null) return obj("retCode", "40091502", "retMsg", "请重新获取验证码");
        if (!r.str("smsCode").equals(s.smsCodes.get(p.mobile))) return obj("retCode", "40091501", "retMsg", "验证码错误");
        pending.remove(r.str("token"));
        s.smsCodes.remove(p.mobile);
        WalletRoutes.Wallet x = w.wallets.computeIfAbsent(p.uid, k -> new WalletRoutes.Wallet());
        String tail = p.cardNo.substring(p.cardNo.length() - 4);
        x.mobile = p.mobile;
        x.cards.add(obj("bank_card_id", "C" + s.ids.getAndIncrement(), "card_no_mask", "****" + tail, "card_type", "1".equals(p.bin[3]) ? "DEBIT" : "CREDIT",
                "card_type_name", "1".equals(p.bin[3]) ? "储蓄卡" : "信用卡", "front_bank_code", p.bin[1], "front_bank_code_name", p.bin[2],
                "mobile_mask", AccountRoutes.mask(p.mobile), "status", "1", "need_pwd", "1",
                "need_send_sms", WalletRoutes.SMS_BANKS.contains(p.bin[1]) ? "1" : "0"));
        boundOrders.put(p.orderNo, true);
        return obj("retCode", "0000", "retMsg", "success", "mercId", "", "mercUserNo", p.uid, "mercOrderNo", p.orderNo);
    }
}
