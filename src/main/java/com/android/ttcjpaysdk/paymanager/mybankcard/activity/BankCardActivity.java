/*
 * Hosts the bank card list screen, whose first fragment is a lazily created BankCardListFragment.
 * The activity turns on full-screen mode, styles the window and adds a swipe-back helper with a
 * transparent mask. onChanged is the only path here that toggles swipe-back, and it ignores calls
 * made before setupViews has created the helper.
 */
package com.android.ttcjpaysdk.paymanager.mybankcard.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import g.channel.union.BaseIntentFragment;
import g.channel.union.BindCardActivity;
import g.channel.union.BankCardListFragment;
import g.channel.union.ActivityStyler;
import g.channel.union.SwipeBackHelper;

public class BankCardActivity extends BindCardActivity {

    private BankCardListFragment contentDelegate;
    private SwipeBackHelper titleBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // enableFullScreen runs before super.onCreate, so it takes effect ahead of anything the
        // base onCreate does.
        enableFullScreen();
        super.onCreate(savedInstanceState);
        setStatusBar(rootLayout);
    }

    @Override
    public void setupViews() {
        ActivityStyler.styleWindow(this);
        titleBar = new SwipeBackHelper(this);
        titleBar.setMaskColor("#00000000");
        onChanged(true);
    }

    @Override
    public BaseIntentFragment createFirstFragment() {
        // Caching the fragment makes repeated calls return the same instance.
        if (contentDelegate == null) {
            contentDelegate = new BankCardListFragment();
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
    public boolean shouldRegisterReceivers() {
        return false;
    }

    @Override
    public void onUntiedBankCardBound() {

    }
}
