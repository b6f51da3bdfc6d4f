/*
 * Shows the withdrawal result in one WithdrawResultFragment, launched with an intent that carries
 * the result bean and trade number. Back closes every page of the flow, then after a short delay
 * finishes this screen and fires the cashier's pay callback.
 */
package com.android.ttcjpaysdk.paymanager.withdraw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import g.channel.union.BaseIntentFragment;
import g.channel.union.CashierManager;
import g.channel.union.SingleFragmentActivity2;
import g.channel.union.UiUtils;
import g.channel.union.WithdrawQueryResponse;
import g.channel.union.WithdrawResultFragment;
import g.channel.union.PayUtils;
import g.channel.union.UiHelper;

public class WithdrawResultActivity extends SingleFragmentActivity2 {

    public final static String TRADE_NO_KEY = "PARAM_TRADE_NO";
    public final static String RESULT_BEAN_KEY = "PARAM_RESULT_BEAN";

    private WithdrawResultFragment resultFragment;

    @Override
    public BaseIntentFragment createFirstFragment() {
        // Lazily built once; later calls return the same instance.
        if (resultFragment == null) {
            resultFragment = new WithdrawResultFragment();
        }
        return resultFragment;
    }

    @Override
    public boolean isDarkStatusBar() {
        return false;
    }

    @Override
    public String getRootBackgroundColor() {
        return "#ffffff";
    }

    /**
     * Writes the busy flag inherited from the base activity, which isBusy reads in onBackPressed.
     */
    @Override
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Turns the receiver off and closes the other pages first. The finish and the callback wait
     * 300 ms on a Handler bound to the calling (main) thread's looper.
     */
    @Override
    public void onBackPressed() {
        if (!UiHelper.isClickValid()) return;
        if(isBusy()) return;
        setReceiverEnabled(false);
        PayUtils.finishAllPages(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    WithdrawResultActivity.this.finish();
                    PayUtils.setActivityAddAnimation(WithdrawResultActivity.this);
                }
                // Runs whether or not this activity had already been finishing, so the callback
                // fires once per accepted back press.
                if (CashierManager.getInstance() != null) {
                    CashierManager.getInstance().notifyPayCallback();
                }
            }
        }, 300);
    }

    /**
     * The bean extra is only added when non-null, while the trade number is always put, even if
     * null.
     */
    public static Intent createResultIntent(Context context, WithdrawQueryResponse withdrawResultBean, String tradeNo) {
        Intent intent = new Intent(context, WithdrawResultActivity.class);
        if (withdrawResultBean != null) {
            intent.putExtra(RESULT_BEAN_KEY, withdrawResultBean);
        }
        intent.putExtra(TRADE_NO_KEY, tradeNo);
        return intent;
    }

}
