/*
 * Shared passport constants: two HTTP header names, a default timeout in seconds, a logout-source
 * parameter name, and platform name values.
 */
package g.channel.union;

public interface PassportConstants {
    /** HTTP头：x-tt-multi-sids */
    String HEADER_MULTI_SIDS = "x-tt-multi-sids";

    /** HTTP头：x-tt-passport-csrf-token */
    String HEADER_CSRF_TOKEN = "x-tt-passport-csrf-token";

    /** 默认超时时间（秒） */
    int DEFAULT_TIMEOUT_SECONDS = 30;

    /** 登出来源参数：logout_from */
    String PARAM_LOGOUT_FROM = "logout_from";

    /**
     * Both platform values end in "_v2", so they do not equal any name without that suffix.
     */
    interface PlatformNames {
        /** 平台名称：aweme_v2 */
        String AWEME_V2 = "aweme_v2";

        /** 平台名称：toutiao_v2 */
        String TOUTIAO_V2 = "toutiao_v2";
    }
}
