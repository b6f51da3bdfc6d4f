package g.channel.union;

/**
 * Shared codes and flags for the pay module. None of these values matches the literal codes 103,
 * 108, 109, 110 or 122 used by the order task.
 */
public class PayConstants3 {

    public static final int ERROR_CODE_10 = 10;
    public static final int ERROR_CODE_11 = 11;
    public static final int ERROR_CODE_20 = 20;
    public static final int ERROR_CODE_10012 = 10012;
    public static final int ERROR_CODE_10013 = 10013;
    public static final int ERROR_CODE_10011 = 10011;
    public static final int ERROR_CODE_10001 = 10001;
    public static final int ERROR_CODE_10002 = 10002;
    public static final int ERROR_CODE_10003 = 10003;
    public static final int ERROR_CODE_10004 = 10004;
    public static final int ERROR_CODE_10005 = 10005;
    public static final int ERROR_CODE_10006 = 10006;
    public static final int ERROR_CODE_10007 = 10007;
    public static final int ERROR_CODE_10008 = 10008;
    public static final int ERROR_CODE_10009 = 10009;

    /**
     * Both are 0. DEFAULT_ZERO is the success code that the order task puts into a fresh result.
     */
    public static final int DEFAULT_ZERO = 0;
    public static final int DEFAULT_ZERO_ALT = 0;

    public static final String REFERER = "referer";

    /**
     * 12, 13 and 15 name connection and network failures. 14 keeps its numeric name.
     */
    public static final int OP_ERROR_NO_CONNECTION = 12;
    public static final int OP_ERROR_CONNECT_TIMEOUT = 13;
    public static final int ERROR_CODE_14 = 14;
    public static final int OP_ERROR_NETWORK_ERROR = 15;

    public static final int ERROR_CODE_16 = 16;

    public static final int ERROR_CODE_17 = 17;
    public static final int ERROR_CODE_18 = 18;
    public static final int ERROR_CODE_19 = 19;

    public static final int ERROR_CODE_21 = 21;

    public static final boolean ENABLE_FLAG = false;

    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    public static final int SDK_VERSION = 354;
}
