/*
 * Declares the payment service: paying an already created order given as a JSON object, paying
 * from built request parameters with a result callback, listing the pay channels that can be used,
 * and recording the channel of the last successful payment.
 */
package com.bytedance.ugame.module.paycore;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.bytedance.ugame.framework.module.spi.IService;
import com.bytedance.ugame.module.pay.api.PayConfig;
import com.bytedance.ralrino.module.paycore.builder.PayRequestParams;

import g.channel.union.PayErrorCallback;
import g.channel.union.PayResultCallback;

import java.util.List;

import org.json.JSONObject;

public interface IPayCoreService extends IService {

    void payWithExistedOrder(FragmentActivity activity, JSONObject jsonObject, String spi, String extra, PayErrorCallback listener);

    void payWithPayRequestParams(Activity activity, PayRequestParams params, PayResultCallback callback);

    List<PayConfig.PayChannel> getAvailablePayChannel();

    void saveLastSuccessfulPayChannel(PayConfig.PayChannel channel);

}
