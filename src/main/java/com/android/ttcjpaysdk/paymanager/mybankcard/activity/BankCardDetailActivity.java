/*
 * Hosts the bank card detail screen around a lazily created BankCardDetailFragment, with
 * full-screen mode, window styling and swipe-back turned on in setupViews. Unlike the list screen,
 * it reacts to onUntiedBankCardBound by closing itself with no exit animation.
 */
package com.android.ttcjpaysdk.paymanager.mybankcard.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import g.channel.union.BaseIntentFragment;
import g.channel.union.BindCardActivity;
import g.channel.union.BankCardDetailFragment;
import g.channel.union.ActivityStyler;
import g.channel.union.SwipeBackHelper;

public class BankCardDetailActivity extends BindCardActivity {

    private BankCardDetailFragment contentDelegate;
    private SwipeBackHelper titleBar;

    @Override
    public void onUntiedBankCardBound() {
        // The isFinishing check keeps a repeated callback from finishing an activity that is
        // already closing, and overridePendingTransition(0, 0) after finish suppresses the exit
        // animation.
        if (!isFinishing()) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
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

        if (contentDelegate == null) {
            contentDelegate = new BankCardDetailFragment();
        }

        return contentDelegate;
    }

    @Override
    public void onChanged(boolean isSupportSwipePop) {
        if (titleBar != null) {
            titleBar.setSwipeEnabled(isSupportSwipePop);
        }
    }
}
