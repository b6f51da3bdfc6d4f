/*
 * Builds flat JSON payloads for login, page, real-name verification, tips and account events, and
 * hands each one with an event name to SdkCoreData.getInstance().sendLog. Every method is static
 * and keeps no state, and the string constants serve as both event names and payload keys, with
 * several constants sharing one value. Methods that take an integer login type turn it into a way
 * name through LoginTypeHelper, while the login_request, login_result and play_session events send
 * the integer as it is. In methods that build inside a try block, a JSONException stops the send,
 * except in reportLoginFail, which sends whatever was built.
 */
package g.channel.union;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEventReporter {

    public static final String LOGIN_TYPE = "login_type";
    public static final String PASSPORT_UID = "passport_uid";
    public static final String SDK_OPEN_ID = "sdk_open_id";

    public static final String NAME_VERIFY_CLICK = "name_verify_click";
    public static final String PAY = "pay";
    public static final String LOGIN_RESULT = "login_result";
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_MSG = "error_msg";
    public static final String HISTORY = "history";
    public static final String HOME = "home";
    public static final String DEV_ADMIN = "dev_admin";
    public static final String USER_CENTER_PAGE = "usercenter";
    public static final String TIPS = "tips";
    public static final String OTHER = "other";
    public static final String MAIN_PAGE = "main";
    public static final String UPDATE = "update";
    public static final String ACCOUNT_TYPE = "account_type";
    public static final String AUTH = "auth";
    public static final String FAIL_MSG = "fail_msg";
    public static final String FAIL_STATUS = "fail_status";
    public static final String RESULT_TYPE = "result_type";
    public static final String SEND_AUTHCODE = "send_authcode";
    /**
     * Holds the same key as PAGE_DURATION, so page_exit and play_session payloads both carry their
     * length under "duration".
     */
    public static final String DURATION = "duration";
    public static final String GUEST_BIND_SHOW = "guest_bind_show";
    public static final String LOGIN_REQUEST = "login_request";

    public static final String ACTION = "action";
    /**
     * Has the same value as MAIN_PAGE, and USER_CENTER_PANEL has the same value as
     * USER_CENTER_PAGE, so a reader of the logs cannot tell page from panel by these values alone.
     */
    public static final String MAIN_PANEL = "main";
    public static final String GIFT_PANEL = "gift";
    public static final String MORE_PANEL = "more";
    public static final String USER_CENTER_PANEL = "usercenter";
    public static final String LOGIN_WINDOW = "login_window";
    public static final String ACCOUNT_UPDATE_START = "account_update_start";
    public static final String ACCOUNT_UPDATE_RESULT = "account_update_result";
    public static final String PLAY_SESSION = "play_session";
    public static final String PAGE_SHOW = "page_show";
    public static final String PAGE_EXIT = "page_exit";
    public static final String NAME_VERIFY_REQUEST = "name_verify_request";
    public static final String NAME_VERIFY_RESULT = "name_verify_result";
    public static final String DEV_DELETE = "dev_delete";
    public static final String TREATY_CLICK = "treaty_click";
    public static final String TIPS_SHOW = "tips_show";
    public static final String TIPS_ACTION = "tips_action";
    public static final String IS_ONE_CLICK_LOGIN = "is_one_click_login";
    public static final String PHONE_LOGIN_TYPE = "phone_login_type";
    public static final String TO_PASSPORT_UID = "to_passport_uid";
    public static final String ENTER_FROM = "enter_from";
    public static final String PAGE = "page";
    public static final String PAGE_DURATION = "duration";
    public static final String AUTH_TYPE = "auth_type";
    public static final String TIPS_TYPE = "tips_type";
    /**
     * Has the same value as ACTION, so tips_action and treaty_click both store their string under
     * "action".
     */
    public static final String ACTION_NAME = "action";

    public static void reportPageShow(String page, String enterFrom){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PAGE,page);
            jsonObject.put(ENTER_FROM,enterFrom);
            SdkCoreData.getInstance().sendLog(PAGE_SHOW,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * duration is a boxed Long, and Android's JSONObject drops the key rather than storing a value
     * when it is given null.
     */
    public static void reportPageExit(String page, String enterFrom, Long duration){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PAGE,page);
            jsonObject.put(ENTER_FROM,enterFrom);
            jsonObject.put(PAGE_DURATION,duration);
            SdkCoreData.getInstance().sendLog(PAGE_EXIT,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * auth_type is stored as a JSON number, unlike is_fast_login in the login events, which is
     * stored as a string.
     */
    public static void reportNameVerifyClick(String enterFrom, int auth_type){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ENTER_FROM,enterFrom);
            jsonObject.put(AUTH_TYPE,auth_type);
            SdkCoreData.getInstance().sendLog(NAME_VERIFY_CLICK,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void reportNameVerifyRequest(String enterFrom){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ENTER_FROM,enterFrom);
            SdkCoreData.getInstance().sendLog(NAME_VERIFY_REQUEST,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * result_type, fail_status and fail_msg are the same three keys used by dev_delete,
     * send_authcode and account_update_result.
     */
    public static void reportNameVerifyResult(String enterFrom, int result_type, int fail_status, String fail_msg){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ENTER_FROM,enterFrom);
            jsonObject.put(RESULT_TYPE,result_type);
            jsonObject.put(FAIL_STATUS,fail_status);
            jsonObject.put(FAIL_MSG,fail_msg);
            SdkCoreData.getInstance().sendLog(NAME_VERIFY_RESULT,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportDevDelete(int resultType, int failStatus, String fail_msg){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(RESULT_TYPE,resultType);
            jsonObject.put(FAIL_STATUS,failStatus);
            jsonObject.put(FAIL_MSG,fail_msg);
            SdkCoreData.getInstance().sendLog(DEV_DELETE,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportTreatyClick(String action){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ACTION,action);
            SdkCoreData.getInstance().sendLog(TREATY_CLICK,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportTipsShow(int tipsType){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(TIPS_TYPE,tipsType);
            SdkCoreData.getInstance().sendLog(TIPS_SHOW,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportTipsAction(String actionName){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ACTION_NAME,actionName);
            SdkCoreData.getInstance().sendLog(TIPS_ACTION,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * is_fast_login is stored as text, so 1 becomes "1"; reportLoginMoreClick and reportLogin do
     * the same.
     */
    public static void reportLoginShow(int isFastLogin, String page){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_fast_login",String.valueOf(isFastLogin));
            jsonObject.put(PAGE,page);
            SdkCoreData.getInstance().sendLog("login_show",jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void reportLoginMoreClick(int isFastLogin){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_fast_login",String.valueOf(isFastLogin));
            SdkCoreData.getInstance().sendLog("login_more_click",jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //login_type=1 游客登录 2 手机号 3 头条 4 抖音
    //获取在api里的登录方式名称
    public static void reportLoginWithType(int loginType, int isFastLogin,String loginWayPosition){
        // Types 1 to 4 get their way name from LoginTypeHelper, so 2 gives "phone" and 1 gives
        // "visitor". Any other type, such as 0 or 7, falls back to "guest", while reportLoginByWay
        // would report "unknown" for the same input.
        String platformStr = "guest";
        if (LoginTypeHelper.toLoginPlatform(loginType) != null) {
            platformStr = LoginTypeHelper.toLoginWayName(loginType);
        }
        // isOnePress is false and type is empty here, so a phone login records is_one_click_login
        // 0 and no phone_login_type.
        reportLogin(platformStr, isFastLogin, loginWayPosition, false,"");
    }
    public static void reportLoginByWay(int loginType,int isFastLogin){
        // There is no fallback here, and the empty position means login_way_position is left out
        // of the payload.
        reportLogin(LoginTypeHelper.toLoginWayName(loginType), isFastLogin, "", false,"");
    }
    //loginWayPosition 登录方式的位置
    public static void reportLogin(String loginWay,int isFastLogin,String loginWayPosition,boolean isOnePress,String type) {
        // For example, reportLogin("phone", 1, "", false, "sms") sends
        // {"login_way":"phone","is_fast_login":"1","is_one_click_login":0,"phone_login_type":"sms"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("login_way",loginWay);
            jsonObject.put("is_fast_login",String.valueOf(isFastLogin));
            // TextUtils.isEmpty is true for both null and "", so either one leaves the key out.
            if (!TextUtils.isEmpty(loginWayPosition)){
                jsonObject.put("login_way_position",loginWayPosition);
            }
            // The match ignores case, so "PHONE" also counts. phone_login_type is added only on
            // the code-based path and only when type is non-empty.
            if ("phone".equalsIgnoreCase(loginWay)){
                if (isOnePress){
                    jsonObject.put(IS_ONE_CLICK_LOGIN,1);//1 授权页一键登陆 0 手机验证码登陆
                } else {
                    jsonObject.put(IS_ONE_CLICK_LOGIN,0);
                    if (!TextUtils.isEmpty(type)){
                        jsonObject.put(PHONE_LOGIN_TYPE,type);
                    }
                }
            }
            // The type-4 way name gets the one-click flag but never phone_login_type. A way name
            // that matches neither branch gets neither key.
            if ("douyin".equalsIgnoreCase(loginWay)){
                if (isOnePress){
                    jsonObject.put(IS_ONE_CLICK_LOGIN,1);
                } else {
                    jsonObject.put(IS_ONE_CLICK_LOGIN,0);
                }
            }
            SdkCoreData.getInstance().sendLog("login",jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportLoginWayClickByType(int loginType){
        // Uses the same fallback as reportLoginWithType, so an unknown type is reported as "guest"
        // and not "unknown".
        String platformStr = "guest";
        if (LoginTypeHelper.toLoginPlatform(loginType) != null) {
            platformStr = LoginTypeHelper.toLoginWayName(loginType);
        }
        reportLoginWayClick(platformStr);
    }
    public static void reportLoginWayClick(String loginWay){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("login_way",loginWay);
            SdkCoreData.getInstance().sendLog("login_way_click",jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportLoginFail(int loginType, int errorCode, String errorMsg, @Nullable String detailErrorMsg){
        // There is no null check here, so a type outside 1 to 4 is reported as "unknown".
        // error_code is sent as text, so 1001 becomes "1001".
        String platformStr = LoginTypeHelper.toLoginWayName(loginType);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("login_way",platformStr);
            jsonObject.put(ERROR_CODE,String.valueOf(errorCode));
            jsonObject.put(ERROR_MSG,errorMsg);
            if (!TextUtils.isEmpty(detailErrorMsg)){
                jsonObject.put("detail",detailErrorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The send sits outside the try block, so the event still goes out with the keys that were
        // set before any exception.
        SdkCoreData.getInstance().sendLog("login_fail",jsonObject);
    }

    public static void reportRealNameVerifyShow() {
        // Passes null as the payload instead of an empty object; how that is handled is up to
        // sendLog.
        SdkCoreData.getInstance().sendLog("real_name_verify_show",null);
    }
    public static void reportRealNameVerifyStart() {
        SdkCoreData.getInstance().sendLog("real_name_verify_start",null);
    }
    public static void reportRealNameVerifySuccess(String authorizeType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("authorize_type",authorizeType);
           SdkCoreData.getInstance().sendLog("real_name_verify_success",jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportGuestBindShow() {
        // Nothing is put into the object, so no JSONException can arise and no try block is
        // needed.
        JSONObject jsonObject = new JSONObject();
        SdkCoreData.getInstance().sendLog(GUEST_BIND_SHOW,jsonObject);
    }

    /**
     * Builds a JSON string instead of sending anything. (5, "") gives {"detailErrorCode":5}, and
     * (5, "timeout") gives {"detailErrorCode":5,"detailErrorMsg":"timeout"}. The keys are
     * camelCase, unlike the keys the event methods use.
     */
    public static String buildErrorDetail(int detailErrorCode, @NonNull String detailErrorMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("detailErrorCode", detailErrorCode);
            if (!TextUtils.isEmpty(detailErrorMsg)) {
                jsonObject.put("detailErrorMsg", detailErrorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static void reportLoginRequest(boolean isGuest,int loginType){
        // account_type is 0 for a guest and 1 otherwise, and login_type is the raw integer, not a
        // way name.
        JSONObject jsonObject = new JSONObject();
        try {
            if (isGuest){
                jsonObject.put(ACCOUNT_TYPE,0);
            } else {
                jsonObject.put(ACCOUNT_TYPE,1);
            }
            jsonObject.put(LOGIN_TYPE,loginType);
            SdkCoreData.getInstance().sendLog(LOGIN_REQUEST,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same login_request event as reportLoginRequest with uid fields added. A null
     * passportUid drops the passport_uid key.
     */
    public static void reportLoginRequestWithUid(boolean isGuest, int loginType,Long passportUid,String sdkOpenId){
        JSONObject jsonObject = new JSONObject();
        try {
            if (isGuest){
                jsonObject.put(ACCOUNT_TYPE,0);
            } else {
                jsonObject.put(ACCOUNT_TYPE,1);
            }
            jsonObject.put(LOGIN_TYPE,loginType);
            jsonObject.put(PASSPORT_UID,passportUid);
            jsonObject.put(SDK_OPEN_ID,sdkOpenId);

            SdkCoreData.getInstance().sendLog(LOGIN_REQUEST,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * result_type is always 0 whatever failStatus is, so the outcome can be read only from
     * fail_status and fail_msg.
     */
    public static void reportLoginResult(boolean isGuest,int loginType,int failStatus, String failMsg){
        JSONObject jsonObject = new JSONObject();
        try {
            if (isGuest){
                jsonObject.put(ACCOUNT_TYPE,0);
            } else {
                jsonObject.put(ACCOUNT_TYPE,1);
            }
            jsonObject.put(LOGIN_TYPE,loginType);
            jsonObject.put(RESULT_TYPE,0);
            jsonObject.put(FAIL_STATUS,failStatus);
            jsonObject.put(FAIL_MSG,failMsg);
            SdkCoreData.getInstance().sendLog(LOGIN_RESULT,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void reportLoginWindowShow() {
        JSONObject jsonObject = new JSONObject();
        SdkCoreData.getInstance().sendLog(LOGIN_WINDOW,jsonObject);
    }

    public static void reportSendAuthcode(int resultType,int failStatus, String failMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(RESULT_TYPE,resultType);
            jsonObject.put(FAIL_STATUS,failStatus);
            jsonObject.put(FAIL_MSG,failMsg);
            SdkCoreData.getInstance().sendLog(SEND_AUTHCODE,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The ternary gives the same 0/1 account_type as the if/else blocks in the other methods.
     * duration is an int here, where page_exit uses a Long.
     */
    public static void reportPlaySession( boolean isGuest, int loginType, Long passportUid, String sdkOpenId, int duration) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ACCOUNT_TYPE,isGuest ? 0 : 1);
            jsonObject.put(LOGIN_TYPE,loginType);
            jsonObject.put(PASSPORT_UID,passportUid);
            jsonObject.put(SDK_OPEN_ID,sdkOpenId);
            jsonObject.put(DURATION,duration);
            SdkCoreData.getInstance().sendLog(PLAY_SESSION,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * passportUid is a primitive long, so passport_uid is always present, unlike in the
     * Long-taking methods.
     */
    public static void reportAccountUpdateStart(long passportUid, String sdkOpenId, String enterFrom) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PASSPORT_UID,passportUid);
            jsonObject.put(SDK_OPEN_ID,sdkOpenId);
            jsonObject.put(ENTER_FROM,enterFrom);
            SdkCoreData.getInstance().sendLog(ACCOUNT_UPDATE_START,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries both the current passport_uid and the to_passport_uid it moves to, along with the
     * shared result keys.
     */
    public static void reportAccountUpdateResult(int resultType,long passportUid, String sdkOpenId, long toPassportUid, int failStatus, String failMsg, String enterFrom) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(RESULT_TYPE,resultType);
            jsonObject.put(FAIL_STATUS,failStatus);
            jsonObject.put(FAIL_MSG,failMsg);
            jsonObject.put(PASSPORT_UID,passportUid);
            jsonObject.put(SDK_OPEN_ID,sdkOpenId);
            jsonObject.put(TO_PASSPORT_UID,toPassportUid);
            jsonObject.put(ENTER_FROM,enterFrom);
            SdkCoreData.getInstance().sendLog(ACCOUNT_UPDATE_RESULT,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same login_window event as reportLoginWindowShow, but login_type is fixed at 0,
     * which is outside the 1 to 4 range that LoginTypeHelper maps.
     */
    public static void reportLoginWindowWithUid(boolean isGuest, Long passportUid, String sdkOpenId) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (isGuest){
                jsonObject.put(ACCOUNT_TYPE,0);
            } else {
                jsonObject.put(ACCOUNT_TYPE,1);
            }
            jsonObject.put(LOGIN_TYPE,0);
            jsonObject.put(PASSPORT_UID,passportUid);
            jsonObject.put(SDK_OPEN_ID,sdkOpenId);
            SdkCoreData.getInstance().sendLog(LOGIN_WINDOW,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
