/*
 * Hosts three coupon lists, one per status, in a ViewPager built in code under a sliding tab
 * strip. A two-tab filter panel sits alongside it, and an action bar button shows or hides that
 * panel. The page keeps the pager and its adapter across view rebuilds: the first onInitView
 * creates them, and later calls move the same pager into the new container. Choosing a filter tab
 * runs applyGameFilter, which makes the adapter call loadCoupons on every CouponsListPage. The
 * panel's selected index is saved in onStop and passed back into setupTabs when the view is built
 * again.
 */
package g.channel.union

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.ralrino.module.drawer.api.ActionBarPage
import com.bytedance.ralrino.module.drawer.api.ScreenTabHelper
import com.bytedance.ugame.module.drawer.view.tablayout.SlidingTabLayout
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData

/**
 * 抽屉中的“我的优惠券”页面
 * 按可用、已使用、已过期分页展示
 * */
internal class MyCouponsPage : ActionBarPage() {

    /**
     * Replaced on each successful setupTabs call; while it is null, the action bar button does
     * nothing.
     */
    private var screenTabHelper: ScreenTabHelper? = null
    /**
     * Kept across view rebuilds so the three child pages and their state are reused.
     */
    private var viewPager: ViewPager? = null
    /**
     * Filter tab to highlight when the panel is rebuilt; 0 is the current game tab.
     */
    private var selectedIndex = 0

    override fun getActionBarTitle(): String? {
        return SdkCoreData.appContext.getString(R.string.union_drawer_my_coupons_title)
    }

    override fun onInitView(view: View) {

        val vp: ViewPager? = viewPager
        if (vp != null) {
            val parent = vp.parent
            if (parent != null && parent is ViewGroup) {
                // A view can have only one parent, and addView throws if the pager is still
                // attached to the container of the previous view.
                parent.removeView(vp)
            }
            this.view!!.findViewById<FrameLayout>(R.id.container)!!.addView(vp)
            this.view!!.findViewById<SlidingTabLayout>(R.id.tab_layout)!!.setViewPager(vp)
        } else {
            //ViewPager
            val activity = activity
            // Without an activity nothing is built and viewPager stays null, so the next
            // onInitView tries again.
            if (activity != null) {
                //在Activity中创建容器，用于管理多个fragment
                val vp = ViewPager(activity)
                // Stored before attaching so later onInitView calls take the reuse branch. With
                // three pages, the offscreen limit of 2 below keeps all three attached whichever
                // tab is shown; on page 0, for example, pages 1 and 2 are both kept.
                this.viewPager = vp
                // The pager adapter attaches its fragments to the pager by view id, so one must be
                // set.
                vp.id= VIEW_PAGER_ID
                //设置可以缓存的界面
                vp.offscreenPageLimit = 2
                //设置适配器

                vp.adapter = UserCouponsPagerAdapter(childFragmentManager)
                activity.findViewById<FrameLayout>(R.id.container)!!.addView(vp)
                activity.findViewById<SlidingTabLayout>(R.id.tab_layout)!!.setViewPager(vp)
            }
        }

        // Rebuilds the filter panel with the tab saved by onStop, so the chosen filter stays
        // highlighted after the view is recreated.
        setupTabs(selectedIndex)

    }

    /**
     * Builds the filter panel with two tabs. Index 0 is the current game and passes false; index 1
     * is all games and passes true. The flag reaches every page as the argument of loadCoupons,
     * which the coupon list request sends as is_global.
     */
    private fun setupTabs(index: Int = 0) {
        val rootView = getContentView()
        val appContext = context
        // Without a content view or context nothing is built, and any earlier screenTabHelper
        // stays in place.
        if (null != rootView && null != appContext) {
            val screenTabInfos: MutableList<ScreenTabHelper.ScreenTabInfo> = ArrayList()
            val screenTabHelper = ScreenTabHelper(rootView, appContext)
            this.screenTabHelper = screenTabHelper
            val onTabListener: ScreenTabHelper.OnTabListener = object :
                ScreenTabHelper.OnTabListener {
                override fun onTabClick() {
                    applyGameFilter(false)
                }
            }
            val tabInfo1 = ScreenTabHelper.ScreenTabInfo(
            SdkCoreData.appContext.getString(R.string.union_drawer_current_game), onTabListener)
            screenTabInfos.add(tabInfo1)

            val onTabListener2: ScreenTabHelper.OnTabListener = object :
                ScreenTabHelper.OnTabListener {
                override fun onTabClick() {
                    applyGameFilter(true)
                }
            }
            val tabInfo2 = ScreenTabHelper.ScreenTabInfo(
            SdkCoreData.appContext.getString(R.string.union_drawer_all_game), onTabListener2)
            screenTabInfos.add(tabInfo2)
            screenTabHelper.setTabTitleAndListener(screenTabInfos, index)
        }
    }

    private fun applyGameFilter(isGlobal: Boolean) {
        // Does nothing until the pager and its adapter exist.
        val adapter = viewPager?.adapter
        if (adapter is UserCouponsPagerAdapter) {
            adapter.filterPages(isGlobal)
        }
    }

    override fun onStop() {
        super.onStop()
        saveSelectedIndex()
    }

    private fun saveSelectedIndex() {
        // Falls back to the current game tab when the panel was never built.
        selectedIndex = screenTabHelper?.selectedIndex ?: 0
    }

    override fun getInflateRes(): Int {
        return R.layout.union_drawer_fragment_my_coupons
    }

    override fun getActionBarRightView(parentView: ViewGroup): View? {
        val actionBarRightView = LayoutInflater.from(context)
            .inflate(R.layout.union_drawer_layout_screen_img, parentView, false)

        actionBarRightView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Taps are ignored while isFastClick() returns true, so the panel is not toggled
                // twice.
                if (isFastClick()){
                    return
                }
                screenTabHelper?.apply {
                    showOrHideScreenTab()
                    // The listener is set again on each click; it mirrors the panel's visibility
                    // in the selected state of the button's text and icon.
                    onShowListener = (object : ScreenTabHelper.OnShowListener {
                        override fun onShowListen(isShow: Boolean) {
                            if (isShow) {
                                actionBarRightView.findViewById<TextView>(R.id.screen_text)!!.isSelected =
                                    true
                                actionBarRightView.findViewById<ImageView>(R.id.screen_img)!!.isSelected =
                                    true
                            } else {
                                actionBarRightView.findViewById<TextView>(R.id.screen_text)!!.isSelected =
                                    false
                                actionBarRightView.findViewById<ImageView>(R.id.screen_img)!!.isSelected =
                                    false
                            }
                        }
                    })
                }
            }

        })
        return actionBarRightView
    }

    override fun getPageName(): String? {
        // Matches the page name passed with each coupon report in CouponsListPage.
        return "mycoupon"
    }

    companion object {
        const val VIEW_PAGER_ID = 1
    }

    /**
     * 优惠券展示区
     * */
    class UserCouponsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Titles follow the same order as pages: available, used, expired.
         */
        val pageTitles = listOf(
            getStringById(R.string.union_drawer_my_coupon_available),
            getStringById(R.string.union_drawer_my_coupon_used),
            getStringById(R.string.union_drawer_my_coupon_expired)
        )
        /**
         * Each page is created once with the adapter, and a page restored by the fragment manager
         * takes the place of its entry, so filterPages reaches the fragments on screen.
         */
        val pages: MutableList<CouponsListPage> = mutableListOf(
            CouponsListPage.newInstance(
                CouponsListPage.STATUS_AVAILABLE
            ),
            CouponsListPage.newInstance(CouponsListPage.STATUS_USED),
            CouponsListPage.newInstance(CouponsListPage.STATUS_EXPIRED)
        )

        override fun getItem(position: Int): Fragment {
            // Returns the prebuilt instance instead of creating one, so pages and the pager share
            // the same fragments.
            return pages[position]
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            if (fragment is CouponsListPage) {
                // Only CouponsListPage results replace an entry; anything else is returned
                // untouched.
                pages[position] = fragment
            }
            return fragment
        }

        override fun getCount(): Int {
            // Fixed at three to match both lists; a larger count would index past them.
            return 3
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return pageTitles[position]
        }

        private fun getStringById(id: Int): String {
            return SdkCoreData.appContext.getString(id)
        }

        fun filterPages(isGlobal: Boolean) {
            // Every page reloads its own status with the same flag, and the results arrive through
            // each page's couponsLiveData observer.
            for (page in pages) {
                page.loadCoupons(isGlobal)
            }
        }

    }
}
