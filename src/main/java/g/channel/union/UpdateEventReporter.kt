/*
 * Sends update-related analytics events through SdkCoreData.sendLog. Each event carries the user
 * id and the unique id. Install detection spans app launches: saveVersionInfo stores the ids and
 * the running version after a download finishes. On a later update check, checkVersionChange
 * compares that stored version with the current one, reports an install if they differ, and then
 * clears the record.
 */
package g.channel.union

import com.bytedance.ugame.framework.module.util.SpUtil
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import org.json.JSONObject

internal object UpdateEventReporter {
    /**
     * The preference stored under this key has the form userId:uniqueId:versionName, or is empty
     * when there is nothing pending.
     */
    private const val VERSION_INFO_KEY = "update_version_info"

    fun reportUpdateStart() {
        val instance = SdkCoreData.getInstance()
        val eventExt = JSONObject()
        eventExt.put("passport_uid", GameSdkConfig.getsUserId().toString())
        eventExt.put("sdk_open_id", GameSdkConfig.getUniqueId())
        instance.sendLog("game_update_start", eventExt)
    }

    fun reportDownloadSuccess() {
        val instance = SdkCoreData.getInstance()
        val eventExt = JSONObject()
        eventExt.put("passport_uid", GameSdkConfig.getsUserId().toString())
        eventExt.put("sdk_open_id", GameSdkConfig.getUniqueId())
        // A result_type of 1 marks success. reportDownloadFailure sends 0 under the same event
        // name and adds the message and error code.
        eventExt.put("result_type", 1)
        instance.sendLog("game_update_download", eventExt)
    }

    fun reportDownloadFailure(errorCode: Int, msg: String) {
        val instance = SdkCoreData.getInstance()
        val eventExt = JSONObject()
        eventExt.put("passport_uid", GameSdkConfig.getsUserId().toString())
        eventExt.put("sdk_open_id", GameSdkConfig.getUniqueId())
        eventExt.put("result_type", 0)
        eventExt.put("fail_msg", msg)
        eventExt.put("fail_status", errorCode)
        instance.sendLog("game_update_download", eventExt)
    }

    /**
     * Reads the stored record and splits it on colons. Example: the record is "42:abc:1.0" and the
     * app now runs "1.1"; the three parts differ in version, so reportInstall("42", "abc", "1.1")
     * is sent and the record is cleared. If the app still runs "1.0", the method returns early and
     * keeps the record for a later launch.
     */
    fun checkVersionChange() {
        val versionName =
            SdkCoreData.appContext.packageManager.getPackageInfo(SdkCoreData.appContext.packageName, 0).versionName
        val versionInfo = SpUtil.getSharedPreferences(VERSION_INFO_KEY, SdkCoreData.appContext)
        if (!versionInfo.isNullOrBlank()) {
            val versionList = versionInfo.split(":")
            if (versionList.size == 3 && versionList[2] == versionName) {
                return
            }
            // A record that does not split into exactly three parts, for example because an id
            // contains a colon, reports nothing but is still cleared.
            if (versionList.size == 3) {
                reportInstall(versionList[0], versionList[1], versionName)
            }
        }
        // Reached when nothing was stored, when the record is malformed, or just after an install
        // was reported. Clearing the record means each saved download leads to at most one install
        // event.
        SpUtil.setSharedPreferences(VERSION_INFO_KEY, "", SdkCoreData.appContext)
    }

    /**
     * Called when the update download finishes. It records the version running at that moment, so
     * the next check can tell whether a newer version has since been installed.
     */
    fun saveVersionInfo() {
        val userId = GameSdkConfig.getsUserId().toString()
        val uniqueId = GameSdkConfig.getUniqueId()
        val versionName =
            SdkCoreData.appContext.packageManager.getPackageInfo(SdkCoreData.appContext.packageName, 0).versionName
        SpUtil.setSharedPreferences(VERSION_INFO_KEY, "$userId:$uniqueId:$versionName", SdkCoreData.appContext)
    }

    /**
     * Uses the ids saved at download time rather than the current ones, together with the version
     * now installed.
     */
    private fun reportInstall(userId: String, uniqueId: String, versionName: String?) {
        val instance = SdkCoreData.getInstance()
        val eventExt = JSONObject()
        eventExt.put("passport_uid", userId)
        eventExt.put("sdk_open_id", uniqueId)
        eventExt.put("result_type", 1)
        eventExt.put("update_app_version", versionName)
        instance.sendLog("game_update_install", eventExt)
    }
}
