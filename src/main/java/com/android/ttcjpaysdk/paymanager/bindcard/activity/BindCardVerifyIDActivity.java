/*
 * Hosts BindCardInputFragment during card binding, with swipe-back off. createIntent packs the
 * agreement response, the card data, the security info, a reset-password flag and the user
 * agreement list into extras under this class's key constants. Back is ignored while backDisabled
 * is set. Otherwise a press that hides the fragment's keyboard does nothing more, and a later
 * valid press finishes the activity, returning to whichever page launched it.
 */
package com.android.ttcjpaysdk.paymanager.bindcard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.android.ttcjpaysdk.data.TTCJPayUserAgreement;

import g.channel.union.SecurityInfo;
import g.channel.union.AgreementResponse;
import g.channel.union.BankCardInfo;
import g.channel.union.SingleFragmentActivity;
import g.channel.union.BindCardInputFragment;
import g.channel.union.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class BindCardVerifyIDActivity extends SingleFragmentActivity {
    public static final String cardAddInfoKey = "param_card_add_info";
    public static final String bankCardInfoKey = "param_bank_card_info";
    public static final String userInfoKey = "param_user_info";
    public static final String isFromResetPasswordKey = "param_is_from_reset_password";
    public static final String bankAgreementsKey = "param_bank_agreements";
    public boolean backDisabled = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnStep(true);
        swipeBackHelper.setSwipeEnabled(false);
    }

    @Override
    public Fragment createFragment() {
        return new BindCardInputFragment();
    }

    @Override
    public void onBackPressed() {
        if (backDisabled) {
            return;
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Index 0 is taken as the hosted fragment. Any other fragment there finishes at once on a
        // valid click.
        Fragment fragment = fragments.get(0);
        if (fragment instanceof BindCardInputFragment) {
            BindCardInputFragment fragment2 = (BindCardInputFragment)fragment;
            if (!fragment2.hideKeyboard()) {
                if (UiHelper.isClickValid()) {
                    // Unlike the first-step page, back here simply finishes, with no dialog or
                    // router call.
                    finish();
                }
            }
        } else {
            if (UiHelper.isClickValid()) {
                finish();
            }
        }
    }

    public void setBackDisabled(boolean backDisabled) {
        this.backDisabled = backDisabled;
    }

    public static Intent createIntent(Context context, AgreementResponse params, BankCardInfo bindCardData, SecurityInfo userInfo, boolean isFromReset,
                                      ArrayList<TTCJPayUserAgreement> agreementList) {
        Intent intent = new Intent(context, BindCardVerifyIDActivity.class);
        intent.putExtra(cardAddInfoKey, params);
        intent.putExtra(bankCardInfoKey, bindCardData);
        intent.putExtra(userInfoKey, userInfo);
        intent.putExtra(isFromResetPasswordKey, isFromReset);
        // The agreements go in as a parcelable list extra, so TTCJPayUserAgreement must be
        // Parcelable for this to compile.
        intent.putParcelableArrayListExtra(bankAgreementsKey, agreementList);
        return intent;
    }
}
