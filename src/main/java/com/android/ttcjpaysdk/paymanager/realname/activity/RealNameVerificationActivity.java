/*
 * Hosts a single real-name verification fragment and closes itself when a local broadcast with
 * FINISH_ACTION arrives. The receiver is registered with LocalBroadcastManager in onCreate and
 * unregistered in onDestroy, so only broadcasts sent through that in-process manager while the
 * activity is alive can end it. createIntent stores the given name under the "param_name_mask"
 * extra.
 */
package com.android.ttcjpaysdk.paymanager.realname.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import g.channel.union.RealNameVerificationFragment;
import g.channel.union.SingleFragmentActivity;

public class RealNameVerificationActivity extends SingleFragmentActivity {

    /**
     * Any component in the same process can close this screen by sending a local broadcast with
     * this action.
     */
    public static final String FINISH_ACTION = "com.android.ttcjpaysdk.bind.card.realname.verification.finish.action";

    private RealNameVerificationFragment fragment;
    private RealNameFinishReceiver finishReceiver = new RealNameFinishReceiver();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter(FINISH_ACTION));
    }

    @Override
    public Fragment createFragment() {
        // Caches the fragment, so repeated calls return the same instance instead of building a
        // new one.
        if (fragment == null) {
            fragment = new RealNameVerificationFragment();
        }
        return fragment;
    }

    public static Intent createIntent(Context context, String realName) {
        Intent intent = new Intent(context, RealNameVerificationActivity.class);
        intent.putExtra("param_name_mask", realName);
        return intent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
    }

    /**
     * 接收验证结束广播并关闭页面
     */
    class RealNameFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the close when the activity is already finishing, so finish and the transition
            // override do not run twice.
            if (isFinishing()) {
                return;
            }
            if (FINISH_ACTION.equals(intent.getAction())) {
                finish();
                // Passing zero for both animation resources closes the page with no exit
                // transition.
                overridePendingTransition(0, 0);
            }
        }
    }
}
