/*
 * Shows a payment page in an embedded WebView and, once the user comes back to the screen, asks
 * the payment dialog to settle the outcome. onCreate reads the order id, app id, URL and referer
 * from the intent, wires the page and chrome clients, and calls loadPage. onPause sets wasPaused,
 * and the next onResume opens a PayDialog2. The dialog either starts payStatusChecker on a network
 * thread or reports a cancel or close. The checker posts its result through the WeakHandler to
 * handleMsg on the main thread, and every path ends in finishWithStatus. The volatile payFinished
 * flag is shared between the main thread and the checker so that a cancel or close silences any
 * result the checker is still producing.
 */
package com.bytedance.ralrino.module.paycore.ui


import g.channel.union.R
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.support.v4.app.FragmentActivity
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import com.bytedance.common.utility.collection.WeakHandler
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ugame.framework.module.network.AppExecutors
import com.bytedance.ugame.module.paycore.bean.PayStatusResponse
import com.bytedance.ugame.module.paycore.pay.session.SessionResult
import com.bytedance.ralrino.module.webview.ByteWebActivity
import com.bytedance.ugame.module.webview.GChromeClient
import com.bytedance.ralrino.module.webview.WebViewService
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.just.agentweb.AgentWeb
import com.just.agentweb.NestedScrollAgentWebView
import com.ralrino.PayTracker
import com.ralrino.BridgeRegistry
import com.ralrino.WebPageListener
import com.ralrino.WebViewListener
import com.ralrino.TitleBridge
import com.ralrino.BrowserView
import com.ralrino.WebSettingsProvider

import g.channel.union.PayWebViewClient
import g.channel.union.WeixinPayWebViewClient
import g.channel.union.PayDialog2
import g.channel.union.PayChannelManager
import g.channel.union.PaySessionManager
/**
 * The activity is its own handler target, page and chrome listener, browser host and dialog
 * callback, so every result path runs through its members.
 */
class WXH5PayActivity : FragmentActivity(), WeakHandler.IHandler, WebViewListener, WebPageListener, BrowserView, PayDialog2.Callback {
    private var mUrl: String? = null
    private var mHandler: WeakHandler? = null
    private var payDialog: PayDialog2? = null
    private var agentWeb: AgentWeb? = null
    private var webView: WebView? = null
    private lateinit var mGChromeClient: GChromeClient
    private var tracker: PayTracker? = null
    /**
     * Set only on the main thread by onPayCancelled and onPayClosed and read by the checker
     * thread; once it is true the checker posts nothing more.
     */
    @Volatile
    private var payFinished = false
    /**
     * Set on every pause, stored in the saved state and consumed by the next onResume to open the
     * dialog once.
     */
    private var wasPaused = false
    private var referer: String? = null
    private var orderId: String? = null
    private var appId: String? = null
    private var titleBridge: TitleBridge? = null
    /**
     * Picked once when the activity is built: PayWebViewClient below API 24 and
     * WeixinPayWebViewClient from API 24 on, both given this activity.
     */
    private val webClient: PayWebViewClient = if (Build.VERSION.SDK_INT < 24) PayWebViewClient(this) else WeixinPayWebViewClient(this)

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.union_sdk_pay_core_activity_wx_h5_pay)
        mHandler = WeakHandler(this)
        val intent = intent
        if (intent != null) {
            orderId = intent.getStringExtra(CP_ORDER_ID)
            appId = intent.getStringExtra(ORDER_APP_ID)
            mUrl = intent.getStringExtra(URL)
            referer = intent.getStringExtra(REFERER)
        }
        mGChromeClient = GChromeClient()
        mGChromeClient.setChromeListener(this)
        webClient.setPageListener(this)
        webView = NestedScrollAgentWebView(this)
        BridgeRegistry.attachWebView(webView!!)
        // When restored with a pending pause, the page is not loaded again and agentWeb stays
        // null; the null-safe lifecycle calls allow this, and onResume shows the dialog instead.
        if (savedInstanceState != null) {
            val flag = savedInstanceState.getBoolean("is_pause", false)
            if (flag) {
                wasPaused = flag
                return
            }
        }
        loadPage()
    }

    override fun onResume() {
        agentWeb?.getWebLifeCycle()?.onResume()
        super.onResume()
        ensureTracker()
        // Any earlier dialog is dismissed first, so only one PayDialog2 is showing after repeated
        // pause and resume.
        if (wasPaused) {
            wasPaused = false
            payDialog?.dismiss()
            payDialog = PayDialog2(this, orderId, this)
            payDialog?.show()
        }
    }

    protected override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (outState != null) {
            outState.putBoolean("is_pause", wasPaused)
            outState.putString(URL, mUrl)
        }
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results such as a file pick to the chrome client's chooser, if it has one.
        if (mGChromeClient.getChooseFilePresenter() != null) {
            mGChromeClient.getChooseFilePresenter().onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun ensureTracker() {
        if (tracker == null) {
            tracker = PayTracker()
        }
    }

    private val url: String?
        get() = mUrl

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadPage() {
        val pageUrl = url
        val container = findViewById<FrameLayout>(R.id.web_main_container)
        // -1 is MATCH_PARENT, so the WebView fills the container in both directions.
        val layoutParams = ViewGroup.LayoutParams(-1, -1)
        val builder = AgentWeb.with(this).setAgentWebParent(container, layoutParams).useDefaultIndicator().setWebView(webView).setWebViewClient(webClient).setAgentWebWebSettings(WebSettingsProvider.createWebSettings()).setWebChromeClient(mGChromeClient).closeWebViewClientHelper()
        // The referer is sent as an HTTP header only when it is present and the device is not on
        // API 18 or 19.
        if (referer != null && Build.VERSION.SDK_INT != 19 && Build.VERSION.SDK_INT != 18) {
            builder.additionalHttpHeader(pageUrl, refererKey, referer)
        }
        val preparer = builder.createAgentWeb().ready()
        if (Build.VERSION.SDK_INT == 19 || Build.VERSION.SDK_INT == 18) {
            // On API 18/19 the page is opened by a script, with the referer as base URL
            agentWeb = preparer.get()
            agentWeb?.let { it.getUrlLoader().loadDataWithBaseURL(referer, "<script>window.location.href=\"" + pageUrl + "\";</script>", "text/html", "utf-8", null) }
        } else {
            agentWeb = preparer.go(pageUrl)
        }
        // Remote debugging is switched on only when the SDK config exists, has its debug flag set
        // and the API is 19 or higher.
        enableDebugging()
        setMixedContent()
    }

    @TargetApi(19)
    private fun enableDebugging() {
        val coreData = SdkCoreData.getInstance()
        val config = coreData.getConfig()
        if (config != null && config.mIsDebug && Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    @TargetApi(21)
    private fun setMixedContent() {
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets a secure page load some insecure subresources.
            agentWeb?.getWebCreator()?.getWebView()?.getSettings()?.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        }
    }

    override fun setNavBarEnabled(enable: Boolean) {}
    override fun setTitleBarEnabled(enable: Boolean) {}
    fun onProgressChanged2(progress: Int) {}
    override fun openNewWebView(url: String?, referer: String?, title: String?, fullscreen: String?): Boolean {
        return false
    }

    override fun openInOutBrowser(url: String?) {
        if (url == null) {
            return
        }
        val uri = Uri.parse(url)
        // A missing handler for the link or any other start failure is swallowed, and the link
        // simply does not open.
        try {
            startActivity(Intent("android.intent.action.VIEW", uri))
        } catch (e: Exception) {
        }
    }

    override fun openPage(url: String?, title: String?) {
        // The page opens in a separate ByteWebActivity, with the flag extra always set to true.
        val intent = Intent(this, ByteWebActivity::class.java)
        intent.putExtra(WebViewService.getUrlKey(), url)
        intent.putExtra(WebViewService.getTitleKey(), title)
        intent.putExtra(WebViewService.getFlagKey(), true)
        startActivity(intent)
    }

    override fun openEditor(url: String?) {}
    override fun setOrientation(mode: String?) {}
    override fun closePage(): Boolean {
        return false
    }

    override fun showNavBar() {}
    override fun hideNavBar() {}
    private fun notifyStatusCode(status: Int, token: Long) {
        if (mHandler != null) {
            val message = Message()
            message.obj = status
            message.what = MSG_STATUS
            mHandler!!.sendMessage(message)
        }
    }

    protected override fun onPause() {
        webView?.onPause()
        super.onPause()
        wasPaused = true
    }

    // Polls the order's pay status up to four times and reports the last status to the handler
    private val payStatusChecker: Runnable = object : Runnable {
        public override fun run() {
            var status: PayStatusResponse.PayStatus? = null
            var stoppedEarly = false
            try {
                var attempts = 0
                // The loop ends after four attempts, once a status reports the order was not
                // created, or once payFinished is set. With an unpaid order every time, that is
                // four polls spaced 800 ms apart, at least 3.2 s in all, and the finally block
                // then posts the last status.
                while (attempts < 4 && !(status != null && !status.isOrderCreateSuccess()) && !payFinished) {
                    attempts++
                    Thread.sleep(800)
                    // The flag is checked again after the sleep, because a cancel or close may
                    // arrive during it; stoppedEarly keeps the finally block from posting.
                    stoppedEarly = payFinished
                    if (stoppedEarly) {
                        return
                    }
                    // A missing order id posts a null result, which handleMsg turns into status
                    // 1002.
                    if (orderId == null) {
                        if (mHandler != null) {
                            val message = Message()
                            message.obj = null
                            message.what = MSG_STATUS
                            mHandler!!.sendMessage(message)
                        }
                        return
                    }
                    val id = orderId ?: continue
                    val response: SsResponse<PayStatusResponse>? = PayChannelManager.checkPayStatusSync(id, appId)
                    val body: PayStatusResponse? = if (response == null) null else response.body()
                    // A failed or non-zero response is tracked with code 2 and stops polling. The
                    // finally block still posts the current status, which is null on the first
                    // attempt and so becomes 1002.
                    if (response == null || !response.isSuccessful() || body == null || body.code != 0) {
                        PaySessionManager.getInstance().trackEvent("pay_fail", "weixin_payment_error", 2)
                        return
                    }
                    val paidResult = body.data
                    if (paidResult == null) {
                        PaySessionManager.getInstance().trackEvent("pay_fail", "weixin_payment_error", 4)
                        return
                    }
                    status = paidResult
                    // A paid status stops polling at once, and the finally block delivers it.
                    if (paidResult.isPaySuccessful()) {
                        return
                    }
                }
            } catch (e: Throwable) {
                // Any throwable, including an interrupted sleep, is tracked with code 1, and the
                // last status is still posted.
                e.printStackTrace()
                PaySessionManager.getInstance().trackEvent("pay_fail", "weixin_payment_error", 1)
            } finally {
                // Posts the outcome unless a cancel or close already finished the activity.
                if (mHandler != null && !stoppedEarly && !payFinished) {
                    val message = Message()
                    message.obj = status
                    message.what = MSG_STATUS
                    mHandler!!.sendMessage(message)
                }
            }
        }
    }

    protected override fun onDestroy() {
        super.onDestroy()
        agentWeb?.getWebLifeCycle()?.onDestroy()
        if (mHandler != null) {
            // Drops queued status messages so none is handled after destruction.
            mHandler!!.removeMessages(MSG_STATUS)
        }
        titleBridge?.setTitleCallback(null)
    }

    /**
     * Runs on the main thread through WeakHandler. A null result becomes a PayStatus with status
     * 1002, and a PayStatus result is used as it is.
     */
    override fun handleMsg(msg: Message) {
        val result = msg.obj
        if (result == null) {
            val fail = PayStatusResponse.PayStatus()
            fail.status = 1002
            finishWithStatus(fail)
        } else if (result is PayStatusResponse.PayStatus) {
            finishWithStatus(result)
        }
    }

    /**
     * Every outcome, cancel included, is returned as RESULT_OK with a SessionResult under
     * "pay_result". The caller tells outcomes apart only by the parsed status, and the activity
     * closes with no transition animation.
     */
    private fun finishWithStatus(result: PayStatusResponse.PayStatus) {
        val intent = Intent()
        val resultObj = SessionResult()
        resultObj.parseWxPayResult(result)
        intent.putExtra("pay_result", resultObj)
        setResult(Activity.RESULT_OK, intent)
        payDialog?.dismiss()
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onQueryPayStatus(orderId: String?) {
        // Each call queues a fresh run of the same checker on the network executor.
        AppExecutors.getInstance().networkIO().execute(payStatusChecker)
    }

    override fun onPayCancelled() {
        // The flag is set before finishing so that a checker already running posts nothing
        // further.
        payFinished = true
        val status = PayStatusResponse.PayStatus()
        status.status = 1001
        finishWithStatus(status)
    }

    fun onPayClosed() {
        // Same as cancel, but it returns status 1003.
        payFinished = true
        val status = PayStatusResponse.PayStatus()
        status.status = 1003
        finishWithStatus(status)
    }

    fun onPageFinished2(view: WebView, url: String?) {}
    fun onPageFinished3(view: WebView?, url: String?) {}

    companion object {
        const val URL: String = "url"
        const val CP_ORDER_ID: String = "cp_order_id"
        const val ORDER_APP_ID: String = "order_app_id"
        const val REFERER: String = "referer"
        /**
         * HTTP header name used when the referer is added in loadPage.
         */
        private var refererKey = "Referer"
        /**
         * The what value for every status message this activity sends and removes.
         */
        private val MSG_STATUS = 1
    }
}
