/*
 * Hosts the payment management screen around a lazily created PaymentManagementFragment.
 * setupViews styles the window, creates a swipe-back helper with a transparent mask and turns
 * swiping on, then paints the root white and styles the root layout. onUntiedBankCardBound does
 * nothing here.
 */
package com.android.ttcjpaysdk.paymanager.mybankcard.activity;

import g.channel.union.BaseIntentFragment;
import g.channel.union.BindCardActivity;
import g.channel.union.PaymentManagementFragment;
import g.channel.union.ActivityStyler;
import g.channel.union.SwipeBackHelper;

public class PaymentManagementActivity extends BindCardActivity {

    private PaymentManagementFragment contentDelegate;
    private SwipeBackHelper titleBar;

    @Override
    public void setupViews() {
        ActivityStyler.styleWindow(this);
        titleBar = new SwipeBackHelper(this);
        titleBar.setMaskColor("#00000000");
        onChanged(true);
        setRootBackgroundColor("#ffffff");
        ActivityStyler.styleRootLayout(this, rootLayout);
    }

    @Override
    public BaseIntentFragment createFirstFragment() {
        if (contentDelegate == null) {
            contentDelegate = new PaymentManagementFragment();
        }

        return contentDelegate;
    }

    @Override
    public void onChanged(boolean isSupportSwipePop) {
        // Calls made before setupViews has created the helper are dropped rather than stored.
        if (titleBar != null) {
            titleBar.setSwipeEnabled(isSupportSwipePop);
        }
    }

    @Override
    public void onUntiedBankCardBound() {

    }
}
