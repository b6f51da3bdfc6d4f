/*
 * A web view that preloads a popup page and tracks whether the page has said it loaded. It
 * implements BrowserView by forwarding each call except openNewWebView to an optional page
 * controller. attachBridges registers four handlers with BridgeRegistry, among them a
 * PopupBridgeModule whose listener is PopupLoadCallback. The page's notifyLoadStatus call sets the
 * loaded flag, then invokes the LoadStateListener given to setLoadedCallback. detachBridges
 * removes the same four registrations.
 */
package g.channel.union

import android.content.Context
import android.util.AttributeSet
import com.bytedance.ugame.module.drawer.api.accountpanel.AccountPanelBridgeModule
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.just.agentweb.NestedScrollAgentWebView
import com.ralrino.BridgeRegistry
import com.ralrino.BrowserView
import com.ralrino.CommonBridgeModule
import com.ralrino.WebViewBridge

class PopupWebView : NestedScrollAgentWebView, BrowserView {
    /**
     * Written by PopupLoadCallback and read through isLoaded. Volatile makes each write visible to
     * readers on other threads.
     */
    @Volatile
    private var loaded: Boolean = false
    private var loadedCallback: LoadStateListener? = null
    private var pageController: BrowserView? = null
    private val bridgeHandler = CommonBridgeModule()
    private val pageClient = WebViewBridge(this)
    private val bridgeModule = AccountPanelBridgeModule(SdkCoreData.appContext)
    /**
     * The module's listener points back at this view, tying page load reports to loaded and
     * loadedCallback.
     */
    private val popupBridge = PopupBridgeModule(PopupLoadCallback(this))

    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}

    fun setPageController(controller: BrowserView) {
        this.pageController = controller
    }

    override fun closePage(): Boolean {
        // With no controller, closing is refused and false is returned.
        return if (pageController != null) {
            pageController?.closePage()!!
        } else false
    }

    override fun openNewWebView(url: String?, openStyle: String?, intent: String?, mistake: String?): Boolean {
        // Always refuses, so the page cannot open another web view from the popup.
        return false
    }

    override fun openPage(url: String?, openStyle: String?) {
        pageController?.openPage(url, openStyle)
    }

    override fun openInOutBrowser(url: String?) {
        pageController?.openInOutBrowser(url)
    }

    override fun showNavBar() {
        pageController?.showNavBar()
    }

    override fun hideNavBar() {
        pageController?.hideNavBar()
    }

    override fun openEditor(params: String?) {
        pageController?.openEditor(params)
    }

    override fun setNavBarEnabled(enabled: Boolean) {
        pageController?.setNavBarEnabled(enabled)
    }

    override fun setTitleBarEnabled(enabled: Boolean) {
        pageController?.setTitleBarEnabled(enabled)
    }

    override fun setOrientation(orientation: String?) {
        pageController?.setOrientation(orientation)
    }

    fun attachBridges() {
        // The view itself is attached before any handler is registered against it.
        BridgeRegistry.attachWebView(this)
        BridgeRegistry.register(bridgeHandler, this)
        BridgeRegistry.register(pageClient, this)
        BridgeRegistry.register(bridgeModule, this)
        BridgeRegistry.register(popupBridge, this)
    }

    fun detachBridges() {
        BridgeRegistry.unregister(pageClient, this)
        BridgeRegistry.unregister(bridgeHandler, this)
        BridgeRegistry.unregister(bridgeModule, this)
        BridgeRegistry.unregister(popupBridge, this)
    }

    fun isLoaded(): Boolean {
        return loaded
    }

    fun setLoadedCallback(callback: LoadStateListener?) {
        this.loadedCallback = callback
    }

    interface LoadStateListener {
        fun onLoaded()
        fun onUnloaded()
    }

    private class PopupLoadCallback(private val popupWebView: PopupWebView) : PopupBridgeModule.LoadResultListener {
        override fun onResult(loaded: Boolean) {
            // The flag is set before the listener runs, because PopupManager's check reads
            // isLoaded on every pending view.
            popupWebView.loaded = loaded
            if (loaded) {
                popupWebView.loadedCallback?.onLoaded()
            } else {
                popupWebView.loadedCallback?.onUnloaded()
            }
        }
    }

}
