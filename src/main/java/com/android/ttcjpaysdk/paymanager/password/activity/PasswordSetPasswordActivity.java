/*
 * Hosts the set-password step around a lazily created SetPasswordFragment, driven by an execute
 * type read from an intent extra or a URI query parameter. Types 7, 10 and 12 block direct exit:
 * swipe-back is disabled, and Back opens a confirm dialog whose yes button opens a page through
 * BindCardRouter.startPageWithQuery. Other types leave directly, and type 9 also broadcasts the
 * real-name verification finish action. SamePasswordReceiver is registered in onCreate and removed
 * in onDestroy, and it shows a same-password tip on the fragment when the matching local broadcast
 * arrives.
 */
package com.android.ttcjpaysdk.paymanager.password.activity;


import g.channel.union.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.android.ttcjpaysdk.paymanager.password.data.TTCJPayUlParams;

import g.channel.union.BaseIntentFragment;
import g.channel.union.BindCardRouter;
import g.channel.union.SetPasswordFragment;
import g.channel.union.BindCardActivity;
import g.channel.union.PayUtils;
import g.channel.union.ActivityStyler;
import g.channel.union.PayDialog;
import g.channel.union.SwipeBackHelper;

public class PasswordSetPasswordActivity extends BindCardActivity {

    public static final String SAME_PASSWORD_ACTION = "com.android.ttcjpaysdk.ttcjpaypaymentmanagement.password.samepassword";

    private SetPasswordFragment contentDelegate;
    private PayDialog exitDialog;
    /**
     * Set only as a side effect of canExitDirectly, so it stays 0 until that method has run.
     */
    private int executeType;
    private SwipeBackHelper titleBar;

    private SamePasswordReceiver samePasswordReceiver = new SamePasswordReceiver();

    @Override
    public void setupViews() {
        ActivityStyler.styleWindow(this);
        titleBar = new SwipeBackHelper(this);
        titleBar.setMaskColor("#00000000");
        // canExitDirectly also loads executeType here, so type 7, for example, turns swipe-back
        // off to match the dialog that Back shows.
        onChanged(canExitDirectly());
        setRootBackgroundColor("#f4f5f6");
        ActivityStyler.styleRootLayout(this, rootLayout);
    }

    @Override
    public BaseIntentFragment createFirstFragment() {

        if (contentDelegate == null) {
            contentDelegate = new SetPasswordFragment();
        }

        return contentDelegate;
    }

    @Override
    public void onUntiedBankCardBound() {
        // Guards against finishing twice; the zero transition suppresses the exit animation.
        if (!isFinishing()) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onChanged(boolean isSupportSwipePop) {
        if (titleBar != null) {
            titleBar.setSwipeEnabled(isSupportSwipePop);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(samePasswordReceiver, new IntentFilter(SAME_PASSWORD_ACTION));
    }

    @Override
    public void onBackPressed() {
        if (!canExitDirectly()) {
            showExitDialog();
        } else {
            super.onBackPressed();

            // The canExitDirectly call just above refreshed executeType, so this check sees the
            // current intent's value.
            if(executeType == 9) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.android.ttcjpaysdk.bind.card.realname.verification.finish.action"));
            }
        }
    }

    private void showExitDialog() {
        // The dialog is built once and reused; later Back presses show the same instance again.
        if (exitDialog == null) {
            exitDialog = PayUtils.showCommonDialog(this,
                    getString(R.string.tt_cj_pay_add_new_bank_card_exit_dialog_confirm_desc), "",
                    getString(R.string.tt_cj_pay_add_new_bank_card_exit_dialog_confirm_yes),
                    getString(R.string.tt_cj_pay_add_new_bank_card_exit_dialog_confirm_no), "",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                            // Opens the router page with the current BindCardRouter.sourceType.
                            // When that source is 1002 this activity is not finished; otherwise it
                            // finishes with the add-page animation.
                            BindCardRouter.startPageWithQuery(PasswordSetPasswordActivity.this, false, BindCardRouter.sourceType, "", false, null);
                            if (BindCardRouter.sourceType != 1002) {
                                finish();
                                PayUtils.setActivityAddAnimation(PasswordSetPasswordActivity.this);
                            }
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            exitDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                        }
                    }, 0, 0, getResources().getColor(R.color.tt_cj_pay_color_blue), false, getResources().getColor(R.color.tt_cj_pay_color_blue), false, getResources().getColor(R.color.tt_cj_pay_color_blue), false, R.style.TT_CJ_Pay_Dialog_With_Layer);
        }

        exitDialog.show();
    }

    private boolean canExitDirectly() {
        // Re-reads the type on every call, so the result follows the intent. With no type given,
        // the default 0 allows direct exit.
        executeType = getIntParam("TTCJPayKeyPasswordExecuteTypeParams", 0);

        return executeType != 10
                && executeType != 7
                && executeType != 12;
    }

    /**
     * Looks up the value in this order: an int extra, then a query parameter of the intent's data
     * URI, then the default. For a URI ending in ?TTCJPayKeyPasswordExecuteTypeParams=7 it returns
     * 7.
     */
    protected int getIntParam(String name, int defaultValue) {
        if (getIntent() == null) {
            return defaultValue;
        } else if (getIntent().hasExtra(name)) {
            return getIntent().getIntExtra(name, defaultValue);
        } else if (getIntent().getData() != null) {
            String param = getIntent().getData().getQueryParameter(name);
            // A missing parameter yields null and a non-numeric one fails to parse; both make
            // Integer.valueOf throw and fall back to defaultValue, so "abc" gives 0 when the
            // default is 0.
            try {
                return Integer.valueOf(param);
            } catch (Exception e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (samePasswordReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(samePasswordReceiver);
        }
    }

    public static Intent buildResetPasswordIntent(Context context, int type, String pwd, TTCJPayUlParams ulParams) {

        // Reset-password launches carry the original password and the UL params. Bind-card
        // launches below use a different password key and no UL params.
        return new Intent(context, PasswordSetPasswordActivity.class)
                .putExtra("TTCJPayKeyPasswordExecuteTypeParams", type)
                .putExtra("tt_cj_pay_key_password_reset_pwd_ul_params", ulParams)
                .putExtra("TTCJPayKeyPasswordOriginPasswordParams", pwd);
    }


    public static Intent buildBindCardIntent(Context context, int type, String pwd) {

        return new Intent(context, PasswordSetPasswordActivity.class)
                .putExtra("TTCJPayKeyPasswordExecuteTypeParams", type)
                .putExtra("tt_cj_pay_key_password_set_pwd_for_bind_card", pwd);
    }

    class SamePasswordReceiver extends BroadcastReceiver {
        private SamePasswordReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // The contentDelegate check drops the tip if the fragment has not been created yet.
            if (SAME_PASSWORD_ACTION.equals(intent.getAction())) {
                if (contentDelegate != null) {
                    contentDelegate.showTip(getString(R.string.tt_cj_pay_password_same_tips));
                }
            }
        }
    }
}
