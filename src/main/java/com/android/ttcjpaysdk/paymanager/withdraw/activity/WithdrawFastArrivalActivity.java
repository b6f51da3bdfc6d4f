package com.android.ttcjpaysdk.paymanager.withdraw.activity;

import g.channel.union.BaseIntentFragment;
import g.channel.union.PayUtils;
import g.channel.union.SingleFragmentActivity2;
import g.channel.union.WithdrawAccountFragment;

/**
 * The arrival account page of the withdraw flow (the account to bind for alipay or quick arrival).
 */
public class WithdrawFastArrivalActivity extends SingleFragmentActivity2 {

    @Override
    public BaseIntentFragment createFirstFragment() {
        return new WithdrawAccountFragment();
    }

    @Override
    public void onFinish() {
        PayUtils.setActivityAddAnimation(this);
    }

    @Override
    public boolean isDarkStatusBar() {
        return true;
    }

    @Override
    public String getRootBackgroundColor() {
        return "#ffffff";
    }
}
