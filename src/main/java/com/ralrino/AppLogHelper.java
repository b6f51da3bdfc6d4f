package com.ralrino;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's events to app log, tagged with the signed-in user set by setUserInfo.
 */
public class AppLogHelper {
    private static volatile long userId;
    private static volatile String loginWay = "";

    public static void setUserInfo(long uid, String way) {
        userId = uid;
        loginWay = way;
    }

    public static void onEvent(String event) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId).put("login_way", loginWay);
        } catch (JSONException ignored) {
        }
        AppLog.onEventV3(event, params);
    }
}
