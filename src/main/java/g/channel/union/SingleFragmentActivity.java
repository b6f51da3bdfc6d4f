/*
 * Base activity that hosts one fragment, supplied by the subclass through createFragment, in a
 * shared single-container layout with swipe-back support. It listens for two local broadcasts: one
 * finishes every open instance, the other only instances flagged with setFinishOnStep. finish
 * picks an exit animation from those flags and then broadcasts the H5 finish action. The receivers
 * are registered in onCreate and unregistered in onDestroy.
 */
package g.channel.union;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

public abstract class SingleFragmentActivity extends PayBaseActivity {
    public SwipeBackHelper swipeBackHelper;

    private AllPageFinishReceiver allPageFinishReceiver = new AllPageFinishReceiver();
    /**
     * When set, finish uses the fade animation instead of the default one.
     */
    private boolean finishAll = false;

    private StepFinishReceiver stepFinishReceiver = new StepFinishReceiver();
    // 不播放退场动画
    private boolean finishOnStep = false;


    public ViewGroup rootView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LocalBroadcastManager delivers within this process to every registered receiver, so each
        // live instance reacts to the same broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(allPageFinishReceiver,
                new IntentFilter("com.android.ttcjpaysdk.bind.card.all.page.finish.action"));
        LocalBroadcastManager.getInstance(this).registerReceiver(stepFinishReceiver,
                new IntentFilter("com.android.ttcjpaysdk.bind.card.step.finish.action"));
        ActivityStyler.styleWindow(this);
        setContentView(R.layout.tt_cj_pay_activity_single_fragment_layout);
        // This must follow setContentView, since the fragment container exists only once the
        // layout is set.
        addFragment();
        rootView = (ViewGroup) findViewById(R.id.tt_cj_pay_single_fragment_activity_root_view);
        rootView.setBackgroundColor(getResources().getColor(R.color.tt_cj_pay_color_white));
        ActivityStyler.styleRootLayout(this, rootView);
        swipeBackHelper = new SwipeBackHelper(this);
        // A fully transparent mask color.
        swipeBackHelper.setMaskColor("#00000000");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (allPageFinishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(allPageFinishReceiver);
        }
        if (stepFinishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stepFinishReceiver);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // finishAll is checked first, so it wins when both flags are set.
        if (finishAll) {
            PayUtils.setActivityFadeAnimation(this);
        } else if (finishOnStep) {
            overridePendingTransition(0, 0);
        } else {
            // With neither flag set, the animation comes from setActivityAddAnimation.
            PayUtils.setActivityAddAnimation(this);
        }
        // 关闭h5页面
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.android.ttcjpaysdk.ttcjpaywebview.finish.all.h5.activity.action"));

    }


    private void addFragment() {
        // After a recreation the fragment manager restores the fragment, so adding another here
        // would stack a duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.tt_cj_pay_single_fragment_container) != null) {
            return;
        }
        Fragment fragment = createFragment();
        // commitAllowingStateLoss does not throw when the activity's state has already been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.tt_cj_pay_single_fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    public void setFinishAll(boolean finishAll) {
        this.finishAll = finishAll;
    }

    public void setFinishOnStep(boolean finishOnStep) {
        this.finishOnStep = finishOnStep;
    }


    public abstract Fragment createFragment();

    class AllPageFinishReceiver extends BroadcastReceiver {

        private AllPageFinishReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // Instances that are already finishing are skipped, so a broadcast arriving during a
            // finish does not call finish again.
            if (isFinishing()) {
                return;
            }
            if ("com.android.ttcjpaysdk.bind.card.all.page.finish.action".equals(intent.getAction())) {
                finish();
                // Called after finish, this replaces the animation that finish chose with none.
                overridePendingTransition(0, 0);
            }
        }
    }

    class StepFinishReceiver extends BroadcastReceiver {

        private StepFinishReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                return;
            }
            // Instances not flagged with setFinishOnStep ignore this broadcast.
            if (!finishOnStep) {
                return;
            }
            if ("com.android.ttcjpaysdk.bind.card.step.finish.action".equals(intent.getAction())) {
                finish();
                overridePendingTransition(0, 0);
            }
        }
    }
}
