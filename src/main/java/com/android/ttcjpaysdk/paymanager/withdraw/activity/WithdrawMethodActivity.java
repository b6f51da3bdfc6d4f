/*
 * Shows the withdraw method selection fragment over a dimmed, tappable background. It closes when
 * WithdrawActivity.QUERY_DATA_ACTION is broadcast locally, so the broadcast that makes
 * WithdrawActivity re-query its data also dismisses this picker. Outside taps and back presses
 * both close the fragment with animation. A back press first reports a close event to the
 * CashierManager observer.
 */
package com.android.ttcjpaysdk.paymanager.withdraw.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import g.channel.union.BaseIntentFragment;
import g.channel.union.WithdrawMethodFragment;
import g.channel.union.CashierManager;
import g.channel.union.PayUtils;
import g.channel.union.SafeClickListener;
import g.channel.union.SingleFragmentActivity2;
import g.channel.union.WithdrawNavigator;

import java.util.Map;

public class WithdrawMethodActivity extends SingleFragmentActivity2 {

    private MethodFinishReceiver closeReceiver = new MethodFinishReceiver();
    private WithdrawMethodFragment cardSelectFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for the query action, not a finish action, so any sender of that query request
        // also closes this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter(WithdrawActivity.QUERY_DATA_ACTION));
        // A tap on the dimmed root outside the fragment closes the picker with animation.
        rootLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                closeWithAnimation(cardSelectFragment);
            }
        });
        // Fades the overlay from alpha 0x01 to alpha 0x4D, about 30% black.
        animateBackground(rootLayout, 0x01000000, 0x4D000000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (closeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        }
    }

    @Override
    public BaseIntentFragment createFirstFragment() {
        if (cardSelectFragment == null) {
            cardSelectFragment = new WithdrawMethodFragment();
        }
        return cardSelectFragment;
    }

    class MethodFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips a second finish when the activity is already closing.
            if (isFinishing()) {
                return;
            }
            if (WithdrawActivity.QUERY_DATA_ACTION.equals(intent.getAction())) {
                finish();
            }
        }
    }

    @Override
    public void onFinish() {
        PayUtils.setActivityFadeAnimation(this);
    }

    @Override
    public void onBackPressed() {
        // The close event is reported before the closing animation starts, and only on back
        // presses, not on outside taps.
        reportCloseEvent();
        closeWithAnimation(cardSelectFragment);
    }

    @Override
    public boolean isDarkStatusBar() {
        return false;
    }

    @Override
    public String getRootBackgroundColor() {
        return "#01000000";
    }

    private void reportCloseEvent() {
        // Nothing is reported unless withdrawCashDeskInfo is set, even though the event is sent to the
        // observer.
        if (CashierManager.withdrawCashDeskInfo == null) {
            return;
        }

        Map<String, String> params = WithdrawNavigator.buildEventParams(this, null);

        // The event is dropped without error when there is no manager instance or no observer.
        if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_tixian_cardselect_close", params);
        }
    }
}
