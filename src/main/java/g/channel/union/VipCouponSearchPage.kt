/*
 * Coupon search page built on BaseSearchPage. Arguments supply the level and coupon type, and
 * onCreate gets a VipViewModel, refreshes its paged lists and passes suggestion names back to the
 * base page with their request id. Searches submit results to a lazily built adapter, whose item
 * callback either navigates to a coupon detail page or collects the coupon. mViewModel is lateinit
 * and only set in onCreate, so every override that uses it must run after onCreate.
 */
package g.channel.union

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bytedance.ralrino.module.drawer.api.search.BaseSearchPage
import com.bytedance.ralrino.module.drawer.api.utils.DrawerAppLogUtils
import com.bytedance.ugame.module.drawer.view_model.VipViewModel
import com.ralrino.ToastUtils
import org.greenrobot.eventbus.EventBus

/**
 * Description:搜索优惠券
 */
class VipCouponSearchPage : BaseSearchPage() {

    /**
     * Both values stay -1 when the Bundle is null or lacks the key.
     */
    private var vipLevel: Int = -1
    private var couponType: Int = -1
    private lateinit var mViewModel: VipViewModel

    override fun getPageName(): String? {
        return "coupon_list"
    }

    //载入参数
    override fun parseArgs(arguments: Bundle?) {
        super.parseArgs(arguments)

        vipLevel = arguments?.getInt("vip_level", -1) ?: -1
        couponType = arguments?.getInt("coupon_type", -1) ?: -1
    }

    //初始化view
    override fun onInitView(view: View) {
        super.onInitView(view)
        mEditText.setHint(R.string.union_drawer_search_coupon_hint)
    }

    //初始化
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProviders.of(this).get(VipViewModel::class.java)

        mViewModel.refreshPagedLists(vipLevel, couponType)

        //搜索建议
        mViewModel.getSearchSuggestions().observe(this, Observer<VipViewModel.SearchSuggestionsData?> {
            // Null emissions are skipped, and entries with null or empty names are dropped, so
            // names ["A", "", null] yield ["A"].
            it?.let {
                val list = ArrayList<String>()
                for (item in it.list) {
                    if (!item.name.isNullOrEmpty()) {
                        list.add(item.name!!)
                    }
                }
                // The reqId the suggestions were fetched under is passed back with the list.
                notifySuggestionResult(it.reqId, list)
            }
        })
    }

    //结果view
    override fun initResultView(resultView: RecyclerView) {
        resultView.layoutManager = LinearLayoutManager(context)
        resultView.adapter = mAdapter
        // With no item animator, notifyItemChanged after a collect redraws the row without a
        // change animation.
        resultView.itemAnimator = null

        mViewModel.loadingFlag.observe(this, Observer<Boolean?> {
            // A null loading flag counts as false.
            notifySearchResult(it == true)
        })
    }

    //搜索建议请求
    override fun fetchSearchSuggestion(reqId: Int, text: String) {
        // Only couponType 1 requests suggestion type 1; every other value, including the default
        // -1, requests type 2.
        if (couponType == 1) {
            mViewModel.observeSearchSuggestions(this, text, reqId, 1)
        } else {
            mViewModel.observeSearchSuggestions(this, text, reqId, 2)
        }
    }

    //搜索结果请求
    override fun performSearch(text: String) {
        mViewModel.searchCoupons(text).observe(this, Observer {
            // Results replace the adapter's list through submitList.
            mAdapter.submitList(it)
        })
    }

    /**
     * Action 0 opens the detail page and action 2 collects the coupon; any other action does
     * nothing.
     */
    private val itemAction: ((action: Int, position: Int, couponItem: VipCouponItem) -> Unit) = { action, position, couponItem ->
        when (action) {
            0 -> { //跳转到详情页
                if (view != null) {
                    val b = Bundle()
                    b.putLong("batch_id", couponItem.id)
                    b.putLong("activity_id", couponItem.activityId)
                    b.putInt("send_type", 3)
                    val p = CouponDetailFragment()
                    p.arguments = b
                    curNavController.navigate(p, "CouponDetailPage")
                }
            }
            2 -> {//领取优惠券
                mViewModel.collectCoupon(couponItem.id).observe(this, Observer {
                    var isSuccess = false
                    // A response that arrives after the view is gone or the fragment is detached
                    // is ignored: no toast, no row refresh, no log.
                    if (view != null && isAdded) {
                        // A null response, a failed response or a missing body shows the network
                        // error; after that the body code picks the message, and only code 0
                        // counts as success.
                        if (it == null || !it.isSuccessful || it.body == null) {
                            ToastUtils.showToast(context, R.string.union_drawer_error_network)
                        } else if (it.body!!.code == -5001) {
                            ToastUtils.showToast(context, R.string.union_drawer_vip_coupons_collected)
                        } else if (it.body!!.code == -5003) {
                            ToastUtils.showToast(context, R.string.union_drawer_vip_coupons_level_not_enough)
                        } else if (it.body!!.code == 5003) {
                            ToastUtils.showFormatToast(context, R.string.union_drawer_vip_coupons_unsafe, it.body!!.code)
                        } else if (it.body!!.code == 0) {
                            isSuccess = true
                            // The item's status is changed in place so the row refresh below shows
                            // it as collected.
                            couponItem.status = 2
                            ToastUtils.showToast(context, R.string.union_drawer_vip_coupons_collect_success)
                            EventBus.getDefault().post(CouponCollectedEvent(couponItem.id))//通知领取成功
                        } else {
                            ToastUtils.showToast(context, R.string.union_drawer_error_unknown)
                        }
                        // The row is refreshed for every outcome, not only success.
                        this.mAdapter.notifyItemChanged(position)
                        // Logs code -1 when there is no body; the title falls back to an empty
                        // string.
                        DrawerAppLogUtils.reportCouponGet("coupon_list", couponItem.id.toString(), couponItem.title
                                ?: "", isSuccess, it?.body?.code ?: -1, it?.body?.message)
                    }
                })
            }

        }
    }
    /**
     * Built on first use; the third lambda finds a view in the result list by tag and throws if
     * none matches.
     */
    private val mAdapter: VipCouponsAdapter by lazy {
        VipCouponsAdapter(getPageName(),itemAction,{
            getResultView().findViewWithTag(it)!!
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lifecycle calls are forwarded to the adapter after the base class handles them.
        mAdapter.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mAdapter.onPause()
    }

    override fun onResume() {
        super.onResume()
        mAdapter.onResume(context)
    }

}
