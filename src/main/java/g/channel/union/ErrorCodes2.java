/*
 * Integer result codes kept as compile-time constants, so they can serve as case labels;
 * ErrorHelper switches on a subset of them to choose toast text and to classify expired sessions,
 * handled codes and blocked devices, and LoginResultHandler reports NETWORK_ERROR for failed
 * requests. Signs matter: PARAMS_ERROR is -1001 while ERROR_1001 is +1001. Several names share one
 * value, and two constants with equal values cannot both label cases in the same switch, since
 * Java rejects duplicate case labels.
 */
package g.channel.union;

public class ErrorCodes2 {

    /**
     * TOKEN_EXPIRED_ERROR, SESSION_EXPIRED_ERROR and TOKEN_NOTMATCH_ERROR form the group that
     * ErrorHelper.isSessionExpired accepts and that getErrorMessage maps to one shared re-login
     * message.
     */
    public static final int TOKEN_EXPIRED_ERROR = -1003;

    public static final int SESSION_EXPIRED_ERROR = -1002;

    public static final int TOKEN_NOTMATCH_ERROR = -1004;


    public static final int ERROR_M1402 = -1402;

    public static final int ERROR_1001 = 1001;
    /**
     * 服务异常
     */
    public static final int SERVER_ERROR = -5000;

    /**
     * ErrorHelper.isHandledError accepts this code, yet showError never builds text for it, so
     * when the caller's message is empty no toast appears.
     */
    public static final int NO_MESSAGE_ERROR = -4001;

    public static final int GENERIC_ERROR = -1;
    /**
     * 参数错误
     */
    public static final int PARAMS_ERROR = -1001;

    /**
     * 网络错误
     */
    public static final int NETWORK_ERROR = -3000;

    public static final int ERROR_M100000 = -100000;

    /**
     * 授权失败
     */
    public static final int ACCOUNT_AUTH_ERROR = -100001;

    public static final int ERROR_M100002 = -100002;

    public static final int ERROR_M100003 = -100003;

    public static final int ERROR_M100004 = -100004;

    public static final int ERROR_M100015 = -100015;

    public static final int ERROR_M100021 = -100021;

    public static final int ERROR_M100023 = -100023;

    public static final int ERROR_M100024 = -100024;

    public static final int ERROR_M100025 = -100025;

    public static final int ERROR_1011 = 1011;

    public static final int ERROR_1041 = 1041;

    /**
     * Equal to ERROR_M100000; likewise ERROR_M100001_ALT equals ACCOUNT_AUTH_ERROR and
     * ERROR_M100002_ALT equals ERROR_M100002, so a comparison with either name matches the same
     * code.
     */
    public static final int ERROR_M100000_ALT = -100000;

    public static final int ERROR_M100001_ALT = -100001;

    public static final int ERROR_M100002_ALT = -100002;

    public static final int ERROR_M1011 = -1011;

    public static final int ERROR_M16001 = -16001;

    public static final int ERROR_M16002 = -16002;

    public static final int ERROR_M16003 = -16003;

    public static final int ERROR_M1401 = -1401;

    public static final int ERROR_M1403 = -1403;

    public static final int ERROR_M1404 = -1404;

    /**
     * Same value as ERROR_M1011, so ErrorHelper.isDeviceBlocked returns true for it too.
     */
    public static final int ERROR_M1011_ALT = -1011;

    /**
     * 多机登录超限
     */
    public static final int ERROR_M1012 = -1012;

    public static final int ERROR_7 = 7;

    public static final int ERROR_M4002 = -4002;

    public static final int ERROR_M4003 = -4003;

    public static final int ERROR_2032 = 2032;

    public static final int ERROR_M1511 = -1511;

    public static final int ERROR_M1512 = -1512;

    public static final int ERROR_M1513 = -1513;

    public static final int ERROR_M1514 = -1514;

    public static final int ERROR_M100030 = -100030;

    public static final int ERROR_M100005 = -100005;

    public static final int ERROR_M100006 = -100006;

    public static final int ERROR_M100008 = -100008;

    public static final int ERROR_M100009 = -100009;

    public static final int ERROR_M100010 = -100010;

    public static final int ERROR_M100011 = -100011;

    public static final int ERROR_M100019 = -100019;

    public static final int ERROR_M100013 = -100013;

    public static final int ERROR_M100014 = -100014;

    public static final int ERROR_M100016 = -100016;

    public static final int ERROR_M100017 = -100017;

    public static final int ERROR_M100018 = -100018;

    public static final int ERROR_M100020 = -100020;

    /**
     * ERROR_M1005 and ERROR_M1010 count as handled in ErrorHelper but have no text in
     * getErrorMessage.
     */
    public static final int ERROR_M1005 = -1005;
    public static final int ERROR_M1201 = -1201;
    public static final int ERROR_M1203 = -1203;
    public static final int ERROR_M1204 = -1204;
    public static final int ERROR_M1205 = -1205;
    public static final int ERROR_M1206 = -1206;
    public static final int ERROR_M1207 = -1207;

    public static final int ERROR_M1007 = -1007;
    public static final int ERROR_M1008 = -1008;
    public static final int ERROR_M1010 = -1010;
    public static final int ERROR_1039 = 1039;

    public static final int ERROR_M1515 = -1515;

    public static final int ERROR_M1516 = -1516;

    public static final int ERROR_M1517 = -1517;

    public static final int ERROR_1075 = 1075;
}
