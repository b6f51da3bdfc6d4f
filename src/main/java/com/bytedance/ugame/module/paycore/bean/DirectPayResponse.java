/*
 * Gson model of a direct-pay response: a numeric code, a message, the server log id and a raw JSON
 * data object. The negative constants name the codes that callers compare with code, such as
 * session and token errors, payment limits, verification needs and server errors.
 */
package com.bytedance.ugame.module.paycore.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class DirectPayResponse {

    public static final int SESSION_EXPIRED_ERROR = -1002;

    public static final int TOKEN_EXPIRED_ERROR = -1003;

    public static final int TOKEN_NOTMATCH_ERROR = -1004;

    public static final int SDK_OPEN_ID_INVALID = -2016;


    public static final int MONTHLY_PAYMENT_LIMIT = -2026;
    public static final int SINGLE_PAYMENT_LIMIT = -2025;
    public static final int PAYMENT_LIMIT = -2027;


    public static final int SERVER_ERROR = -5000;

    // 用户有未验证过的
    public static final int NEED_VERIFIED = -2022;

    public static final int VISITOR_CANNOT_PAY = -2020;

    public static final int MOBILE_TOKEN_INVALID = -1013;
    public static final int MOBILE_TOKEN_TIMEOUT = -1012;
    public static final int PARAMS_ERROR = -1001;

    public static final int PAY_WITH_RICK = -4203;



    public int code;
    public String message;

    @SerializedName("log_id")
    public String logId;

    /**
     * Kept as a raw JsonObject, so callers read its fields by key, not through a typed model.
     */
    public JsonObject data;

}
