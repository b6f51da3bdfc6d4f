/*
 * Builds analytics payloads for login, logout, name-verify clicks and session launch, and hands
 * them to SdkCoreData's sendLog, except session launch, which goes straight to AppLog.onEventV3.
 * Each reporter creates a fresh JSONObject, fills it from its arguments using the key constants at
 * the bottom, and sends it. In most methods a JSONException from put is printed and the send is
 * skipped. Login results also notify GameReportHelper.onEventRegister before the payload is built,
 * and the two buildErrorJson helpers return JSON strings instead of sending anything. No state is
 * kept between calls.
 */
package g.channel.union;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ugame.sdk.module.utils.AppInfoUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkEventReporter {

    public static void reportNameVerify(String enterFrom, int authType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("enter_from", enterFrom);
            jsonObject.put("auth_type", authType);
            SdkCoreData.getInstance().sendLog(NAME_VERIFY_CLICK, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one logout event carrying all six arguments; with org.json, a null failMsg drops the
     * fail_msg key instead of sending null.
     */
    public static void reportLogout(int accountType,
                                    int loginType,
                                    int logoutType,
                                    int resultType,
                                    int failStatus,
                                    String failMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ACCOUNT_TYPE, accountType);
            jsonObject.put(LOGIN_TYPE, loginType);
            jsonObject.put(RESULT_TYPE, resultType);
            jsonObject.put(FAIL_STATUS, failStatus);
            jsonObject.put(FAIL_MSG, failMsg);
            jsonObject.put(LOGOUT_TYPE, logoutType);
            SdkCoreData.getInstance().sendLog(LOGOUT, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends login_call with an empty payload, marking that login was requested before any outcome
     * is known.
     */
    public static void reportLoginCall() {
        JSONObject jsonObject = new JSONObject();
        SdkCoreData.getInstance().sendLog("login_call", jsonObject);
    }

    /**
     * Nulls are replaced with empty strings because org.json's put with a null value removes the
     * key, so both keys are always present in the login event.
     */
    public static void reportLogin(@Nullable String loginWay, @Nullable String is_fast_login) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_fast_login", is_fast_login == null ? "" : is_fast_login);
            jsonObject.put("login_way", loginWay == null ? "" : loginWay);
            SdkCoreData.getInstance().sendLog("login", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportLoginSuccess(@Nullable String loginWay) {
        JSONObject jsonObject = new JSONObject();
        try {
            // growth_deepevent is always 1 (VALUE_ONE) on login_success.
            jsonObject.put("growth_deepevent", VALUE_ONE);
            jsonObject.put("login_way", loginWay == null ? "" : loginWay);
            SdkCoreData.getInstance().sendLog(LOGIN_SUCCESS, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportLoginFail(@Nullable String loginWay, int errorCode, String errorMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("login_way", loginWay == null ? "" : loginWay);
            // The code is sent as a string, so -4001 becomes "-4001", matching
            // reportLoginChannelFailByCode's string codes.
            jsonObject.put("error_code", String.valueOf(errorCode));
            jsonObject.put("error_msg", errorMsg);
            SdkCoreData.getInstance().sendLog(LOGIN_FAIL, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same login_fail event as reportLoginFail plus a detail field, which is added only when
     * detail is neither null nor empty.
     */
    public static void reportLoginFailWithDetail(@Nullable String loginWay, int errorCode, String errorMsg, @Nullable String detail) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("login_way", loginWay == null ? "" : loginWay);
            jsonObject.put("error_code", String.valueOf(errorCode));
            jsonObject.put("error_msg", errorMsg);
            if (!TextUtils.isEmpty(detail)) {
                jsonObject.put("detail", detail);
            }
            SdkCoreData.getInstance().sendLog(LOGIN_FAIL, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportLoginChannelSuccess() {
        JSONObject jsonObject = new JSONObject();
        SdkCoreData.getInstance().sendLog("login_channel_success", jsonObject);
    }

    /**
     * Unlike most reporters, sendLog sits outside the try, so the event is still sent, possibly
     * with fewer fields, if a put throws.
     */
    public static void reportLoginChannelFail(int errorCode, String errorMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error_code", Integer.toString(errorCode));
            jsonObject.put("error_msg", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkCoreData.getInstance().sendLog("login_channel_fail", jsonObject);
    }

    /**
     * Takes the error code as a string and puts it unchanged, so non-numeric codes pass through.
     */
    public static void reportLoginChannelFailByCode(String errorCode, String errorMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error_code", errorCode);
            jsonObject.put("error_msg", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkCoreData.getInstance().sendLog("login_channel_fail", jsonObject);
    }

    /**
     * Goes to AppLog.onEventV3 directly rather than through sendLog, with the SDK version from
     * GameSdkConfig and the app version from AppLog's init config.
     */
    public static void reportSessionLaunch() {
        String version = GameSdkConfig.SDK_VERSION;
        try {
            JSONObject data = new JSONObject();
            data.put(SDK_AID, 180440);
            data.put(SDK_VERSION, version);
            data.put(APP_VERSION, AppLog.getInitConfig().getVersion());
            Context context = SdkCoreData.appContext;
            // appContext may not be set yet, in which case update_version_code is left out and the
            // rest of the event is still sent.
            if (context != null) {
                data.put(UPDATE_VERSION_CODE, AppInfoUtil.getAppVersionName(context));
            }
            data.put(OS_VERSION, Build.VERSION.RELEASE);
            AppLog.onEventV3(SDK_SESSION_LAUNCH, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every entry of appendParams into jsonObject and returns it; a null map returns
     * jsonObject unchanged, and any exception during copying returns null, discarding the partly
     * filled object.
     */
    private static JSONObject mergeParams(JSONObject jsonObject, HashMap<String, Object> appendParams) {
        if (appendParams == null) {
            return jsonObject;
        }
        try {
            for (Map.Entry<String, Object> entry : appendParams.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }


    /**
     * Each field is added only when non-empty, so a null or empty code with an empty message
     * yields "{}".
     */
    public static String buildErrorJsonFromStrings(@Nullable String errorCode, @NonNull String errorMessage) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorCode)) {
                jsonObject.put("detailErrorCode", errorCode);
            }
            if (!TextUtils.isEmpty(errorMessage)) {
                jsonObject.put("detailErrorMsg", errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The numeric code is always written and the message only when non-empty, e.g. (-3000, "")
     * gives {"detailErrorCode":-3000}.
     */
    public static String buildErrorJson(int errorCode, @NonNull String errorMessage) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("detailErrorCode", errorCode);
            if (!TextUtils.isEmpty(errorMessage)) {
                jsonObject.put("detailErrorMsg", errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Reports a failed login: result_type is 0, and loginTypeStr must hold an integer for
     * login_type.
     */
    public static void reportLoginResultFailed(String loginTypeStr, long passportUid, String sdkOpenId, int failStatus, String failMsg) {
        //登录账号打点
        GameReportHelper.onEventRegister(loginTypeStr, false);
        // onEventRegister above has already fired, so it runs even when the parse below throws and
        // no login_result event is sent.
        JSONObject jsonObject = new JSONObject();
        try {
            // Login type "5" is reported as account_type 0 and every other type as 1.
            if (loginTypeStr.equals("5")) {
                jsonObject.put(ACCOUNT_TYPE, 0);
            } else {
                jsonObject.put(ACCOUNT_TYPE, 1);
            }
            // A non-numeric loginTypeStr throws NumberFormatException here, which is caught below,
            // so nothing is sent; e.g. "5" gives login_type 5.
            jsonObject.put(LOGIN_TYPE, Integer.valueOf(loginTypeStr));
            jsonObject.put(RESULT_TYPE, 0);
            jsonObject.put(FAIL_STATUS, failStatus);
            jsonObject.put(FAIL_MSG, failMsg);
            jsonObject.put(PASSPORT_UID, passportUid);
            jsonObject.put(SDK_OPEN_ID, sdkOpenId);
            SdkCoreData.getInstance().sendLog(LOGIN_RESULT, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a successful login with result_type 1; the other fields follow
     * reportLoginResultFailed.
     */
    public static void reportLoginResultSucceeded(String loginTypeStr, int accountTypeInt, long passportUid, String sdkOpenId, int failStatus, String failMsg) {
        //登录账号打点
        GameReportHelper.onEventRegister(loginTypeStr, true);
        JSONObject jsonObject = new JSONObject();
        try {
            // account_type is 0 when the type is "5" or accountTypeInt is 1, otherwise 1; e.g.
            // ("3", 1) gives 0 and ("3", 2) gives 1.
            if (loginTypeStr.equals("5") || accountTypeInt == 1) {
                jsonObject.put(ACCOUNT_TYPE, 0);
            } else {
                jsonObject.put(ACCOUNT_TYPE, 1);
            }
            // Parsing comes after onEventRegister, so a bad type string still registers but skips
            // login_result.
            jsonObject.put(LOGIN_TYPE, Integer.valueOf(loginTypeStr));
            jsonObject.put(RESULT_TYPE, 1);
            jsonObject.put(FAIL_STATUS, failStatus);
            jsonObject.put(FAIL_MSG, failMsg);
            jsonObject.put(PASSPORT_UID, passportUid);
            jsonObject.put(SDK_OPEN_ID, sdkOpenId);
            SdkCoreData.getInstance().sendLog(LOGIN_RESULT, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Event names and payload keys shared by the reporters; the same string may act as an event
     * name or a field key, so renaming one changes what the receiving side sees.
     */
    public final static String SDK_AID = "sdk_aid";
    public final static String APP_VERSION = "app_version";
    public final static String SDK_VERSION = "sdk_version";
    public final static String UPDATE_VERSION_CODE = "update_version_code";
    public final static String OS_VERSION = "os_version";
    public final static String LOGIN_RESULT = "login_result";
    public final static String SDK_SESSION_LAUNCH = "sdk_session_launch";
    public final static String RESULT_TYPE = "result_type";
    public final static String ACCOUNT_TYPE = "account_type";
    public final static String LOGIN_TYPE = "login_type";
    public final static String FAIL_STATUS = "fail_status";
    public final static String FAIL_MSG = "fail_msg";
    public final static String PASSPORT_UID = "passport_uid";
    public final static String SDK_OPEN_ID = "sdk_open_id";
    public final static String NAME_VERIFY_CLICK = "name_verify_click";
    public final static String LOGOUT = "logout";
    public final static String LOGOUT_TYPE = "logout_type";
    public final static String LOGIN_SUCCESS = "login_success";
    public final static String LOGIN_FAIL = "login_fail";
    public final static String PAY = "pay";

    /**
     * Written as growth_deepevent in every login_success payload.
     */
    public final static int VALUE_ONE = 1;
    public final static int VALUE_TWO = 2;


}
