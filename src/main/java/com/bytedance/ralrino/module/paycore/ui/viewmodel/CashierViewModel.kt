/*
 * Computes the cashier's displayed prices from a PayRequestParams and launches payment with the
 * chosen coupon, coin use and pay channel. setRequestParams must run first, because the other
 * public calls read the lateinit mRequestParams. It picks a default coupon, decides coin use, then
 * posts a PriceData. setUseCoins and selectCouponIndex change one input each and repost the
 * prices. pay copies the current choices into the same request object before handing it to
 * PaySessionManager.
 */
package com.bytedance.ralrino.module.paycore.ui.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.v4.app.FragmentActivity
import com.bytedance.ralrino.module.paycore.builder.BaseRequestParams
import com.bytedance.ralrino.module.paycore.builder.PayRequestParams
import g.channel.union.Keep2
import g.channel.union.PayChannelManager
import g.channel.union.PaySessionManager

@Keep2
class CashierViewModel(
        app: Application
) :
        AndroidViewModel(app) {
    /**
     * Written only with postValue, so observers receive it on the main thread, and only the last
     * of several quick posts may arrive.
     */
    private val mutablePriceData = MutableLiveData<PriceData>()
    val priceData: LiveData<PriceData>
        get() = mutablePriceData
    private lateinit var mRequestParams: PayRequestParams
    private var isUseCoins: Boolean = false
    /**
     * Set during each price refresh. pay reads it to allow launching without a valid channel.
     */
    var coversAllWithCoins: Boolean = false
        private set

    fun getUseCoins(): Boolean {
        return isUseCoins
    }

    fun setUseCoins(isUse: Boolean) {
        this.isUseCoins = isUse
        refreshPriceData()
    }

    // 选中的优惠券序号，从 1 开始，小于 1 表示不使用优惠券
    var selectedCouponIndex: Int = -1
        private set

    data class PriceData(
            val isBestCoupons: Boolean,
            val canUseCoins: Boolean,
            val isUseCoins: Boolean,
            val originPrice: String,
            val finalPrice: String,
            val usableCoins: String,
            val couponsDiscount: String?,
            val coinsDiscount: String?,
            val totalDiscount: String?
    )

    /**
     * Returns null for zero or negative amounts, so the UI can hide that discount row.
     */
    private fun formatDiscount(num: Long): String? {
        return if (num > 0) {
            (num.toFloat() / 100).toString()
        } else {
            null
        }
    }

    /**
     * 格式化除以 100 的金额
     */
    private fun format(num: Long): String {
        // Amounts are in hundredths, shown through Float.toString: 1999 gives "19.99", 1500 gives
        // "15.0".
        return (num.toFloat() / 100).toString()
    }

    /**
     * Matches entries with payChannel 1 whose paySubway is not 1. The app check below does the
     * same with 0.
     */
    private fun hasH5PayChannel(): Boolean {
        return PayChannelManager.availablePayChannel.any { it.payChannel == 1 && it.paySubway != 1 }
    }

    private fun hasAppPayChannel(): Boolean {
        return PayChannelManager.availablePayChannel.any { it.payChannel == 0 && it.paySubway != 0 }
    }

    /**
     * Only ever switches coins on, when the relevant deduction is positive. It never clears a true
     * value.
     */
    private fun refreshCoinsUsage() {
        if (selectedCouponIndex < 1) {
            // 不用优惠券，智能使用金币
            if ((mRequestParams.benefitsData?.coinsDeductionAmount ?: 0) > 0) {
                isUseCoins = true
            }
        } else {
            val selectedCoupon =
                    mRequestParams.benefitsData?.userCouponsList?.get(selectedCouponIndex - 1)
                            ?: return
            if (selectedCoupon.coinsDeductionAmount > 0) {
                isUseCoins = true
            }
        }
    }

    private fun refreshTotalPrice() {
        val actualAmount = mRequestParams.benefitsData?.actualAmountWithCoins ?: 0L
        val coinsAmount = mRequestParams.benefitsData?.coinsDeductionAmount ?: 0L
        // With no benefitsData, actualAmount defaults to 0, so this becomes true.
        coversAllWithCoins = actualAmount <= 0L

        val finalPrice = if (isUseCoins) {
            format(actualAmount)
        } else {
            format(mRequestParams.amount.toLong())
        }

        val totalDiscount = if (isUseCoins) {
            formatDiscount(coinsAmount)
        } else {
            null
        }

        val priceData = PriceData(
            isBestCoupons = false,
            canUseCoins = coinsAmount > 0,
            isUseCoins = isUseCoins,
            originPrice = format(mRequestParams.amount.toLong()),
            finalPrice = finalPrice,
            usableCoins = format(coinsAmount),
            couponsDiscount = null,
            coinsDiscount = formatDiscount(coinsAmount),
            totalDiscount = totalDiscount
        )
        mutablePriceData.postValue(priceData)
    }

    private fun refreshCouponPrice() {
        // get throws if the index is past the list's end. The elvis return only covers a null
        // benefitsData or list.
        val selectedCoupon =
                mRequestParams.benefitsData?.userCouponsList?.get(selectedCouponIndex - 1)
                        ?: return
        coversAllWithCoins = selectedCoupon.actualAmountWithCoins <= 0
        val finalPrice = if (isUseCoins) {
            format(selectedCoupon.actualAmountWithCoins)
        } else {
            format(selectedCoupon.actualAmount)
        }

        val totalDiscount = if (isUseCoins) {
            formatDiscount(selectedCoupon.totalDeductionAmount)
        } else {
            // Unlike the coins branch, this uses format, so a zero coupon amount shows "0.0"
            // instead of null.
            format(selectedCoupon.couponsAmount)
        }

        val priceData = PriceData(
            isBestCoupons = selectedCouponIndex == 1,
            canUseCoins = selectedCoupon.coinsDeductionAmount > 0,
            isUseCoins = isUseCoins,
            originPrice = format(mRequestParams.amount.toLong()),
            finalPrice = finalPrice,
            usableCoins = format(selectedCoupon.coinsDeductionAmount),
            couponsDiscount = formatDiscount(selectedCoupon.couponsAmount),
            coinsDiscount = formatDiscount(selectedCoupon.coinsDeductionAmount),
            totalDiscount = totalDiscount
        )
        mutablePriceData.postValue(priceData)
    }

    private fun refreshPriceData() {
        if (selectedCouponIndex < 1) {
            refreshTotalPrice()
        } else {
            refreshCouponPrice()
        }
    }

    fun pay(activity: FragmentActivity, payChannelIndex: Int) {
        val availablePayChannel = PayChannelManager.availablePayChannel
        // A channel is required unless coins are on and cover the whole price. A missing channel
        // returns silently without launching.
        if (!isUseCoins || !coversAllWithCoins) {
            if (payChannelIndex < 0 || payChannelIndex >= availablePayChannel.size) {
                // 没有可用的支付渠道
                return
            }
        }

        mRequestParams.useCoins = isUseCoins
        // The view model counts coupons from 1, the request from 0. With no coupon selected, the
        // request's index is cleared to -1.
        if (selectedCouponIndex - 1 >= 0) {
            // 优惠券从 0 开始
            mRequestParams.selectedCouponsIndex = selectedCouponIndex - 1
        } else {
            mRequestParams.selectedCouponsIndex = -1
        }

        // When coins cover everything and the index is invalid, the channel fields keep whatever
        // values the request already held.
        if (payChannelIndex >= 0 && payChannelIndex < availablePayChannel.size) {
            val channel = availablePayChannel[payChannelIndex]
            when {
                // payChannel 0 maps to the Alipay app route and 1 to the WeChat Pay H5 route. Any
                // other value leaves the request's channel unchanged.
                channel.payChannel == 0 -> {
                    mRequestParams.payChannel = BaseRequestParams.PAY_CHANNEL_ALIPAY
                    mRequestParams.paySubway = BaseRequestParams.PAY_SUBWAY_APP
                }
                channel.payChannel == 1 -> {
                    mRequestParams.payChannel = BaseRequestParams.PAY_CHANNEL_WECHAT_PAY
                    mRequestParams.paySubway = BaseRequestParams.PAY_SUBWAY_H5
                }
            }
        }

        // The request object is passed as it stands, so each field written above goes out with it.
        PaySessionManager.getInstance().launch(activity, mRequestParams)
    }

    fun setRequestParams(requestParams: PayRequestParams) {
        this.mRequestParams = requestParams
        // Preselects the first coupon only when its usable flag equals 1. Otherwise the previous
        // selectedCouponIndex is kept.
        requestParams.benefitsData?.userCouponsList?.firstOrNull()?.takeIf {
            it.usable == 1
        }?.let {
            selectedCouponIndex = 1
        }
        // Coin usage must be settled before the prices are built, since both price paths branch on
        // isUseCoins.
        refreshCoinsUsage()
        refreshPriceData()
    }

    /**
     * Takes a 1-based index: 0 or less means no coupon. No bounds check is made here.
     */
    fun selectCouponIndex(index: Int) {
        selectedCouponIndex = index
        refreshPriceData()
    }

    fun isPayAvailable(): Boolean {
        return hasAppPayChannel() || hasH5PayChannel()
    }
}
