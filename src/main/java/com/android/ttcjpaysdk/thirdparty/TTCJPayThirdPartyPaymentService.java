/*
 * Implements PaymentService by building a fresh PayLauncher from the context, app id, signed order
 * string, extra JSON and callback, then starting its pay flow immediately.
 */
package com.android.ttcjpaysdk.thirdparty;

import android.content.Context;

import g.channel.union.PayLauncher;
import g.channel.union.PaymentService;

import org.json.JSONObject;

public class TTCJPayThirdPartyPaymentService implements PaymentService {
    public TTCJPayThirdPartyPaymentService() {
    }

    @Override
    public void executePay(Context context, String appId, String signOrderString, JSONObject jsonObject, PaymentService.Callback2 callback) {
        (new PayLauncher(context, appId, signOrderString, jsonObject, callback)).startPay();
    }
}
