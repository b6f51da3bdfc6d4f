/*
 * Hosts BindCardFirstStepFragment as the first card-binding step, with swipe-back off, and routes
 * the user out on back. The fragment first gets a chance to hide its keyboard. If a card number
 * has been typed, a confirmation dialog follows whose confirm button exits, while its other two
 * listeners only dismiss it. Exiting finishes this activity and goes to withdraw when the intent
 * came from createActivateCardIntent, otherwise to the page BindCardRouter opens for the shared
 * sourceType.
 */
package com.android.ttcjpaysdk.paymanager.bindcard.activity;


import g.channel.union.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawActivity;

import g.channel.union.PayDialog;
import g.channel.union.SingleFragmentActivity;
import g.channel.union.AgreementResponse;
import g.channel.union.BindCardRouter;
import g.channel.union.BindCardFirstStepFragment;
import g.channel.union.PayUtils;
import g.channel.union.UiHelper;

import java.util.List;

public class BindCardFirstStepActivity extends SingleFragmentActivity {
    /**
     * This field is public and also settable through setBackDisabled. While it is true, back
     * presses are ignored entirely.
     */
    public boolean backDisabled = false;
    private PayDialog exitDialog;
    private boolean fromActivateCard = false;

    public static final String fromActivateCardKey = "from_activate_card";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnStep(true);
        // With swipe turned off, onBackPressed and its exit dialog remain the way out of this
        // page.
        swipeBackHelper.setSwipeEnabled(false);
        Intent intent = getIntent();
        // The extra defaults to false, so intents from createIntent exit through BindCardRouter
        // rather than withdraw.
        boolean fromActivateCard = intent.getBooleanExtra(fromActivateCardKey,false);
        // The local variable shadows the field, and only a true extra changes the field from its
        // false default.
        if (fromActivateCard) {
            this.fromActivateCard = true;
        }
    }

    @Override
    public Fragment createFragment() {
        return new BindCardFirstStepFragment();
    }

    @Override
    public void onBackPressed() {
        if (backDisabled) {
            return;
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Index 0 is taken as the hosted fragment. Any other fragment there exits at once, without
        // the keyboard or dialog steps.
        Fragment fragment = fragments.get(0);
        if (fragment instanceof BindCardFirstStepFragment) {
            BindCardFirstStepFragment fragment2 = (BindCardFirstStepFragment)fragment;
            if (!fragment2.hideKeyboard()) {
                if (UiHelper.isClickValid()) {
                    // With no card number typed there is no confirmation, and the page exits
                    // immediately.
                    if (fragment2.hasCardNumberInput()) {
                        showExitDialog();
                    } else {
                        navigateAfterExit();
                    }
                }
            }
        } else {
            if (UiHelper.isClickValid()) {
                navigateAfterExit();
            }
        }
    }

    public void showExitDialog() {
        // The dialog is built once and cached, so later back presses reuse the same instance and
        // only call show.
        if (exitDialog == null) {
            exitDialog = PayUtils.showCommonDialog(this, this.getString(R.string.tt_cj_pay_add_new_bank_card_exit_dialog_confirm_desc),
                    "", this.getString(R.string.tt_cj_pay_add_new_bank_card_exit_dialog_confirm_yes),
                    this.getString(R.string.tt_cj_pay_add_new_bank_card_exit_dialog_confirm_no), "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before navigating so it does not outlive the
                            // activity that navigateAfterExit finishes.
                            exitDialog.dismiss();
                            navigateAfterExit();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel and the third callback both only dismiss the dialog, leaving
                            // the user on this page.
                            exitDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                        }
                    }, 0, 0, getResources().getColor(R.color.tt_cj_pay_color_new_blue),
                    false, getResources().getColor(R.color.tt_cj_pay_color_new_blue)
                    , false, getResources().getColor(R.color.tt_cj_pay_color_new_blue),
                    false, R.style.TT_CJ_Pay_Dialog_With_Layer);
        }
        exitDialog.show();
    }

    public void navigateAfterExit() {

        // Coming from activate card goes back to withdraw. Otherwise BindCardRouter reopens a page
        // for the current shared sourceType.
        if (fromActivateCard) {
            Intent intent = WithdrawActivity.createIntent(this, false);
            this.startActivity(intent);
        } else {
            BindCardRouter.startPageWithQuery(this, false,BindCardRouter.sourceType,"", false,null);
        }
        // Finishing takes this step off the back stack, so backing out of the next page does not
        // return here.
        this.finish();
        PayUtils.setActivityAddAnimation(this);
    }

    public static Intent createIntent(Context context, AgreementResponse params) {
        Intent intent = new Intent(context, BindCardFirstStepActivity.class);
        intent.putExtra("param_ul_params", params);
        return intent;
    }

    public static Intent createActivateCardIntent(Context context, AgreementResponse params) {
        Intent intent = new Intent(context, BindCardFirstStepActivity.class);
        intent.putExtra("param_ul_params", params);
        // This marks the launch so that navigateAfterExit returns to withdraw instead of asking
        // BindCardRouter.
        intent.putExtra(fromActivateCardKey, true);
        return intent;
    }

    public void setBackDisabled(boolean backDisabled) {
        this.backDisabled = backDisabled;
    }
}
