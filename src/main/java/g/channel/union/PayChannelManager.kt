/*
 * Builds the list of pay channels to offer and sends pay, recharge and status requests through a
 * Retrofit PayApi. The channel list comes from A/B-test pay settings, or from two defaults. It is
 * filtered, flagged against the channel pair last saved through saveLastSuccessfulPayChannel in
 * shared preferences, and sorted so that flagged entry comes first. Each request method has an
 * async form that reports through a callback and a sync form that returns the response or null.
 */
package g.channel.union

import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ugame.framework.module.network.IRetrofitService
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.framework.module.util.SpUtil
import com.bytedance.ugame.module.abtest.api.IABTestService
import com.bytedance.ugame.module.pay.api.PayConfig.PayChannel
import com.bytedance.ugame.module.paycore.api.PayApi
import com.bytedance.ugame.module.paycore.bean.DirectPayResponse
import com.bytedance.ralrino.module.paycore.bean.PayOrder
import com.bytedance.ugame.module.paycore.bean.PayStatusResponse
import com.bytedance.ralrino.module.paycore.bean.RechargeOrder
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData

object PayChannelManager {
    /**
     * 0 serves as both a channel and a subway value. Channel 0 is marked recommended, and the pair
     * (0,0) is filtered out.
     */
    const val DEFAULT_PAY_TYPE = 0

    const val KEY_LAST_SUCCESSFUL_PAY_CHANNEL = "last_successful_pay_channel"
    const val KEY_LAST_SUCCESSFUL_PAY_SUBWAY = "last_successful_pay_subway"
    /**
     * This is null when no retrofit service is registered. The async methods then call onFailure
     * and the sync methods return null.
     */
    private val payApi =
        ServiceManager.get().getService(IRetrofitService::class.java)?.getRetrofit(ChannelConstants.GSDK_SERVER_URL)
            ?.create(PayApi::class.java)

    /**
     * The getter reassigns this on every read, so its contents are only meaningful after
     * availablePayChannel has run.
     */
    private lateinit var mAvailablePayChannels: MutableList<PayChannel>

    val availablePayChannel: List<PayChannel>
        get() {
            val payConfig = ServiceManager.get().getService(IABTestService::class.java)?.paySettings
            // Falls back to the defaults (0,1) and (1,0) when the A/B service, its settings or the
            // inner list is null.
            mAvailablePayChannels = payConfig?.mPayConfigInner?.mAvailablePayChannel ?: createDefaultPayChannels()
            val lastSuccessfulPayChannel: PayChannel? = getLastSuccessfulPayChannel()
            val iterator: MutableIterator<PayChannel> = mAvailablePayChannels.iterator()
            while (iterator.hasNext()) {
                val payChannel: PayChannel = iterator.next()
                // Each entry is compared with the stored pair, so at most one saved pair is
                // flagged. No entry matches when nothing is saved.
                payChannel.isLastSuccessful = payChannel == lastSuccessfulPayChannel
                // Removes (0,0), (1,1), and every channel-1 entry when the com.tencent.mm package
                // is not installed. For example, the defaults without that package reduce to just
                // (0,1).
                when {
                    payChannel.payChannel == DEFAULT_PAY_TYPE && payChannel.paySubway == DEFAULT_PAY_TYPE -> {
                        iterator.remove()
                    }
                    payChannel.payChannel == 1 && payChannel.paySubway == 1 -> {
                        iterator.remove()
                    }
                    payChannel.payChannel == 1 && !InstallUtils.isInstalledApp(SdkCoreData.appContext, "com.tencent.mm") -> {
                        iterator.remove()
                    }
                    else -> Unit
                }
                // isRecommend is also set on entries already removed above. This has no effect,
                // since they are no longer in the list.
                payChannel.isRecommend = payChannel.payChannel == DEFAULT_PAY_TYPE
            }
            if (mAvailablePayChannels.size > 1) {
                // The comparator only tells flagged from unflagged entries, and sortWith keeps
                // equal elements in order. The result is the last successful channel first, with
                // the rest in their configured order.
                mAvailablePayChannels.sortWith(PayChannelComparator())
            }
            return mAvailablePayChannels
        }

    private fun getLastSuccessfulPayChannel(): PayChannel? {
        val context = SdkCoreData.appContext
        if (context != null) {
            // Both values default to -1, meaning not saved. A pair is rebuilt only when both keys
            // hold a value.
            val lastChannel = SpUtil.getSharedPreferences(KEY_LAST_SUCCESSFUL_PAY_CHANNEL, context, -1)
            val lastSubway = SpUtil.getSharedPreferences(KEY_LAST_SUCCESSFUL_PAY_SUBWAY, context, -1)
            if (lastChannel != -1 && lastSubway != -1) {
                return PayChannel(lastChannel, lastSubway)
            }
        }
        return null
    }

    /**
     * Does nothing when appContext is null, so the choice is then not remembered.
     */
    fun saveLastSuccessfulPayChannel(channel: PayChannel) {
        val context = SdkCoreData.appContext
        if (context != null) {
            SpUtil.setSharedPreferences(KEY_LAST_SUCCESSFUL_PAY_CHANNEL, channel.payChannel, context)
            SpUtil.setSharedPreferences(KEY_LAST_SUCCESSFUL_PAY_SUBWAY, channel.paySubway, context)
        }
    }

    private fun createDefaultPayChannels(): MutableList<PayChannel> {
        return mutableListOf(
            PayChannel(DEFAULT_PAY_TYPE, 1),
            PayChannel(1, DEFAULT_PAY_TYPE)
        )
    }

    /**
     * 查询支付情况.
     *
     * @param cpOrderId cp商户订单号
     */
    fun checkPayStatus(
        cpOrderId: String,
        orderSn: String?,
        callback: Callback<PayStatusResponse>
    ) {
        // Runs the call asynchronously. If payApi is null, the callback gets onFailure with a null
        // call instead.
        payApi?.checkPayStatus(cpOrderId, orderSn)?.enqueue(callback) ?: callback.onFailure(null, RuntimeException("null retrofit api"))
    }

    /**
     * 下单
     */
    fun directPay(
        payOrder: PayOrder,
        callback: Callback<DirectPayResponse>
    ) {
        // Arguments are passed by position, so this order must match the parameter order of
        // PayApi.directPay.
        payApi?.directPay(
            payOrder.cpOrderId,
            payOrder.sdkOpenId,
            payOrder.mobileAccessToken,
            payOrder.amount,
            payOrder.actualAmount,
            payOrder.couponId,
            payOrder.payChannel,
            payOrder.paySubway,
            payOrder.productName,
            payOrder.productId,
            payOrder.productDesc,
            payOrder.callbackUrl,
            payOrder.extra,
            payOrder.useCoinsAmount
        )?.enqueue(callback) ?: callback.onFailure(null, RuntimeException("null retrofit api"))
    }

    fun checkPayStatusSync(
        cpOrderId: String,
        orderSn: String?
    ): SsResponse<PayStatusResponse>? {
        // execute runs the request on the calling thread and blocks until it ends. Returns null
        // when payApi is null.
        return payApi?.checkPayStatus(cpOrderId, orderSn)?.execute()
    }

    /**
     * 同步直接支付
     */
    fun directPaySync(
        payOrder: PayOrder
    ): SsResponse<DirectPayResponse>? {
        // Same argument order as directPay, but run synchronously on the calling thread.
        return payApi?.directPay(
            payOrder.cpOrderId,
            payOrder.sdkOpenId,
            payOrder.mobileAccessToken,
            payOrder.amount,
            payOrder.actualAmount,
            payOrder.couponId,
            payOrder.payChannel,
            payOrder.paySubway,
            payOrder.productName,
            payOrder.productId,
            payOrder.productDesc,
            payOrder.callbackUrl,
            payOrder.extra,
            payOrder.useCoinsAmount
        )?.execute()
    }

    /**
     * 同步直接充值
     */
    fun directRechargeSync(
        rechargeOrder: RechargeOrder
    ): SsResponse<DirectPayResponse>? {
        // Sends the recharge fields by position to PayApi.directRecharge and blocks until the
        // response arrives.
        return payApi?.directRecharge(
            rechargeOrder.requestSn,
            rechargeOrder.mobileAccessToken,
            rechargeOrder.actualAmount,
            rechargeOrder.payChannel,
            rechargeOrder.paySubway,
            rechargeOrder.totalBytecoinAmount
        )?.execute()
    }

    // Puts the last successful channel first
    private class PayChannelComparator : Comparator<PayChannel> {

        override fun compare(first: PayChannel, second: PayChannel): Int {
            // Arguments are swapped, and true ranks above false. This makes a flagged channel
            // compare as smaller, so it sorts earlier.
            return compareValues(second.isLastSuccessful, first.isLastSuccessful)
        }
    }
}
