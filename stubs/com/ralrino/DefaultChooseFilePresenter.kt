// Stand-in for the web library's file chooser: opens the system picker for the page and hands back what was picked.
package com.ralrino

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.bytedance.ugame.module.webview.GChromeClient

class DefaultChooseFilePresenter(private val activity: Activity?) : GChromeClient.ChooseFilePresenter {
    private var callback: ValueCallback<Array<Uri>>? = null

    override fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?): Boolean {
        val host = activity ?: return false
        val intent = params?.createIntent() ?: return false
        callback?.onReceiveValue(null)
        callback = filePathCallback
        return try {
            host.startActivityForResult(intent, REQUEST_CODE)
            true
        } catch (e: ActivityNotFoundException) {
            callback = null
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        callback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
        callback = null
    }

    companion object {
        const val REQUEST_CODE = 0x5f1
    }
}
