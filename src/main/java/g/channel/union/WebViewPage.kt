/*
 * Hosts a web page inside a drawer fragment. It loads the URL from its arguments through AgentWeb
 * and keeps one WebView per fragment instance, moving that WebView into the new layout whenever
 * the view is recreated. On every resume it registers a set of JavaScript bridge objects against
 * the WebView, and it unregisters them when the view is destroyed, so onInitView must create the
 * WebView before setupBridges can bind anything. Requests from the page come back through the
 * listener and BrowserView methods, which open nested WebViewPage fragments (capped by a depth
 * counter in the arguments), external viewers or routed pages. The loading view shown on first
 * creation gives way to content once the page finishes or reaches full progress.
 */
package g.channel.union

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import com.bytedance.ralrino.module.drawer.api.ActionBarPage
import com.bytedance.ralrino.module.drawer.api.SubDrawerPage
import com.bytedance.ugame.module.drawer.api.accountpanel.AccountPanelBridgeModule
import com.bytedance.ugame.module.webview.GChromeClient
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.just.agentweb.AgentWeb
import com.just.agentweb.NestedScrollAgentWebView
import com.ralrino.TitleBridge
import com.ralrino.BaseWebViewClient
import com.ralrino.BridgeRegistry
import com.ralrino.BrowserView
import com.ralrino.DefaultChooseFilePresenter
import com.ralrino.JsInterfaceHelper
import com.ralrino.Router
import com.ralrino.TitleCallback
import com.ralrino.UrlEncodeUtils
import com.ralrino.WebPageListener
import com.ralrino.WebSettingsProvider
import com.ralrino.WebViewBridge
import com.ralrino.WebViewListener
import com.ralrino.BridgeUtils

import timber.log.Timber

class WebViewPage : ActionBarPage(), WebViewListener, WebPageListener, BrowserView {

    // fragment view容器
    // 嵌套fragment作为页面使用
    private var containerView: ViewGroup? = null

    // web容器
    private var mAgentWeb: AgentWeb? = null
    /**
     * Stays set after onDestroyView, so the next onInitView reattaches this instance instead of
     * building a new one.
     */
    private var webView: WebView? = null

    // 注入的bridge对象
    private var jsInterfaceHelper: JsInterfaceHelper? = null
    private var titleBridge: TitleBridge? = null
    /**
     * Created only once containerView is known, because it needs the container id. If onCreateView
     * received a null container, this bridge is never created or registered.
     */
    private var navigationBridge: OrderPayBridgeModule? = null
    private var webViewBridge: WebViewBridge? = null
    private var accountBridge: AccountPanelBridgeModule? = null
    private var vipPrivilegeHandler: VipPrivilegeHandler? = null

    private val chromeClient = object : GChromeClient(){

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

            // Content is shown both here at progress 100 and in webViewClient's onPageFinished,
            // whichever arrives first.
            if (newProgress >= 100) {
                showContentView()
            }
        }
    }

    private val webViewClient = object : BaseWebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            showContentView()
        }
    }

    // 专门用来fragment 容器用的。
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The parent container is kept so that nested pages and the order-pay bridge are added
        // into the same container id.
        containerView = container
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onInitView(view: View) {

        // The loading view is shown only for a fresh WebView, since a reattached one still holds
        // its loaded page.
        if (webView == null) {
            showLoadingView()
        }

        chromeClient.chooseFilePresenter = DefaultChooseFilePresenter(activity)
        chromeClient.setChromeListener(this)
        webViewClient.pageStartListener = this

        // Later view creations reuse the WebView. The first one creates it, attaches it to the
        // bridge registry, then loads the URL.
        if (webView != null) {
            reattachWebView(view)
        } else {
            webView = NestedScrollAgentWebView(activity)
            BridgeRegistry.attachWebView(webView!!)
            initAgentWeb(view)
        }
    }

    override fun onResume() {
        // Resumes the WebView through AgentWeb before the base resume. Bridges are then registered
        // again on every resume, and each bridge object is created only the first time.
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()

        setupBridges()
    }

    override fun onPause() {
        webView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the callback so the title bridge no longer holds a reference into this destroyed
        // fragment.
        titleBridge?.setTitleCallback(null)
        mAgentWeb?.webLifeCycle?.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        chromeClient.chooseFilePresenter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun getActionBarTitle(): String? {
        // When a title image URL is set, the text title is suppressed and the action bar shows
        // only the image.
        return if (mTitleImg != null) {
            null
        } else mTitle
    }

    override fun getActionBarImgUrl(): String? {
        return mTitleImg
    }

    override fun getActionBarImgDrawableRes(): Int {
        // Page type 5 uses the notice title drawable, and getPageName maps the same type to
        // noticedetail.
        if (mPageType != null &&
                mPageType == 5) {

            return R.drawable.union_drawer_icon_notice_title
        }
        return super.getActionBarImgDrawableRes()
    }

    /**
     * Each bridge is built lazily, once per fragment instance, then registered against the current
     * WebView. If webView is null, nothing is registered. These registrations pair with the
     * unregister calls in onDestroyView.
     */
    private fun setupBridges() {
        if (jsInterfaceHelper == null) {
            jsInterfaceHelper = JsInterfaceHelper()
        }
        webView?.let { jsInterfaceHelper?.let { it1 -> BridgeRegistry.register(it1, it) } }

        if (titleBridge == null) {
            titleBridge = WebPageBridge()
            titleBridge?.setTitleCallback(object : TitleCallback {
                override fun setTitle(title: String?) {
                    this@WebViewPage.setTitle(title)
                }
            })
        }

        webView?.let { titleBridge?.let { it1 -> BridgeRegistry.register(it1, it) } }

        if (webViewBridge == null) {
            webViewBridge = WebViewBridge(this)
        }
        webView?.let { webViewBridge?.let { it1 -> BridgeRegistry.register(it1, it) } }

        if (accountBridge == null) {
            accountBridge = AccountPanelBridgeModule(SdkCoreData.appContext)
        }
        webView?.let { accountBridge?.let { it1 -> BridgeRegistry.register(it1, it) } }

        if (navigationBridge == null && containerView != null) {
            navigationBridge = OrderPayBridgeModule(activity, containerView!!.id, fragmentManager)
        }
        webView?.let { navigationBridge?.let { it1 -> BridgeRegistry.register(it1, it) } }

        if (vipPrivilegeHandler == null) {
            // The handler passes in a fragment and its arguments. Here view is this page's own
            // view, so the navigation happens only while that view exists, and calls arriving
            // after onDestroyView are dropped.
            vipPrivilegeHandler = VipPrivilegeHandler(object: Function2<Fragment, Bundle, Unit>{
                override fun invoke(fragment: Fragment, bundle: Bundle) {
                    openFragment(fragment, bundle)
                }
                fun openFragment(fragment: Fragment, bundle: Bundle) {
                    if (view != null) {
                        fragment.arguments = bundle
                        curNavController.navigate(fragment, null)
                    }
                }
            })
        }
        webView?.let { vipPrivilegeHandler?.let { it1 -> BridgeRegistry.register(it1, it) } }
    }

    override fun onDestroyView() {
        // Unregisters each bridge before the base class tears down the view. The bridge objects
        // are kept for reuse when the view is recreated.
        webView?.let { jsInterfaceHelper?.let { it1 -> BridgeRegistry.unregister(it1, it) } }
        webView?.let { titleBridge?.let { it1 -> BridgeRegistry.unregister(it1, it) } }
        webView?.let { webViewBridge?.let { it1 -> BridgeRegistry.unregister(it1, it) } }
        webView?.let { accountBridge?.let { it1 -> BridgeRegistry.unregister(it1, it) } }
        webView?.let { navigationBridge?.let { it1 -> BridgeRegistry.unregister(it1, it) } }
        webView?.let { vipPrivilegeHandler?.let { it1 -> BridgeRegistry.unregister(it1, it) } }

        super.onDestroyView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initAgentWeb(view: View) {
        var url: String? = arguments?.getString("url")

        // Without a URL, the blank view is shown and AgentWeb is never created, so mAgentWeb stays
        // null.
        if (url.isNullOrEmpty()) {
            showBlankView()
            return
        }

        try {
            url = BridgeUtils.buildCommonParams(url, arguments, context)
            Timber.tag("gsdk_webview").d(url)

            url?.let {
                val newUrl = StringBuilder(it)

                if (it.indexOf('?') < 0) {
                    newUrl.append("?")
                } else {
                    newUrl.append("&")
                }
                newUrl.append(UrlEncodeUtils.format(listOf(Pair("screen_type", "main")), "UTF-8"))

                url = newUrl.toString()
            }

        } catch (e: Exception) {
            // On an exception, the URL loads as far as it had been rewritten. If buildCommonParams
            // threw, that is the unchanged argument.
            e.printStackTrace()
        }

        // The layout from getInflateRes must contain this container, or the not-null assertion
        // throws.
        val container = view.findViewById<FrameLayout>(R.id.web_main_container)!!

        val params = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The scrolling behavior places the WebView below the AppBarLayout and ties its scrolling
        // to the app bar.
        params.behavior = AppBarLayout.ScrollingViewBehavior()

        // 调试开关打开时附加环境请求头
        val headers = HashMap<String, String>()
        val settings = SdkCoreData.appContext.getSharedPreferences("shared_prefs_doraemon", Context.MODE_PRIVATE)
        val enablePPE = settings.getBoolean("ppe_flag_open", false)
        // Both flags come from the same preferences file. When both are on, the PPE branch runs
        // second and overwrites X-TT-ENV. A missing boe_header falls back to prod.
        if (settings.getBoolean("boe_flag_open", false)) {
            headers["X-TT-ENV"] = settings.getString("boe_header", "prod") ?: "prod"
        }
        if (enablePPE) {
            headers["X-TT-ENV"] = "ppe_usdk"
            headers["X-USE-PPE"] = "1"
        }
        // The existing webView is handed to AgentWeb so that the same instance survives for later
        // reattachment. The extra headers are attached for requests to url.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(container, 0, params)
                .useDefaultIndicator(0, 0)
                .setWebView(webView)
                .setWebViewClient(webViewClient)
                .setAgentWebWebSettings(WebSettingsProvider.createWebSettings())
                .setWebChromeClient(chromeClient)
                .additionalHttpHeader(url, headers)
                .closeWebViewClientHelper()
                .createAgentWeb()
                .ready()
                .go(url)

        enableWebDebugging()
        allowMixedContent()
    }

    private fun reattachWebView(view: View) {
        // A view can have only one parent, so the WebView is removed from its old tree first;
        // adding it while it still has a parent would throw.
        val parent = webView?.parent
        (parent as? ViewGroup)?.removeView(webView)

        val container = view.findViewById<FrameLayout>(R.id.web_main_container)!!

        val params = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.behavior = AppBarLayout.ScrollingViewBehavior()

        container.addView(webView, params)

        enableWebDebugging()
        allowMixedContent()
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun enableWebDebugging() {
        val sdkCoreData = SdkCoreData.getInstance()
        // setWebContentsDebuggingEnabled is process-wide, so when the SDK config's debug flag is
        // set, every WebView in the app becomes inspectable.
        if (sdkCoreData.config.mIsDebug &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun allowMixedContent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some insecure subresources such as
            // images. The WebView is read through AgentWeb, so nothing happens while mAgentWeb is
            // null.
            mAgentWeb?.webCreator?.webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    override fun getInflateRes(): Int {
        return R.layout.union_drawer_webview_page
    }

    /**
     * Progress updates are ignored here. Switching to content relies on chromeClient and
     * webViewClient.
     */
    override fun onProgressChanged(progress: Int) {

    }

    override fun openInOutBrowser(url: String?) {
        // A null URL is ignored, and any exception from starting the viewer, such as no app
        // handling the URI, is swallowed.
        if (url == null) {
            return
        }
        val uri = Uri.parse(url)
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {

        }
    }

    /**
     * Editor, bar, title and orientation requests from the page are accepted but not acted on in
     * this class.
     */
    override fun openEditor(pageType: String?) {

    }

    override fun openNewWebView(url: String?, title: String?, enterFrom: String?, requestParams: String?): Boolean {

        // depth records how many levels deep this page is. The root page has no key, so getInt
        // gives 0. Pages at depth 0, 1 and 2 may open a child at depth + 1, while depth 3 is
        // refused, so the chain root→1→2→3 holds at most four pages. depth is null only when
        // arguments are missing.
        val depth: Int? = arguments?.getInt(BRIDGE_INDEX_KEY, 0)
        if (depth != null) {
            if (depth < 0 || depth >= MAX_WEB_VIEW_COUNT) {
                Timber.e("the max count of web view is three")

            } else {
                val bundle = Bundle()
                url?.let { bundle.putString("url", url) }
                title?.let { bundle.putString("page_title", title) }
                enterFrom?.let {  bundle.putString(PAGE_NAME_KEY, enterFrom) }
                requestParams?.let { bundle.putString("page_enter_from", requestParams) }
                bundle.putInt(BRIDGE_INDEX_KEY, depth + 1)

                val webPage = WebViewPage()
                webPage.arguments = bundle
                // The child is added over this page in the same container and gets the default
                // back listener, which pops the back stack. With no containerView nothing is
                // shown, but true is still returned.
                containerView?.let { webPage.showFragment(it.id, fragmentManager, null, null) }
                return true
            }
        } else {
            Timber.e("indexForBridgeModule is null")
        }
        return false
    }

    override fun openPage(url: String?, extra: String?) {

        // Without an attached context, the request is dropped.
        val context : Context = context ?: return

        if (url.isNullOrBlank()) {
            return
        }

        val uri = Uri.parse(url)
        val scheme = uri.scheme
        // sslocal URLs go to the in-app router, tagged with this page's name as page_enter_from.
        // Any other scheme is handed to an external ACTION_VIEW activity, and failures are
        // swallowed.
        if ("sslocal" == scheme) {
            Router.buildRoute(context, url).withParam("page_enter_from", getPageName()).open()
            return
        }
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {

        }
    }

    override fun getPageName(): String? {
        var pageName: String? = null
        // A page name passed in the arguments wins. Otherwise the page type picks one: for
        // example, type 6 gives package, and a null or unknown type gives h5.
        if (arguments != null) {
            pageName = arguments!!.getString(PAGE_NAME_KEY)
        }
        if (pageName != null) {
            return pageName
        }

        return when (mPageType) {
            5 -> "noticedetail"
            4 -> "activitydetail"
            6 -> "package"
            7 -> "order"
            else -> "h5"
        }
    }

    override fun hideNavBar() {

    }

    override fun showNavBar() {

    }

    override fun setTitleBarEnabled(enabled: Boolean) {

    }

    override fun setNavBarEnabled(enabled: Boolean) {

    }

    override fun setOrientation(desc: String?) {

    }

    /**
     * Returns false without closing anything.
     */
    override fun closePage(): Boolean {
        return false
    }

    /**
     * Adds this page to the given container and back stack, then installs either the supplied back
     * listener or one that pops the back stack. With a null manager nothing is attached, but the
     * listener is still set.
     */
    fun showFragment(id: Int, fm: FragmentManager?, listener: SubDrawerPage.OnBackListener?, tag: String?) {
        attachFragment(id, fm, tag)
        if (listener != null) {
            onBackListener = listener
        } else {
            setDefaultBackListener()
        }
    }

    private fun attachFragment(id: Int, fm: FragmentManager?, tag: String?) {
        if (fm != null) {
            val transaction = fm.beginTransaction()
            transaction.add(id, this)
            transaction.addToBackStack(tag)
            // commitAllowingStateLoss lets the add proceed even after state has been saved, at the
            // cost that the change can be lost if the activity is restored.
            transaction.commitAllowingStateLoss()
        }
    }

    private fun setDefaultBackListener() {
        onBackListener = (object : SubDrawerPage.OnBackListener {
            override fun onBackPressed() {
                popFragment()
            }
        })
    }

    fun popFragment() {
        fragmentManager?.popBackStack()
    }

    override fun onPageStarted(view: WebView, url: String?) {

    }

    override fun onPageFinished(view: WebView?, url: String?) {

    }

    companion object {

        /**
         * BRIDGE_INDEX_KEY carries the nesting depth that openNewWebView reads, and
         * MAX_WEB_VIEW_COUNT is the depth at which further pages are refused.
         */
        const val BRIDGE_INDEX_KEY = "indexForBridgeModule"
        const val PAGE_NAME_KEY = "pageName"
        private const val MAX_WEB_VIEW_COUNT = 3
    }
}
