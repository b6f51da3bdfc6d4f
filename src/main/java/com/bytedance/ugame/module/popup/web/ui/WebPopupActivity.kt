/*
 * Hosts a prebuilt popup web view inside a transparent full-screen container. The popup is fetched
 * from PopupManager by the popup type in the launching intent. Its MutableContextWrapper is
 * pointed at this activity, and the activity registers itself as the page controller, so page
 * requests such as closing, opening pages, opening a browser or changing orientation run against
 * it. If no popup exists for the type, the activity finishes at once. On destroy it detaches the
 * popup's bridges and removes its window id from WindowSchedulerImpl.
 */
package com.bytedance.ugame.module.popup.web.ui

import android.app.Activity
import android.content.Intent
import android.content.MutableContextWrapper
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ralrino.BrowserView
import com.ralrino.Router
import g.channel.union.PopupManager
import g.channel.union.PopupWebView
import g.channel.union.WindowSchedulerImpl
import g.channel.union.R

class WebPopupActivity : Activity(), BrowserView {

    private lateinit var mWebViewContainer: FrameLayout
    private var popupController: PopupWebView? = null

    companion object {
        const val POPUP_WINDOW_ID_KEY = "popup_window_id"
        const val POPUP_TYPE_KEY = "popup_type"
        private const val ORIENTATION_PORTRAIT = "portrait"
        private const val ORIENTATION_LANDSCAPE = "landscape"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.union_popup_activity_web_popup)
        // Container color 0 keeps it transparent, so whatever is behind the activity shows around
        // the popup.
        mWebViewContainer = findViewById<FrameLayout>(R.id.webview_container)!!
        mWebViewContainer.setBackgroundColor(0)

        // When the extra is missing, -1 is passed to the lookup.
        val popupType = intent.getIntExtra(POPUP_TYPE_KEY, -1)
        val webPopupController = PopupManager.getPopupView(popupType)
        // With no popup the activity closes before popupController is set, so onDestroy only
        // removes the window id.
        if (webPopupController == null) {
            finish()
            return
        }
        popupController = webPopupController
        attachPopupView(webPopupController)
    }

    override fun finish() {
        super.finish()
        // Zero animation resources mean the popup closes without an exit transition.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        popupController?.detachBridges()
        // Uses 0 when the launcher supplied no window id.
        val windowId = intent.getIntExtra(POPUP_WINDOW_ID_KEY, 0)
        WindowSchedulerImpl.removeWindow(windowId)
    }

    private fun attachPopupView(popup: PopupWebView) {
        // The cast requires a popup built on a MutableContextWrapper; replacing its base makes the
        // view resolve its context to this activity while it is attached.
        val mutableContextWrapper = popup.getContext() as MutableContextWrapper
        mutableContextWrapper.baseContext = this
        popup.setPageController(this)
        mWebViewContainer.addView(popup, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ))
        popup.setBackgroundColor(0)
    }

    /**
     * Always reports the close as handled.
     */
    override fun closePage(): Boolean {
        finish()
        return true
    }

    override fun openEditor(param: String?) {

    }

    /**
     * URIs with scheme "sslocal" go through the in-app Router tagged page_enter_from=popwindow.
     * Any other URI goes to the system as an ACTION_VIEW intent, and an exception from starting
     * it, such as no handler, is caught.
     */
    override fun openPage(param: String?, bid: String?) {
        if (param.isNullOrBlank()) {
            return
        }

        val url = Uri.parse(param)
        if ("sslocal" == url.scheme) {
            Router.buildRoute(this, param).withParam("page_enter_from", "popwindow").open()
        } else {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, url))
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Unlike openPage, a blank string is not rejected and there is no scheme routing; every
     * non-null string becomes an ACTION_VIEW intent.
     */
    override fun openInOutBrowser(param: String?) {
        if (param == null) {
            return
        }
        val url = Uri.parse(param)
        try {
            startActivity(Intent(Intent.ACTION_VIEW, url))
        } catch (e: Exception) {

        }
    }

    /**
     * Returns false for every request, so no new web view is opened from the popup.
     */
    override fun openNewWebView(
        url: String?,
        backGroundColor: String?,
        title: String?,
        orientation: String?
    ): Boolean {
        return false
    }

    override fun setTitleBarEnabled(enabled: Boolean) {

    }
    override fun setNavBarEnabled(enabled: Boolean) {

    }

    override fun showNavBar() {
    }

    override fun hideNavBar() {
    }

    /**
     * "portrait" and "landscape" map to the sensor-driven variants of those orientations. Any
     * other non-empty value allows every sensor orientation. Null or empty keeps the current
     * setting.
     */
    override fun setOrientation(orientation: String?) {
        if (orientation.isNullOrEmpty()) {
            return
        }
        val requestedOrientation = when(orientation) {
            ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
       setRequestedOrientation(requestedOrientation)
    }
}
