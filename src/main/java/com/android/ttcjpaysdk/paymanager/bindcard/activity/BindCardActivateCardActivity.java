/*
 * Hosts ActivateExistingCardFragment in a single-fragment activity and decides where the user goes
 * on back. The fragment first gets a chance to hide its keyboard. Only if nothing was hidden and
 * UiHelper.isClickValid passes does the page leave: to withdraw when BindCardRouter.sourceType is
 * 1001, otherwise to the checkout counter. The static isActive flag is raised by newIntent and
 * onCreate and cleared in onDestroy.
 */
package com.android.ttcjpaysdk.paymanager.bindcard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawActivity;

import g.channel.union.SingleFragmentActivity;
import g.channel.union.BindCardRouter;
import g.channel.union.ActivateExistingCardFragment;
import g.channel.union.PayUtils;
import g.channel.union.UiHelper;

import java.util.List;

public class BindCardActivateCardActivity extends SingleFragmentActivity {
    public static boolean isActive = false;
    private boolean backDisabled = false;

    @Override
    public Fragment createFragment() {
        return new ActivateExistingCardFragment();
    }

    @Override
    public void onBackPressed() {
        // While back is disabled, back does nothing at all, not even closing the keyboard.
        if (backDisabled) {
            return;
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Index 0 is taken as the hosted fragment. If that entry is some other fragment, the
        // keyboard step is skipped.
        Fragment fragment = fragments.get(0);
        if (fragment instanceof ActivateExistingCardFragment) {
            ActivateExistingCardFragment fragment2 = (ActivateExistingCardFragment)fragment;
            if (!fragment2.hideKeyboard()) {
                if (UiHelper.isClickValid()) {
                    navigateAfterExit();
                }
            }
        } else {
            if (UiHelper.isClickValid()) {
                navigateAfterExit();
            }
        }
    }

    public void setBackDisabled(boolean backDisabled) {
        this.backDisabled = backDisabled;
    }

    private void goToWithdraw() {
        Intent intent = WithdrawActivity.createIntent(this, false);
        startActivity(intent);
        PayUtils.setActivityAddAnimation(this);
    }

    private void navigateAfterExit() {
        // Any sourceType other than 1001, such as the 1005 set by the pay flow, reopens the
        // checkout counter with the argument "3".
        if (BindCardRouter.sourceType == 1001) {
            goToWithdraw();
        } else {
            BindCardRouter.openCheckoutCounter(this, "3");
        }
    }

    public static Intent newIntent(Context context) {
        // isActive is set here as well as in onCreate, so the page counts as active from the
        // moment its intent is built.
        isActive = true;
        Intent intent = new Intent(context, BindCardActivateCardActivity.class);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActive = false;
    }
}
