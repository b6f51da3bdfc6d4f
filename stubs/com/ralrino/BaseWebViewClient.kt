// Stand-in for the JS bridge library's web client: tells the bridge and the page listener where the page loads.
package com.ralrino

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

open class BaseWebViewClient : WebViewClient() {
    var pageStartListener: WebPageListener? = null

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (view != null) {
            BridgeRegistry.onPageStarted(view, url)
            pageStartListener?.onPageStarted(view, url)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        pageStartListener?.onPageFinished(view, url)
    }
}
