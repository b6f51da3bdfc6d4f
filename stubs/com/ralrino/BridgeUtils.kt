// Stand-in for the JS bridge library's URL helper: adds the SDK's common query parameters to a page URL.
package com.ralrino

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData

object BridgeUtils {
    /** Parameters the URL already has are kept; null for a null or unparsable URL. */
    @JvmStatic
    fun buildCommonParams(url: String?, extras: Bundle?, context: Context?): String? {
        if (url.isNullOrEmpty()) return null
        val uri = try { Uri.parse(url) } catch (e: Exception) { return null }
        val builder = uri.buildUpon()
        val params = linkedMapOf(
            "aid" to SdkCoreData.getInstance().config?.appId,
            "sdk_version" to GameSdkConfig.SDK_VERSION,
            "device_platform" to "android",
            "user_id" to GameSdkConfig.getsUserId().toString()
        )
        params.forEach { (k, v) -> if (v != null && uri.getQueryParameter(k) == null) builder.appendQueryParameter(k, v) }
        return builder.build().toString()
    }
}
