/*
 * Single-fragment activity that shows SupportBankFragment, with the BankListResponse passed in the
 * intent under supportBankKey.
 */
package com.android.ttcjpaysdk.paymanager.bindcard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import g.channel.union.BankListResponse;
import g.channel.union.SingleFragmentActivity;
import g.channel.union.SupportBankFragment;

public class BindCardSupportedBankListActivity extends SingleFragmentActivity {
    public static final String supportBankKey = "param_support_bank";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Adds nothing to the base onCreate, so swipe-back keeps whatever setting the base class
        // gives it.
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment createFragment() {
        return new SupportBankFragment();
    }

    /**
     * Despite its name, this only toggles swipe-back through swipeBackHelper, and no title bar is
     * touched here.
     */
    public void setTitleBarVisible(boolean visible) {
        swipeBackHelper.setSwipeEnabled(visible);
    }

    public static Intent createIntent(Context context, BankListResponse response) {
        Intent intent = new Intent(context, BindCardSupportedBankListActivity.class);
        intent.putExtra(supportBankKey, response);
        return intent;
    }
}
