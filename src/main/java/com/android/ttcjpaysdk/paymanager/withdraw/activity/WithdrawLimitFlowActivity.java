/*
 * Hosts the limit-flow fragment in a bind-card style activity with swipe-back, a white root and no
 * broadcast receivers. setupViews styles the window and root layout and creates the
 * SwipeBackHelper, which onChanged later turns on or off. onFinish applies the PayUtils add
 * animation, and onUntiedBankCardBound does nothing.
 */
package com.android.ttcjpaysdk.paymanager.withdraw.activity;

import android.content.Context;
import android.content.Intent;

import g.channel.union.ActivityStyler;
import g.channel.union.BaseIntentFragment;
import g.channel.union.BindCardActivity;
import g.channel.union.PayUtils;
import g.channel.union.SwipeBackHelper;
import g.channel.union.LimitFlowFragment;

public class WithdrawLimitFlowActivity extends BindCardActivity {

    private SwipeBackHelper swipeBackHelper;
    private LimitFlowFragment limitFragment;

    @Override
    public void setupViews() {
        ActivityStyler.styleWindow(this);

        swipeBackHelper = new SwipeBackHelper(this);
        // "#00000000" has zero alpha, so the mask colour is fully transparent.
        swipeBackHelper.setMaskColor("#00000000");

        setRootBackgroundColor("#ffffff");

        ActivityStyler.styleRootLayout(this, rootLayout);
    }

    @Override
    public boolean shouldRegisterReceivers() {
        return false;
    }

    @Override
    public BaseIntentFragment createFirstFragment() {
        // Returns the same cached fragment on later calls.
        if (limitFragment == null) {
            limitFragment = new LimitFlowFragment();
        }
        return limitFragment;
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, WithdrawLimitFlowActivity.class);
        return intent;
    }

    @Override
    public void onChanged(boolean swipeEnabled) {
        // Does nothing if onChanged arrives before setupViews has created the helper.
        if (swipeBackHelper != null) {
            swipeBackHelper.setSwipeEnabled(swipeEnabled);
        }
    }

    @Override
    public void onFinish() {
        PayUtils.setActivityAddAnimation(this);
    }

    @Override
    public void onUntiedBankCardBound() {
        //ignore
    }
}
