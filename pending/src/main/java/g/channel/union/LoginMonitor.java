package g.channel.union;

import android.text.TextUtils;

import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.bytedance.ugame.framework.module.applog.AppLogContext;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.monitor.SdkMonitorManager;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Reports login outcomes to both MonitorUtils and SdkMonitorManager, and logs the same extra data
 * as a debug event.
 */
public class LoginMonitor {

    public static String LOGIN_STATUS_ALL = "login_gsdk_status_all";
    public static String LOGIN_STATUS_ERROR = "login_gsdk_status_error";
    public static final String STATUS = "status";
    public static final String DURATION = "duration";
    public static final String EXTRA = "extra";
    private static final String LOGIN_TAG = "gsdk_login";
    private static final String DEBUG_MONITOR_EVENT = "game_debug_monitor";

    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_MSG = "error_msg";
    public static final String USER_ID = "user_id";
    public static final String LOGIN_WAY = "login_way";
    public static final String DEVICE_ID = "device_id";
    public static final String SDK_OPEN_ID = "sdk_open_id";

    /**
     * Status 0 marks success. The duration goes in the metric data, and the ids and login way go
     * under "extra".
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
        // A uid of -1 makes buildLoginJson leave user_id out of the report.
        reportLoginSuccess(-1,openId,durationTime);
    }

    /**
     * A failure is sent to both the all-logins event and the error-only event, with status 1 and
     * the error code. No duration metric is sent.
     */
    public static void reportLoginFailure(int errorCode, String errorMsg,long uid){
        JSONObject extraJson = buildErrorJson(errorCode,errorMsg,GameSdkConfig.getLoginWay(),uid);
        JSONObject statusJson = buildStatusErrorJson(1,errorCode);
        sendMonitorEvent(LOGIN_STATUS_ALL,statusJson,null,wrapExtraJson(extraJson));
        sendMonitorEvent(LOGIN_STATUS_ERROR,buildStatusErrorJson(1,errorCode),null,wrapExtraJson(extraJson));
        String msg ="";
        // An empty message is left out of the log line rather than printed as blank.
        if (TextUtils.isEmpty(errorMsg)){
            msg="gsdk login fail code = " + errorCode +", userId = " + uid;
        }else {
            msg="gsdk login fail code = " + errorCode + ", ErrorMsg = " + errorMsg + ", userId = " + uid;
        }
        Timber.tag(LOGIN_TAG).d(msg);
        logDebugMonitor(extraJson);
    }

    public static void reportLoginFailureNoUser(int errorCode,String errorMsg){
        reportLoginFailure(errorCode,errorMsg,-1);
    }

    private static JSONObject buildStatusJson(int status) {
        JSONObject statusJson = new JSONObject();
        try {
            statusJson.put(STATUS,status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return statusJson;
    }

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
     * Returns null if building fails. wrapExtraJson then puts null, so "extra" ends up without
     * this key.
     */
    private static JSONObject buildErrorJson(int errorCode, String errorMsg, String loginWay, long uid) {
        JSONObject extraJson = null;
        try {

            extraJson = new JSONObject();
            extraJson.put(DEVICE_ID, AppLogContext.getInstance().getServerDeviceId());
            extraJson.put(ERROR_CODE, errorCode);
            extraJson.put(ERROR_MSG, errorMsg);
            extraJson.put(LOGIN_WAY,loginWay);
            // A uid of 0 or less (-1 from reportLoginFailureNoUser) leaves user_id out.
            if (uid>0){
                extraJson.put(USER_ID, uid);
            }
            return extraJson;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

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

    private static JSONObject buildDurationJson(long duringTime) {
        JSONObject durationJson = new JSONObject();
        // A negative duration leaves the metric object empty instead of reporting the value.
        if (duringTime >= 0) {
            try {
                durationJson.put(DURATION, duringTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return durationJson;
    }

    private static JSONObject wrapExtraJson(JSONObject json){
        JSONObject outterJson = new JSONObject();
        try {
            outterJson.put(EXTRA,json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outterJson;
    }

    private static void logDebugMonitor(JSONObject json){
        //业务打点
        MonitorUtils.monitorCommonLog(DEBUG_MONITOR_EVENT, json);
        SdkMonitorManager.INSTANCE.monitorCommonLog(DEBUG_MONITOR_EVENT,json);
    }

    /**
     * Every event goes to both monitor backends with the same arguments.
     */
    private static void sendMonitorEvent(String event, JSONObject categoryData, JSONObject metricData, JSONObject extra) {
        MonitorUtils.monitorEvent(event,categoryData,metricData,extra);
        SdkMonitorManager.INSTANCE.monitorEvent(event,categoryData,metricData,extra);
    }
}
