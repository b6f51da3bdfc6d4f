/*
 * Fetches the popup list from the server, picks for each of types 0 and 1 the first item
 * PopupRecordStore allows, and preloads each in its own hidden PopupWebView kept in popupList. The
 * page reports its load state through the bridge, and every report reruns checkAndShowPopups. That
 * check waits until all pending views are loaded, then either drops them as stale or enqueues one
 * window per type with WindowSchedulerImpl. getPopupView hands out a loaded view once, removing
 * its entry and marking the item shown. refresh starts a round and sets the time that staleness is
 * measured from.
 */
package g.channel.union

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Build
import android.webkit.WebView
import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ugame.framework.module.network.IRetrofitService
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.module.floating.api.IFloatingService
import com.bytedance.ugame.module.popup.common.settings.IPopupSettings
import com.bytedance.ralrino.module.popup.web.api.IWebPopupApiService
import com.bytedance.ralrino.module.popup.web.bean.WebPopupItem
import com.bytedance.ralrino.module.popup.web.bean.WebPopupList
import com.bytedance.ralrino.module.popup.web.bean.WebPopupResponse
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.ralrino.BridgeUtils
import com.ralrino.UrlEncodeUtils
import com.bytedance.news.common.settings.SettingsManager

/**
 * 弹窗管理
 */
object PopupManager {
    private val apiService: IWebPopupApiService
    /**
     * Pairs each pending popup item with its preloading view. Entries leave through getPopupView,
     * a failed load report, or expiry.
     */
    private val popupList: MutableList<Pair<WebPopupItem, PopupWebView>>
    /**
     * Milliseconds, set by refresh and compared against popupValidTime in checkAndShowPopups.
     */
    private var lastRefreshTime: Long = 0

    init {
        var retrofitService = ServiceManager.get().getService(IRetrofitService::class.java);
        apiService = retrofitService.getRetrofit(ChannelConstants.GSDK_SERVER_URL)
            .create(IWebPopupApiService::class.java)
        popupList = ArrayList()
    }

    fun refresh() {
        lastRefreshTime = System.currentTimeMillis()
        observeList(PopupListObserver)
    }

    /**
     * 获取可展示的弹窗（必须加载完成）
     */
    fun getPopupView(popupType: Int): PopupWebView? {
        // Only a loaded view of the requested type is returned. A matching item still loading is
        // skipped, and null comes back when none is ready.
        for ((first, second) in popupList) {
            val item = first
            val webView = second
            if (item.popupType == popupType) {
                if (webView.isLoaded()) {
                    //标记已读，销毁数据
                    PopupRecordStore.markShown(item)
                    // Removal inside the loop is followed at once by return, so iteration never
                    // continues over the changed list.
                    popupList.remove(Pair(item, webView))
                    return webView
                }
            }
        }
        return null
    }

    private fun observeList(observer: Observer<ApiResponse<WebPopupResponse>>) {
        // observeForever keeps the observer registered, so it receives every later value the
        // returned LiveData emits.
        apiService.getPopupList().observeForever(observer)
    }

    private fun handlePopupList(list: List<WebPopupList>, popupType: Int) {
        //按顺序遍历弹窗
        val typeList = list.firstOrNull { it.popupType == popupType } ?: return
        val webPopupItem = typeList.list.firstOrNull { PopupRecordStore.isShowable(it) }
            ?: return //找到第一个可展示的弹窗，
        //创建弹窗、展示、缓存，
        showPopup(webPopupItem)
    }


    @SuppressLint("SetJavaScriptEnabled")
    private fun showPopup(popupItem: WebPopupItem) {
        // Wraps the application context, so the view is built without an activity.
        val webView = PopupWebView(MutableContextWrapper(SdkCoreData.appContext))
        // Added before loading so load reports from the bridge find the entry in popupList.
        popupList.add(Pair<WebPopupItem, PopupWebView>(popupItem, webView))
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        // Bridges are attached before loadUrl so the page can call notifyLoadStatus as soon as it
        // runs.
        webView.attachBridges()
        webView.setLoadedCallback(WebPopupLoadListener(webView))
        if (SdkCoreData.getInstance().config.mIsDebug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        var url = popupItem.pageUrl
        url = BridgeUtils.buildCommonParams(url, null, SdkCoreData.appContext) ?: ""
        val stringBuilder = StringBuilder(url)
        // Chooses the separator: a URL without a query gets "?screen_type=popup", one with a query
        // gets "&screen_type=popup".
        if (url.indexOf('?') < 0) {
            stringBuilder.append("?")
        } else {
            stringBuilder.append("&")
        }
        url = stringBuilder.append(UrlEncodeUtils.format(listOf(android.util.Pair("screen_type", "popup")), "UTF-8"))
            .toString()
        var extraHeaders: MutableMap<String, String> = HashMap()
        // Environment headers come from local preferences. If both flags are set, the ppe branch
        // runs last and overwrites X-TT-ENV.
        val spUtil = SdkCoreData.appContext.getSharedPreferences("shared_prefs_doraemon", Context.MODE_PRIVATE)
        val ppeFlag = spUtil.getBoolean("ppe_flag_open", false)
        val boeFlag = spUtil.getBoolean("boe_flag_open", false)
        if (boeFlag) {
            val boeHeader = spUtil.getString("boe_header", "prod")
            extraHeaders["X-TT-ENV"] = boeHeader ?: "prod"
        }
        if (ppeFlag) {
            extraHeaders["X-TT-ENV"] = "ppe_usdk"
            extraHeaders["X-USE-PPE"] = "1"
        }
        webView.loadUrl(url, extraHeaders)
    }

    private fun checkAndShowPopups() {
        // Nothing is enqueued until every pending view reports loaded. A view that reports failure
        // is removed by onUnloaded, which lets the remaining views proceed.
        if (popupList.isNotEmpty()) {
            if (popupList.all { it.second.isLoaded() }) {
                var now = System.currentTimeMillis();
                // Example: with popupValidTime 60000 and refresh at time T, a final load finishing
                // after T+60000 ms discards all pending views and shows a red dot instead.
                if (now - lastRefreshTime > SettingsManager.obtain(IPopupSettings::class.java).getPopupConfig().popupValidTime) {
                    //已过期，清除
                    popupList.clear()
                    //显示红点
                    val floatService = ServiceManager.get().getService(IFloatingService::class.java)
                    floatService.showRedDot()
                    return
                }
                // Type 0 is enqueued with 3 and type 1 with 2. The callback carries only the type.
                val notifyPopup = popupList.firstOrNull { it.first.popupType == 0 }
                if (notifyPopup != null) {
                    WindowSchedulerImpl.enqueue(
                        3, PopupWindowCallback(
                            0
                        )
                    )
                }
                val eventPopup = popupList.firstOrNull { it.first.popupType == 1 }
                if (eventPopup != null) {
                    WindowSchedulerImpl.enqueue(
                        2, PopupWindowCallback(
                            1
                        )
                    )
                }
            }
        }
    }

    private object PopupListObserver : Observer<ApiResponse<WebPopupResponse>> {
        override fun onChanged(t: ApiResponse<WebPopupResponse>?) {
            handleResponse(t)
        }

        fun handleResponse(t: ApiResponse<WebPopupResponse>?) {
            // A failed request, null body, or body not marked success leaves popupList unchanged.
            if (t == null || !t.isSuccessful()) {
                return
            }
            val body = t.body ?: return
            if (body.isSuccess()) {
                // Type 0 is handled first, so its view is created and starts loading before type
                // 1.
                handlePopupList(body.list, 0)
                handlePopupList(body.list, 1)
            }
        }
    }

    /**
     * One listener per view. It keeps the view so an unloaded report can remove that exact entry.
     */
    private class WebPopupLoadListener(var popupWebView: PopupWebView) : PopupWebView.LoadStateListener {
        override fun onLoaded() {
            checkAndShowPopups()
        }

        override fun onUnloaded() {
            // Matched by view equality. If getPopupView already took the view, nothing is removed,
            // but the check still runs.
            val remove = popupList.firstOrNull { it.second == popupWebView }
            if (remove != null) {
                popupList.remove(remove)
            }
            checkAndShowPopups()
        }
    }
}
