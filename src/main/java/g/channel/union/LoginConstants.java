/*
 * Groups string keys and int codes shared by the login flows: login sources, a three-value toggle,
 * four load states, logout reasons, source-retention marker annotations, many top-level key names,
 * and small groups for defaults, visitor upgrade and standalone phone login. Nearly everything is
 * a compile-time constant. UiConfig alone holds state, in public static fields that start as null
 * and that any code may overwrite.
 */
package g.channel.union;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 登录相关常量
 */
public interface LoginConstants {
    
    /**
     * 登录来源
     */
    interface LoginSource {
        /** 普通登录 */
        String SOURCE_NORMAL = "normal";
        /** 轮询登录 */
        String SOURCE_POLLING = "polling";
        /** 启动登录 */
        String SOURCE_BOOT = "boot";
        /** WAP登录 */
        String SOURCE_WAP_LOGIN = "wap_login";
        /** 登录 */
        String SOURCE_LOGIN = "login";
    }
    
    /**
     * 登录开关
     */
    interface Toggle {
        /** 默认开关 */
        int DEFAULT = -1;
        /** 启用模式 */
        int MODE_ENABLED = 1;
        /** 禁用模式 */
        int MODE_DISABLED = 0;
    }
    
    /**
     * 登录状态
     */
    interface LoginState {
        /** 空闲状态 */
        int STATE_IDLE = 0;
        /** 加载中状态 */
        int STATE_LOADING = 1;
        /** 成功状态 */
        int STATE_SUCCESS = 2;
        /** 失败状态 */
        int STATE_FAILED = 3;
    }
    
    /**
     * 登出原因
     */
    interface LogoutReason {
        /** 用户主动登出 */
        String LOGOUT_USER = "user_logout";
        /** SDK过期登出 */
        String LOGOUT_SDK_EXPIRED = "sdk_expired_logout";
        /** 取消账号登出 */
        String LOGOUT_CANCEL_ACCOUNT = "cancel_account_logout";
    }
    
    /**
     * 内部注解接口
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Internal {}
    
    /**
     * 阶段注解
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Stage {}
    
    /**
     * 受限注解
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Restricted {}
    
    /**
     * 渠道注解
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Channel {}
    
    /**
     * 认证模式注解
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AuthMode {}
    
    /**
     * 字符串代码注解
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StringCode {}


    /**
     * Three lowercase carrier-name strings; Java string comparison is case-sensitive, so a value
     * in another case will not equal them.
     */
    String UNICOM = "unicom";
    String TELECOM = "telecom";
    String MOBILE = "mobile";
    String IS_PWD_LOGIN = "is_pwd_login";
    String PHONE = "phone";
    String IS_SWITCH_ACCOUNT = "is_switch_account";
    String PASSWORD = "password";
    /**
     * Key values are not always a snake_case copy of the constant name: this one is
     * "is_setpassword" and IDENTIFY_ID is "identify_Id". Refer to the constants instead of
     * retyping the text.
     */
    String IS_SET_PASSWORD = "is_setpassword";
    String IS_VISITOR = "is_visitor";
    String VERIFY_TICKET = "verify_ticket";
    String RISK_AUTH_WAY = "risk_auth_way";
    String NEED_TICKET = "need_ticket";
    /**
     * Same text as BundleKeys.ERROR_CODE, so both constants name one key, and a value written
     * through either is read through the other.
     */
    String ERROR_CODE = "error_code";
    String COUNTDOWN_TIME = "countdown_time";
    String VERIFY_LOGIN = "verify_login";
    String IDENTIFY_ID = "identify_Id";
    String TOKEN = "token";
    /**
     * Same text as LoginDefaults.USER_INFO_KEY, so the two are interchangeable as keys.
     */
    String USER_INFO = "user_info";
    String ENTER_FROM = "enter_from";
    String PROFILE_KEY = "profile_key";
    /**
     * ALLOW_CLOSE and ALLOW_BACK are distinct keys, so each can be set or read without the other.
     */
    String ALLOW_CLOSE = "allow_close";
    String ALLOW_BACK = "allow_back";
    String HINT = "hint";
    String EXIT = "exit";
    String REAL_NAME_AUTH = "real_name_auth";
    String CURFEW = "curfew";
    String WARNING = "warning";
    String CURFEW_BEGIN_TIME = "curfew_begin_time";
    String CURFEW_END_TIME = "curfew_end_time";
    String IS_FROM_HEALTH = "is_from_health";
    String PROTOCOL_INFO = "protocol_info";
    /**
     * The stored text is "is_need_shou_back", which is not a direct copy of the constant name, so
     * a lookup with a hand-typed "is_need_show_back" will not find it.
     */
    String IS_NEED_SHOW_BACK = "is_need_shou_back";
    /**
     * The only key here whose value carries a prefix ("gsdk_") that the constant name lacks.
     */
    String VISITOR_LOGIN_NOT_IN_MORE = "gsdk_visitor_login_not_in_more";
    String VISITOR_SDK_O_ID = "visitor_sdk_o_id";
    String VERIFY_FROM_USERCENTER = "verify_from_usercenter";
    /**
     * Unlike the other entries, which are key names, this one holds a complete URL.
     */
    String CS_URL = "https://support.example";
    String LOGIN_STATUS = "login_status";
    String POPUP_WINDOW_ID = "popup_window_id";
    String OPERATE_INFO = "operate_info";
    String PROTOCOL_FROM_USERCENTER = "protocol_from_usercenter";
    String NET_TYPE = "net_type";

    /**
     * Shared mutable settings: every field is public, static and non-final. Each starts as null
     * and is read and written without synchronization, so readers must expect null until some code
     * assigns it. The id and key fields come in pairs per name prefix.
     */
    class UiConfig {
        public static String customUI;
        public static String uiText1;
        public static String uiText2;
        public static String uiText3;
        public static String uiText4;
        public static String uiText5;
        public static String uiText6;
        public static String uiText7;
        public static String uiText8;
        public static String uiText9;
        public static String uiText10;
        public static String awemePlatformId;
        public static String toutiaoPlatformId;
        public static String awemePlatformKey;
        public static String toutiaoPlatformKey;
        public static String cmAppId;
        public static String cmAppKey;
        public static String cuAppId;
        public static String cuAppKey;
        public static String ctAppId;
        public static String ctAppKey;
    }

    /**
     * TIMEOUT_MS is in milliseconds, so 3000L is three seconds.
     * PassportConstants.DEFAULT_TIMEOUT_SECONDS is in seconds, so convert before comparing: its 30
     * equals 30000 ms, ten times this value.
     */
    interface LoginDefaults {
        String USER_INFO_KEY = "user_info";
        int DEFAULT_TYPE = 1;
        long TIMEOUT_MS = 3000L;
    }

    /**
     * UPGRADE_CODE_NONE is -1, one below the numbered codes 0 to 3, so a test such as code >= 0
     * separates "none" from the numbered codes. The three strings below are keys, not codes.
     */
    interface VisitorUpgradeConstants {
        int UPGRADE_CODE_NONE = -1;
        int UPGRADE_CODE_0 = 0;
        int UPGRADE_CODE_1 = 1;
        int UPGRADE_CODE_2 = 2;
        int UPGRADE_CODE_3 = 3;

        String IS_VISITOR_UPGRADE = "is_visitor_upgrade";
        String VISITOR_UPGRADE_SCENE = "visitor_upgrade_scene";
        String FORCE_NOT_CLOSE = "force_not_close";
    }

    /**
     * Key strings for standalone phone login. STAND_ALONE_HINT drops "phone_login" from its
     * constant name, but its value keeps it.
     */
    interface StandAloneLoginConstants {
        String IS_STAND_ALONE_PHONE_LOGIN = "is_stand_alone_phone_login";
        String STAND_ALONE_PHONE_LOGIN_TOKEN = "stand_alone_phone_login_token";
        String STAND_ALONE_HINT = "stand_alone_phone_login_hint";
    }
}
