// Stand-in for the maker's APM monitor: events recorded through app log.
package com.bytedance.framwork.core.monitor;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class MonitorUtils {
    private MonitorUtils() {
    }

    public static void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
        JSONObject o = new JSONObject();
        try {
            o.put("category", category).put("metric", metric).put("extra", extra);
        } catch (JSONException ignored) {
        }
        AppLog.onEventV3("monitor_" + serviceName, o);
    }

    public static void monitorStatusRate(String serviceName, int status, JSONObject extra) {
        JSONObject o = new JSONObject();
        try {
            o.put("status", status).put("extra", extra);
        } catch (JSONException ignored) {
        }
        AppLog.onEventV3("monitor_" + serviceName, o);
    }

    public static void monitorCommonLog(String logType, JSONObject log) {
        AppLog.onEventV3("log_" + logType, log);
    }
}
