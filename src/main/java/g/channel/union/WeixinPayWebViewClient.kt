package g.channel.union

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView

import com.bytedance.ralrino.module.paycore.ui.WXH5PayActivity

class WeixinPayWebViewClient(wxH5PayActivity: WXH5PayActivity) : PayWebViewClient(wxH5PayActivity) {
    override fun shouldOverrideUrlLoading(
        webView: WebView?,
        webResourceRequest: WebResourceRequest?
    ): Boolean {
        // WebResourceRequest.getUrl() needs API 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webResourceRequest?.url?.toString()?.let {
                // Returning true stops the WebView from loading the scheme itself, even when no
                // app could open it.
                return if (it.startsWith("weixin://")) {
                    try {
                        payActivity.startActivity(Intent().apply {
                            action = Intent.ACTION_VIEW
                            data = Uri.parse(webResourceRequest?.url?.toString())
                        })
                    } catch (e: ActivityNotFoundException) {
                        // No app can handle the link on this device.
                    }
                    true
                } else {
                    super.shouldOverrideUrlLoading(webView, webResourceRequest)
                }
            }
        }
        // Reached below API 21, or when the request or its URL is null.
        return super.shouldOverrideUrlLoading(webView, webResourceRequest)
    }
}
