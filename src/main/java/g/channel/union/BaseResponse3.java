/*
 * Carries the outcome of one request. The constructor sets a success flag and a request type that
 * cannot change later. Callers then fill in public fields such as HTTP status, error code and
 * message, raw body, parsed JSON, extras and request id. Named integer constants, grouped by
 * numeric range, give callers codes to compare errorCode against. Four predicates classify
 * errorCode by literal values, so they read whatever it holds when called; at the default of 0 all
 * four return false. PayloadResponse and TaggedResponse extend it with a typed payload or a token
 * and tag.
 */
package g.channel.union;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * The class is not abstract, so it can serve directly as a plain result, and it is the upper bound
 * for ResponseCallback2's type parameter.
 */
public class BaseResponse3 {

    // ---------------------------------------------------------------------------------------------
    //   基本响应码常量
    // ---------------------------------------------------------------------------------------------
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_101 = 101;

    // ---------------------------------------------------------------------------------------------
    //   1000-1032 范围响应码常量
    // ---------------------------------------------------------------------------------------------
    public static final int CODE_1000 = 1000;
    /**
     * Same value as ApiClient.SUCCESS_CODE, so either name matches the success code when comparing
     * errorCode.
     */
    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    public static final int CODE_1003 = 1003;
    public static final int CODE_1004 = 1004;
    public static final int CODE_1006 = 1006;
    public static final int CODE_1007 = 1007;
    public static final int CODE_1008 = 1008;
    public static final int CODE_1009 = 1009;
    public static final int CODE_1010 = 1010;
    public static final int CODE_1011 = 1011;
    public static final int CODE_1012 = 1012;
    public static final int CODE_1013 = 1013;
    public static final int CODE_1014 = 1014;
    public static final int CODE_1015 = 1015;
    public static final int CODE_1016 = 1016;
    public static final int CODE_1018 = 1018;
    public static final int CODE_1019 = 1019;
    public static final int CODE_1020 = 1020;
    public static final int CODE_1021 = 1021;
    public static final int CODE_1022 = 1022;
    public static final int CODE_1023 = 1023;
    public static final int CODE_1024 = 1024;
    public static final int CODE_1025 = 1025;
    public static final int CODE_1026 = 1026;
    public static final int CODE_1027 = 1027;
    // 1028 和 1029 缺失
    public static final int CODE_1030 = 1030;
    public static final int CODE_1031 = 1031;
    public static final int CODE_1032 = 1032;

    // ---------------------------------------------------------------------------------------------
    //   10000+ 范围响应码常量
    // ---------------------------------------------------------------------------------------------
    public static final int CODE_10001 = 10001;
    public static final int CODE_10002 = 10002;
    public static final int CODE_10003 = 10003;
    public static final int CODE_10004 = 10004;
    public static final int CODE_10005 = 10005;
    public static final int CODE_10006 = 10006;
    public static final int CODE_10007 = 10007;
    public static final int CODE_10008 = 10008;
    public static final int CODE_10009 = 10009;
    public static final int CODE_10010 = 10010;
    public static final int CODE_10011 = 10011;
    public static final int CODE_10012 = 10012;
    public static final int CODE_10013 = 10013;
    public static final int CODE_10014 = 10014;
    public static final int CODE_10015 = 10015;
    public static final int CODE_10016 = 10016;
    public static final int CODE_10017 = 10017;
    public static final int CODE_10018 = 10018;
    public static final int CODE_10019 = 10019;
    public static final int CODE_10020 = 10020;
    public static final int CODE_10021 = 10021;
    public static final int CODE_10022 = 10022;
    public static final int CODE_10023 = 10023;
    public static final int CODE_10024 = 10024;
    public static final int CODE_10025 = 10025;
    public static final int CODE_10026 = 10026;
    public static final int CODE_10027 = 10027;
    public static final int CODE_10028 = 10028;
    public static final int CODE_10029 = 10029;
    public static final int CODE_10030 = 10030;
    public static final int CODE_10031 = 10031;
    public static final int CODE_10032 = 10032;
    public static final int CODE_10033 = 10033;
    public static final int CODE_10034 = 10034;
    public static final int CODE_10035 = 10035;
    public static final int CODE_10036 = 10036;
    public static final int CODE_10037 = 10037;
    public static final int CODE_10038 = 10038;
    public static final int CODE_10039 = 10039;
    public static final int CODE_10040 = 10040;
    public static final int CODE_10041 = 10041;
    public static final int CODE_10042 = 10042;
    public static final int CODE_10043 = 10043;
    public static final int CODE_10044 = 10044;
    public static final int CODE_10045 = 10045;
    public static final int CODE_10046 = 10046;
    public static final int CODE_10047 = 10047;
    public static final int CODE_10048 = 10048;
    public static final int CODE_10049 = 10049;
    public static final int CODE_10050 = 10050;
    public static final int CODE_10051 = 10051;
    public static final int CODE_10052 = 10052;
    public static final int CODE_10053 = 10053;
    public static final int CODE_10054 = 10054;
    public static final int CODE_10055 = 10055;
    public static final int CODE_10056 = 10056;
    public static final int CODE_10057 = 10057;
    public static final int CODE_10058 = 10058;
    public static final int CODE_10059 = 10059;
    public static final int CODE_10060 = 10060;
    public static final int CODE_10061 = 10061;

    // ---------------------------------------------------------------------------------------------
    //   2000+ 范围响应码常量
    // ---------------------------------------------------------------------------------------------
    public static final int CODE_2000 = 2000;
    public static final int CODE_2001 = 2001;
    public static final int CODE_2002 = 2002;
    public static final int CODE_2003 = 2003;
    public static final int CODE_2004 = 2004;
    public static final int CODE_2005 = 2005;

    // ---------------------------------------------------------------------------------------------
    //   30000 响应码常量
    // ---------------------------------------------------------------------------------------------
    public static final int CODE_30000 = 30000;

    /**
     * The only final field: it is fixed once in the constructor, so a response cannot be given a
     * different request type after creation.
     */
    public final int requestType;
    public int httpStatus;
    /**
     * The single input to every predicate below. PayloadResponse copies it from its payload at
     * construction, so later changes to the payload's code do not reach this field.
     */
    public int errorCode;
    public String errorMsg;
    /**
     * Not final, and independent of errorCode; no method here keeps the flag and the code
     * consistent with each other.
     */
    public boolean success;
    @Deprecated
    public String url;
    /**
     * Raw text, while json holds a parsed object; this class fills neither, so both stay null
     * unless a caller assigns them.
     */
    public String body;
    public Bundle extras;
    public JSONObject json;
    public String requestId;

    /**
     * Only success and requestType are set here; every other field starts at its Java default of
     * 0, false or null.
     */
    public BaseResponse3(boolean success, int type) {
        this.success = success;
        this.requestType = type;
    }

    // ---------------------------------------------------------------------------------------------
    //   错误类型判断方法
    // ---------------------------------------------------------------------------------------------
    public boolean isSessionExpired() { return this.errorCode == 1030 || this.errorCode == 1041; }
    /**
     * Both bounds are exclusive, so this is true for 1101 through 1198, while 1100 and 1199 give
     * false. The codes tested by isPaymentError and isRefundError fall inside this range, so one
     * response can satisfy several predicates at once.
     */
    public boolean isServerError() { return this.errorCode > 1100 && this.errorCode < 1199; }
    /**
     * Compares literals rather than the CODE_ constants, so editing a constant does not change
     * which codes this accepts.
     */
    public boolean isPaymentError() { return this.errorCode == 1101 || this.errorCode == 1102 || this.errorCode == 1103; }
    /**
     * For example, errorCode 1104 makes both this and isServerError return true, while
     * isPaymentError returns false.
     */
    public boolean isRefundError() { return this.errorCode == 1104 || this.errorCode == 1105; }
}
