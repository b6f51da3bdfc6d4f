/*
 * Hosts the password verification step around a lazily created PasswordVerifyFragment, with
 * behaviour keyed on an execute type read from the launching intent. Type 6 turns swipe-back off
 * in setupViews and, when the activity finishes through onFinish, sends the bind-card all-page
 * finish local broadcast. Any other type keeps swipe-back on and sends nothing.
 */
package com.android.ttcjpaysdk.paymanager.password.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import g.channel.union.BaseIntentFragment;
import g.channel.union.PasswordVerifyFragment;
import g.channel.union.BindCardActivity;
import g.channel.union.ActivityStyler;
import g.channel.union.SwipeBackHelper;

public class PasswordComponentActivity extends BindCardActivity {

    private PasswordVerifyFragment contentDelegate;
    private SwipeBackHelper titleBar;
    /**
     * Defaults to 3 and is overwritten only in setupViews, so onFinish sees the intent's value
     * only if setupViews has already run.
     */
    private int executeType = 3;

    @Override
    public void setupViews() {
        if (getIntent() != null && getIntent().hasExtra("TTCJPayKeyPasswordExecuteTypeParams")) {
            executeType = getIntent().getIntExtra("TTCJPayKeyPasswordExecuteTypeParams", 3);
        }

        ActivityStyler.styleWindow(this);
        titleBar = new SwipeBackHelper(this);
        titleBar.setMaskColor("#00000000");
        onChanged(executeType != 6);
        setRootBackgroundColor("#f4f5f6");
        ActivityStyler.styleRootLayout(this, rootLayout);
    }

    @Override
    public BaseIntentFragment createFirstFragment() {
        if (contentDelegate == null) {
            contentDelegate = new PasswordVerifyFragment();
        }

        return contentDelegate;
    }

    @Override
    public void onChanged(boolean isSupportSwipePop) {
        if (titleBar != null) {
            titleBar.setSwipeEnabled(isSupportSwipePop);
        }
    }

    @Override
    public void onUntiedBankCardBound() {

    }

    @Override
    public void onFinish() {
        super.onFinish();

        if (executeType == 6) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.android.ttcjpaysdk.bind.card.all.page.finish.action"));
        }
    }
}
