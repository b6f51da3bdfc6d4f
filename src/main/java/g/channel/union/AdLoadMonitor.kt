package g.channel.union

import com.bytedance.ugame.sdk.module.core.internal.monitor.SdkMonitorManager
import org.json.JSONObject

/**
 * 广告加载监控模块（穿山甲）
 */
object AdLoadMonitor {

    const val AD_TYPE_BANNER = 1         // Banner广告
    const val AD_TYPE_EXPRESS = 2        // 模板广告
    const val AD_TYPE_INTERACTION = 3    // 插屏广告
    const val AD_TYPE_REWARD = 4         // 激励视频广告
    const val AD_TYPE_FULLSCREEN = 5     // 全屏视频广告

    const val STATUS_FAILED = 1

    private const val EVENT_NAME = "union_ad_load_status_all"

    /**
     * 上报广告加载状态：code 为 0 时 status 为 0（成功），否则 status 为 1（失败），并附带 code 和 msg
     */
    fun reportStatus(type: Int, code: Int = 0, msg: String? = "") {
        // Any nonzero code, negative included, counts as failure, matching STATUS_FAILED. msg goes
        // in a separate object and is sent even on success, empty by default.
        val status = if (code == 0) 0 else 1
        JSONObject().put("ad_type", type).put("status", status).put("code", code)
            .also {
                SdkMonitorManager.monitorEvent(EVENT_NAME, it, JSONObject().put("msg", msg), null)
            }
    }
}
