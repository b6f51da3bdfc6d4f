/*
 * Implements IPayService for CnPayInfo orders by handing them to a g.channel.union.PayService
 * instance that init creates. pay validates its arguments, pushes any resource ids stored through
 * setPayResId into that manager, then forwards the order and the callback. The product query,
 * subscription query, extra-callback and activity-result methods have empty bodies here.
 */
package com.bytedance.ugame.module.pay;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.module.pay.api.CnPayInfo;
import com.bytedance.ugame.module.pay.api.IPayService;
import com.bytedance.ugame.module.pay.api.PayInfo;
import com.bytedance.ugame.module.pay.api.PayResult;
import com.bytedance.ugame.module.pay.api.ProductList;

import java.util.List;

import timber.log.Timber;

/**
 * Forwards payments to the cashier service g.channel.union.PayService. init must run before pay, because the manager is only created
 * there.
 */
public class PayService implements IPayService {
    private g.channel.union.PayService mPayManager;
    /**
     * Stays null unless setPayResId is called; pay forwards only a non-null array, so while this
     * is null the manager's setPayResId is never called.
     */
    private int[] mPayResId = null;

    public void setPayResId(int[] mPayResId) {
        this.mPayResId = mPayResId;
    }

    @Override
    public void init(Context context) {
        mPayManager = new g.channel.union.PayService();
        mPayManager.init(context);
    }

    @Override
    public void pay(Context context, PayInfo payInfo, ICallback<PayResult> callback) {
        if (context == null || payInfo == null) {
            // Null arguments fail at once with an unchecked exception instead of reaching the
            // callback.
            throw new IllegalArgumentException("context = null || payInfo = null.");
        }

        if (mPayResId != null) {
            mPayManager.setPayResId(mPayResId);
        }

        // Only CnPayInfo is forwarded; for any other PayInfo subtype the method returns without
        // calling the manager or the callback.
        if (payInfo instanceof CnPayInfo) {
            Timber.tag(TAG).v("==== pay ====");
            mPayManager.pay(context,(CnPayInfo)payInfo,callback);
        }
    }

    @Override
    public void setExtraPayCallback(ICallback<PayResult> extraCallback) {

    }

    @Override
    public void queryProductDetails(List<String> skuList, @Nullable ICallback<ProductList> callback) {

    }

    @Override
    public void querySubscriptionDetails(List<String> skuList, @Nullable ICallback<ProductList> callback) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
