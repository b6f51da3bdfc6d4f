package com.android.ttcjpaysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.ttcjpaysdk.ttcjpayactivity.TTCJPayCheckoutCounterActivity;

import g.channel.union.CheckoutService;
import g.channel.union.PayUtils;

/**
 * The checkout service that ServiceManager loads by name: it opens the checkout counter.
 */
public class TTCJPayPaymentService implements CheckoutService {

    @Override
    public void startTTCJPayCheckoutCounterActivity(Context context) {
        context.startActivity(getCheckoutCounterIntent(context));
        if (context instanceof Activity) {
            PayUtils.setActivityFadeAnimation((Activity) context);
        }
    }

    /**
     * Outside an activity the counter starts in a task of its own.
     */
    @Override
    public Intent getCheckoutCounterIntent(Context context) {
        Intent intent = new Intent(context, TTCJPayCheckoutCounterActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
