/*
 * Hosts the reset-password flow around a lazily created ResetPasswordFragment and closes itself on
 * either of two signals. The first is a local broadcast with the bind-card step finish action:
 * FinishStepReceiver is registered for it in onCreate and unregistered in onDestroy, and it
 * finishes the activity without animation. The second is a new intent delivered to this instance
 * with PARAM_IS_RESET_PASSWORD_SUCCESS set to true. buildIntent is the factory for launching the
 * activity.
 */
package com.android.ttcjpaysdk.paymanager.password.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import g.channel.union.BaseIntentFragment;
import g.channel.union.BindCardActivity;
import g.channel.union.ResetPasswordFragment;
import g.channel.union.ActivityStyler;
import g.channel.union.SwipeBackHelper;

public class ForgotPasswordActivity extends BindCardActivity {

    public static final String PARAM_IS_RESET_PASSWORD_SUCCESS = "PARAM_IS_RESET_PASSWORD_SUCCESS";

    private ResetPasswordFragment contentDelegate;
    private SwipeBackHelper titleBar;

    private FinishStepReceiver finishStepReceiver = new FinishStepReceiver();

    @Override
    public void setupViews() {
        ActivityStyler.styleWindow(this);
        titleBar = new SwipeBackHelper(this);
        titleBar.setMaskColor("#00000000");
        // setupViews never calls onChanged, so swipe-back stays in the helper's initial state
        // until something else calls onChanged.
        setRootBackgroundColor("#ffffff");
        ActivityStyler.styleRootLayout(this, rootLayout);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(finishStepReceiver, new IntentFilter("com.android.ttcjpaysdk.bind.card.step.finish.action"));
    }

    @Override
    public BaseIntentFragment createFirstFragment() {

        if (contentDelegate == null) {
            contentDelegate = new ResetPasswordFragment();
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent runs only when an intent is delivered to this existing instance; a missing
        // extra reads as false and keeps the screen open.
        if (intent.getBooleanExtra(PARAM_IS_RESET_PASSWORD_SUCCESS, false)) {
            finish();
        }
    }

    public static Intent buildIntent(Context context, boolean isTradeConfirmSetPassword) {

        // The boolean argument is stored under PARAM_IS_RESET_PASSWORD_SUCCESS, so an intent built
        // with buildIntent(ctx, true) and delivered through onNewIntent closes the screen.
        // FullScreenVerificationActivity passes false.
        return new Intent(context, ForgotPasswordActivity.class)
                .putExtra(PARAM_IS_RESET_PASSWORD_SUCCESS, isTradeConfirmSetPassword);
    }

    class FinishStepReceiver extends BroadcastReceiver {
        private FinishStepReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {

            // Ignores the broadcast once the activity is already finishing, so finish is not
            // called twice.
            if (ForgotPasswordActivity.this.isFinishing()) {
                return;
            }

            if ("com.android.ttcjpaysdk.bind.card.step.finish.action".equals(intent.getAction())) {
                finish();
                overridePendingTransition(0,0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (finishStepReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishStepReceiver);
        }
    }
}
