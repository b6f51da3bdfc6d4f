/*
 * Defines the payment service contract. init prepares the service, and pay submits a PayInfo and
 * reports a PayResult through a callback. The remaining methods cover product and subscription
 * queries, an extra callback and activity results.
 */
package com.bytedance.ugame.module.pay.api;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.framework.module.spi.IService;

import java.util.List;

public interface IPayService extends IService{

    /**
     * Shared log tag; PayService passes it to Timber when it logs a pay call.
     */
    String TAG = "{PayService}";

    void init(Context context);

    /**
     * pay request
     */
    void pay(Context context, PayInfo payInfo, ICallback<PayResult> callback);

    /**
     * Extra pay callback
     * */
    void setExtraPayCallback(ICallback<PayResult> extraCallback);

    /**
     * Query product's infos
     * */
    void queryProductDetails(List<String> skuList, @Nullable ICallback<ProductList> callback);

    /**
     * Query Subscription's infos
     * */
    void querySubscriptionDetails(List<String> skuList, @Nullable ICallback<ProductList> callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
