/*
 * Sends two kinds of log events through the SDK core's shared sender: popball_show carrying a
 * status, and popball_action carrying a status and an action string.
 */
package g.channel.union

import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData

import org.json.JSONObject

class PopBallLogger {

  companion object {
    fun reportStatus(status: Int) {
      val json = JSONObject()
      json.put("status", status)
      SdkCoreData.getInstance().sendLog("popball_show", json)
    }

    fun reportAction(status: Int, aciton: String, flag: Boolean) {
      val json = JSONObject()
      json.put("status", status)
      json.put("action", aciton)
      SdkCoreData.getInstance().sendLog("popball_action", json)
    }
  }

}
