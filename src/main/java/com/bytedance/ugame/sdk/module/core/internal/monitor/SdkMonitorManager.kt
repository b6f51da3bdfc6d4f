/*
 * Thin forwarders to MonitorUtils. monitorEvent passes all four arguments unchanged,
 * monitorDuration sends no extra, and monitorStatusAndDuration wraps the status into a new
 * category object.
 */
package com.bytedance.ugame.sdk.module.core.internal.monitor

import com.bytedance.framwork.core.monitor.MonitorUtils
import org.json.JSONObject

/**
 * The SDK's monitor: status, duration and log events go to the APM monitor.
 */
object SdkMonitorManager {

    @JvmStatic
    fun monitorEvent(serviceName: String, category: JSONObject?, metric: JSONObject?, extra: JSONObject?) {
        MonitorUtils.monitorEvent(serviceName, category, metric, extra)
    }

    fun monitorDuration(serviceName: String, category: JSONObject?, metric: JSONObject?) {
        MonitorUtils.monitorEvent(serviceName, category, metric, null)
    }

    fun monitorStatusAndDuration(serviceName: String, status: Int, duration: JSONObject?, extra: JSONObject?) {
        // For example, status 1 becomes the category {"status":1}, and the duration JSON is sent
        // as the metric.
        MonitorUtils.monitorEvent(serviceName, JSONObject().put("status", status), duration, extra)
    }

    fun monitorCommonLog(logType: String, log: JSONObject?) {
        MonitorUtils.monitorCommonLog(logType, log)
    }
}
