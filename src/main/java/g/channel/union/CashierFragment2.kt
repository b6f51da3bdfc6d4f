/*
 * A support-library fragment that shows a checkout screen with product name, prices, discounts, a
 * list of pay channels, a coupon picker and a coin option. CashierViewModel owns the pricing
 * state. The fragment observes its priceData and redraws in updateUi, while click handlers push
 * choices back through setUseCoins, selectCouponIndex and pay. onCreate must succeed first: it
 * gets the view model and reads the request params, and it finishes the host activity when payment
 * is unavailable or the params are absent. onViewCreated then wires the views only if those params
 * were set.
 */
package g.channel.union

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import com.bytedance.ralrino.module.paycore.builder.PayRequestParams
import com.bytedance.ralrino.module.paycore.ui.viewmodel.CashierViewModel
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData

import kotlinx.android.synthetic.main.union_sdk_pay_core_fragment_cashier.*

@Keep2
class CashierFragment2 : Fragment(), Observer<CashierViewModel.PriceData> {

    // Scoped to this fragment through ViewModelProviders.of(this), so it lives as long as the
    // fragment rather than the activity.
    private lateinit var mViewModel: CashierViewModel
    private lateinit var adapter: PayChannelAdapter
    // Assigned only in onCreate, and only when the arguments carry it. onViewCreated checks
    // isInitialized before any view code touches it.
    private lateinit var requestParams: PayRequestParams
    private var lastClickTime: Long = 0

    fun updateUi(priceData: CashierViewModel.PriceData?) {
        if (priceData == null) {
            return
        }
        // The checkbox is set before updatePayButton runs because that method reads
        // cb_use_coin.isSelected to decide whether a coins-only payment is possible.
        cb_use_coin.isSelected = priceData.isUseCoins
        // Paying fully with coins clears the channel selection
        if (priceData.isUseCoins && mViewModel.coversAllWithCoins) {
            adapter.selectIndex(-1)
        }
        updatePayButton()
        tv_origin_price.text = getString(
            R.string.union_sdk_pay_core_price_format,
            priceData.originPrice
        )
        tv_coin_title.text =
            getString(R.string.union_sdk_pay_core_coin_title_usable, priceData.usableCoins)
        tv_final_price.text =
            getString(R.string.union_sdk_pay_core_price_format, priceData.finalPrice)
        tv_best_price.visibility = if (priceData.isBestCoupons) {
            View.VISIBLE
        } else {
            View.GONE
        }
        cb_use_coin.visibility = if (priceData.canUseCoins) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (priceData.couponsDiscount != null) {
            tv_coupons_discount.text = getString(
                R.string.union_sdk_pay_core_coupon_price_format,
                priceData.couponsDiscount
            )
            tv_coupons_discount.visibility = View.VISIBLE
        } else {
            tv_coupons_discount.visibility = View.GONE
        }
        if (priceData.isUseCoins && priceData.coinsDiscount != null) {
            tv_coin_discount.text =
                getString(R.string.union_sdk_pay_core_coin_discount, priceData.coinsDiscount)
            tv_coin_discount.visibility = View.VISIBLE
        } else {
            tv_coin_discount.visibility = View.GONE
        }
        // When coins are in use and both amounts are known, the text names the total and the coin
        // part. Otherwise only the total is shown if one exists, and the row is hidden when it
        // does not.
        if (priceData.totalDiscount != null && priceData.coinsDiscount != null
            && priceData.isUseCoins
        ) {
            tv_final_discount.text = getString(
                R.string.union_sdk_pay_core_final_discount_use_coins_price_format,
                priceData.totalDiscount,
                priceData.coinsDiscount
            )
            tv_final_discount.visibility = View.VISIBLE
        } else if (priceData.totalDiscount != null) {
            tv_final_discount.text = getString(
                R.string.union_sdk_pay_core_final_discount_price_format,
                priceData.totalDiscount
            )
            tv_final_discount.visibility = View.VISIBLE
        } else {
            tv_final_discount.visibility = View.GONE
        }
    }

    private fun initView(view: View?) {
        // The channel list comes from PayChannelManager.availablePayChannel. A selected index of
        // -1 means no channel is chosen.
        adapter = PayChannelAdapter(context, PayChannelManager.availablePayChannel)

        listview.onItemClickListener = object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Choosing another channel drops the coins-only payment
                if (adapter.selectedIndex != position) {
                    if (mViewModel.coversAllWithCoins) {
                        mViewModel.setUseCoins(false)
                    }
                }
                // Selection changes only after the comparison above, because that check needs the
                // previous index.
                adapter.selectIndex(position)
                updatePayButton()
            }
        }

        listview.adapter = adapter

        // TextUtils.isEmpty treats null as empty, so a missing product name shows as blank text.
        val name = if (!TextUtils.isEmpty(requestParams.productName)) {
            requestParams.productName
        } else {
            ""
        }
        tv_product_name.text = name

        bt_go_pay.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Taps that FastClickUtil flags as rapid are dropped, so one press starts one payment.
                if (!FastClickUtil.isRapidClick(500)) {
                    // If the fragment is detached, activity is null and the tap does nothing. The
                    // index passed to pay can be -1 when coins cover the whole price.
                    activity?.let {
                        mViewModel.pay(it, adapter.selectedIndex)
                    }
                }
            }
        })

        ll_coupon.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                if (!FastClickUtil.isRapidClick(500)) {
                    val data = requestParams.benefitsData

                    // The coupon list is null when benefitsData is null. The dialog gets the
                    // current coupon index so it can mark the existing choice.
                    CouponDialog.newInstance(data?.userCouponsList, mViewModel.selectedCouponIndex)
                        .apply {
                            listener = object : CouponDialog.OnCouponSelectedListener {
                                override fun onCouponSelected(position: Int) {
                                    // The view model records the coupon first, then the button
                                    // state is recomputed. Any new price reaches updateUi through
                                    // the observer.
                                    mViewModel.selectCouponIndex(position)
                                    updatePayButton()
                                }
                            }
                        }.show(fragmentManager, "coupons")

                }
            }
        })

        // The whole coin row forwards its click to the checkbox while that is shown
        ll_coin.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                if (cb_use_coin.visibility == View.VISIBLE) {
                    cb_use_coin.performClick()
                }
            }
        })

        cb_use_coin.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // This only flips the view model flag. The checkbox's selected state is set later
                // in updateUi from priceData.isUseCoins.
                mViewModel.setUseCoins(!mViewModel.getUseCoins())
            }
        })

        // The fragment is both lifecycle owner and observer, so price updates reach updateUi only
        // while it is started.
        mViewModel.priceData.observe(this, this)
        mViewModel.setRequestParams(requestParams)

        updateCouponVisibility()
        updateCoinVisibility()
    }

    private fun updateCouponVisibility() {
        val featureGate = FeatureGate()
        val isHaiWai = featureGate.isAppWhitelisted()
        // && binds tighter than ||, so the row hides when the app is whitelisted, or when running
        // as MSdk without the coupons function. For example, with MSdk true, coupons enabled and
        // whitelisted false, the row stays visible.
        if (isHaiWai || SdkCoreData.isMSdk() && !featureGate.isFunctionEnabled("coupons")) {
            ll_coupon.visibility = View.GONE
        } else {
            ll_coupon.visibility = View.VISIBLE
        }
    }

    private fun updatePayButton() {
        // The button is enabled by a chosen channel, or by coins covering everything with the
        // checkbox selected. For example, coversAllWithCoins true, the checkbox selected and
        // selectedIndex -1 still give "pay now".
        if ((mViewModel.coversAllWithCoins && cb_use_coin.isSelected) ||
            adapter.selectedIndex >= 0
        ) {
            bt_go_pay.setBackgroundResource(
                R.drawable.union_sdk_pay_core_bg_bt_enable
            )
            bt_go_pay.text = getString(R.string.union_sdk_pay_core_pay_now)
            bt_go_pay.isClickable = true
        } else {
            bt_go_pay.setBackgroundResource(
                R.drawable.union_sdk_pay_core_bg_bt_disable
            )
            bt_go_pay.text = getString(R.string.union_sdk_pay_core_pay_select_channel)
            // isClickable is set after the listener is attached in initView, so the disabled state
            // sticks and taps are ignored.
            bt_go_pay.isClickable = false
        }
    }

    private fun updateCoinVisibility() {
        val featureGate = FeatureGate()
        // Same gate as the coupon row but for "coins", and without the whitelist condition.
        if (SdkCoreData.isMSdk() && !featureGate.isFunctionEnabled("coins")) {
            ll_coin.visibility = View.GONE
        } else {
            ll_coin.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProviders.of(this).get(CashierViewModel::class.java)
        // Returning here leaves requestParams uninitialized, which is exactly what onViewCreated
        // checks before building the view.
        if (!mViewModel.isPayAvailable()) {
            activity?.finish()
            return
        }
        // Missing arguments or a missing "pay_request_data" entry both end in finishing the
        // activity.
        requestParams = arguments?.getParcelable<PayRequestParams>(
            "pay_request_data") ?: run {
            activity?.finish()
            return
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.union_sdk_pay_core_fragment_cashier,
            container,
            false
        )
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This skips initView when onCreate bailed out, so no lateinit access throws while the
        // activity is finishing.
        if (!::requestParams.isInitialized) {
            return
        }
        initView(view)
    }
    override fun onChanged(t: CashierViewModel.PriceData?) {
        updateUi(t)
    }
    companion object {
        /**
         * The params go under the same key that onCreate reads back. A null value lands there as
         * null, and onCreate then finishes the activity.
         */
        fun newInstance(requestParams: PayRequestParams?): CashierFragment2 {
            val fragment =
                CashierFragment2()
            val bundle = Bundle()
            bundle.putParcelable("pay_request_data", requestParams
            )
            fragment.arguments = bundle
            return fragment
        }
    }
}
