/*
 * Drives the drawer's home page: an account header, a list of tabs from an adapter, a fixed
 * wallet/welfare/order panel, and one sub-fragment container where each chosen page is shown.
 * onCreate registers the event bus, the container, and the red-dot and member-info observers.
 * onInitView binds the views, shows a loading page, and fills the tabs first from the cached or
 * default list, then from the view model result, which also writes the cache. Clicks, deep-link
 * paths from parseArgs or onUriReceived, and adapter callbacks all meet in selectedTabType and end
 * in openTab or showFragment. onResume and onPause time the visit for page logs.
 */
package g.channel.union

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ralrino.module.drawer.TransparentActivity
import com.bytedance.ralrino.module.drawer.api.AbsDrawerPage
import com.bytedance.ralrino.module.drawer.api.DrawerActivity
import com.bytedance.ralrino.module.drawer.api.SubDrawerPage
import com.bytedance.ugame.module.drawer.api.utils.AnimationUtils
import com.bytedance.ralrino.module.drawer.api.utils.DrawerAppLogUtils
import com.bytedance.ugame.module.drawer.view_model.TabViewModel
import com.bytedance.ugame.module.reddot.IReddotService
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService
import com.bytedance.ugame.sdk.module.account.api.PersonalInfo
import com.bytedance.ugame.sdk.module.account.api.bean.MemberInfo
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.bytedance.ugame.sdk.module.ui.widget.CircleImageView
import com.ralrino.WebPageHelper

import java.net.URI

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DrawerHomePage : AbsDrawerPage(), GiftSelectedListener {

    /**
     * Set in onCreate from the hosting Activity, or from the system service otherwise. The cutout
     * code reads it, so it must be set before the posted padding adjustment runs.
     */
    private lateinit var windowManager: WindowManager
    private var tabViewModel: TabViewModel? = null
    /**
     * Type of the page chosen now; -1 means none, as after an account click. The panel click
     * handlers compare against it so they don't reopen the page that is already shown.
     */
    private var selectedTabType = -1
    private var tabAdapter: TabAdapter? = null
    private var tabLayoutManager: LinearLayoutManager? = null
    /**
     * Start of the current visit in ms, set in onResume; 0 means no visit is being timed.
     */
    private var pageEnterTime: Long = 0L
    /**
     * Bit set of the account red-dot types that have a positive count; the account dot shows while
     * any bit is set.
     */
    private var redDotFlags = 0
    /**
     * Makes the cutout padding a one-time change per instance.
     */
    private var cutoutPaddingApplied = false
    private val accountService = ServiceManager.get().getService(ITTAccountService::class.java)
    /**
     * Maps a page type to its item. It is filled from the secondary list, whether cached or from
     * the view model, and openTab reads it for titles, icons and URLs.
     */
    private var tabMap = HashMap<Int?, HomeInfo.TabItem>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // A failed registration is only printed, so the page still builds but gets no
            // RedDotEvent.
            EventBus.getDefault().register(this)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        windowManager = if (context is Activity) (context as Activity).windowManager else
            context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // showFragment looks this container up by id, so it must be registered before any page is
        // shown; onDestroy removes it again.
        ContainerRegistry.register(R.id.layout_sub_fragment, fragmentManager)
        // Subscribes to six red-dot types, tied to this fragment's lifecycle. Each update is
        // routed by its type to the welfare dot, the account dot or the adapter's dot for tab 3.
        ServiceManager.get().getService(IReddotService::class.java)?.observerReddot(this, Observer<RedDotInfo> { sdkReddot ->
            sdkReddot?.let {
                when (it.reddotType) {
                    // welfare entry red dot
                    IReddotService.TYPE_COUPON_EXPIRED -> {
                        // The welfare dot shows only for a positive count while the shared
                        // isWelfareTabSeen flag is false.
                        if (it.reddotCount > 0 && !isWelfareTabSeen) {
                            getView()!!.findViewById<View>(R.id.view_red_dot_welfare)!!.visibility = View.VISIBLE
                        } else {
                            getView()!!.findViewById<View>(R.id.view_red_dot_welfare)!!.visibility = View.GONE
                        }
                    }
                    // account entry red dot, one flag bit per type
                    IReddotService.TYPE_NICKNAME, IReddotService.TYPE_USER_POLICY, IReddotService.TYPE_PRIVACY_POLICY, IReddotService.TYPE_VERFITY -> {
                        redDotFlags = if (it.reddotCount > 0) {
                            redDotFlags or it.reddotType
                        } else {
                            // Infix calls group left to right, so this is (flags xor type) and
                            // flags. Example with flags 0b0110 and type 0b0010: 0b0100 and 0b0110
                            // gives 0b0100, which clears that type's bits. If the bits were not
                            // set, flags stay unchanged.
                            redDotFlags xor it.reddotType and redDotFlags
                        }
                        // Once the account header has been clicked, the shared flag keeps the dot
                        // hidden for every later update.
                        if (redDotFlags == 0 || isAccountClicked) {
                            getView()!!.findViewById<View>(R.id.view_red_dot)!!.visibility = View.GONE
                        } else {
                            getView()!!.findViewById<View>(R.id.view_red_dot)!!.visibility = View.VISIBLE
                        }
                    }
                    // red dot on tab type 3
                    IReddotService.TYPE_CUSTOMER_SERVICE -> {
                        tabAdapter?.let { adapter ->
                            if (it.reddotCount > 0) {
                                adapter.addRedDot(3, true)
                            } else {
                                adapter.removeRedDot(3, true)
                            }
                        }
                    }
                }
            }
        }, IReddotService.TYPE_COUPON_EXPIRED, IReddotService.TYPE_NICKNAME, IReddotService.TYPE_USER_POLICY,
            IReddotService.TYPE_PRIVACY_POLICY, IReddotService.TYPE_CUSTOMER_SERVICE, IReddotService.TYPE_VERFITY)

        // The request is sent before observing; the observer shows whatever value the live data
        // holds now or gets later.
        fetchMemberInfo()
        observeMemberInfo()
    }

    private fun fetchMemberInfo() {
        ServiceManager.get().getService(ITTAccountService::class.java).requestMemberInfo()
    }

    private fun observeMemberInfo() {
        ServiceManager.get().getService(ITTAccountService::class.java).memberInfoLiveData.observe(this, Observer { info: MemberInfo? ->
            if (view != null && isAdded) {
                if (info == null) {
                    getView()!!.findViewById<TextView>(R.id.member_level)!!.visibility = View.GONE
                    return@Observer
                }
                getView()!!.findViewById<TextView>(R.id.member_level)!!.visibility = View.VISIBLE
                getView()!!.findViewById<TextView>(R.id.member_level)!!.text = SdkCoreData.appContext
                    .getString(R.string.union_drawer_member_level, info.level)
            }
        })
    }

    /**
     * Returns the cached privilege list when it was stored for the current orientation. Otherwise
     * it clears the cache and builds four default tabs: activity, notice, gift and other. With no
     * context it returns an empty list.
     */
    private fun buildTabList(): List<HomeInfo.TabItem> {
        val tabs = DrawerManager.privilegeList
        // The cached list is reused only when it was stored for the current orientation. Otherwise
        // the cache is dropped and the default tabs are built.
        if (tabs != null && DrawerManager.type == mOrientation) {
            return tabs
        }
        DrawerManager.privilegeList = null
        val defaultTabs: MutableList<HomeInfo.TabItem> = ArrayList()
        val isLandscape = isOrientationLandscape()
        val ctx = context
        if (ctx == null) return defaultTabs
        defaultTabs.add(HomeInfo.TabItem.createDefaultTab(ctx, HomeInfo.TabItem.TAB_ACTIVITY, isLandscape))
        defaultTabs.add(HomeInfo.TabItem.createDefaultTab(ctx, HomeInfo.TabItem.TAB_NOTICE, isLandscape))
        defaultTabs.add(HomeInfo.TabItem.createDefaultTab(ctx, HomeInfo.TabItem.TAB_GIFT, isLandscape))
        defaultTabs.add(HomeInfo.TabItem.createDefaultTab(ctx, HomeInfo.TabItem.TAB_OTHER, isLandscape))
        return defaultTabs
    }

    /**
     * Adds the cached secondary items to tabMap by type; a later item with the same type replaces
     * an earlier one. Does nothing when the cache is null.
     */
    private fun fillTabMap() {
        val tabs = DrawerManager.secondaryPrivilegeList
        tabs?.forEach {
            tabMap.put(it.type, it)
        }
    }
    override fun getInflateRes(): Int = if (isOrientationLandscape()) R.layout.union_drawer_layout_home_land else R.layout.union_drawer_layout_home

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posted so it runs on the UI thread after the view is attached; the flag inside
        // adjustCutoutPadding stops it from running twice.
        view.post { adjustCutoutPadding(view) }
    }

    /**
     * Only entering the page slides in, with the direction set by orientation. Exits, and an enter
     * for which the utility returns null, get a zero-distance translation, so nothing visibly
     * moves.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation {
        var anim: Animation? = null
        if (enter) {
            anim = if (isOrientationLandscape()) AnimationUtils.getLandscapeSlideInAnim() else AnimationUtils.getPortraitSlideInAnim()
        }
        return if (anim != null) anim else TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f)
    }

    override fun onInitView(view: View) {
        val context = this.context
        // Each header field is set only when its value is non-blank, so a blank avatar or nickname
        // keeps what the view showed before. A blank mobile number instead hides the account line.
        accountService?.personalInfoLiveData?.observe(this, Observer { personalInfo: PersonalInfo? ->
            if (getView() != null && isAdded) {
                personalInfo?.avatarUrl.let {
                    if (!it.isNullOrBlank()) {
                        Glide.with(this).load(it).apply(RequestOptions.placeholderOf(R.drawable.union_drawer_default_avatar).error(R.drawable.union_drawer_default_avatar)).into(getView()!!.findViewById<CircleImageView>(R.id.iv_avatar)!!)
                    }
                }
                personalInfo?.nickname.let {
                    if (!it.isNullOrBlank()) {
                        getView()!!.findViewById<TextView>(R.id.tv_nick_name)!!.setText(it)
                    }
                }
                personalInfo?.mobile.let {
                    if (!it.isNullOrBlank()) {
                        getView()!!.findViewById<TextView>(R.id.tv_account)!!.visibility = View.VISIBLE
                        getView()!!.findViewById<TextView>(R.id.tv_account)!!.setText(getString(R.string.union_drawer_account_format, personalInfo?.mobile))
                    } else {
                        getView()!!.findViewById<TextView>(R.id.tv_account)!!.visibility = View.GONE
                    }
                }
            }
        })
        // Landscape lists the tabs vertically and portrait horizontally, matching the layout
        // chosen in getInflateRes.
        tabLayoutManager = LinearLayoutManager(context, if (isOrientationLandscape()) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL, false)
        getView()!!.findViewById<RecyclerView>(R.id.rv_tab)!!.layoutManager = tabLayoutManager
        tabAdapter = TabAdapter(isOrientationLandscape(), this)
        // The adapter is filled at once from the cached or default tabs, so the list has items
        // while the view model loads.
        tabAdapter?.updateItems(buildTabList(), selectedTabType)
        getView()!!.findViewById<RecyclerView>(R.id.rv_tab)!!.adapter = tabAdapter
        fillTabMap()
        getView()!!.findViewById<ImageView>(R.id.iv_back)!!.setOnClickListener {
            if (activity is TransparentActivity) {
                (activity as TransparentActivity).slideOutAndFinish()
            }
        }
        // The loading page fills the container until a tab or an account click replaces it.
        val fragment = LoadingPage()
        fragmentManager?.beginTransaction()?.replace(R.id.layout_sub_fragment, fragment)?.commitAllowingStateLoss()
        tabViewModel = ViewModelProviders.of(this).get(TabViewModel::class.java)
        // A non-null result with tabs replaces the adapter items and caches them together with the
        // orientation, which buildTabList checks. Non-empty secondary items are cached and merged
        // into tabMap. A null result only makes the adapter send its current selection again.
        tabViewModel?.resultLiveData?.observe(this, Observer<HomeInfo?> {
            if (it != null) {
                val tabList = it.tabList
                if (tabList != null && !tabList.isEmpty()) {
                    tabAdapter?.updateItems(tabList, selectedTabType)
                    DrawerManager.privilegeList = tabList
                    DrawerManager.type = mOrientation
                }
                val secondaryPrivilegeList = it.horizontalList
                if (secondaryPrivilegeList != null && !secondaryPrivilegeList.isEmpty()) {
                    DrawerManager.secondaryPrivilegeList = secondaryPrivilegeList
                    secondaryPrivilegeList.forEach { privilege ->
                        tabMap.put(privilege.type, privilege)
                    }
                }
            } else {
                dispatchSelectedItem()
            }
        })
        // Clears the selection in both the panel and the adapter, then shows the fragment held by
        // DrawerManager, if there is one, with its bundle. It also hides the account dot and sets
        // the shared clicked flag.
        getView()!!.findViewById<View>(R.id.account_info)!!.setOnClickListener {
            selectedTabType = -1
            disableAllTabs()
            tabAdapter?.clearSelection()
            val fragment = DrawerManager.getFragment()
            val bundle = DrawerManager.getBundle()
            if (fragment != null) {
                showFragment(fragment, bundle)
            }
            getView()!!.findViewById<View>(R.id.view_red_dot)!!.visibility = View.GONE
            isAccountClicked = true
        }

        // Tabs are loaded only when either cached list is missing; otherwise the cached lists used
        // above stay in place.
        if (DrawerManager.privilegeList == null || DrawerManager.secondaryPrivilegeList == null) {
            tabViewModel?.loadTabs(this, isOrientationLandscape())
        }
        bindTabClicks()
        updateThreePanelVisibility()
    }

    private fun updateThreePanelVisibility() {
        // On this SDK variant each panel entry follows its feature switch, and the whole row is
        // hidden when all three are off. Otherwise the row is shown with its entries as laid out.
        if (SdkCoreData.isMSdk()) {
            val featureGate = FeatureGate()
            val walletEnabled = featureGate.isFunctionEnabled("wallet")
            val welfareEnabled = featureGate.isFunctionEnabled("welfare")
            val orderEnabled = featureGate.isFunctionEnabled("order")
            if (!walletEnabled && !welfareEnabled && !orderEnabled) {
                getView()!!.findViewById<View>(R.id.three_tab)?.visibility = View.GONE
                return
            }
            getView()!!.findViewById<View>(R.id.three_tab)?.visibility = View.VISIBLE
            if (walletEnabled) getView()!!.findViewById<LinearLayout>(R.id.wallet_root)?.visibility = View.VISIBLE
            else getView()!!.findViewById<LinearLayout>(R.id.wallet_root)?.visibility = View.GONE
            if (welfareEnabled) getView()!!.findViewById<LinearLayout>(R.id.welfare_root)?.visibility = View.VISIBLE
            else getView()!!.findViewById<LinearLayout>(R.id.welfare_root)?.visibility = View.GONE
            if (orderEnabled) getView()!!.findViewById<LinearLayout>(R.id.order_root)?.visibility = View.VISIBLE
            else getView()!!.findViewById<LinearLayout>(R.id.order_root)?.visibility = View.GONE
        } else {
            getView()!!.findViewById<View>(R.id.three_tab)?.visibility = View.VISIBLE
        }
    }

    private fun bindTabClicks() {
        // tab types: 6 wallet, 2 welfare, 7 order
        getView()!!.findViewById<LinearLayout>(R.id.wallet_root)!!.setOnClickListener {
            // A click on the entry that is already selected does not reopen it.
            if (selectedTabType != 6) {
                openTab(6)
            }
            selectedTabType = 6
        }
        getView()!!.findViewById<LinearLayout>(R.id.welfare_root)!!.setOnClickListener {
            if (selectedTabType != 2) {
                openTab(2)
            }
            selectedTabType = 2
        }
        getView()!!.findViewById<LinearLayout>(R.id.order_root)!!.setOnClickListener {
            if (selectedTabType != 7) {
                openTab(7)
            }
            selectedTabType = 7
        }
    }

    /**
     * Disables all three panel entries and clears the adapter's selection, then enables the text
     * and icon for type 6, 2 or 7. Any other type leaves the whole panel disabled.
     */
    private fun updateTabState(tabType: Int?) {
        disableAllTabs()
        tabAdapter?.clearSelection()
        when (tabType) {
            6 -> {
                getView()!!.findViewById<TextView>(R.id.wallet_text)!!.isEnabled = true
                getView()!!.findViewById<ImageView>(R.id.wallet_icon)!!.isEnabled = true
            }
            2 -> {
                getView()!!.findViewById<TextView>(R.id.welfare_text)!!.isEnabled = true
                getView()!!.findViewById<ImageView>(R.id.welfare_icon)!!.isEnabled = true
            }
            7 -> {
                getView()!!.findViewById<TextView>(R.id.order_text)!!.isEnabled = true
                getView()!!.findViewById<ImageView>(R.id.order_icon)!!.isEnabled = true
            }
        }
    }

    private fun disableAllTabs() {
        getView()!!.findViewById<TextView>(R.id.wallet_text)!!.isEnabled = false
        getView()!!.findViewById<ImageView>(R.id.wallet_icon)!!.isEnabled = false
        getView()!!.findViewById<TextView>(R.id.welfare_text)!!.isEnabled = false
        getView()!!.findViewById<ImageView>(R.id.welfare_icon)!!.isEnabled = false
        getView()!!.findViewById<TextView>(R.id.order_text)!!.isEnabled = false
        getView()!!.findViewById<ImageView>(R.id.order_icon)!!.isEnabled = false
    }

    /**
     * Prepares the web helper with the server URL, marks the panel entry, and builds the page
     * bundle from the tabMap item for this type. With no stored item the bundle stays empty, but
     * the page still opens. Types 6 and 7 open the web page and 2 opens the assets page; any other
     * type only updates the panel state.
     */
    private fun openTab(type: Int?) {
        WebPageHelper.get(SdkCoreData.appContext).prepare(ChannelConstants.GSDK_SERVER_URL)
        updateTabState(type)
        val tabItem = tabMap.get(type)
        val bundle = Bundle()
        tabItem?.let {
            bundle.putInt("page_type", it.type)
            bundle.putString("page_title", it.title)
            bundle.putString("page_title_img", it.detailIcon)
            bundle.putString("page_enter_from", "main")
            when (it.type) {
                6,
                7 -> {
                    // Only wallet and order items get a URL here. A relative content path is
                    // resolved against the server URL, and a malformed one stores a null url.
                    if (!(it.content.isNullOrEmpty())) {
                        bundle.putString("url", resolveUrl(it.content))
                    }
                }
            }
        }
        when (type) {
            6,
            7 -> {
               openOrderPage(bundle)
            }
            2 -> {
              showFragment(MyAssetsPage(), bundle)
            }
        }
    }

    /**
     * Shown through the web page's own showFragment with the "order" tag, not through the
     * container registry. Its back action slides the transparent host activity out.
     */
    private fun openOrderPage(bundle: Bundle) {
        resetDrawerFragments()
        val pageFragment = WebViewPage()
        pageFragment.arguments = bundle
        pageFragment.showFragment(R.id.layout_sub_fragment, fragmentManager, object : SubDrawerPage.OnBackListener {
            override fun onBackPressed() {
                if (activity is TransparentActivity) {
                    (activity as TransparentActivity).slideOutAndFinish()
                }
            }
        }, "order")
    }

    private fun dispatchSelectedItem() {
        tabAdapter?.dispatchSelectedItem()
    }

    /**
     * Maps a deep-link path to a tab type; a null URI or an unknown path leaves selectedTabType
     * unchanged. Example: "/order" sets 7.
     */
    private fun applyUriPath(data: Uri?) {
        val uriPath = data?.path ?: return
        when (uriPath) {
            "/coupon_activity" -> selectedTabType = 4
            "/wallet/recharge" -> selectedTabType = 6
            "/gifts" -> selectedTabType = 0
            "/order" -> selectedTabType = 7
            else -> {}
        }
    }
    /**
     * Example: a URI with the path "/wallet/recharge" sets type 6, and applyPendingTab then opens
     * the wallet page directly.
     */
    fun onUriReceived(data: Uri?) {
        if (data == null) return
        applyUriPath(data)
        applyPendingTab()
    }

    /**
     * Types 2, 6 and 7 belong to the fixed panel and are opened here. Any other type, including -1
     * or a gift or coupon type from a URI, goes to the adapter, which refreshes its items with
     * that selection.
     */
    private fun applyPendingTab() {
        if (selectedTabType == 2
            || selectedTabType == 6
            || selectedTabType == 7) {
            openTab(selectedTabType)
        } else {
            tabAdapter?.refreshItems(selectedTabType)
        }
    }

    // In landscape, widen the padding view over a display cutout on the left side
    private fun adjustCutoutPadding(view: View) {
        // Skips when the padding was already applied or in portrait. The flag is also set when no
        // cutout is found, so the check never repeats.
        if (cutoutPaddingApplied) return
        if (isOrientationPortrait()) return
        context?.let {
            val cutoutRects = getCutoutRects(it, windowManager)
            if (cutoutRects.isNotEmpty()) {
                val rect = cutoutRects.get(0)
                val metrics = DisplayMetrics()
                windowManager.getDefaultDisplay().getRealMetrics(metrics)
                // Only a cutout in the left third counts. Example: a display 2340 px wide gives a
                // limit of 780, and a cutout with left 0 and right 90 makes the padding view 90 px
                // wide.
                if (rect.left < metrics.widthPixels / 3) {
                    val paddingView: View? = view.findViewById(R.id.view_padding)
                    if (paddingView != null) {
                        val layoutParams = paddingView.layoutParams
                        layoutParams.width = rect.right - rect.left
                        paddingView.layoutParams = layoutParams
                    }
                }
            }
        }
        cutoutPaddingApplied = true
    }
    /**
     * Reads the page URI from the arguments; any exception while parsing gives null, which
     * applyUriPath ignores. Only the type is stored here, and onInitView later passes it to the
     * adapter as the selected type.
     */
    override fun parseArgs(arguments: Bundle?) {
        val uri = try {
            Uri.parse(arguments?.getString("page_uri"))
        } catch (t: Throwable) {
            null
        }
        applyUriPath(uri)
    }

    /**
     * When the fragment manager's back stack has entries, pops one sub-page and reports the press
     * as handled. With an empty stack it returns false so the caller handles it. A null fragment
     * manager throws.
     */
    override fun handleOnBackPressed(): Boolean {
        if ((fragmentManager ?: throw NullPointerException()).backStackEntryCount > 0) {
            fragmentManager?.popBackStack()
            return true
        }
        return false
    }

    /**
     * Callback from the tab adapter, which gets this page in onInitView. Items with a tabType open
     * by that tab type and leave selectedTabType unchanged. Other items open by their numeric
     * type, and only in that case is selectedTabType updated. A type outside 0 to 5 shows nothing
     * but still becomes the selected type.
     */
    override fun onGiftSelected(item: HomeInfo.TabItem) {
       disableAllTabs()
        val bundle = Bundle()
        bundle.putInt("page_type", item.type)
        bundle.putString("page_title", item.title)
        bundle.putString("page_title_img", item.detailIcon)
        bundle.putString("page_enter_from", "main")
        if (item.tabType != null) {
            openTabFragment(item, bundle)
        } else {
            when (item.type) {
                0 -> {
                    // The gift page also gets the detail icon as its title image.
                    bundle.putString("title_image_url", item.detailIcon)
                    val fragment = GameGiftFragment()
                    showFragment(fragment, bundle)
                }
                2 -> {
                    showFragment(MyAssetsPage(), bundle)
                }
                3 -> {
                    showFragment(MorePage(), bundle)
                }
                1,
                4,
                5 -> {
                    if (!(item.content.isNullOrEmpty())) {
                        bundle.putString("url", resolveUrl(item.content))
                    }
                    val pageFragment = WebViewPage()
                    showFragment(pageFragment, bundle)
                }
            }
            selectedTabType = item.type
        }
    }

    /**
     * An unknown tab type shows the loading page with show_error set.
     */
    private fun openTabFragment(tabItem: HomeInfo.TabItem, bundle: Bundle) {
        when (tabItem.tabType) {
            HomeInfo.TabItem.TAB_MY_ASSETS -> {
                showFragment(MyAssetsPage(), bundle)
            }
            HomeInfo.TabItem.TAB_OTHER -> {
                showFragment(MorePage(), bundle)
            }
            else -> {
                bundle.putBoolean("show_error", true)
                showFragment(LoadingPage(), bundle)
            }
        }
    }

    /**
     * Returns an absolute URL as given and resolves a relative one against the server URL. Any
     * parse failure, including null input, is printed and returns null.
     */
    private fun resolveUrl(rawUrl: String?): String? {
        return try {
            val uri = URI.create(rawUrl)
            if (uri.isAbsolute) {
                uri.toString()
            } else {
                URI.create(ChannelConstants.GSDK_SERVER_URL).resolve(uri).toString()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    /**
     * Resets the host's fragment deque when the host is a DrawerActivity, then shows the page in
     * the registered container. If the container is not registered, nothing is shown.
     */
    private fun showFragment(fragment: Fragment, bundle: Bundle?) {
        resetDrawerFragments()
        fragment.arguments = bundle
        ContainerRegistry.find(R.id.layout_sub_fragment)?.show(fragment)
    }

    private fun resetDrawerFragments() {
        val activity = activity
        if (activity is DrawerActivity) {
            activity.resetFragmentDeque()
        }
    }

    /**
     * Undoes the container and event bus registrations made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        ContainerRegistry.unregister(R.id.layout_sub_fragment)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Reports the time since onResume and resets the start time. Example: resumed at 10000 ms and
     * paused at 13500 ms reports 3500. A zero start, or a difference of zero or less as when the
     * clock moves back, sends no report.
     */
    override fun onPause() {
        super.onPause()
        val now = System.currentTimeMillis()
        var useTime: Long = 0
        if (pageEnterTime > 0) {
            useTime = now - pageEnterTime
        }
        if (pageEnterTime <= 0 || useTime <= 0) {
            pageEnterTime = 0L
            return
        }
        DrawerAppLogUtils.reportPageExit("main", getEnterFrom(), useTime)
        pageEnterTime = 0L
    }

    override fun onResume() {
        super.onResume()
        pageEnterTime = System.currentTimeMillis()
        val enterFrom = getEnterFrom()
        DrawerAppLogUtils.reportPageShow("main", enterFrom)
    }

    /**
     * Falls back to "popball" when the arguments have no non-empty "page_enter_from".
     */
    private fun getEnterFrom(): String {
        var enterFrom: String? = arguments?.getString("page_enter_from")
        if (enterFrom == null || enterFrom.length == 0) {
            enterFrom = "popball"
        }
        return enterFrom
    }

    /**
     * Event bus entry point, active between onCreate and onDestroy.
     */
    @Subscribe
    fun onRedDotEvent(redDotEvent: RedDotEvent) {
        handleRedDotEvent(redDotEvent)
    }

    /**
     * Type 2 events set the welfare dot in the fixed panel; every other type adds or removes the
     * adapter's red dot for that tab.
     */
    private fun handleRedDotEvent(redDotEvent: RedDotEvent) {
        if (redDotEvent.tabType != 2) {
            if (redDotEvent.isShow) {
                tabAdapter?.addRedDot(redDotEvent.tabType, true)
            } else {
                tabAdapter?.removeRedDot(redDotEvent.tabType, true)
            }
        } else if (redDotEvent.isShow) {
            getView()!!.findViewById<View>(R.id.view_red_dot_welfare)!!.visibility = View.VISIBLE
        } else {
            getView()!!.findViewById<View>(R.id.view_red_dot_welfare)!!.visibility = View.GONE
        }
    }

    /**
     * Kept on the companion, so all instances share them and they outlive a single page. Once the
     * account header is clicked, later pages keep the account dot hidden. This class only reads
     * isWelfareTabSeen, in the coupon red-dot handler.
     */
    companion object {
        private var isAccountClicked = false
        var isWelfareTabSeen = false
    }
}
