/*
 * Implements IPayCoreService by passing each call on to PayChannelManager or the shared
 * PaySessionManager instance. Its only logic of its own is wrapping PayResultCallback in
 * PayOrderResultListener and skipping null channels.
 */
package com.bytedance.ralrino.module.paycore

import android.app.Activity
import android.support.v4.app.FragmentActivity
import com.bytedance.ugame.module.pay.api.PayConfig
import com.bytedance.ralrino.module.paycore.builder.PayRequestParams
import g.channel.union.Keep2
import com.bytedance.ugame.module.paycore.IPayCoreService
import g.channel.union.PayErrorCallback
import g.channel.union.PayChannelManager
import g.channel.union.PayResultCallback
import g.channel.union.PaySessionManager
import org.json.JSONObject

@Keep2
class PayCoreService : IPayCoreService{

    override fun getAvailablePayChannel(): List<PayConfig.PayChannel>{
        return PayChannelManager.availablePayChannel
    }

    override fun payWithExistedOrder(activity: FragmentActivity?, order: JSONObject?, orderId: String?, extra: String?, callback: PayErrorCallback?) {
        return PaySessionManager.getInstance().payWithExistedOrder(activity,order,orderId,extra,callback)
    }

    override fun payWithPayRequestParams(activity: Activity, payRequestParams: PayRequestParams, callback: PayResultCallback) {
        // The listener converts raw order result codes into PayResult codes before the caller's
        // callback sees them.
        PaySessionManager.getInstance().startPay(activity,payRequestParams,PayOrderResultListener(callback))
    }

    override fun saveLastSuccessfulPayChannel(channel: PayConfig.PayChannel?) {
        // A null channel is ignored, so nothing is saved for it.
        channel?.let {
            PayChannelManager.saveLastSuccessfulPayChannel(channel)
        }
    }
}
