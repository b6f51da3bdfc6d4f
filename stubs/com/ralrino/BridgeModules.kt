// Stand-in for the JS bridge library's privilege check and its common modules.
package com.ralrino

import android.net.Uri
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import org.json.JSONObject

/** Pages served by the SDK's own server (the configured one when set) may call the bridge; any other host may not. */
object WebUrlResolver : BridgeHandler {
    override fun isEnabled(context: BridgeCallContext?): Boolean {
        val host = context?.url?.let { Uri.parse(it).host } ?: return false
        return host == Uri.parse(SdkCoreData.getInstance().serverUrl ?: ChannelConstants.GSDK_SERVER_URL).host
    }
}

/** Calls every page may make whatever its host: the bridge version. */
class CommonBridgeModule {
    @BridgeMethod("appInfo", sync = "SYNC")
    fun appInfo(@BridgeContext context: BridgeCallContext?): BridgeResult =
        BridgeResult.success(JSONObject().put("bridge_version", 1), "success")
}

/** Hands the page's navigation calls to the view that hosts it. */
class WebViewBridge(private val view: BrowserView) {
    @BridgeMethod("close")
    fun close(@BridgeContext context: BridgeCallContext?): BridgeResult =
        if (view.closePage()) BridgeResults.success("closed") else BridgeResults.fail("not closed")

    @BridgeMethod("openPage")
    fun openPage(@BridgeContext context: BridgeCallContext?, @BridgeParam("url") url: String?, @BridgeParam("open_style") openStyle: String?): BridgeResult {
        if (!WebUrlResolver.isEnabled(context)) return BridgeResult.noPrivilege()
        view.openPage(url, openStyle)
        return BridgeResults.success("success")
    }

    @BridgeMethod("openNewWebView")
    fun openNewWebView(@BridgeContext context: BridgeCallContext?, @BridgeParam("url") url: String?, @BridgeParam("title") title: String?,
                       @BridgeParam("enter_from") enterFrom: String?, @BridgeParam("request_params") requestParams: String?): BridgeResult {
        if (!WebUrlResolver.isEnabled(context)) return BridgeResult.noPrivilege()
        return if (view.openNewWebView(url, title, enterFrom, requestParams)) BridgeResults.success("success") else BridgeResults.fail("not opened")
    }

    @BridgeMethod("openInOutBrowser")
    fun openInOutBrowser(@BridgeContext context: BridgeCallContext?, @BridgeParam("url") url: String?): BridgeResult {
        if (!WebUrlResolver.isEnabled(context)) return BridgeResult.noPrivilege()
        view.openInOutBrowser(url)
        return BridgeResults.success("success")
    }

    @BridgeMethod("setOrientation")
    fun setOrientation(@BridgeContext context: BridgeCallContext?, @BridgeParam("orientation") orientation: String?): BridgeResult {
        view.setOrientation(orientation)
        return BridgeResults.success("success")
    }
}
