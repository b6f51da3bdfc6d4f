/*
 * Drives a payment screen with a countdown that survives the fragment being stopped and started
 * again. While the countdown runs, onStop stops the timer and records the pause time. onStart then
 * subtracts the elapsed whole seconds from deadline and either resumes the timer or treats the
 * countdown as expired. CountdownHandler receives tick and finish messages and writes the
 * formatted time into countdownView when payType is 1, or into titleText otherwise. Both paths
 * share the active, pauseTime, deadline and remainingSeconds fields, and an expiry shows the
 * finish dialog unless the stored result has code 0.
 */
package g.channel.union;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayResult;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment 支持
 */
@Keep
public class PayFragment extends BaseIntentFragment {
    /**
     * Only shown by showCountdownView, and only when payType is 1.
     */
    private View confirmLayer;
    private ImageView iconView;
    private ImageView secondaryIconView;
    private TextView countdownView;
    /**
     * Its pending messages are dropped in onDestroyView and on every network state change.
     */
    private RefreshHandler handler;
    private PayDialog confirmDialog;
    private TextView confirmView;
    private PayDialog bottomTipView;
    private TextView titleText;

    /**
     * Written only by setHidden in the code here.
     */
    private volatile boolean loading = false;
    private CountdownHandler countdownHandler;
    private int remainingSeconds = 0;
    /**
     * True while the countdown runs; onStop records a pause only when it is set.
     */
    private AtomicBoolean active = new AtomicBoolean(false);
    /**
     * Wall-clock milliseconds taken in onStop; 0 means there is no paused countdown to restore.
     */
    private long pauseTime;
    private volatile boolean isResumed = false;
    /**
     * Treated as whole seconds in onStart; reset to 0 on expiry or when onStop finds no running
     * countdown.
     */
    private long deadline = -1;
    /**
     * These three requests are cancelled together in onDestroyView.
     */
    private AsyncRequest changePayTypeRequest;
    private AsyncRequest pollTask;
    private AsyncRequest cancelTask;

    /**
     * Does nothing unless payType is 1 and confirmLayer exists and is GONE, so repeated calls do
     * not restart the animation.
     */
    public void showCountdownView() {
        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.payType == 1) {
            View confirmLayer = this.confirmLayer;
            if (confirmLayer != null && confirmLayer.getVisibility() == View.GONE) {
                AnimationHelper.animateVisibility(this.confirmLayer, true, getActivity(), null, 200);
            }
        }
    }

    @Override
    public void setHidden(boolean hidden) {
        loading = hidden;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Layout is recomputed only for screen orientation modes 1, -1 and 3.
        if (CashierManager.getInstance().getScreenOrientation() == 1 || CashierManager.getInstance().getScreenOrientation() == -1 || CashierManager.getInstance().getScreenOrientation() == 3) {
            updateLayoutForConfig(newConfig);
            adjustLayout(newConfig);
        }
    }

    @Override
    public void onDestroyView() {
        // Queued refreshes and the timer are stopped before the requests and dialogs are released,
        // and super runs last.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Passes true here, while onStop passes false when it only pauses the countdown.
        stopTimer(true);
        if (this.pollTask != null) {
            this.pollTask.cancel();
        }
        if (this.changePayTypeRequest != null) {
            this.changePayTypeRequest.cancel();
        }
        if (this.cancelTask != null) {
            this.cancelTask.cancel();
        }

        if (this.bottomTipView != null) {
            this.bottomTipView.dismiss();
        }

        if (this.confirmDialog != null) {
            this.confirmDialog.dismiss();
        }

        super.onDestroyView();
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkConnected) {
        // Reports 300 when the network is connected and 0 when it is not, tagged with the
        // activity's current pay type.
        if (getActivity() != null && getActivity() instanceof PaymentView) {
            ((PaymentView) getActivity()).reportResult("#4D000000", 0, ((PaymentView) getActivity()).getPayType(), isNetworkConnected ? 300 : 0);
        }
        // With the result cleared, a later countdown expiry will show the finish dialog.
        CashierManager.getInstance().setResult((TTCJPayResult) null);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        onVisibilityChanged(isNetworkConnected, true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Shown again: calls hideLoading(true), whereas onResume calls it with false.
            hideLoading(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideLoading(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Elapsed pause time is measured from the pauseTime stamp that onStop recorded.
        long pauseInterval = System.currentTimeMillis() - this.pauseTime;
        // A pauseTime of 0 means onStop found no running countdown or a reset already happened, so
        // there is nothing to restore.
        if (this.isResumed || this.pauseTime <= 0) {
            return;
        }
        // 倒计时仍在运行时无需恢复
        if (!active.get()) {
            // Integer division drops the partial second; for example, deadline 60 after a 25,400
            // ms pause gives 60 - 25 = 35 seconds left, while a 61,000 ms pause gives -1 and takes
            // the expired branch.
            long remainingSeconds = deadline - pauseInterval / 1000;
            if (remainingSeconds > 0) {
                // 还没超时,待恢复
                this.remainingSeconds = (int) remainingSeconds;

                // Created on first use, so a restore can run even if no handler existed before.
                if (countdownHandler == null) {
                    countdownHandler = new CountdownHandler(this);
                }
                if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.countdownEnabled) {
                    if (CashierManager.cashDeskInfo.cashierInfo.payType == 1) {
                        countdownView.setText(formatRemainingTime(mContext, this.remainingSeconds * 1000));
                    } else {
                        titleText.setText(formatRemainingTime(mContext, this.remainingSeconds * 1000));
                    }
                }
                resumeTimer();
            } else {
                // 待恢复，已经过期
                active.set(false);
                pauseTime = 0;
                deadline = 0;
                this.remainingSeconds = 0;
                if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.countdownEnabled) {
                    if (CashierManager.cashDeskInfo.cashierInfo.payType == 1) {
                        countdownView.setText(formatRemainingTime(mContext, this.remainingSeconds * 1000));
                    } else {
                        titleText.setText(formatRemainingTime(mContext, this.remainingSeconds * 1000));
                    }
                }
                if (CashierManager.getInstance().getResult() == null || CashierManager.getInstance().getResult().getCode() != 0) {
                    showFinishDialog();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isResumed) {
            return;
        }
        // The countdown is not running, so all pause state is zeroed and onStart will skip the
        // restore.
        if (!this.active.get()) {
            // 没有启动
            this.pauseTime = 0;
            this.deadline = 0;
            this.remainingSeconds = 0;
            return;
        }
        // Stops the timer first and then stamps the pause time, which onStart uses to work out the
        // elapsed time.
        stopTimer(false);
        this.pauseTime = System.currentTimeMillis();
    }

    /**
     * Because this is an inner class, getActivity and clearChannelData act on the enclosing
     * PayFragment, while the refresh goes through the weakly held reference.
     */
    class RefreshHandler extends Handler {
        WeakReference<BaseIntentFragment> activityRef;

        public RefreshHandler(BaseIntentFragment activity) {
            activityRef = new WeakReference<BaseIntentFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseIntentFragment activity = activityRef.get();
            if (activity != null && activity instanceof PayFragment) {
                ((PayFragment) activity).refreshPayView(true, true);
                if (getActivity() != null && getActivity() instanceof PaymentView) {
                    clearChannelData(((PaymentView)getActivity()).getPayType());
                }
            }
        }

    }

    /**
     * Being static and holding only a weak reference, a queued message does not keep a destroyed
     * fragment reachable, and messages that arrive after collection are ignored.
     */
    static class CountdownHandler extends Handler {
        WeakReference<BaseIntentFragment> activityRef;

        public CountdownHandler(BaseIntentFragment activity) {
            activityRef = new WeakReference<BaseIntentFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseIntentFragment activity = activityRef.get();
            if (null == activity || !(activity instanceof PayFragment)) {
                return;
            }

            PayFragment payFragment = ((PayFragment)activity);
            // what 0 is a tick whose arg1 holds the remaining seconds; what 17 ends the countdown.
            switch (msg.what) {
                case 0:
                    if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.countdownEnabled) {
                        if (CashierManager.cashDeskInfo.cashierInfo.payType == 1) {
                            if (payFragment.countdownView != null) {
                                payFragment.countdownView.setText(formatRemainingTime(payFragment.mContext, msg.arg1 * 1000));
                            }
                        } else {
                            payFragment.titleText.setText(formatRemainingTime(payFragment.mContext, msg.arg1 * 1000));
                        }
                    }
                    break;
                case 17:
                    // 倒计时结束
                    payFragment.active.set(false);
                    payFragment.pauseTime = 0;
                    payFragment.deadline = 0;
                    payFragment.remainingSeconds = 0;

                    if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.countdownEnabled) {
                        if (CashierManager.cashDeskInfo.cashierInfo.payType == 1) {
                            if (payFragment.countdownView != null) {
                                payFragment.countdownView.setText(formatRemainingTime(payFragment.mContext, msg.arg1 * 1000));
                            }
                        } else {
                            payFragment.titleText.setText(formatRemainingTime(payFragment.mContext, msg.arg1 * 1000));
                        }
                    }
                    // Passes 20 when payType is 3 or 4 and 24 otherwise, which includes the case
                    // where cashDeskInfo is null.
                    AnimationHelper.updateTextState(payFragment.confirmView, false, true, CashierManager.cashDeskInfo != null && (CashierManager.cashDeskInfo.cashierInfo.payType == 3 || CashierManager.cashDeskInfo.cashierInfo.payType == 4) ? 20 : 24);

                    // The finish dialog is skipped only when a result exists with code 0.
                    if (CashierManager.getInstance().getResult() == null || CashierManager.getInstance().getResult().getCode() != 0) {
                        payFragment.showFinishDialog();
                    }
                    break;
            }


        }
    }
}
