/*
 * Reports login, bind, logout and logoff outcomes to two monitoring sinks, MonitorUtils and
 * SdkMonitorManager, sending every event to both. Each report builds a category object, a metric
 * object and an extra object nested under "extra". The category object holds status 0 for success,
 * or status 1 plus error_code for failure. The metric object holds the duration and is null for
 * failures. Failures are sent under both an _all event name and an _error event name. Most reports
 * also write a Timber debug line under the tag "gsdk_login" and send a common log to
 * "game_debug_monitor". Exceptions raised while building JSON are caught and printed.
 */
package g.channel.union;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.bytedance.ugame.framework.module.applog.AppLogContext;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.monitor.SdkMonitorManager;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LoginMonitor {

    /**
     * Event names used only by reportLoginSuccess and reportLoginFailure. They are not final, so
     * assigning them anywhere changes the names those two methods send.
     */
    public static String LOGIN_STATUS_ALL = "login_gsdk_status_all";
    public static String LOGIN_STATUS_ERROR = "login_gsdk_status_error";
    /**
     * Keys of the category object (status), the metric object (duration) and the wrapper around
     * the extra object (extra).
     */
    public static final String STATUS = "status";
    public static final String DURATION = "duration";
    public static final String EXTRA = "extra";
    private static final String LOGIN_TAG = "gsdk_login";
    private static final String DEBUG_MONITOR_EVENT = "game_debug_monitor";

    /**
     * Keys inside the extra objects. Several builders also write the literal "user_id" instead of
     * USER_ID, with the same value.
     */
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_MSG = "error_msg";
    public static final String USER_ID = "user_id";
    public static final String LOGIN_WAY = "login_way";
    public static final String DEVICE_ID = "device_id";
    public static final String SDK_OPEN_ID = "sdk_open_id";

    /**
     * Sends LOGIN_STATUS_ALL with status 0, the duration, and extra {device_id, user_id when uid >
     * 0, sdk_open_id, login_way}. login_way comes from GameSdkConfig, not from a parameter. The
     * unwrapped extra also goes to the debug common log.
     */
    public static void reportLoginSuccess(long uid,String openId, long duringTime){
        JSONObject extraJson = buildLoginJson(uid,openId,GameSdkConfig.getLoginWay());
        JSONObject statusJson = buildStatusJson(0);
        JSONObject durationJson=buildDurationJson(duringTime);
        sendMonitorEvent(LOGIN_STATUS_ALL,statusJson,durationJson,wrapExtraJson(extraJson));
        String msg = "gsdk login success uid = " + String.valueOf(uid) + ", openid = " + openId +", duration = " + duringTime;
        Timber.tag(LOGIN_TAG).d(msg);
        logDebugMonitor(extraJson);
    }

    /**
     * 不带用户id上报登录成功
     */
    public static void reportLoginSuccessByOpenId(String openId,long durationTime){
        // Passes uid -1, which fails buildLoginJson's uid > 0 test, so the payload carries no
        // user_id key.
        reportLoginSuccess(-1,openId,durationTime);
    }

    /**
     * Example: reportLoginFailure(7, "timeout", 42) sends {status:1, error_code:7} to both
     * LOGIN_STATUS_ALL and LOGIN_STATUS_ERROR. Its extra is {extra:{device_id, error_code:7,
     * error_msg:"timeout", login_way, user_id:42}}, and no metric object is sent.
     */
    public static void reportLoginFailure(int errorCode, String errorMsg,long uid){
        JSONObject extraJson = buildErrorJson(errorCode,errorMsg,GameSdkConfig.getLoginWay(),uid);
        JSONObject statusJson = buildStatusErrorJson(1,errorCode);
        sendMonitorEvent(LOGIN_STATUS_ALL,statusJson,null,wrapExtraJson(extraJson));
        sendMonitorEvent(LOGIN_STATUS_ERROR,buildStatusErrorJson(1,errorCode),null,wrapExtraJson(extraJson));
        String msg ="";
        // The Timber text leaves out ErrorMsg when errorMsg is null or empty.
        if (TextUtils.isEmpty(errorMsg)){
            msg="gsdk login fail code = " + errorCode +", userId = " + uid;
        }else {
            msg="gsdk login fail code = " + errorCode + ", ErrorMsg = " + errorMsg + ", userId = " + uid;
        }
        Timber.tag(LOGIN_TAG).d(msg);
        logDebugMonitor(extraJson);
    }

    /**
     * uid -1 fails the uid > 0 test in buildErrorJson, so no user_id is sent.
     */
    public static void reportLoginFailureNoUser(int errorCode,String errorMsg){
        reportLoginFailure(errorCode,errorMsg,-1);
    }

    public static JSONObject buildStatusJson(int status) {
        JSONObject statusJson = new JSONObject();
        try {
            statusJson.put(STATUS,status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return statusJson;
    }

    /**
     * Failure category object. Every failure report in this class passes status 1 together with
     * the code its events are grouped by.
     */
    public static JSONObject buildStatusErrorJson(int status,int errorCode){
        JSONObject statusJson = new JSONObject();
        try {
            statusJson.put(STATUS,status);
            statusJson.put(ERROR_CODE, errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return statusJson;
    }

    /**
     * Private overload that takes a login way and an optional user id. user_id is added only when
     * uid > 0, so both 0 and -1 omit it. A null errorMsg or loginWay leaves its key out, because
     * JSONObject.put removes the key when given null. The method returns null only if building
     * throws; wrapExtraJson then produces an object with no extra key.
     */
    private static JSONObject buildErrorJson(int errorCode, String errorMsg, String loginWay, long uid) {
        JSONObject extraJson = null;
        try {

            extraJson = new JSONObject();
            extraJson.put(DEVICE_ID, AppLogContext.getInstance().getServerDeviceId());
            extraJson.put(ERROR_CODE, errorCode);
            extraJson.put(ERROR_MSG, errorMsg);
            extraJson.put(LOGIN_WAY,loginWay);
            if (uid>0){
                extraJson.put(USER_ID, uid);
            }
            return extraJson;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Success counterpart: sdk_open_id and login_way are always put, so a null value drops its
     * key, and user_id is added only when uid > 0.
     */
    private static JSONObject buildLoginJson(long uid, String openId, String loginWay) {
        JSONObject extraJson = null;
        try {

            extraJson = new JSONObject();
            extraJson.put(DEVICE_ID, AppLogContext.getInstance().getServerDeviceId());
            if (uid>0){
                extraJson.put(USER_ID, uid);
            }
            extraJson.put(SDK_OPEN_ID, openId);
            extraJson.put(LOGIN_WAY,loginWay);
            return extraJson;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A negative duration yields an empty object, so the metric has no duration key. A duration of
     * 0 is still sent.
     */
    public static JSONObject buildDurationJson(long duringTime) {
        JSONObject durationJson = new JSONObject();
        if (duringTime >= 0) {
            try {
                durationJson.put(DURATION, duringTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return durationJson;
    }

    /**
     * Nests json under "extra", the same shape that monitorEvent produces for the second group of
     * reports.
     */
    private static JSONObject wrapExtraJson(JSONObject json){
        JSONObject outterJson = new JSONObject();
        try {
            outterJson.put(EXTRA,json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outterJson;
    }

    /**
     * Sends one payload to both sinks' common log under game_debug_monitor, exactly as
     * logMonitorCommon does.
     */
    private static void logDebugMonitor(JSONObject json){
        //业务打点
        MonitorUtils.monitorCommonLog(DEBUG_MONITOR_EVENT, json);
        SdkMonitorManager.INSTANCE.monitorCommonLog(DEBUG_MONITOR_EVENT,json);
    }

    /**
     * Expects extra already wrapped by wrapExtraJson. monitorEvent is the variant that does the
     * wrapping itself.
     */
    private static void sendMonitorEvent(String event, JSONObject categoryData, JSONObject metricData, JSONObject extra) {
        MonitorUtils.monitorEvent(event,categoryData,metricData,extra);
        SdkMonitorManager.INSTANCE.monitorEvent(event,categoryData,metricData,extra);
    }

    public static final int ERROR_CODE_NETWORK = -3000;
    /**
     * Event names for the second group of reports. Each failure report sends to its ..._ALL name
     * and its ..._ERROR name, and each success report to the ..._ALL name only.
     */
    public static final String LOGOUT_DEVICE_STATUS_ALL = "logout_device_status_all";
    public static final String ACCOUNT_LOGOFF_ALL = "account_logoff_all";
    public static final String LOGIN_BSDK_STATUS_ALL = "login_bsdk_status_all";
    public static final String VISITOR_LOGIN_BSDK_STATUS_ERROR = "visitor_login_bsdk_status_error";
    public static final String AUTO_LOGIN_BSDK_STATUS_ERROR = "auto_login_bsdk_status_error";
    public static final String AUTH_LOGIN_BSDK_STATUS_ERROR = "auth_login_bsdk_status_error";
    public static final String PHONE_CODE_LOGIN_BSDK_STATUS_ERROR = "phone_code_login_bsdk_status_error";
    public static final String AUTH_VISITOR_BIND_ERROR = "auth_visitor_bind_error";
    public static final String ACCOUNT_LOGOFF_ERROR = "account_logoff_error";
    public static final String VISITOR_LOGIN_PASSPORT_STATUS_ERROR = "visitor_login_passport_status_error";
    public static final String AUTH_LOGIN_PASSPORT_STATUS_ERROR = "auth_login_passport_status_error";
    public static final String PHONE_LOGIN_PASSPORT_STATUS_ERROR = "phone_login_passport_status_error";
    public static final String AUTO_LOGIN_PASSPORT_STATUS_ERROR = "auto_login_passport_status_error";
    public static final String LOGOUT_DEVICE_STATUS_ERROR = "logout_device_status_error";
    public static final String LOGIN_BSDK_STATUS_ERROR = "login_bsdk_status_error";
    /**
     * Extra-object keys for the failure path, the next action and the bind way.
     */
    public static final String FAIL_PATH = "fail_path";
    public static final String NEXT_ACTION = "next_action";
    public static final String BIND_WAY = "bind_way";
    public static final String SWITCH_ACCOUNT_FAIL = "switch_account_fail";
    public static final String BSDK_FAIL = "bsdk_fail";
    public static final String PASSPORT_LESS_KEY = "passport_less_key";
    public static final String PASSPORT_FAIL = "passport_fail";
    public static final String AUTHCODE_CANCEL = "authcode_cancel";
    public static final String AUTHCODE_FAIL = "authcode_fail";
    public static final String PHONECODE_FAIL = "phonecode_fail";
    public static final String BSDK_CHECK_BIND_VISITOR_SUCCESS = "bsdk_check_bind_visitor_success";
    public static final String BSDK_BIND_VISITOR_CANCEL_FAIL = "bsdk_bind_visitor_cancel_fail";
    public static final String VERIFY_CODE = "verify_code";
    public static final String VISITOR_LOGIN_BSDK_STATUS_ALL = "visitor_login_bsdk_status_all";
    public static final String AUTH_LOGIN_BSDK_STATUS_ALL = "auth_login_bsdk_status_all";
    public static final String PHONE_CODE_LOGIN_BSDK_STATUS_ALL = "phone_code_login_bsdk_status_all";
    public static final String AUTO_LOGIN_BSDK_STATUS_ALL = "auto_login_bsdk_status_all";
    public static final String AUTH_VISITOR_BIND_ALL = "auth_visitor_bind_all";
    public static final String VISITOR_LOGIN_PASSPORT_STATUS_ALL = "visitor_login_passport_status_all";
    public static final String AUTH_LOGIN_PASSPORT_STATUS_ALL = "auth_login_passport_status_all";
    public static final String PHONE_LOGIN_PASSPORT_STATUS_ALL = "phone_login_passport_status_all";
    public static final String AUTO_LOGIN_PASSPORT_STATUS_ALL = "auto_login_passport_status_all";
    /**
     * Same values as LOGIN_TAG and DEBUG_MONITOR_EVENT, so both groups of reports log under one
     * tag and one common-log event.
     */
    private static final String LOG_TAG = "gsdk_login";
    private static final String GAME_DEBUG_MONITOR = "game_debug_monitor";

    /**
     * extra holds error_code, error_msg and device_id, plus next_action only when it is non-empty.
     * The empty failPath adds no fail_path key. The Timber line includes errorMsg only when it is
     * non-empty.
     */
    public static void reportVisitorBsdkLoginFail(int errorCode, String errorMsg, String nextAction) {
        JSONObject extra = null;
        try {
            extra = buildErrorJson(errorCode, errorMsg, "");
            if (!TextUtils.isEmpty(nextAction)) {
                extra.put(NEXT_ACTION, nextAction);
            }
            monitorEvent(VISITOR_LOGIN_BSDK_STATUS_ALL, buildStatusErrorJson(1, errorCode), null, extra);
            monitorEvent(VISITOR_LOGIN_BSDK_STATUS_ERROR, buildStatusErrorJson(1, errorCode), null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String logText = TextUtils.isEmpty(errorMsg) ?
                ("visitor bsdk login fail code = " + errorCode) :
                ("visitor bsdk login fail code = " + errorCode + ", errorMsg = " + errorMsg);
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(extra);
    }

    /**
     * buildUserJson always puts user_id, so a userId of 0 is sent as 0 rather than omitted as in
     * buildLoginJson. The same user object is built twice, once for the event and once for the
     * common log.
     */
    public static void reportVisitorBsdkLoginSuccess(long userId, long duration) {
        monitorEvent(VISITOR_LOGIN_BSDK_STATUS_ALL, buildStatusJson(0), buildDurationJson(duration), buildUserJson(userId));

        String logText = "vistor bsdk login success uid = " + userId + ", duration = " + duration;
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(buildUserJson(userId));
    }

    /**
     * failPath goes into fail_path only when non-empty. login_way and user_id are then added
     * unconditionally; buildErrorJson sets neither key, so nothing is overwritten.
     */
    public static void reportAutoLoginFail(int errorCode, String errorMsg, long userId, String type, String failPath) {
        JSONObject extra = null;
        try {
            extra = buildErrorJson(errorCode, errorMsg, failPath);
            extra.put(LOGIN_WAY, type);
            extra.put("user_id", userId);
            monitorEvent(AUTO_LOGIN_BSDK_STATUS_ALL, buildStatusErrorJson(1, errorCode), null, extra);
            monitorEvent(AUTO_LOGIN_BSDK_STATUS_ERROR, buildStatusErrorJson(1, errorCode), null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String logText = TextUtils.isEmpty(errorMsg) ?
                ("auto login fail code = " + errorCode + ", type = " + type + ", failPath = " + failPath) :
                ("auto login fail code = " + errorCode + ", ErrorMsg = " + errorMsg + ", type = " + type + ", failPath = " + failPath + " ");
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(extra);
    }

    /**
     * userId is a boxed Long. A null userId prints "null" in the Timber text and leaves user_id
     * out of the JSON, since put with null removes the key. The common log here goes to
     * SdkMonitorManager only.
     */
    public static void reportAutoLoginSuccess(Long userId, String type, long duration) {
        monitorEvent(AUTO_LOGIN_BSDK_STATUS_ALL, buildStatusJson(0), buildDurationJson(duration), buildUserLoginWayJson(userId, type));

        String logText = "auto login success uid = " + userId + ", type = " + type + ", duration = " + duration;
        Timber.tag(LOG_TAG).d(logText);

        SdkMonitorManager.INSTANCE.monitorCommonLog(GAME_DEBUG_MONITOR, buildUserLoginWayJson(userId, type));
    }


    /**
     * Uses two codes. gcode, an int, groups the events in the status object, while errorCode, a
     * String, goes into extra through buildStringErrorJson. Example: gcode 2 and errorCode "e1"
     * send status {status:1, error_code:2} and an extra with error_code "e1".
     */
    public static void reportAuthLoginFail(int gcode, String errorCode, String errorMsg, String type, String failPath) {
        JSONObject extra = null;
        try {
            extra = buildStringErrorJson(errorCode, errorMsg, failPath);
            extra.put(LOGIN_WAY, type);
            monitorEvent(AUTH_LOGIN_BSDK_STATUS_ALL, buildStatusErrorJson(1, gcode), null, extra);
            monitorEvent(AUTH_LOGIN_BSDK_STATUS_ERROR, buildStatusErrorJson(1, gcode), null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String logText = TextUtils.isEmpty(errorMsg) ?
                ("auth login fail code = " + errorCode + ", gcode = " + gcode + ", type = " + type + ", failPath = " + failPath) :
                ("auth login fail code = " + errorCode + ", gcode = " + gcode + ", ErrorMsg = " + errorMsg + ", type = " + type + ", failPath = " + failPath + " ");
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(extra);
    }

    public static void reportAuthLoginSuccess(Long userId, String type, long duration) {
        monitorEvent(AUTH_LOGIN_BSDK_STATUS_ALL, buildStatusJson(0), buildDurationJson(duration), buildUserLoginWayJson(userId, type));

        String logText = "auth login success uid = " + userId + ", type = " + type + ", duration = " + duration;
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(buildUserLoginWayJson(userId, type));
    }

    /**
     * The extra object is built three times with identical content: once for each of the two
     * events and once for the common log.
     */
    public static void reportPhoneCodeLoginFail(int gcode, String errorCode, String errorMsg, String failPath) {
        monitorEvent(PHONE_CODE_LOGIN_BSDK_STATUS_ALL, buildStatusErrorJson(1, gcode), null, buildStringErrorJson(errorCode, errorMsg, failPath));
        monitorEvent(PHONE_CODE_LOGIN_BSDK_STATUS_ERROR, buildStatusErrorJson(1, gcode), null, buildStringErrorJson(errorCode, errorMsg, failPath));

        String logText = TextUtils.isEmpty(errorMsg) ?
                ("phone code login fail code = " + errorCode + ", gcode = " + gcode + ", failPath = " + failPath) :
                ("phone code login fail code = " + errorCode + ", gcode = " + gcode + ", ErrorMsg = " + errorMsg + ", failPath = " + failPath + " ");
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(buildStringErrorJson(errorCode, errorMsg, failPath));
    }

    public static void reportPhoneCodeLoginSuccess(long userId, long duration) {
        monitorEvent(PHONE_CODE_LOGIN_BSDK_STATUS_ALL, buildStatusJson(0), buildDurationJson(duration), buildUserJson(userId));

        String logText = "phone code login success userId = " + userId + ", duration = " + duration;
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(buildUserJson(userId));
    }

    /**
     * This method and reportAuthVisitorBindFail are the only reports with no Timber line. bind_way
     * is added to the user object, which is also the common-log payload.
     */
    public static void reportAuthVisitorBindSuccess(long userId, String bindWay, long duration) {
        JSONObject userJSON = buildUserJson(userId);
        try {
            userJSON.put(BIND_WAY, bindWay);
            monitorEvent(AUTH_VISITOR_BIND_ALL, buildStatusJson(0), buildDurationJson(duration), userJSON);
            logMonitorCommon(userJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The status groups by gcode while extra carries errorCode. The whole body sits in one try, so
     * an exception stops both events and the common log.
     */
    public static void reportAuthVisitorBindFail(int gcode, int errorCode, String errorMsg, String bindWay) {
        try {
            JSONObject extraJSON = buildErrorJson(errorCode, errorMsg, "");
            extraJSON.put(BIND_WAY, bindWay);
            monitorEvent(AUTH_VISITOR_BIND_ALL, buildStatusErrorJson(1, gcode), null, extraJSON);
            monitorEvent(AUTH_VISITOR_BIND_ERROR, buildStatusErrorJson(1, gcode), null, extraJSON);
            logMonitorCommon(extraJSON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportVisitorPassportLoginFail(int errorCode, String errorMsg) {
        monitorEvent(VISITOR_LOGIN_PASSPORT_STATUS_ALL, buildStatusErrorJson(1, errorCode), null, buildErrorJson(errorCode, errorMsg, ""));
        monitorEvent(VISITOR_LOGIN_PASSPORT_STATUS_ERROR, buildStatusErrorJson(1, errorCode), null, buildErrorJson(errorCode, errorMsg, ""));

        String logText = TextUtils.isEmpty(errorMsg) ?
                ("visitor login passport fail code = " + errorCode) :
                ("visitor login passport fail code = " + errorCode + ", ErrorMsg = " + errorMsg);
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(buildErrorJson(errorCode, errorMsg, ""));
    }

    /**
     * The event's extra holds only device_id, because the login way is null. The common log sends
     * user_id 0 instead.
     */
    public static void reportVisitorPassportLoginSuccess(long duration) {
        monitorEvent(VISITOR_LOGIN_PASSPORT_STATUS_ALL, buildStatusJson(0), buildDurationJson(duration), buildDeviceLoginWayJson(null));

        String logText = "visitor login passport success duration = " + duration;
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(buildUserJson(0));
    }

    /**
     * Both events and the common log include login_way only when loginWay is non-empty.
     */
    public static void reportAuthPassportLoginFail(int gcode, int errorCode, String errorMsg, String loginWay) {
        monitorEvent(AUTH_LOGIN_PASSPORT_STATUS_ALL, buildStatusErrorJson(1, gcode), null, buildErrorLoginWayJson(errorCode, errorMsg, loginWay));
        monitorEvent(AUTH_LOGIN_PASSPORT_STATUS_ERROR, buildStatusErrorJson(1, gcode), null, buildErrorLoginWayJson(errorCode, errorMsg, loginWay));

        String logText = TextUtils.isEmpty(errorMsg) ?
                ("auth login passport fail code = " + errorCode + "gcode = " + gcode) :
                ("auth login passport fail code = " + errorCode + "gcode = " + gcode + ", ErrorMsg = " + errorMsg);
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(buildErrorLoginWayJson(errorCode, errorMsg, loginWay));
    }

    /**
     * buildDeviceLoginWayJson adds login_way whenever loginWay is non-null, so an empty string is
     * still sent here. buildErrorLoginWayJson, by contrast, tests for emptiness.
     */
    public static void reportAuthPassportLoginSuccess(long duration, String loginWay) {
        monitorEvent(AUTH_LOGIN_PASSPORT_STATUS_ALL, buildStatusJson(0), buildDurationJson(duration), buildDeviceLoginWayJson(loginWay));

        String logText = "auth login passport success duration = " + duration;
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(buildUserJson(0));
    }

    public static void reportPhonePassportLoginFail(int gcode, int errorCode, String errorMsg, String loginWay) {
        monitorEvent(PHONE_LOGIN_PASSPORT_STATUS_ALL, buildStatusErrorJson(1, gcode), null, buildErrorLoginWayJson(errorCode, errorMsg, loginWay));
        monitorEvent(PHONE_LOGIN_PASSPORT_STATUS_ERROR, buildStatusErrorJson(1, gcode), null, buildErrorLoginWayJson(errorCode, errorMsg, loginWay));

        String logText = TextUtils.isEmpty(errorMsg) ?
                ("phone login passport fail code = " + errorCode + ", gcode = " + gcode) :
                ("phone login passport fail code = " + errorCode + ", gcode = " + gcode + ", ErrorMsg = " + errorMsg);
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(buildErrorLoginWayJson(errorCode, errorMsg, loginWay));
    }

    public static void reportPhonePassportLoginSuccess(long duration, String loginWay) {
        monitorEvent(PHONE_LOGIN_PASSPORT_STATUS_ALL, buildStatusJson(0), buildDurationJson(duration), buildDeviceLoginWayJson(loginWay));

        String logText = "phone login passport success duration = " + duration;
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(buildUserJson(0));
    }

    /**
     * The events carry user_id and login_way, but the common log sends only the error fields and
     * device_id, through buildErrorJson.
     */
    public static void reportAutoPassportLoginFail(int errorCode, String errorMsg, long userId, String loginWay) {
        monitorEvent(AUTO_LOGIN_PASSPORT_STATUS_ALL, buildStatusErrorJson(1, errorCode), null, buildErrorUserJson(errorCode, errorMsg, userId, loginWay));
        monitorEvent(AUTO_LOGIN_PASSPORT_STATUS_ERROR, buildStatusErrorJson(1, errorCode), null, buildErrorUserJson(errorCode, errorMsg, userId, loginWay));

        String logText = TextUtils.isEmpty(errorMsg) ?
                ("auto login passport fail code = " + errorCode) :
                ("auto login passport fail code = " + errorCode + ", ErrorMsg = " + errorMsg);
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(buildErrorJson(errorCode, errorMsg, ""));
    }

    /**
     * The event's extra carries the real userId, while the common log sends user_id 0. The logout
     * and logoff success reports below follow the same pattern.
     */
    public static void reportAutoPassportLoginSuccess(long duration, long userId) {
        monitorEvent(AUTO_LOGIN_PASSPORT_STATUS_ALL, buildStatusJson(0), buildDurationJson(duration), buildUserJson(userId));

        String logText = "auto login passport success duration = " + duration;
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(buildUserJson(0));
    }

    /**
     * A null login way means buildErrorUserJson adds no login_way key. The common log again drops
     * user_id.
     */
    public static void reportLogoutDeviceFail(int errorCode, String errorMsg, long userId) {
        monitorEvent(LOGOUT_DEVICE_STATUS_ALL, buildStatusErrorJson(1, errorCode), null, buildErrorUserJson(errorCode, errorMsg, userId,null));
        monitorEvent(LOGOUT_DEVICE_STATUS_ERROR, buildStatusErrorJson(1, errorCode), null, buildErrorUserJson(errorCode, errorMsg, userId,null));

        String logText = TextUtils.isEmpty(errorMsg) ?
                ("logout Device fail code = " + errorCode) :
                ("logout Device fail code = " + errorCode + ", ErrorMsg = " + errorMsg);
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(buildErrorJson(errorCode, errorMsg, ""));
    }

    public static void reportLogoutDeviceSuccess(long duration, long userId) {
        monitorEvent(LOGOUT_DEVICE_STATUS_ALL, buildStatusJson(0), buildDurationJson(duration), buildUserJson(userId));

        String logText = "logout Device success duration = " + duration;
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(buildUserJson(0));
    }

    public static void reportAccountLogoffFail(int errorCode, String errorMsg, long userId) {
        monitorEvent(ACCOUNT_LOGOFF_ALL, buildStatusErrorJson(1, errorCode), null, buildErrorUserJson(errorCode, errorMsg, userId,null));
        monitorEvent(ACCOUNT_LOGOFF_ERROR, buildStatusErrorJson(1, errorCode), null, buildErrorUserJson(errorCode, errorMsg,userId ,null));

        String logText = TextUtils.isEmpty(errorMsg) ?
                ("account logoff fail code = " + errorCode) :
                ("account logoff fail code = " + errorCode + ", ErrorMsg = " + errorMsg);
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(buildErrorJson(errorCode, errorMsg, ""));
    }

    public static void reportAccountLogoffSuccess(long duration, long userId) {
        monitorEvent(ACCOUNT_LOGOFF_ALL, buildStatusJson(0), buildDurationJson(duration), buildUserJson(userId));

        String logText = "account logoff success duration = " + duration;
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(buildUserJson(0));
    }


    /**
     * userId is boxed with Long.valueOf to match buildUserLoginWayJson's Long parameter. The
     * common log sends user_id 0.
     */
    public static void reportLoginBsdkSuccess(long duration, long userId, String loginWay) {
        monitorEvent(LOGIN_BSDK_STATUS_ALL, buildStatusJson(0), buildDurationJson(duration), buildUserLoginWayJson(Long.valueOf(userId), loginWay));

        String logText = "login bsdk status_all duration=" + duration;
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(buildUserJson(0));
    }

    public static void reportLoginBsdkError(int errorCode, String errorMsg, String loginWay) {
        monitorEvent(LOGIN_BSDK_STATUS_ALL, buildStatusErrorJson(1, errorCode), null, buildErrorLoginWayJson(errorCode, errorMsg, loginWay));
        monitorEvent(LOGIN_BSDK_STATUS_ERROR, buildStatusErrorJson(1, errorCode), null, buildErrorLoginWayJson(errorCode, errorMsg, loginWay));

        // errorMsg is always concatenated, so a null message prints as "errorMsg:null".
        String logText = "login bsdk status error errorCode= " + errorCode + ", errorMsg:" + errorMsg;
        Timber.tag(LOG_TAG).d(logText);

        logMonitorCommon(buildErrorJson(errorCode, errorMsg, ""));
    }

    /**
     * Public three-argument overload. Unlike the private four-argument one, it never returns null
     * and has no login way or user id.
     */
    public static JSONObject buildErrorJson(int errorCode, String errorMsg, String failPath) {
        JSONObject object = new JSONObject();
        try {
            object.put(ERROR_CODE, errorCode);
            object.put(ERROR_MSG, errorMsg);
            object.put(DEVICE_ID, AppLogContext.getInstance().getServerDeviceId());
            if (!TextUtils.isEmpty(failPath)) {
                object.put(FAIL_PATH, failPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Adds login_way only when it is non-empty, whereas buildDeviceLoginWayJson tests only for
     * null.
     */
    public static JSONObject buildErrorLoginWayJson(int errorCode, String errorMsg, @Nullable String loginWay) {
        JSONObject object = new JSONObject();
        try {
            object.put(ERROR_CODE, errorCode);
            object.put(ERROR_MSG, errorMsg);
            object.put(DEVICE_ID, AppLogContext.getInstance().getServerDeviceId());
            if (!TextUtils.isEmpty(loginWay)) {
                object.put(LOGIN_WAY, loginWay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * user_id is always present, even when it is 0 or negative.
     */
    public static JSONObject buildErrorUserJson(int errorCode, String errorMsg, long userId, @Nullable String loginWay) {
        JSONObject object = new JSONObject();
        try {
            object.put(ERROR_CODE, errorCode);
            object.put(ERROR_MSG, errorMsg);
            object.put(DEVICE_ID, AppLogContext.getInstance().getServerDeviceId());
            object.put("user_id", userId);
            if (!TextUtils.isEmpty(loginWay)) {
                object.put(LOGIN_WAY, loginWay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Same keys as buildErrorJson, except that error_code is stored as a String.
     */
    private static JSONObject buildStringErrorJson(String errorCode, String errorMsg, String failPath) {
        JSONObject object = new JSONObject();
        try {
            object.put(ERROR_CODE, errorCode);
            object.put(ERROR_MSG, errorMsg);
            object.put(DEVICE_ID, AppLogContext.getInstance().getServerDeviceId());
            if (!TextUtils.isEmpty(failPath)) {
                object.put(FAIL_PATH, failPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public static JSONObject buildUserJson(long userId) {
        JSONObject object = new JSONObject();
        try {
            object.put(DEVICE_ID, AppLogContext.getInstance().getServerDeviceId());
            object.put("user_id", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public static JSONObject buildDeviceLoginWayJson(@Nullable String loginWay) {
        JSONObject object = new JSONObject();
        try {
            object.put(DEVICE_ID, AppLogContext.getInstance().getServerDeviceId());
            if (loginWay != null) {
                object.put(LOGIN_WAY, loginWay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Because userId is a Long, put takes the Object overload, and a null userId or loginWay
     * removes that key.
     */
    private static JSONObject buildUserLoginWayJson(Long userId, String loginWay) {
        JSONObject object = new JSONObject();
        try {
            object.put(DEVICE_ID, AppLogContext.getInstance().getServerDeviceId());
            object.put("user_id", userId);
            object.put(LOGIN_WAY, loginWay);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Public counterpart of sendMonitorEvent that wraps extra under "extra" before sending. A null
     * extra leaves the wrapper empty, and a null value is passed to both sinks as it is.
     */
    public static void monitorEvent(String serviceName, JSONObject status, JSONObject value, JSONObject extra) {
        JSONObject metrics = new JSONObject();
        try {
            metrics.put(EXTRA, extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MonitorUtils.monitorEvent(serviceName, status, value, metrics);
        SdkMonitorManager.INSTANCE.monitorEvent(serviceName, status, value, metrics);
    }

    public static void logMonitorCommon(JSONObject jsonObject) {
        MonitorUtils.monitorCommonLog(GAME_DEBUG_MONITOR,jsonObject);
        SdkMonitorManager.INSTANCE.monitorCommonLog(GAME_DEBUG_MONITOR, jsonObject);
    }
}
