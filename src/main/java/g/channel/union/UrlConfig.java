/*
 * Builds absolute endpoint URLs by joining a scheme, the host from AccountSdk's config and a fixed
 * path. AuthUrls and PassportUrls each have their own getHost and buildUrl with the same logic:
 * the current Session picks plain HTTP when it exists and asks for it, and HTTPS is used
 * otherwise. Host and session are read on every call, so URLs follow later changes to either.
 * Every getter throws IllegalStateException until AccountSdk.init has stored a config. Three
 * AuthUrls builders also append URL-encoded query parameters.
 */
package g.channel.union;

import android.net.Uri;

/**
 * URL配置管理器
 * 提供SDK中所有API接口的URL构建和配置管理
 */
public class UrlConfig {

    /**
     * 认证相关URL配置
     */
    public static class AuthUrls {

        /** HTTP协议前缀 */
        public static final String HTTP_SCHEME = "http://";

        /** HTTPS协议前缀 */
        private static final String SCHEME = "https://";

        /** WAP登录授权路径 */
        private static final String WAP_LOGIN_PATH = "/passport/auth/wap_login/";

        /** 登录授权继续路径 */
        private static final String LOGIN_CONTINUE_PATH = "/2/auth/login_continue/";

        /** 解绑第三方账号路径 */
        private static final String UNBIND_PATH = "/passport/auth/unbind/";

        /** 切换绑定第三方账号路径 */
        private static final String SWITCH_BIND_PATH = "/passport/auth/switch_bind/";

        /** 第三方登录授权路径 */
        private static final String LOGIN_PATH = "/passport/auth/login/";

        /** 第三方登录授权路径（仅登录） */
        public static final String LOGIN_ONLY_PATH = "/passport/auth/login_only/";

        /** 绑定第三方账号路径 */
        private static final String BIND_PATH = "/passport/auth/bind/";

        /** 注册新第三方账号授权路径 */
        private static final String REGISTER_PATH = "/passport/auth/register/";

        /** 退出登录路径 */
        private static final String USER_LOGOUT_PATH = "/passport/user/logout/";

        /** 登出接口路径（/2/ 前缀） */
        private static final String USER_LOGOUT_V2_PATH = "/2/user/logout/";

        /** 获取用户信息路径 */
        private static final String USER_INFO_PATH = "/2/user/info/";

        /** 获取账号关联信息路径 */
        private static final String ACCOUNT_INFO_PATH = "/passport/account/info/";

        /** 第三方账号绑定手机号授权路径 */
        private static final String BIND_WITH_MOBILE_AUTHORIZE_PATH = "/passport/auth/bind_with_mobile_authorize/";

        /** 第三方账号绑定手机号登录路径 */
        private static final String BIND_WITH_MOBILE_LOGIN_PATH = "/passport/auth/bind_with_mobile_login/";

        /** 第三方账号绑定手机号路径 */
        private static final String BIND_WITH_MOBILE_PATH = "/passport/auth/bind_with_mobile/";

        /** 分享登录 */
        private static final String SHARE_LOGIN_PATH = "/passport/auth/share_login/";

        /** 链式登录路径 */
        private static final String CHAIN_LOGIN_PATH = "/passport/mobile/chain_login/";

        /** 检查链式登录可用性路径 */
        private static final String CAN_CHAIN_LOGIN_PATH = "/passport/mobile/can_chain_login/";

        /** 获取账号关联信息V2路径 */
        private static final String ACCOUNT_INFO_V2_PATH = "/passport/account/info/v2/";

        /**
         * 获取接口主机地址
         * @return 拼接在协议前缀之后的主机部分
         */
        public static String getHost() {
            // Reads the host from the SDK config and puts it between the scheme and
            // the path. It throws IllegalStateException if AccountSdk.init has not been called, so
            // no URL can be built before init.
            return AccountSdk.getConfig().getHost();
        }

        /**
         * 构建完整URL
         * 根据HTTP/HTTPS设置拼接完整的请求URL
         * @param path 接口路径
         * @return 完整的URL
         */
        private static String buildUrl(String path) {
            // The session is read on every call, so switching it changes URLs built afterwards. A
            // null session, whether never set or cleared with setSession(null), falls through to
            // HTTPS.
            Session session = AccountSdk.getSession();
            if (session != null && session.isUseHttp()) {
                // Host and path are joined with nothing between them, and every path starts with
                // "/". The configured host must therefore not end in a slash, or the URL gets
                // "//". getHost still throws on this branch if init never ran.
                return HTTP_SCHEME + getHost() + path;
            }
            // 默认使用HTTPS协议
            return SCHEME + getHost() + path;
        }

        /** 获取WAP登录授权URL */
        public static String getWapLoginUrl() {
            // Returns the WAP login URL with no query; buildWapLoginUrl uses it as the base and
            // appends the platform parameter.
            return buildUrl(WAP_LOGIN_PATH);
        }

        /** 获取登录授权继续URL */
        public static String getLoginContinueUrl() {
            // Bare continue URL on a /2/ path rather than /passport/; buildLoginContinueUrl adds
            // the query.
            return buildUrl(LOGIN_CONTINUE_PATH);
        }

        /** 获取解绑第三方账号URL */
        public static String getUnbindUrl() {
            // Bare unbind URL; buildUnbindUrl appends the platform parameter to it.
            return buildUrl(UNBIND_PATH);
        }

        /** 获取切换绑定第三方账号URL */
        public static String getSwitchBindUrl() {
            return buildUrl(SWITCH_BIND_PATH);
        }

        /** 获取第三方登录授权URL */
        public static String getLoginUrl() {
            // AuthUrls.getLoginUrl resolves /passport/auth/login/, while PassportUrls.getLoginUrl,
            // which has the same name, resolves /passport/mobile/login/, so the enclosing class
            // decides which endpoint is reached.
            return buildUrl(LOGIN_PATH);
        }

        /** 获取第三方登录(ONLY)授权URL */
        public static String getLoginOnlyUrl() {
            // LOGIN_ONLY_PATH is public, so callers can also read the raw path without host or
            // scheme.
            return buildUrl(LOGIN_ONLY_PATH);
        }

        /** 获取注册新第三方账号授权URL */
        public static String getRegisterUrl() {
            return buildUrl(REGISTER_PATH);
        }

        /** 获取绑定第三方账号URL */
        public static String getBindUrl() {
            return buildUrl(BIND_PATH);
        }

        /** 获取退出登录URL */
        public static String getLogoutUrl() {
            return buildUrl(USER_LOGOUT_PATH);
        }

        /** 获取获取用户信息URL */
        public static String getUserInfoUrl() {
            // User info lives under /2/ like the continue path, while most other AuthUrls paths
            // start with /passport/.
            return buildUrl(USER_INFO_PATH);
        }

        /** 获取账号关联信息URL */
        public static String getAccountInfoUrl() {
            return buildUrl(ACCOUNT_INFO_PATH);
        }

        /** 获取第三方账号绑定手机号授权URL */
        public static String getBindWithMobileAuthorizeUrl() {
            return buildUrl(BIND_WITH_MOBILE_AUTHORIZE_PATH);
        }

        /** 获取第三方账号绑定手机号登录URL */
        public static String getBindWithMobileLoginUrl() {
            return buildUrl(BIND_WITH_MOBILE_LOGIN_PATH);
        }

        /** 获取第三方账号绑定手机号URL */
        public static String getBindWithMobileUrl() {
            return buildUrl(BIND_WITH_MOBILE_PATH);
        }

        /** 获取分享登录URL */
        public static String getShareLoginUrl() {
            return buildUrl(SHARE_LOGIN_PATH);
        }

        /** 获取链式登录URL */
        public static String getChainLoginUrl() {
            // The chain login paths sit under /passport/mobile/ although they are in AuthUrls, so
            // the class grouping does not follow the path prefix.
            return buildUrl(CHAIN_LOGIN_PATH);
        }

        /** 获取检查链式登录可用性URL */
        public static String getCanChainLoginUrl() {
            return buildUrl(CAN_CHAIN_LOGIN_PATH);
        }

        /** 获取账号关联信息V2URL */
        public static String getAccountInfoV2Url() {
            // Version 2 of the account info URL; getAccountInfoUrl still returns the path without
            // /v2/.
            return buildUrl(ACCOUNT_INFO_V2_PATH);
        }

        /**
         * 构建带平台参数的WAP登录URL
         * @param platform 平台名称
         * @return 构建后的URL
         */
        public static String buildWapLoginUrl(String platform) {
            // Appends platform as the only query parameter, percent-encoded by Uri.encode. For
            // example, platform "a b" gives "...wap_login/?platform=a%20b". The base has no query
            // of its own, so the parameter starts after "?".
            StringBuilder builder = new StringBuilder(getWapLoginUrl());

            return builder.append("?")
                    .append("platform")
                    .append("=")
                    .append(Uri.encode(platform))
                    .toString();
        }

        /**
         * 构建带平台和授权令牌参数的登录继续URL
         * @param platform 平台名称
         * @param authToken 认证令牌
         * @return 构建后的URL
         */
        public static String buildLoginContinueUrl(String platform, String authToken) {
            // The query order is fixed: platform, auth_token, then the constant unbind_exist=1.
            // Both variable values are encoded, so a token containing "&" or "=" becomes %26 or
            // %3D and cannot add or break parameters.
            StringBuilder builder = new StringBuilder(getLoginContinueUrl());

            return builder.append("?")
                    .append("platform")
                    .append("=")
                    .append(Uri.encode(platform))
                    .append("&")
                    .append("auth_token")
                    .append("=")
                    .append(Uri.encode(authToken))
                    .append("&")
                    .append("unbind_exist")
                    .append("=")
                    .append("1")
                    .toString();
        }

        /**
         * 构建带平台参数的解绑URL
         * @param platform 平台名称
         * @return 构建后的URL
         */
        public static String buildUnbindUrl(String platform) {
            // Same shape as buildWapLoginUrl, but on the unbind path: one encoded platform
            // parameter after "?".
            StringBuilder builder = new StringBuilder(getUnbindUrl());
            return builder.append("?")
                    .append("platform")
                    .append("=")
                    .append(Uri.encode(platform))
                    .toString();
        }
    }

    /**
     * Passport相关URL配置
     * 提供手机号登录、密码管理、账号绑定等核心功能的URL配置
     */
    public static class PassportUrls {
        /** HTTPS协议前缀 */
        public static String SCHEME = "https://";

        /** HTTP协议前缀 */
        public static String HTTP_SCHEME = "http://";

        // 手机号相关路径
        /** 短信登录路径 */
        public static final String SMS_LOGIN_PATH = "/passport/mobile/sms_login/";

        /** 密码登录路径 */
        public static final String LOGIN_PATH = "/passport/mobile/login/";

        /** 手机号绑定登录路径 */
        public static final String BIND_LOGIN_PATH = "/passport/mobile/bind_login/";

        // 密码管理路径
        /** 设置密码路径 */
        public static final String SET_PASSWORD_PATH = "/passport/password/set/";

        /** 修改密码路径 */
        public static final String CHANGE_PASSWORD_PATH = "/passport/password/change/";

        /** 重置密码路径 */
        public static final String RESET_PASSWORD_PATH = "/passport/password/reset/";

        // 设备管理路径
        /** 删除登录设备路径 */
        public static final String DELETE_LOGIN_DEVICE_PATH = "/passport/safe/login_device/del/";

        // 一键登录路径
        /** 一键登录路径 */
        public static final String ONE_LOGIN_PATH = "/passport/auth/one_login/";

        /** 一键登录（仅登录）路径 */
        public static final String ONE_LOGIN_ONLY_PATH = "/passport/auth/one_login_only/";

        /** 一键登录继续路径 */
        public static final String ONE_LOGIN_CONTINUE_PATH = "/passport/auth/one_login_continue/";

        /** 一键绑定手机号v1路径 */
        public static final String ONE_BIND_MOBILE_PATH = "/passport/auth/one_bind_mobile/";

        /** 一键绑定手机号v2路径 */
        public static final String ONE_BIND_MOBILE_V2_PATH = "/passport/auth/one_bind_mobile/v2/";

        // 手机号绑定管理路径
        /** 绑定手机号v1路径 */
        public static final String MOBILE_BIND_V1_PATH = "/passport/mobile/bind/v1/";

        /** 绑定手机号v2路径 */
        public static final String MOBILE_BIND_V2_PATH = "/passport/mobile/bind/v2/";

        /** 解绑手机号路径 */
        public static final String MOBILE_UNBIND_PATH = "/passport/mobile/unbind/";

        /** 更换手机号路径 */
        public static final String MOBILE_CHANGE_V1_PATH = "/passport/mobile/change/v1/";

        /** 通过票据重置密码路径 */
        public static final String RESET_BY_TICKET_PATH = "/passport/password/reset_by_ticket/";

        /** 通过邮箱票据重置密码路径 */
        public static final String RESET_BY_EMAIL_TICKET_PATH = "/passport/password/reset_by_email_ticket/";

        // Passport 相关 URL 路径常量
        /** 取消账号相关路径 */
        public static final String CANCEL_POST_PATH = "/passport/cancel/post/";
        /**
         * The two cancel endpoints have distinct paths, resolved separately by getCancelPostUrl
         * and getCancelDoUrl.
         */
        public static final String CANCEL_DO_PATH = "/passport/cancel/do/";
        /**
         * Resolved by getLogoutOthersUrl.
         */
        public static final String LOGOUT_OTHERS_PATH = "/passport/account/logout_others/";
        /**
         * Resolved by getAuthorizeUrl. It is separate from the *_AUTHORIZE paths below, which
         * share neither its prefix nor its getter.
         */
        public static final String AUTH_PATH = "/passport/auth/authorize/";



        // 授权接口相关路径常量
        public static final String SEND_CODE_PATH = "/bytedance_open/open/send_code/";
        /**
         * These paths carry a different prefix from the passport paths, but they still go through
         * buildUrl. They therefore resolve against the same host and the same HTTP/HTTPS
         * choice.
         */
        public static final String SMS_AUTHORIZE_PATH = "/bytedance_open/open/sms_authorize/";
        public static final String AUTH_AUTHORIZE_ONLY_PATH = "/bytedance_open/open/auth_authorize_only/";
        public static final String MOBILE_BIND_AUTHORIZE_PATH = "/bytedance_open/open/mobile_bind_authorize/";
        public static final String ONE_AUTHORIZE_PATH = "/bytedance_open/open/one_authorize/";
        public static final String VISITOR_AUTHORIZE_PATH = "/bytedance_open/open/visitor_authorize/";
        public static final String VISITOR_ONE_UPGRADE_PATH = "/bytedance_open/open/visitor_one_upgrade/";
        /**
         * This path has an extra /mobile/ segment before the endpoint name, unlike its neighbours,
         * so getVisitorMobileUpgradeUrl yields ".../open/mobile/visitor_upgrade/".
         */
        public static final String VISITOR_MOBILE_UPGRADE_PATH = "/bytedance_open/open/mobile/visitor_upgrade/";
        /**
         * Resolved by getCheckVisitorUpgradeUrl.
         */
        public static final String CHECK_VISITOR_UPGRADE_PATH = "/bytedance_open/open/check_visitor_upgrade/";


        /**
         * 获取接口主机地址
         * @return 拼接在协议前缀之后的主机部分
         */
        public static String getHost() {
            // Same source as AuthUrls.getHost, so both URL groups always share one host. It
            // throws the same way when called before init.
            return AccountSdk.getConfig().getHost();
        }

        /**
         * 构建完整URL
         * 根据HTTP/HTTPS设置拼接完整的请求URL
         * @param path 接口路径
         * @return 完整的URL
         */
        public static String buildUrl(String path) {
            // Public, unlike AuthUrls.buildUrl, so callers may join any path, which must begin
            // with "/". SCHEME and HTTP_SCHEME are read at call time and are not final, so
            // reassigning either changes every PassportUrls URL built afterwards but no AuthUrls
            // URL.
            Session session = AccountSdk.getSession();
            // The same choice as AuthUrls.buildUrl: HTTP only when a session exists and asks for
            // it, HTTPS otherwise.
            if (session != null && session.isUseHttp()) {
                return HTTP_SCHEME + getHost() + path;
            }
            // 默认使用HTTPS协议
            return SCHEME + getHost() + path;
        }

        /** 获取密码登录URL */
        public static String getLoginUrl() {
            // Password login under /passport/mobile/; AuthUrls.getLoginUrl has the same name but a
            // different path.
            return buildUrl(LOGIN_PATH);
        }

        /** 获取短信登录URL */
        public static String getSmsLoginUrl() {
            // SMS login shares the /passport/mobile/ prefix with password login but has its own
            // endpoint.
            return buildUrl(SMS_LOGIN_PATH);
        }

        /** 获取重置密码URL */
        public static String getResetPasswordUrl() {
            // Three reset variants follow (plain, by ticket and by email ticket), each mapped to
            // its own path.
            return buildUrl(RESET_PASSWORD_PATH);
        }

        /** 获取通过票据重置密码URL */
        public static String getResetByTicketUrl() {
            return buildUrl(RESET_BY_TICKET_PATH);
        }

        /** 获取通过邮箱票据重置密码URL */
        public static String getResetByEmailTicketUrl() {
            return buildUrl(RESET_BY_EMAIL_TICKET_PATH);
        }

        // ===== Passport 相关 URL 方法 =====

        /** 获取修改密码URL */
        public static String getChangePasswordUrl() {
            return buildUrl(CHANGE_PASSWORD_PATH);
        }

        /** 获取绑定手机号V2URL */
        public static String getBindMobileV2Url() {
            // Two bind versions exist side by side; V2 and V1 resolve the /v2/ and /v1/ paths, so
            // the choice of getter decides the version.
            return buildUrl(MOBILE_BIND_V2_PATH);
        }

        /** 获取绑定手机号V1URL */
        public static String getBindMobileV1Url() {
            return buildUrl(MOBILE_BIND_V1_PATH);
        }

        /** 获取解绑手机号URL */
        public static String getUnbindMobileUrl() {
            return buildUrl(MOBILE_UNBIND_PATH);
        }

        /** 获取更换手机号URL */
        public static String getChangeMobileUrl() {
            // The only change-mobile URL here, on the v1 path.
            return buildUrl(MOBILE_CHANGE_V1_PATH);
        }

        /** 获取设置密码URL */
        public static String getSetPasswordUrl() {
            return buildUrl(SET_PASSWORD_PATH);
        }

        /** 获取取消账号发起URL */
        public static String getCancelPostUrl() {
            return buildUrl(CANCEL_POST_PATH);
        }

        /** 获取取消账号执行URL */
        public static String getCancelDoUrl() {
            return buildUrl(CANCEL_DO_PATH);
        }

        /** 获取授权URL */
        public static String getAuthorizeUrl() {
            // Resolves AUTH_PATH under /passport/auth/, not one of the other-prefix *_AUTHORIZE
            // paths.
            return buildUrl(AUTH_PATH);
        }

        /** 获取删除登录设备URL */
        public static String getDeleteLoginDeviceUrl() {
            return buildUrl(DELETE_LOGIN_DEVICE_PATH);
        }

        /** 获取一键登录URL */
        public static String getOneLoginUrl() {
            // Three one-login URLs (full, login only and continue), each a separate path.
            return buildUrl(ONE_LOGIN_PATH);
        }

        /** 获取一键登录（仅登录）URL */
        public static String getOneLoginOnlyUrl() {
            return buildUrl(ONE_LOGIN_ONLY_PATH);
        }

        /** 获取一键登录继续URL */
        public static String getOneLoginContinueUrl() {
            return buildUrl(ONE_LOGIN_CONTINUE_PATH);
        }

        /** 获取一键绑定手机号V1URL */
        public static String getOneBindMobileUrl() {
            // The v1 and v2 one-bind paths differ only by the trailing "v2/" segment.
            return buildUrl(ONE_BIND_MOBILE_PATH);
        }

        /** 获取一键绑定手机号V2URL */
        public static String getOneBindMobileV2Url() {
            return buildUrl(ONE_BIND_MOBILE_V2_PATH);
        }

        /** 获取手机号绑定登录URL */
        public static String getMobileBindLoginUrl() {
            // BIND_LOGIN_PATH is the mobile bind-login path, distinct from
            // AuthUrls.getBindWithMobileLoginUrl.
            return buildUrl(BIND_LOGIN_PATH);
        }

        /** 获取登出其他设备URL */
        public static String getLogoutOthersUrl() {
            return buildUrl(LOGOUT_OTHERS_PATH);
        }

        // ===== 授权接口 URL 方法 =====

        /** 获取发送验证码URL */
        public static String getSendCodeUrl() {
            // Send-code URL, built with the same host and scheme rules as every other getter here.
            return buildUrl(SEND_CODE_PATH);
        }

        /** 获取短信授权URL */
        public static String getSmsAuthorizeUrl() {
            return buildUrl(SMS_AUTHORIZE_PATH);
        }

        /** 获取第三方授权（仅授权）URL */
        public static String getAuthAuthorizeOnlyUrl() {
            return buildUrl(AUTH_AUTHORIZE_ONLY_PATH);
        }

        /** 获取手机号绑定授权URL */
        public static String getMobileBindAuthorizeUrl() {
            return buildUrl(MOBILE_BIND_AUTHORIZE_PATH);
        }

        /** 获取一键授权URL */
        public static String getOneAuthorizeUrl() {
            return buildUrl(ONE_AUTHORIZE_PATH);
        }

        /** 获取游客授权URL */
        public static String getVisitorAuthorizeUrl() {
            // Visitor authorize, the two upgrade routes and the upgrade check each map one-to-one
            // to their own path constant.
            return buildUrl(VISITOR_AUTHORIZE_PATH);
        }

        /** 获取游客一键升级URL */
        public static String getVisitorOneUpgradeUrl() {
            return buildUrl(VISITOR_ONE_UPGRADE_PATH);
        }

        /** 获取游客手机号升级URL */
        public static String getVisitorMobileUpgradeUrl() {
            return buildUrl(VISITOR_MOBILE_UPGRADE_PATH);
        }

        /** 获取检查游客升级URL */
        public static String getCheckVisitorUpgradeUrl() {
            // Like every getter in this class, it throws IllegalStateException before
            // AccountSdk.init has stored a config.
            return buildUrl(CHECK_VISITOR_UPGRADE_PATH);
        }
    }
}
