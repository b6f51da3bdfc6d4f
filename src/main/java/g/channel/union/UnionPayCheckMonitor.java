/*
 * Times a union payment check and reports the result, tagged with the product id and SDK open id,
 * as monitoring events. Call markStart before the check, then either reportSuccess or reportError.
 * Both reports clear the start through takeDuration. Success reports the elapsed milliseconds as a
 * duration metric; an error reports status 1 and the error code, and adds the message to the tags.
 * monitor forwards each event to two sinks, and errors go under both the all-status and error
 * event names.
 */
package g.channel.union;

import android.os.SystemClock;

import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.bytedance.ugame.sdk.module.core.internal.monitor.SdkMonitorManager;

import org.json.JSONObject;

public class UnionPayCheckMonitor extends JsonHelper {

    private static final String EVENT_STATUS_ALL = "union_pay_check_status_all";
    private static final String EVENT_STATUS_ERROR = "union_pay_check_status_error";


    /**
     * Uptime in milliseconds from markStart; zero stands for no pending measurement.
     */
    private long startTime = 0;
    private String productId, sdkOpenId;

    public UnionPayCheckMonitor(String productId, String sdkOpenId) {
        this.productId = productId;
        this.sdkOpenId = sdkOpenId;
    }

    public void markStart() {
        this.startTime = SystemClock.uptimeMillis();
    }

    /**
     * Measures and clears in one step, e.g. a mark at 5000 read at 5300 yields 300, and a second
     * call before any new markStart yields 0.
     */
    public long takeDuration() {
        long duration = 0;

        if (startTime > 0) {
            duration = (SystemClock.uptimeMillis() - startTime);
            startTime = 0;
        }

        return duration;
    }

    public void reportSuccess() {
        long duration = takeDuration();

        // 埋点参数
        JSONObject statusJson = new JSONObject();
        putLong(statusJson, "status", 0);

        JSONObject durationJson = new JSONObject();
        putLong(durationJson, "duration", duration);

        JSONObject tagJson = new JSONObject();
        putString(tagJson, "product_id", productId);
        putString(tagJson, "sdk_open_id", sdkOpenId);

        // 上报埋点数据
        monitor(EVENT_STATUS_ALL, statusJson, durationJson, wrapExtra(tagJson));
    }

    public void reportError(int errorCode, String errorMessage) {
        // Clears the mark without using it, since error events have no duration metric.
        takeDuration();

        // 埋点参数
        JSONObject statusJson = new JSONObject();
        putLong(statusJson, "status", 1);
        putLong(statusJson, "error_code", errorCode);

        JSONObject tagJson = new JSONObject();
        putString(tagJson, "product_id", productId);
        putString(tagJson, "sdk_open_id", sdkOpenId);
        putLong(tagJson, "error_code", errorCode);
        putString(tagJson, "error_msg", errorMessage);

        JSONObject extra = wrapExtra(tagJson);

        // 上报埋点数据
        monitor(EVENT_STATUS_ALL, statusJson, null, extra);
        // 上报错误埋点数据
        monitor(EVENT_STATUS_ERROR, statusJson, null, extra);
    }

    /**
     * Each event goes to both monitoring sinks with the same argument objects.
     */
    private void monitor(String eventName, JSONObject statusJson, JSONObject durationJson, JSONObject extra) {
        MonitorUtils.monitorEvent(eventName, statusJson, durationJson, extra);

        SdkMonitorManager.INSTANCE.monitorEvent(eventName, statusJson, durationJson, extra);
    }
}
