// Stand-in for the SDK's backend server: account, passport (SMS code, authorize), identity and health endpoints.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

import static server.BackendServer.fail;
import static server.BackendServer.obj;
import static server.BackendServer.ok;
import static server.BackendServer.passportFail;
import static server.BackendServer.passportOk;

final class AccountRoutes {
    static final int ERR_TOKEN = -1012;
    static final int ERR_CODE = -1001;
    static final int ERR_IDENTITY = -3001;
    static final int PASSPORT_ERR_MOBILE = 1001;
    static final int PASSPORT_ERR_CODE_WRONG = 1202;
    static final int PASSPORT_ERR_CODE_EXPIRED = 1203;
    static final int PASSPORT_ERR_ONE_LOGIN = 1070;
    /** The client's login type of a phone account (LoginTypeHelper: 1 visitor, 2 phone). */
    static final int USER_TYPE_PHONE = 2;

    private final BackendServer s;

    private AccountRoutes(BackendServer s) {
        this.s = s;
    }

    static void register(BackendServer s) {
        AccountRoutes a = new AccountRoutes(s);
        // passport: SMS code and authorization codes
        s.on("bytedance_open/open/send_code", a::sendCode);
        s.on("bytedance_open/open/sms_authorize", a::smsAuthorize);
        s.on("bytedance_open/open/mobile_bind_authorize", a::smsAuthorize);
        s.on("bytedance_open/open/mobile/visitor_upgrade", a::smsAuthorize);
        s.on("bytedance_open/open/one_authorize", a::oneAuthorize);
        s.on("bytedance_open/open/visitor_authorize", r -> passportOk(obj("code", a.authCode(""))));
        s.on("bytedance_open/open/auth_authorize_only", r -> r.str("code").isEmpty() ? passportFail(PASSPORT_ERR_CODE_EXPIRED, "授权失败")
                : passportOk(obj("code", a.authCode(r.str("platform") + ":" + a.account(r.str("code"))))));
        // A device where nobody has signed in yet counts as a visitor's, as one whose user is a visitor.
        s.on("bytedance_open/open/check_visitor_upgrade", r -> passportOk(obj("is_visitor", s.user(r) == null || a.visitor(r) != null)));
        s.on("passport/mobile/sms_login", a::passportSmsLogin);
        s.on("passport/account/switch", a::passportSwitch);
        s.on("passport/user/logout", a::passportLogout);
        s.on("2/user/logout", a::passportLogout);
        s.on("2/user/info", a::passportInfo);
        s.on("passport/account/info", a::passportInfo);
        // SDK account
        s.on("gsdk/account/login", a::channelLogin);
        s.on("gsdk/account/exchange_access_token", a::exchangeToken);
        s.on("gsdk/account/logout", r -> a.withUser(r, u -> {
            s.endPlay(u);
            return ok(a.userData(u));
        }));
        s.on("sdk/usdk/account/login", a::login);
        s.on("sdk/account/login_v2", a::login);
        s.on("sdk/usdk/account/auto_login", a::autoLogin);
        s.on("sdk/account/visitor_login", a::visitorLogin);
        s.on("sdk/account/visitor_status", r -> a.withUser(r, u -> ok(obj("user_type", u.userType, "is_visitor", u.userType == 1, "is_bound", !u.mobile.isEmpty()))));
        s.on("sdk/usdk/account/login_list", a::loginList);
        s.on("sdk/bind/do", a::bindMobile);
        s.on("sdk/bind/visitor_bind", a::bindMobile);
        s.on("sdk/mobile/change", a::bindMobile);
        s.on("sdk/email/send_code", a::emailCode);
        s.on("sdk/email/bind", a::emailBind);
        s.on("sdk/account/logon_device", a::devices);
        s.on("sdk/usdk/account/logon_device", a::devices);
        s.on("sdk/account/logout_v2", a::logout);
        s.on("sdk/usdk/account/logout", a::logout);
        // an account with a third-party account still bound is refused (-1517: unbind it first)
        s.on("sdk/account/log_off", r -> a.withUser(r, u -> !u.thirdParty.isEmpty() ? fail(-1517, "请先解绑已绑定的第三方账号")
                : a.logOff(u)));
        s.on("sdk/usdk/account/avatar_token", r -> a.withUser(r, u -> ok(obj("avatar_token", a.uploadToken()))));
        // the image uploader's upload: one file per avatar token, answered with its store uri
        s.on("imagex/upload", r -> a.uploadTokens.remove(r.str("token")) ? obj("store_uri", "avatar/" + s.newToken() + ".jpg")
                : new BackendServer.Raw(403, "text/plain", new byte[0]));
        s.on("sdk/usdk/account/update", a::update);
        s.on("sdk/usdk/account/info", r -> a.withUser(r, u -> ok(obj("nickname", u.nickname, "is_default_nickname", u.nickname.endsWith("_" + u.userId),
                "avatar_url", u.avatarUrl, "is_default_avatar", u.avatarUrl.isEmpty(), "mobile", mask(u.mobile)))));
        s.on("sdk/usdk/identity/verify", a::verifyIdentity);
        s.on("sdk/usdk/identity/query", r -> a.withUser(r, u -> ok(a.realName(u))));
        s.on("health/update_time", a::healthTime);
    }

    Object logOff(BackendServer.User u) {
        s.logout(u);
        s.users.remove(u);
        return ok(null);
    }

    final java.util.Set<String> uploadTokens = java.util.concurrent.ConcurrentHashMap.newKeySet();

    String uploadToken() {
        String t = s.newToken();
        uploadTokens.add(t);
        return t;
    }

    interface UserHandler {
        Object handle(BackendServer.User u) throws Exception;
    }

    Object withUser(BackendServer.Req r, UserHandler h) throws Exception {
        BackendServer.User u = s.user(r);
        return u == null ? fail(ERR_TOKEN, "登录已过期，请重新登录") : h.handle(u);
    }

    BackendServer.User visitor(BackendServer.Req r) {
        BackendServer.User u = s.user(r);
        return u != null && u.userType == 1 ? u : null;
    }

    static String mask(String mobile) {
        return mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    String authCode(String mobile) {
        String code = s.newToken();
        s.authCodes.put(code, mobile);
        return code;
    }

    JsonObject userData(BackendServer.User u) {
        return obj("user_id", u.userId, "passport_uid", u.userId, "sdk_open_id", u.openId, "open_id", u.openId,
                "token", u.token, "access_token", u.accessToken, "user_type", u.userType, "login_way", u.userType, "login_type", u.userType,
                "nickname", u.nickname, "avatar_url", u.avatarUrl, "mobile", mask(u.mobile), "is_bound", !u.mobile.isEmpty(),
                "email", u.email, "login_time", u.loginTime, "create_time", u.createTime, "is_verified", u.ageType != -1, "age_type", u.ageType, "has_pwd", false);
    }

    JsonObject realName(BackendServer.User u) {
        String name = u.realName.isEmpty() ? "" : "*" + u.realName.substring(1);
        String id = u.idNumber.length() < 8 ? u.idNumber : u.idNumber.substring(0, 4) + "**********" + u.idNumber.substring(u.idNumber.length() - 4);
        return obj("real_name_mask", name, "identity_code_mask", id, "age_type", u.ageType);
    }

    // ---- passport ----

    Object sendCode(BackendServer.Req r) {
        String mobile = r.unmixed("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return passportFail(PASSPORT_ERR_MOBILE, "手机号码格式不正确");
        }
        s.smsCodes.put(mobile, s.newCode(4));
        return passportOk(obj("mobile", mask(mobile), "retry_time", 60));
    }

    /** Checks the SMS code sent to the mobile and hands out a one-time authorization code. */
    Object smsAuthorize(BackendServer.Req r) {
        String mobile = r.unmixed("mobile");
        String sent = s.smsCodes.get(mobile);
        if (sent == null) {
            return passportFail(PASSPORT_ERR_CODE_EXPIRED, "验证码已失效，请重新获取");
        }
        if (!sent.equals(r.unmixed("code"))) {
            return passportFail(PASSPORT_ERR_CODE_WRONG, "验证码错误");
        }
        s.smsCodes.remove(mobile);
        BackendServer.User v = visitor(r);
        if (v != null && r.path.endsWith("visitor_upgrade")) {
            v.mobile = mobile;
            v.userType = USER_TYPE_PHONE;
        }
        return passportOk(obj("code", authCode(mobile), "mobile", mask(mobile)));
    }

    /** A carrier's one-click token ("carrier.number.nonce", as the carrier stand-ins hand out) gives a code for its number. */
    Object oneAuthorize(BackendServer.Req r) {
        String[] parts = r.str("token").split("\\.");
        if (parts.length != 3 || !parts[1].matches("1\\d{10}")) {
            return passportFail(PASSPORT_ERR_ONE_LOGIN, "本机号码认证失败");
        }
        return passportOk(obj("code", authCode(parts[1]), "mobile", mask(parts[1])));
    }

    Object passportSmsLogin(BackendServer.Req r) {
        JsonObject checked = (JsonObject) smsAuthorize(r);
        if (!"success".equals(checked.get("message").getAsString())) {
            return checked;
        }
        return passportOk(userData(loginMobile(s.authCodes.remove(checked.getAsJsonObject("data").get("code").getAsString()), USER_TYPE_PHONE, r)));
    }

    Object passportSwitch(BackendServer.Req r) {
        for (BackendServer.User u : s.users) {
            if (String.valueOf(u.userId).equals(r.str("to_user_id"))) {
                return passportOk(userData(s.login(u)));
            }
        }
        return passportFail(PASSPORT_ERR_CODE_EXPIRED, "账号不存在");
    }

    Object passportLogout(BackendServer.Req r) {
        BackendServer.User u = s.user(r);
        if (u != null) {
            s.logout(u);
        }
        return passportOk(obj());
    }

    Object passportInfo(BackendServer.Req r) {
        BackendServer.User u = s.user(r);
        return u == null ? passportFail(-ERR_TOKEN, "登录已过期") : passportOk(userData(u));
    }

    // ---- SDK account ----

    /** Logs in the account of a mobile or a third-party identity ("platform:code"), opening one if new; none is a visitor. */
    BackendServer.User loginMobile(String identity, int userType, BackendServer.Req r) {
        boolean third = identity.contains(":");
        BackendServer.User u = null;
        for (BackendServer.User x : s.users) {
            if (!identity.isEmpty() && identity.equals(third ? x.thirdParty : x.mobile)) u = x;
        }
        if (u == null) {
            u = s.newUser(r.str("device_id"), identity.isEmpty() ? 1 : userType);
            if (third) u.thirdParty = identity; else u.mobile = identity;
            return u;
        }
        u.devices.put(device(r), System.currentTimeMillis() / 1000);
        return s.login(u);
    }

    /** The device a request comes from ("" when it names none). */
    static String device(BackendServer.Req r) {
        return r.str("device_id").isEmpty() ? r.str("bd_did") : r.str("device_id");
    }

    /** The account a platform's auth code names (the code up to its nonce). */
    String account(String platformCode) {
        int nonce = platformCode.lastIndexOf('.');
        return nonce < 0 ? platformCode : platformCode.substring(0, nonce);
    }

    /** Login with the authorization code from an authorize call. */
    Object login(BackendServer.Req r) {
        String mobile = s.authCodes.remove(r.str("code"));
        if (mobile == null) {
            return fail(ERR_CODE, "授权码无效或已使用");
        }
        return ok(userData(loginMobile(mobile, (int) r.num("user_type", 0), r)));
    }

    /** The game's login: a passport user id and token (or a channel's login data) give the SDK's open id and access token. */
    Object channelLogin(BackendServer.Req r) {
        if (!r.str("token").isEmpty()) {
            return autoLogin(r);
        }
        if (r.str("data").isEmpty()) {
            return fail(ERR_CODE, "缺少登录信息");
        }
        return ok(userData(loginMobile("channel:" + r.str("data"), 0, r)));
    }

    Object exchangeToken(BackendServer.Req r) {
        String identity = s.authCodes.remove(r.str("code"));
        if (identity == null) {
            return fail(ERR_CODE, "授权码无效或已使用");
        }
        BackendServer.User u = loginMobile(identity, 0, r);
        return ok(obj("sdk_open_id", u.openId, "access_token", u.accessToken));
    }

    Object autoLogin(BackendServer.Req r) {
        BackendServer.User u = s.usersByToken.get(r.str("token"));
        if (u == null || (!r.str("user_id").isEmpty() && !r.str("user_id").equals(String.valueOf(u.userId)))) {
            return fail(ERR_TOKEN, "登录已过期，请重新登录");
        }
        u.devices.put(device(r), System.currentTimeMillis() / 1000);
        return ok(userData(s.play(u)));
    }

    Object visitorLogin(BackendServer.Req r) {
        String device = r.str("device_id").isEmpty() ? r.str("bd_did") : r.str("device_id");
        for (BackendServer.User u : s.users) {
            if (u.userType == 1 && !device.isEmpty() && device.equals(u.deviceId)) {
                u.devices.put(device, System.currentTimeMillis() / 1000);
                return ok(userData(s.login(u)));
            }
        }
        return ok(userData(s.newUser(device, 1)));
    }

    Object loginList(BackendServer.Req r) {
        JsonArray list = new JsonArray();
        for (String token : r.str("tokens").replaceAll("[\\[\\]\"]", "").split(",")) {   // a JSON array of tokens
            BackendServer.User u = s.usersByToken.get(token.trim());
            if (u != null) {
                list.add(obj("login_time", u.loginTime, "user_id", u.userId, "user_type", u.userType, "avatar_url", u.avatarUrl,
                        "nickname", u.nickname, "passport_uid", u.userId, "app_name", "游戏", "token", u.token));
            }
        }
        return ok(obj("login_list", list));
    }

    /** Binds (or changes) the mobile behind an authorization code to the logged-in account. */
    Object bindMobile(BackendServer.Req r) throws Exception {
        return withUser(r, u -> {
            String mobile = s.authCodes.remove(r.str("code"));
            if (mobile == null || mobile.isEmpty()) {
                return fail(ERR_CODE, "授权码无效或已使用");
            }
            if (mobile.contains(":")) {   // a third-party platform's authorization binds that account
                u.thirdParty = mobile;
                return ok(userData(u));
            }
            BackendServer.User other = s.byMobile(mobile);
            if (other != null && other != u) {
                return fail(-1024, "该手机号已绑定其他账号");
            }
            u.mobile = mobile;
            if (u.userType == 1) {
                u.userType = (int) r.num("user_type", USER_TYPE_PHONE);
            }
            return ok(userData(u));
        });
    }

    Object emailCode(BackendServer.Req r) throws Exception {
        return withUser(r, u -> {
            if (!r.str("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return fail(-1002, "邮箱格式不正确");
            }
            s.smsCodes.put(r.str("email"), s.newCode(6));
            return ok(userData(u));
        });
    }

    Object emailBind(BackendServer.Req r) throws Exception {
        return withUser(r, u -> {
            // the client's bind sends only the code: the mailbox is the one that code went to
            String email = r.str("email");
            for (java.util.Map.Entry<String, String> e : s.smsCodes.entrySet()) {
                if (email.isEmpty() && e.getKey().contains("@") && e.getValue().equals(r.str("code"))) email = e.getKey();
            }
            String sent = s.smsCodes.get(email);
            if (sent == null || !sent.equals(r.str("code"))) {
                return fail(ERR_CODE, "验证码错误或已失效");
            }
            s.smsCodes.remove(email);
            u.email = email;
            return ok(userData(u));
        });
    }

    Object devices(BackendServer.Req r) throws Exception {
        return withUser(r, u -> {
            JsonArray list = new JsonArray();
            synchronized (u.devices) {
                u.devices.forEach((id, time) -> list.add(obj("name", id.isEmpty() ? "android" : id, "bd_did", id, "login_time", time,
                        "is_current", id.equals(device(r)))));
            }
            return ok(obj("devices", list));
        });
    }

    Object logout(BackendServer.Req r) throws Exception {
        return withUser(r, u -> {
            // logout_bd_did names another device of the account: only that one is logged out
            if (!r.str("logout_bd_did").isEmpty()) {
                return u.devices.remove(r.str("logout_bd_did")) != null ? ok(obj()) : fail(ERR_CODE, "设备不存在");
            }
            s.logout(u);
            return ok(userData(u));
        });
    }

    Object update(BackendServer.Req r) throws Exception {
        return withUser(r, u -> {
            if (!r.str("nickname").isEmpty()) u.nickname = r.str("nickname");
            if (!r.str("avatar_uri").isEmpty()) u.avatarUrl = r.str("avatar_uri");
            return ok(obj());
        });
    }

    /** Checks an 18-character identity number (date of birth, check digit) and files the age type. */
    Object verifyIdentity(BackendServer.Req r) throws Exception {
        return withUser(r, u -> {
            String name = r.str("real_name").trim();
            String id = r.str("identity_number").trim().toUpperCase();
            int age = age(id);
            if (name.length() < 2 || age < 0) {
                return fail(ERR_IDENTITY, "姓名与身份证号不匹配");
            }
            u.realName = name;
            u.idNumber = id;
            u.ageType = age >= 18 ? 18 : age >= 16 ? 16 : age >= 8 ? 8 : 0;
            return ok(realName(u));
        });
    }

    static int age(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return -1;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return -1;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Adds the reported play time and answers what the client must do: 0 nothing, 6 a notice to
     * verify, 7 a notice for minors, 5 the trial time is used up (verify or upgrade), 3 the daily
     * time of a minor is used up (force exit), 4 a minor plays in the curfew hours.
     */
    Object healthTime(BackendServer.Req r) throws Exception {
        return withUser(r, u -> {
            u.playSeconds += Math.max(0, r.num("duration", 0));
            int tryTime = 3600, maxTime = 5400;
            int op;
            long[] curfew = null;
            if (u.ageType == -1) {
                op = u.playSeconds >= tryTime ? 5 : 6;
            } else if (u.ageType < 18) {
                curfew = s.curfewNow();
                op = curfew != null ? 4 : u.playSeconds >= maxTime ? 3 : 7;
            } else {
                op = 0;
            }
            return ok(obj("operation", op, "max_time", maxTime, "try_time", tryTime, "accumu_time", u.playSeconds,
                    "time_node", u.playSeconds, "open_id", u.openId, "character_id", r.str("character_id"),
                    "curfew_begin_time", curfew == null ? 0 : curfew[0], "curfew_end_time", curfew == null ? 0 : curfew[1]));
        });
    }
}
