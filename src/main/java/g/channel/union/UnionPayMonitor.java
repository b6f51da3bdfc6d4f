/*
 * Times a union payment and reports it as success, cancel or error through monitoring events.
 * Unlike the other monitors it takes only the product id at construction; the order id is supplied
 * later through setOrderId. Call markStart, then one report. Each report resets the start mark
 * through takeDuration, puts status 0, 2 or 1 in the status metric, and tags the product and order
 * ids. Success adds the duration, and an error adds its code and message and is also sent under
 * the error event.
 */
package g.channel.union;

import android.os.SystemClock;

import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.bytedance.ugame.sdk.module.core.internal.monitor.SdkMonitorManager;

import org.json.JSONObject;

public class UnionPayMonitor extends JsonHelper {

    private static final String EVENT_STATUS_ALL = "gsdk_union_pay_status_all";
    private static final String EVENT_STATUS_ERROR = "gsdk_union_pay_status_error";


    private long startTime = 0;
    /**
     * orderId stays null until setOrderId is called, and that null is what the reports pass to
     * putString for order_id.
     */
    private String productId, orderId;

    public UnionPayMonitor(String productId) {
        this.productId = productId;
    }

    /**
     * Must be called before a report for the order id to appear in it; later calls change only
     * later reports.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void markStart() {
        this.startTime = SystemClock.uptimeMillis();
    }

    /**
     * Returns milliseconds elapsed since markStart and sets the mark back to 0, so a report with
     * no markStart, or a second report, gets 0.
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
        // 订单号
        putString(tagJson, "product_id", productId);
        putString(tagJson, "order_id", orderId);

        // 上报埋点数据
        monitor(EVENT_STATUS_ALL, statusJson, durationJson, wrapExtra(tagJson));
    }

    public void reportCancel() {
        // Result discarded; the call only resets the start mark.
        takeDuration();

        // 埋点参数
        JSONObject statusJson = new JSONObject();
        putLong(statusJson, "status", 2);

        JSONObject tagJson = new JSONObject();
        // 订单号
        putString(tagJson, "product_id", productId);
        putString(tagJson, "order_id", orderId);

        JSONObject extra = wrapExtra(tagJson);

        // 上报埋点数据
        monitor(EVENT_STATUS_ALL, statusJson, null, extra);
    }

    public void reportError(int errorCode, String errorMessage) {
        takeDuration();

        // 埋点参数
        JSONObject statusJson = new JSONObject();
        putLong(statusJson, "status", 1);
        putLong(statusJson, "error_code", errorCode);

        JSONObject tagJson = new JSONObject();
        // 订单号
        putString(tagJson, "product_id", productId);
        putString(tagJson, "order_id", orderId);
        putLong(tagJson, "error_code", errorCode);
        putString(tagJson, "error_msg", errorMessage);

        JSONObject extra = wrapExtra(tagJson);

        // 上报埋点数据
        monitor(EVENT_STATUS_ALL, statusJson, null, extra);
        // 上报错误埋点数据
        monitor(EVENT_STATUS_ERROR, statusJson, null, extra);
    }

    /**
     * Forwards the event unchanged to both monitoring sinks; a null durationJson is passed through
     * as is.
     */
    private void monitor(String eventName, JSONObject statusJson, JSONObject durationJson, JSONObject extra) {
        MonitorUtils.monitorEvent(eventName, statusJson, durationJson, extra);

        SdkMonitorManager.INSTANCE.monitorEvent(eventName, statusJson, durationJson, extra);
    }
}
