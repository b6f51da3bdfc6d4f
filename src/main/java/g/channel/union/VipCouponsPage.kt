/*
 * Fragment page that lists VIP coupons for a VIP level and coupon type taken from its arguments.
 * parseArgs stores both values, onCreate builds VipViewModel and asks it to refresh paged lists
 * for them, and onInitView attaches the adapter and observes the model's loading flag and paged
 * list. Adapter callbacks either open the coupon detail page or collect a coupon and toast the
 * server's result code. The search icon opens a search page with the same arguments. Lifecycle
 * calls are passed on to the adapter.
 */
package g.channel.union

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.bytedance.ralrino.module.drawer.api.search.SearchBarPage
import com.bytedance.ralrino.module.drawer.api.utils.DrawerAppLogUtils
import com.bytedance.ugame.module.drawer.view_model.VipViewModel
import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse
import com.ralrino.ToastUtils

class VipCouponsPage : SearchBarPage() {

    /**
     * -1 marks a value missing from the arguments; onInitView then shows the blank view instead of
     * the list.
     */
    private var vipLevel = -1
    private var couponType = -1

    companion object {
        const val VIP_LEVEL_KEY = "vip_level"
        const val COUPON_TYPE_KEY = "coupon_type"
    }

    /**
     * Both keys fall back to -1 when the bundle is null or lacks them, so a bundle holding only
     * vip_level 3 leaves couponType at -1.
     */
    override fun parseArgs(arguments: Bundle?) {
        super.parseArgs(arguments)
        vipLevel = arguments?.getInt(VIP_LEVEL_KEY, -1) ?: -1
        couponType = arguments?.getInt(COUPON_TYPE_KEY, -1) ?: -1
    }

    override fun getInflateRes(): Int = R.layout.union_drawer_layout_vip_coupons

    /**
     * Passes the current level and type on unchanged; nothing happens while the fragment has no
     * view.
     */
    override fun onSearchIconClick() {
        if (view != null) {
            val bundle = Bundle()
            bundle.putInt(VIP_LEVEL_KEY, vipLevel)
            bundle.putInt(COUPON_TYPE_KEY, couponType)
            getCurNavController().navigate(VipCouponSearchPage()
                    .apply { arguments = bundle }, "CouponSearchPage")
        }
    }

    /**
     * Negative levels are shown as 0, so a missing level renders as level 0; type 1 picks the
     * platform title and any other value the games title.
     */
    override fun getActionBarTitle(): String? {
        var level = vipLevel
        if (level < 0) {
            level = 0
        }
        return if (couponType == 1) {
            getString(R.string.union_drawer_vip_platform_coupons_page_title, level)
        } else {
            getString(R.string.union_drawer_vip_games_coupons_page_title, level)
        }
    }

    /**
     * Assigned in onCreate; the collect branch and onInitView use it, so neither may run before
     * onCreate.
     */
    private lateinit var mViewModel: VipViewModel

    /**
     * Built on first access from onInitView or a lifecycle callback. The first lambda handles item
     * clicks; the second looks up an item view by tag and requires the view, the list and a tagged
     * child to exist.
     */
    private val mAdapter: VipCouponsAdapter by lazy {
        VipCouponsAdapter(getPageName(), { type, position, item ->
            // 0: open the coupon detail page, 2: collect the coupon
            when (type) {
                0 -> {
                    if (view != null) {
                        val bundle = Bundle()
                        bundle.putLong("batch_id", item.id)
                        bundle.putLong("activity_id", item.activityId)
                        bundle.putInt("send_type", 3)
                        getCurNavController().navigate(CouponDetailFragment()
                                .apply { arguments = bundle }, "CouponDetailPage")
                    }
                }
                2 -> {
                    // A new observer is registered on each collect click and acts only while the
                    // fragment has a view and is attached.
                    mViewModel.collectCoupon(item.id).observe(this , Observer { response ->
                        if (view != null && isAdded) {
                            var success = false
                            val body: BaseResponse? = response?.body
                            // A null, unsuccessful or bodiless response counts as a network error;
                            // otherwise body.code picks the toast.
                            if (response != null && response.isSuccessful && body != null) {
                                when {
                                    body.code == -5001 -> {
                                        ToastUtils.showToast(context, R.string.union_drawer_vip_coupons_collected)
                                    }
                                    body.code == -5003 -> {
                                        ToastUtils.showToast(context, R.string.union_drawer_vip_coupons_level_not_enough)
                                    }
                                    body.code == 5003 -> {
                                        ToastUtils.showFormattedToast(context, R.string.union_drawer_vip_coupons_unsafe, body.code)
                                    }
                                    body.code == 0 -> {
                                        success = true
                                        // Marks the item in place; notifyItemChanged below rebinds
                                        // that row with the new status.
                                        item.status = 2
                                        ToastUtils.showToast(context, R.string.union_drawer_vip_coupons_collect_success)
                                    }
                                    else -> {
                                        ToastUtils.showToast(context, R.string.union_drawer_error_unknown)
                                    }
                                }
                            } else {
                                ToastUtils.showToast(context, R.string.union_drawer_error_network)
                            }
                            // The row is rebound for every outcome, not only on success.
                            mAdapter.notifyItemChanged(position)
                            // Reported for every outcome; the code falls back to -1 and the title
                            // to an empty string when absent.
                            DrawerAppLogUtils.reportCouponGet("coupon_list", item.id.toString(), item.title?: "",
                                    success, response?.body?.code?: -1, response?.body?.message)
                        }
                    })
                }
                else -> {}
            }
        }, { tag ->
            view!!.findViewById<RecyclerView>(R.id.rv_coupons_list)!!.findViewWithTag(tag)!!
        })
    }

    override fun getPageName(): String? = "coupon_list"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProviders.of(this).get(VipViewModel::class.java)
        // Uses whatever parseArgs stored, which may still be -1 for both values.
        mViewModel.refreshPagedLists(vipLevel, couponType)
    }

    /**
     * These forwards also create the adapter when onInitView returned early.
     */
    override fun onPause() {
        super.onPause()
        mAdapter.onPause()
    }

    override fun onResume() {
        super.onResume()
        mAdapter.onResume(context)
    }

    override fun onDestroy() {
        super.onDestroy()
        mAdapter.onDestroy()
    }

    override fun onInitView(view: View) {
        super.onInitView(view)
        // The loading view stays until loadingFlag emits; the search icon is shown only for
        // couponType 2.
        showLoadingView()
        setSearchIconVisibility(false)
        // Without both arguments no adapter or observers are attached, so the page stays blank.
        if (vipLevel == -1 || couponType == -1) {
            showBlankView()
            return
        }
        if (couponType == 2) {
            setSearchIconVisibility(true)
        }
        this.view!!.findViewById<RecyclerView>(R.id.rv_coupons_list)?.layoutManager = LinearLayoutManager(context)
        // With animations off, the rebind after a collect redraws the row without animating.
        this.view!!.findViewById<RecyclerView>(R.id.rv_coupons_list)?.itemAnimator=null
        this.view!!.findViewById<RecyclerView>(R.id.rv_coupons_list)!!.adapter = mAdapter
        mViewModel.loadingFlag.observe(this, Observer {
            if (this.view != null && isAdded) {
                // Only true shows the list; false or null shows the blank view.
                if (it == true) {
                    showContentView()
                } else {
                    showBlankView()
                }

            }
        })
        mViewModel.vipCouponsPagedList.observe(this, Observer {
            mAdapter.submitList(it)
        })
    }
}
