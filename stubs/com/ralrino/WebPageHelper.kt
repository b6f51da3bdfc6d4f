// Stand-in for the web page preloader: prepare() starts the WebView engine once, ahead of the first page.
package com.ralrino

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView

class WebPageHelper private constructor(private val context: Context) {
    private var warm: WebView? = null

    fun prepare(url: String?) {
        Handler(Looper.getMainLooper()).post {
            if (warm == null) warm = WebView(context)
        }
    }

    companion object {
        private var instance: WebPageHelper? = null

        @JvmStatic
        fun get(context: Context): WebPageHelper =
            instance ?: WebPageHelper(context.applicationContext).also { instance = it }
    }
}
