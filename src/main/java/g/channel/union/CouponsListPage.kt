/*
 * Shows one status of the user's coupons as a vertical list and logs coupons as they scroll into
 * view. newInstance stores the status in the arguments and parseArgs reads it back. onInitView
 * then sets up the list, subscribes to the view model's couponsLiveData and starts the first load;
 * each list posted afterwards replaces the contents of coupons and the adapter. The scroll
 * position is saved in onStop and put back when the view is rebuilt. lastReportedPosition carries
 * exposure logging forward across scrolls, so each index is logged at most once for the page's
 * lifetime.
 */
package g.channel.union

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View

import com.bytedance.ralrino.module.drawer.api.ActionBarPage
import com.bytedance.ralrino.module.drawer.api.utils.DrawerAppLogUtils
import com.bytedance.ralrino.module.drawer.bean.CouponsItem
import com.bytedance.ugame.module.drawer.view_model.CouponsViewModel

import java.util.LinkedList

/**
 * 展示每一个优惠券列表
 * */
internal class CouponsListPage : ActionBarPage() {
    /**
     * Null until onCreate; every later use goes through a safe call.
     */
    var couponsViewModel: CouponsViewModel? = null

    // 保存滚动位置的成员变量
    var position = 0
    /**
     * Pixel offset of the first visible child's top edge, negative when that child is partly
     * scrolled off; paired with position for scrollToPositionWithOffset.
     */
    var top = 0

    // 记录是否是第一次加载数据
    var firstLoad = true
    /**
     * Coupon status sent to the view model; stays -1 when the arguments carry no status, and
     * onInitView then shows only the blank view.
     */
    var couponsStatus = -1
    /**
     * Highest list index already logged by reportCouponShow; -1 means nothing has been logged yet.
     */
    var lastReportedPosition = -1

    /**
     * The same list instance is handed to each new MyCouponsAdapter, so it is cleared and refilled
     * in place, and reportCouponShow indexes into it.
     */
    val coupons = LinkedList<CouponsItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        couponsViewModel = ViewModelProviders.of(this).get(CouponsViewModel::class.java)
        firstLoad = true
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
    }

    override fun onInitView(view: View) {
        if (couponsStatus < 0) {
            showBlankView()
            return
        }
        // onInitView can run again on the same instance, and the observer is bound to the page
        // rather than its view, so the old observer is dropped first to avoid duplicate callbacks.
        couponsViewModel?.couponsLiveData?.removeObservers(this)
        couponsViewModel?.couponsLiveData?.observe(this,
            Observer { couponsRspList ->
                if (view != null && isAdded) {
                    if (couponsRspList != null) {
                        showContentView()
                        coupons.clear()
                        // Null entries are dropped, so reported indexes line up with adapter
                        // positions.
                        coupons.addAll(couponsRspList.filterNotNull())
                        this.view!!.findViewById<RecyclerView>(R.id.rv_coupons_list)!!.adapter =
                            MyCouponsAdapter(coupons)
                    // Posted so the report runs after the new adapter has laid out, when the last
                    // visible position covers the new items.
                    this.view!!.findViewById<RecyclerView>(R.id.rv_coupons_list)!!.post {
                        reportCouponShow()
                    }
                    } else {
                        // A null list shows the blank view and leaves the old items in coupons.
                        showBlankView()
                    }
                }
            })
        this.view!!.findViewById<RecyclerView>(R.id.rv_coupons_list)!!.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        this.view!!.findViewById<RecyclerView>(R.id.rv_coupons_list)!!.addItemDecoration(
            SpaceItemDecoration(dpToPx(8f))
        )

        // Reports on every scroll state change, such as when a fling settles, so newly revealed
        // coupons get logged.
        this.view!!.findViewById<RecyclerView>(R.id.rv_coupons_list)!!.addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    reportCouponShow()
                }
            })

        // firstLoad is reset only in onCreate, so a view rebuilt on the same instance restores the
        // offset saved in onStop instead of loading again.
        if (firstLoad) {
            loadCoupons(false)
            firstLoad = false
        } else {
            (this.view!!.findViewById<RecyclerView>(R.id.rv_coupons_list)!!.layoutManager as? LinearLayoutManager)
                ?.scrollToPositionWithOffset(position, top)
        }
    }

    override fun onStop() {
        super.onStop()
        saveScrollPosition()
    }

    private fun saveScrollPosition() {
        val layoutManager = view!!.findViewById<RecyclerView>(R.id.rv_coupons_list)!!.layoutManager
        // Falls back to 0 only when the layout manager is not a LinearLayoutManager.
        position = (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        // 第一个可见条目是第 0 个子 View
        view!!.findViewById<RecyclerView>(R.id.rv_coupons_list)!!.getChildAt(0)?.let {
            // With no child laid out, top keeps its previous value. Example: item 5 shown with 30
            // px cut off above gives position 5 and top -30, and the restore puts it back exactly
            // there.
            top = it.top
        }
    }

    fun loadCoupons(isGlobal: Boolean?) {
        // The loading view stays until the view model posts to couponsLiveData, whose observer
        // swaps in the content or blank view.
        showLoadingView()
        couponsViewModel?.loadCoupons(couponsStatus, isGlobal)
    }

    fun reportCouponShow() {
        // Example: with nothing logged yet (-1) and items 0 to 4 visible, indexes 0 to 4 are
        // logged and the marker ends at 4; scrolling until item 7 is the last visible one then
        // logs only 5, 6 and 7.
        if (getLastVisiblePosition() > lastReportedPosition) {
            // 上报用的状态值：可用 3，已使用 4，已过期 5
            val couponStatus =
                if (arguments != null && arguments!!.getInt(statusArgKey) == STATUS_AVAILABLE) {
                    3
                } else if (arguments != null && arguments!!.getInt(statusArgKey) == STATUS_USED) {
                    4
                } else if (arguments != null && arguments!!.getInt(statusArgKey) == STATUS_EXPIRED) {
                    5
                } else {
                    null
                }

            // Steps past the last logged index so it is not logged twice.
            lastReportedPosition++
            while (lastReportedPosition <= getLastVisiblePosition()) {
                // Indexes beyond the loaded list, and pages with an unrecognised status, advance
                // the marker without logging.
                if (lastReportedPosition >= 0 && lastReportedPosition < coupons.size && couponStatus != null) {
                    DrawerAppLogUtils.reportCouponShow(
                        "mycoupon",
                        coupons[lastReportedPosition].id,
                        coupons[lastReportedPosition].couponsName,
                        couponStatus
                    )
                }
                lastReportedPosition++
            }
            // The loop leaves the marker one past the end, so it is set back to the last visible
            // index.
            lastReportedPosition = getLastVisiblePosition()
        }
    }

    private fun getLastVisiblePosition(): Int {
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.rv_coupons_list)
        return if (recyclerView != null) {
            val layoutManager =
                recyclerView.layoutManager
            (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        } else -1
    }

    fun dpToPx(dp: Float): Int {
        // Returns 0 when the page has no context. Example: 8 dp on a screen with density 2.0 gives
        // 16 px, with fractions truncated.
        return context?.run {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                this.resources.displayMetrics
            ).toInt()
        } ?: 0
    }

    override fun parseArgs(arguments: Bundle?) {
        super.parseArgs(arguments)
        // A missing bundle or key leaves -1.
        couponsStatus = arguments?.getInt(statusArgKey, -1) ?: -1
    }

    override fun getInflateRes(): Int {
        return R.layout.union_drawer_fragment_coupons_list
    }

    override fun getPageName(): String? {
        return ""
    }

    companion object {
        val STATUS_AVAILABLE = 0
        val STATUS_USED = 2
        val STATUS_EXPIRED = 3
        val statusArgKey = "coupons_status"

        /**
         * The status passed here is what parseArgs later reads into couponsStatus and what
         * reportCouponShow maps to its report value.
         */
        fun newInstance(couponStatus: Int): CouponsListPage {
            val bundle = Bundle()
            bundle.putInt(statusArgKey, couponStatus)
            val fragment = CouponsListPage()
            fragment.arguments = bundle
            return fragment
        }
    }
}
