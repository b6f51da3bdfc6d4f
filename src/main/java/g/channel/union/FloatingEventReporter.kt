package g.channel.union

import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import org.json.JSONObject

/**
 * App-log events of the floating icon; isExpanded is 1 when the icon was fully shown.
 */
object FloatingEventReporter {

    fun reportShow(isExpanded: Int) {
        SdkCoreData.getInstance().sendLog("popball_show", JSONObject().put("is_expand", isExpanded))
    }

    fun reportClick(isExpanded: Int, action: String, animated: Boolean) {
        val params = JSONObject()
        params.put("is_expand", isExpanded)
        params.put("action", action)
        params.put("is_animated", if (animated) 1 else 0)
        SdkCoreData.getInstance().sendLog("popball_click", params)
    }
}
