/*
 * Hosts the full-screen SMS code verification step around a lazily created VerifySmsCodeFragment.
 * Two factories fill in the mobile number, the source and either UL parameters or a risk
 * from-type. buildRiskIntent also sets "param_from_type" to 1, and onBackPressed reads that flag
 * to choose between normal back navigation and opening ForgotPasswordActivity.
 */
package com.android.ttcjpaysdk.paymanager.password.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.android.ttcjpaysdk.paymanager.password.data.TTCJPayUlParams;

import g.channel.union.BaseIntentFragment;
import g.channel.union.VerifySmsCodeFragment;
import g.channel.union.BindCardActivity;
import g.channel.union.PayUtils;
import g.channel.union.ActivityStyler;
import g.channel.union.SwipeBackHelper;

public class FullScreenVerificationActivity extends BindCardActivity {

    private VerifySmsCodeFragment contentDelegate;
    private SwipeBackHelper titleBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public BaseIntentFragment createFirstFragment() {
        if (contentDelegate == null) {
            contentDelegate = new VerifySmsCodeFragment();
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
    public void onBackPressed() {
        // A non-zero from type is set by the risk intent
        if (getIntent().getIntExtra("param_from_type", 0) != 0) {
            super.onBackPressed();
        } else {
            // Intents from buildIntent have no "param_from_type", which reads as 0, so Back opens
            // ForgotPasswordActivity with false instead of closing this screen. The false flag
            // never triggers that activity's onNewIntent finish, and this activity is not finished
            // here.
            startActivity(ForgotPasswordActivity.buildIntent(this, false));
            PayUtils.setActivityAddAnimation(this);
        }
    }

    @Override
    public void onUntiedBankCardBound() {

    }

    @Override
    public void setupViews() {
        ActivityStyler.styleWindow(this);
        titleBar = new SwipeBackHelper(this);
        titleBar.setMaskColor("#00000000");
        setRootBackgroundColor("#f4f5f6");
        ActivityStyler.styleRootLayout(this, rootLayout);
    }

    /**
     * The "param_password" extra holds the source argument. Both factories use the same key, so
     * readers find the source under that name.
     */
    public static Intent buildIntent(Context context, String mobile, String source, TTCJPayUlParams ulParams) {
        return new Intent(context, FullScreenVerificationActivity.class)
                .putExtra("param_mobile", mobile)
                .putExtra("param_password", source)
                .putExtra("param_ul", ulParams);
    }

    public static Intent buildRiskIntent(Context context, String mobile, String source, String fromType) {
        return new Intent(context, FullScreenVerificationActivity.class)
                .putExtra("param_mobile", mobile)
                .putExtra("param_password", source)
                .putExtra("param_ul_pay_for_risk", fromType)
                .putExtra("param_from_type", 1);
    }
}
