/*
 * Starts the withdraw flow with no fragment of its own. createFirstFragment sets a nearly
 * transparent background, fires the withdraw-create request and returns null. Success and failure
 * responses both go through handleCreateResponse. It moves to the UI thread and passes the JSON,
 * the request start time and a hide-loading callback to WithdrawNavigator. A pending request is
 * cancelled in onDestroy.
 */
package com.android.ttcjpaysdk.paymanager.withdraw.activity;

import g.channel.union.BaseIntentFragment;
import g.channel.union.CashierManager;
import g.channel.union.PayUtils;
import g.channel.union.RequestCallback;
import g.channel.union.SingleFragmentActivity2;
import g.channel.union.WithdrawNavigator;
import g.channel.union.RequestCall;

import org.json.JSONObject;

public class WithdrawMainActivity extends SingleFragmentActivity2 {

    private RequestCall withdrawRequest;
    private long requestTime = 0L;

    @Override
    public BaseIntentFragment createFirstFragment() {
        // Debug mode turns off the title and hides loading, but execute then calls showLoading in
        // either mode.
        if (CashierManager.getInstance().isDebugMode()) {
            CashierManager.getInstance().setShowTitle(false);
            setRootBackgroundColor("#01000000");
            hideLoading();
        } else {
            setRootBackgroundColor("#01000000");
            showLoading();
        }
        execute();
        return null;
    }

    @Override
    public String getRootBackgroundColor() {
        if (CashierManager.getInstance().isDebugMode()) {
        }
        return "#01000000";
    }


    @Override
    public void onFinish() {
        PayUtils.setActivityFadeAnimation(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // withdrawRequest is set only by execute, so the null check covers an activity destroyed
        // before the request was created.
        if (withdrawRequest != null) {
            withdrawRequest.cancel();
        }
    }

    private void execute() {
        // Captured before the request is created and passed along with the response, so the time
        // covers the whole request.
        final long startTime = System.currentTimeMillis();
        withdrawRequest = WithdrawNavigator.getWithdrawCreateRequest(new RequestCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                handleCreateResponse(json, startTime);
            }

            @Override
            public void onFailure(JSONObject json) {
                handleCreateResponse(json, startTime);
            }
        });
        showLoading();
    }

    private void handleCreateResponse(final JSONObject response, final long startTime) {
        // View changes run through runOnUiThread because the request callback is not assumed to be
        // on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRootBackgroundColor("#01000000");
                // The LoadingHandle lets the navigator hide this activity's loading indicator when
                // it decides.
                WithdrawNavigator.processWithdrawCreateResponse(WithdrawMainActivity.this, response, true, startTime, new PayUtils.LoadingHandle() {
                    @Override
                    public void hideLoading() {
                        WithdrawMainActivity.this.hideLoading();
                    }
                });
            }
        });
    }

    @Override
    public boolean isDarkStatusBar() {
        return false;
    }
}
