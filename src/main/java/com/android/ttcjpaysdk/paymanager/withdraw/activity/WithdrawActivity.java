/*
 * Hosts the withdraw fragment and restarts its data query when the activity gets a new intent or a
 * local QUERY_DATA_ACTION broadcast. It closes when a FINISH_ACTION broadcast arrives. Both
 * receivers are registered in onCreate and unregistered in onDestroy. The query's payment type
 * comes from the shared CashierManager.withdrawMethod when it is set, and is "quickpay" otherwise.
 * Pressing back sends result code 203 through the CashierManager callback, then closes this page
 * and calls PayUtils.finishAllPages.
 */
package com.android.ttcjpaysdk.paymanager.withdraw.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import g.channel.union.BaseIntentFragment;
import g.channel.union.CashierManager;
import g.channel.union.PayUtils;
import g.channel.union.UiHelper;
import g.channel.union.SingleFragmentActivity2;
import g.channel.union.WithdrawFragment;

public class WithdrawActivity extends SingleFragmentActivity2 {

    private WithdrawQueryReceiver queryDataReceiver = new WithdrawQueryReceiver();
    private WithdrawFinishReceiver finishReceiver2 = new WithdrawFinishReceiver();
    /**
     * Created lazily by createFirstFragment. Until then it is null, and both onNewIntent and the
     * query receiver skip the query.
     */
    private WithdrawFragment fragment;
    public static final String QUERY_DATA_ACTION = "com.android.ttcjpaysdk.withdraw.start.query.data.action";
    public static final String FINISH_ACTION = "com.android.ttcjpaysdk.withdraw.finish.myself.action";
    public static final String EXTRA_SHOW_LOADING = "param_show_loading";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(queryDataReceiver, new IntentFilter(QUERY_DATA_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver2, new IntentFilter(FINISH_ACTION));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (fragment != null) {
            // Shows loading when the extra is missing; createIntent always sets it, so its caller
            // decides.
            boolean showLoading = intent.getBooleanExtra(EXTRA_SHOW_LOADING, true);
            fragment.startQuery(showLoading, "quickpay");
        }
    }

    class WithdrawQueryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (QUERY_DATA_ACTION.equals(intent.getAction())) {
                if (fragment != null) {
                    if (CashierManager.withdrawMethod != null) {
                        // This receiver reads the "is_show_loading" key, not EXTRA_SHOW_LOADING,
                        // and runs the query without a loading indicator when that key is absent.
                        boolean showLoading = false;
                        if (intent.hasExtra("is_show_loading")) {
                            showLoading = intent.getBooleanExtra("is_show_loading", false);
                        }
                        fragment.startQuery(showLoading, CashierManager.withdrawMethod.paymentType);
                    } else {
                        fragment.startQuery(true, "quickpay");
                    }
                }
            }
        }
    }

    class WithdrawFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is not checked here because the receiver is registered only for
            // FINISH_ACTION.
            if (isFinishing()) {
                return;
            }
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public BaseIntentFragment createFirstFragment() {
        if (fragment == null) {
            fragment = new WithdrawFragment();
        }
        return fragment;
    }

    public static Intent createIntent(Context context, boolean showLoading) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        intent.putExtra(EXTRA_SHOW_LOADING, showLoading);
        return intent;
    }

    @Override
    public String getRootBackgroundColor() {
        return "#ffffff";
    }

    @Override
    public boolean isDarkStatusBar() {
        return true;
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queryDataReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(queryDataReceiver);
        }
        if (finishReceiver2 != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver2);
        }
    }

    @Override
    public void onBackPressed() {
        // Ignores rapid repeat taps, and back presses while the activity reports itself busy.
        if (!UiHelper.isClickValid() || isBusy()) {
            return;
        }

        if (fragment != null) {
            fragment.hideKeyboard();
        }

        // Result code 203 reaches the pay callback before any page closes.
        CashierManager.getInstance().setResultCode(203)
                .notifyPayCallback();
        finish();
        // Runs after this activity's own finish, so this page is already finishing when the other
        // pages are closed.
        PayUtils.finishAllPages(this);
    }
}
