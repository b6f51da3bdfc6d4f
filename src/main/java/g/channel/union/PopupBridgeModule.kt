/*
 * Exposes two synchronous public bridge methods that a popup page calls from JavaScript. One
 * stores a "do not show again" choice in PopupRecordStore, and the other reports the page's load
 * result to an optional listener, through which PopupWebView learns its state. Both answer with an
 * invalid result when WebUrlResolver rejects the call context.
 */
package g.channel.union

import com.ralrino.BridgeCallContext
import com.ralrino.BridgeContext
import com.ralrino.BridgeMethod
import com.ralrino.BridgeParam
import com.ralrino.BridgeResult
import com.ralrino.WebUrlResolver
import org.json.JSONObject

class PopupBridgeModule(private val listener: LoadResultListener? = null) {
    /**
     * 弹窗已读接口
     * 缓存到本地
     */
    @BridgeMethod(privilege = "public", sync = "SYNC", value = "setPopupNotShownAgain")
    fun setPopupNotShownAgain(
        @BridgeContext callContext: BridgeCallContext?,
        @BridgeParam("__all_params__") jsonObject: JSONObject?
    ): BridgeResult {
        if (!WebUrlResolver.isEnabled(callContext)) return BridgeResult.invalid()
        // Missing fields fall back to opt defaults (0, 0, false). found is false for null params
        // or when no record with that id exists in the list for that type.
        val found: Boolean = jsonObject?.let {
            val popupsId = jsonObject.optLong("popups_id")
            val popupsType = jsonObject.optInt("popups_type")
            val notShow = jsonObject.optBoolean("not_show")
            PopupRecordStore.updateReadFlag(popupsId, popupsType, notShow)
        } ?: false
        return if (found) {
            BridgeResult.success(JSONObject(), "success")
        } else {
            BridgeResult.error("popup item not found", JSONObject())
        }
    }

    /**
     * 通知弹窗加载结果
     */
    @BridgeMethod(privilege = "public", sync = "SYNC", value = "notifyLoadStatus")
    fun notifyLoadStatus(
        @BridgeContext callContext: BridgeCallContext?,
        @BridgeParam("__all_params__") jsonObject: JSONObject?
    ): BridgeResult {
        if (!WebUrlResolver.isEnabled(callContext)) return BridgeResult.invalid()
        // A null payload or absent result counts as not loaded, and success is returned even with
        // no listener.
        listener?.onResult(jsonObject?.optBoolean("result", false) ?: false)
        return BridgeResult.success(JSONObject(), "success")
    }

    fun interface LoadResultListener {
        fun onResult(loaded: Boolean)
    }
}
