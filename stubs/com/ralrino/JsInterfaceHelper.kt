// Stand-in for the JS bridge library's info module: tells the page which SDK and app host it.
package com.ralrino

import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import org.json.JSONObject

class JsInterfaceHelper {
    @BridgeMethod("getSdkInfo", sync = "SYNC")
    fun getSdkInfo(@BridgeContext context: BridgeCallContext?): BridgeResult {
        if (!WebUrlResolver.isEnabled(context)) return BridgeResult.noPrivilege()
        val data = JSONObject()
            .put("sdk_version", GameSdkConfig.SDK_VERSION)
            .put("app_id", SdkCoreData.getInstance().config?.appId ?: "")
        return BridgeResult.success(data, "success")
    }
}
