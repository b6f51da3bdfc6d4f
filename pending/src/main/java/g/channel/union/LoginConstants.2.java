package g.channel.union;

/**
 * String keys and values for the login flow, matched by exact value. Some of these values also
 * appear as literals in LoginPageHelper ("phone", "protocol_info", "user_info"), so changing a
 * value here does not update those uses.
 */
public interface LoginConstants {

    String UNICOM = "unicom";
    String TELECOM = "telecom";
    String MOBILE = "mobile";
    String IS_PWD_LOGIN = "is_pwd_login";
    String PHONE = "phone";
    String IS_SWITCH_ACCOUNT = "is_switch_account";
    String PASSWORD = "password";
    String IS_SET_PASSWORD = "is_setpassword";
    String IS_VISITOR = "is_visitor";
    String VERIFY_TICKET = "verify_ticket";
    String RISK_AUTH_WAY = "risk_auth_way";
    String NEED_TICKET = "need_ticket";
    String ERROR_CODE = "error_code";
    String COUNTDOWN_TIME = "countdown_time";
    String VERIFY_LOGIN = "verify_login";
    /**
     * The value has a capital I ("identify_Id"). Lookups are case-sensitive, so the value must be
     * kept exactly as written.
     */
    String IDENTIFY_ID = "identify_Id";
    String TOKEN = "token";
    String USER_INFO = "user_info";
    String ENTER_FROM = "enter_from";
    String PROFILE_KEY = "profile_key";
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
     * The stored key is the value, not the constant name. Changing its spelling to match the name
     * would stop lookups of entries already saved under the old key.
     */
    String IS_NEED_SHOW_BACK = "is_need_shou_back";
    String VISITOR_LOGIN_NOT_IN_MORE = "gsdk_visitor_login_not_in_more";
    String VISITOR_SDK_O_ID = "visitor_sdk_o_id";
    String VERIFY_FROM_USERCENTER = "verify_from_usercenter";
    String CS_URL = "https://support.example";
    String LOGIN_STATUS = "login_status";
    String POPUP_WINDOW_ID = "popup_window_id";
    String OPERATE_INFO = "operate_info";
    String PROTOCOL_FROM_USERCENTER = "protocol_from_usercenter";
    String NET_TYPE = "net_type";

    /**
     * Mutable static fields shared across the whole process. Each is null until something assigns
     * it.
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
    }

    interface LoginDefaults {
        /**
         * Same value as USER_INFO, so both constants address the same key.
         */
        String USER_INFO_KEY = "user_info";
        int DEFAULT_TYPE = 1;
        long TIMEOUT_MS = 3000L;
    }

    interface VisitorUpgradeConstants {
        /**
         * -1 sits outside the 0..3 range of real upgrade codes, so it can mark "no upgrade"
         * without colliding with them.
         */
        int UPGRADE_CODE_NONE = -1;
        int UPGRADE_CODE_0 = 0;
        int UPGRADE_CODE_1 = 1;
        int UPGRADE_CODE_2 = 2;
        int UPGRADE_CODE_3 = 3;

        String IS_VISITOR_UPGRADE = "is_visitor_upgrade";
        String VISITOR_UPGRADE_SCENE = "visitor_upgrade_scene";
        String FORCE_NOT_CLOSE = "force_not_close";
    }

    interface StandAloneLoginConstants {
        String IS_STAND_ALONE_PHONE_LOGIN = "is_stand_alone_phone_login";
        String STAND_ALONE_PHONE_LOGIN_TOKEN = "stand_alone_phone_login_token";
        String STAND_ALONE_HINT = "stand_alone_phone_login_hint";
    }
}
