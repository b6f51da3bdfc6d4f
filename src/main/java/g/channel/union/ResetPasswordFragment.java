/*
 * Reset-password entry screen. On start it requests the user-info query and keeps the parsed
 * result. It then offers two paths: real-name verification with the user's name, or the bind-card
 * flow in forgot-password mode. Both paths show a toast while offline and do nothing until
 * userInfo is set. A failed request, or any reply that is not a CD0000 "response" object without
 * error_code, opens a retry dialog. Its footer re-sends the request and its header finishes the
 * activity.
 */
package g.channel.union;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.ttcjpaysdk.paymanager.realname.activity.RealNameVerificationActivity;
import com.android.ttcjpaysdk.view.TTCJPayTextLoadingView;

import java.util.Map;

import org.json.JSONObject;

/**
 * 重置支付密码页面
 */

public class ResetPasswordFragment extends BaseIntentFragment {
    private TitleBarHolder titleBar;
    private View nameAndPhoneLayout;
    private View bankInfoLayout;
    /**
     * Assigned whenever the reply holds a "response" object, whatever its code. Both options stay
     * inert while it is null.
     */
    private PaymentManagementInfo userInfo;
    private PayDialog dialog;
    private RequestCall requestTask;
    private TTCJPayTextLoadingView loadingView;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_reset_password;
    }

    @Override
    protected void bindViews(View view) {
        titleBar = new TitleBarHolder(view.findViewById(R.id.tt_cj_pay_titlebar_layout));
        titleBar.titleView.setText(R.string.tt_cj_pay_reset_password_title);
        nameAndPhoneLayout = view.findViewById(R.id.fl_verify_name_and_phone);
        bankInfoLayout = view.findViewById(R.id.fl_verify_bank_info);
        loadingView = (TTCJPayTextLoadingView) view.findViewById(R.id.tt_cj_pay_loading_view);
    }

    @Override
    protected void initData() {
        // Sends the request when data is initialized; the request also shows the loader.
        requestUserInfo();
    }

    @Override
    protected void initContent(View view, Bundle savedInstanceState) {
        loadingView.show();
    }

    @Override
    protected void setListeners(View view) {
        titleBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        nameAndPhoneLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!AppUtils.isNetworkAvailable(getActivity())) {
                    UiUtils.showToastRes(getActivity(), R.string.tt_cj_pay_network_error);
                    return;
                }
                // Passes userInfo.userInfo.mName to the verification screen and opens it with the
                // slide-in animations.
                if (userInfo != null) {
                    trackEvent("wallet_modify_password_new_click", "验证实名信息和短信验证码");
                    Intent intent = RealNameVerificationActivity.createIntent(mContext,
                            userInfo.userInfo.mName);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.tt_cj_pay_activity_add_in_animation, R.anim.tt_cj_pay_activity_remove_out_animation);
                }
            }
        });
        bankInfoLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!AppUtils.isNetworkAvailable(getActivity())) {
                    UiUtils.showToastRes(getActivity(), R.string.tt_cj_pay_network_error);
                    return;
                }
                if (userInfo != null) {
                    // Loader and busy are raised only if the loader is not already showing. They
                    // are cleared on the UI thread once the flow reports success.
                    if (!loadingView.isShowing()) {
                        loadingView.show();
                        setBusy(true);
                    }
                    trackEvent("wallet_modify_password_new_click", "验证银行卡信息");
                    BindCardRouter.startBindCardFlow(mContext, BindCardRouter.FORGOT_PWD_PAGE, new WithdrawService.Callback2() {
                        @Override
                        public void onSuccess() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.hide();
                                        setBusy(false);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cleanup runs before the superclass teardown, and only while the NetworkClient instance
        // exists and a context is held.
        if (NetworkClient.getInstance() != null && mContext != null) {
            if (requestTask != null) {
                requestTask.cancel();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onVisibilityChanged(boolean isCreate, boolean isVisible) {
    }

    @Override
    public void onNetworkStateChanged(boolean available) {
    }

    private void handleUserInfoResponse(JSONObject response) {
        if (getActivity() == null) {
            return;
        }

        // handled becomes 1 only for a reply without error_code whose "response" object parses
        // with code CD0000. Every other reply ends in the retry dialog.
        int handled = 0;
        loadingView.hide();
        if (!response.has("error_code") && response.has("response")) {
            JSONObject data = response.optJSONObject("response");
            if (data != null) {
                userInfo = PaymentResponseParser.parseBankCardListResponse(data);
                if ("CD0000".equals(userInfo.code)) {
                    onUserInfoReceived(userInfo);
                    handled = 1;
                }
            }
        }
        if (handled == 0) {
            showErrorDialog();
        }
    }

    private void onUserInfoReceived(PaymentManagementInfo info) {
        // Only hides the loader; the parsed info is already held in userInfo.
        loadingView.hide();
    }

    private void requestUserInfo() {
        loadingView.show();
        String url = PayUtils.getGatewayUrl(true);
        WithdrawQueryRequest request = new WithdrawQueryRequest();
        request.method = "cashdesk.wap.user.userinfo";
        request.merchant_id = CashierManager.getInstance().getMerchantId();
        request.riskInfo = PayUtils.buildBaseRequest(getActivity(), false);

        // The call is stored so onDestroyView can cancel it. Both callbacks hide the loader before
        // handling the result.
        requestTask = RequestSender.send(url, PayUtils.buildPublicParams("tp.cashdesk.user_info", request.toJsonString(), CashierManager.getInstance().getAppId()), PayUtils.buildHeaderParams(url, "tp.cashdesk.user_info"), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                loadingView.hide();
                handleUserInfoResponse(response);
            }

            @Override
            public void onFailure(JSONObject error) {
                loadingView.hide();
                if (getActivity() != null) {
                    showErrorDialog();
                }
            }
        });
    }

    private void showErrorDialog() {
        // Kept in a field so the retry handler and onDestroyView can dismiss it.
        dialog = DialogHelper.showRetryDialog(getActivity());
        if (dialog != null) {
            View header = dialog.getHeaderView();
            View footer = dialog.getFooterView();

            if (header != null) {
                header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                        PayUtils.setActivityFadeAnimation(getActivity());
                    }
                });
            }

            if (footer != null) {
                footer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            // Retry dismisses the dialog before re-sending, so another failure
                            // opens a fresh dialog.
                            dialog.dismiss();
                        }
                        requestUserInfo();
                    }
                });
            }
        }
    }

    private void trackEvent(String event, String clickValue) {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        // Adds tab_name with the chosen option's label to the common request parameters before
        // reporting.
        params.put("tab_name", clickValue);
        EventReporter.onEvent(event, params);
    }
}
