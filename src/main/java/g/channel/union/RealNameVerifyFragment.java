/*
 * Collects a six-digit code on a full-screen real-name check page and submits it with the password
 * as a trade confirmation. bindViews reads the name, password, pay type, payment method and card
 * number from fragment parameters and logs an impression. initContent then shows the tip, attaches
 * the text watcher and opens the custom keyboard. Reaching six characters makes submitTrade send a
 * PayRequest and set processing and the busy state. handleTradeResult clears them and acts on the
 * response code, which can open SMS verification, a web page or another fragment, show an error,
 * or finish the activity. A failed or unreadable response offers a dialog to clear the input or
 * resend the current code.
 */
package g.channel.union;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ttcjpaysdk.ttcjpayactivity.TTCJPayFullScreenSMSVerificationActivity;
import com.android.ttcjpaysdk.view.TTCJPayKeyboardView;
import com.android.ttcjpaysdk.view.TTCJPayPasteAwareEditText;
import com.android.ttcjpaysdk.view.TTCJPayTextLoadingView;
import com.android.ttcjpaysdk.web.H5Activity;

import java.util.Map;

import org.json.JSONObject;

public class RealNameVerifyFragment extends BaseIntentFragment {

    private View backView;
    private TextView tipsView;
    private TTCJPayPasteAwareEditText codeInput;
    private TTCJPayTextLoadingView loadingView;
    private KeyboardHelper keyboard;
    private TextView errorView;
    private ImageView clearView;
    /**
     * Kept so onDestroyView can cancel a trade request still pending.
     */
    private RequestCall tradeCall;

    private String realName;
    /**
     * Read from the fragment parameters, signed before sending and passed unchanged to the SMS
     * verification activity.
     */
    private String password;
    /**
     * Chooses the branches inside handleTradeResult and is stored as the pre-selected payment
     * after a CD0000 result, while paymentMethod becomes the request method's paymentType.
     */
    private String payType;
    private String paymentMethod;
    private String cardNo;

    /**
     * True from sending until handleTradeResult runs; while it is set the back button does
     * nothing.
     */
    private boolean processing = false;

    /**
     * Set just before sending; trackTradeResult reports the time elapsed since then as
     * loading_time.
     */
    private long startTime;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_full_screen_verifiy_real_name;
    }

    @Override
    protected void bindViews(View rootView) {

        View titleLayout = rootView.findViewById(R.id.tt_cj_pay_titlebar_layout);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.tt_cj_pay_color_full_screen_gray));
        backView = rootView.findViewById(R.id.tt_cj_pay_back_view);
        tipsView = rootView.findViewById(R.id.tv_tips);
        TTCJPayKeyboardView keyboardView = rootView.findViewById(R.id.tt_cj_pay_keyboard_view);
        keyboard = new KeyboardHelper(true, keyboardView, true);

        codeInput = rootView.findViewById(R.id.et_verification_code);
        clearView = rootView.findViewById(R.id.iv_close);
        errorView = rootView.findViewById(R.id.tv_error_tips);
        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 4) {
            errorView.setTextColor(Color.parseColor("#fe2c55"));
        }

        loadingView = rootView.findViewById(R.id.tt_cj_pay_loading_view);

        // Read in bindViews so that realName is ready when initContent builds the tip.
        realName = getStringParam("tt_cj_pay_verified_real_name");
        password = getStringParam("tt_cj_pay_verified_real_name_pwd");
        payType = getStringParam("tt_cj_pay_verified_real_name_pay_type");
        paymentMethod = getStringParam("tt_cj_pay_verified_real_name_payment_method");
        cardNo = getStringParam("tt_cj_pay_verified_real_name_card_no");

        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_riskcontrol_identified_page_imp", params);
        }
    }

    @Override
    protected void initContent(View contentView, Bundle state) {
        showTips(realName);
        addCodeWatcher();
        codeInput.requestFocus();
        keyboard.show(getActivity(), codeInput);

        // Long press, text selection and the action mode are all disabled; returning false from
        // onCreateActionMode aborts the mode, so no copy or paste menu appears.
        codeInput.setLongClickable(false);
        codeInput.setTextIsSelectable(false);
        codeInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean rightInAnim) {

    }

    @Override
    public void onNetworkStateChanged(boolean connected) {

    }

    /**
     * Colors only the name inside the formatted tip. For example, with the name found at index 5
     * and 2 characters long, the span covers 5 to 7. If indexOf finds no match, tipsView is left
     * unchanged.
     */
    private void showTips(String name) {
        SpannableString spannableString = new SpannableString(
                mContext.getResources().getString(R.string.tt_cj_pay_verification_real_name_tips, name));
        int start = spannableString.toString().indexOf(name);
        if (start >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(
                    mContext.getResources().getColor(R.color.tt_cj_pay_color_black_34)),
                    start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsView.setText(spannableString);
        }
    }

    @Override
    protected void setListeners(View rootView) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is ignored while a trade request is in flight.
                if (getActivity() != null && !processing) {
                    getActivity().onBackPressed();
                }
            }
        });
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also runs the watcher, which hides the clear icon for the
                // empty input.
                codeInput.setText("");
                errorView.setText("");
            }
        });
    }

    private void addCodeWatcher() {
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
                // Submits whenever the text becomes exactly six characters, so clearing and
                // retyping submits again; the empty text set after an error never does.
                if (s.toString().length() == 6) {
                    submitTrade(s.toString());
                    Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
                    if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
                        CashierManager.getInstance().getObserver().onEvent("wallet_riskcontrol_identified_page_input", params);
                    }
                }
            }
        });
    }

    private void submitTrade(String verifyCode) {
        // Nothing is sent when cashDeskInfo or the activity is missing, or when createPayRequest
        // returns null, and processing stays false.
        if (CashierManager.cashDeskInfo == null || getActivity() == null) {
            return;
        }
        PaymentMethodInfo method = new PaymentMethodInfo();
        // The method carries only the card number and payment type passed in as parameters;
        // createPayRequest builds the rest.
        method.tradeNo = cardNo;
        method.paymentType = paymentMethod;
        PayRequest payRequest = PayUtils.createPayRequest(
                getActivity(), CashierManager.cashDeskInfo, method);
        if (payRequest == null) {
            return;
        }
        // The password is sent in signed form, and secureParams names pwd as its encrypted field.
        // Keep fieldNames in step if the password field changes.
        payRequest.pwd = PayUtils.signRequest(password);
        payRequest.pwdType = "2";
        payRequest.secureParams = new SecureRequestParams();
        payRequest.secureParams.version = 1;
        payRequest.secureParams.primaryType = 2;
        payRequest.secureParams.secondaryType = 1;
        payRequest.secureParams.fieldNames.add("pwd");
        payRequest.reqType = "2";
        payRequest.verifyCode = verifyCode;
        String gatewayUrl = PayUtils.getGatewayUrl(true);

        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Both outcomes go through handleTradeResult, which tells them apart by the
                // error_code and response keys.
                handleTradeResult(data, password, payType);
            }

            @Override
            public void onFailure(JSONObject data) {
                handleTradeResult(data, password, payType);
            }
        };

        startTime = System.currentTimeMillis();
        tradeCall = RequestSender.send(gatewayUrl,
                PayUtils.buildPublicParams("tp.cashdesk.trade_confirm", payRequest.toJsonString(), null),
                PayUtils.buildHeaderParams(gatewayUrl, "tp.cashdesk.trade_confirm"), callback);
        // processing and the busy state are set only after the request has been handed to
        // RequestSender.
        processing = true;
        setBusy(true);
        loadingView.show();
    }

    /**
     * A body with error_code, or without a usable response object, shows the retry dialog and
     * tracks a failure with a null code. Otherwise the parsed code is tracked and the branches
     * below run on the UI thread.
     */
    private void handleTradeResult(JSONObject data, String password, final String payType) {
        processing = false;
        setBusy(false);
        loadingView.hide();
        if (data.has("error_code")) {
            showRetryDialog();
            trackTradeResult(false, null);
            return;
        }
        if (data.has("response")) {
            JSONObject resObj = data.optJSONObject("response");
            if (resObj != null) {
                final TradeConfirmResponse result = AggregatePayParser.parsePayResult(resObj);
                trackTradeResult(true, result.code);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For CD0000, a TradeEvent is posted only for balance or quickpay, then
                        // the pay type is saved and the activity finishes after 300 ms.
                        if ("CD0000".equals(result.code)) {
                            if ("balance".equals(payType)
                                    || "quickpay".equals(payType)) {
                                EventBus2.INSTANCE.postEvent(new TradeEvent(
                                        -1, 3,
                                        CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 1, true));
                            }
                            WithdrawPrefs.putString2("tt_cj_pay_aggregate_payment_pre_selected_payment", RealNameVerifyFragment.this.payType);
                            finishDelayed(300);
                        } else if ("CD0002".equals(result.code)) {
                            // The SMS page gets the security info mobile for quickpay and the
                            // response's mobile for balance; for any other pay type it is empty.
                            String mobile = "";
                            if ("quickpay".equals(payType)) {
                                if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.securityInfo != null) {
                                    mobile = CashierManager.cashDeskInfo.securityInfo.mobile;
                                }
                            } else if ("balance".equals(payType)) {
                                mobile = result.mobile;
                            }
                            Intent intent = TTCJPayFullScreenSMSVerificationActivity.newIntent(
                                    getActivity(), mobile, RealNameVerifyFragment.this.password, RealNameVerifyFragment.this.payType, paymentMethod, cardNo, result.nickname);
                            getActivity().startActivity(intent);
                            PayUtils.setActivityAddAnimation(getActivity());
                        } else if ("CD0001".equals(result.code)) {
                            // For CD0001, the pay callback receives result code 108 before every
                            // page and this activity close.
                            CashierManager.getInstance().setResultCode(108).notifyPayCallback();
                            PayUtils.finishAllPages(getActivity());
                            getActivity().finish();
                        } else if ("CD2104".equals(result.code)) {
                            // Acts only when a link URL exists; without one this branch does
                            // nothing, and the loading view is already hidden.
                            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.securityInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.securityInfo.linkUrl)) {
                                String url = CashierManager.cashDeskInfo.securityInfo.linkUrl;
                                Intent intent = H5Activity.createIntent(
                                        getActivity(), url, "", true, "0", "#ffffff");
                                getActivity().startActivity(intent);
                                PayUtils.setActivityAddAnimation(getActivity());
                                getActivity().finish();
                            }
                        } else if ("TS6001".equals(result.code)) {
                            // For TS6001, the retry is handled first and the activity finishes 300
                            // ms later.
                            handleRetryRealName();
                            finishDelayed(300);
                        } else if ("CD1831".equals(result.code)) {
                            // CD1831 shows the message inline under the input, while any other
                            // code shows it as a toast; both clear the input.
                            showError(result.code, result.msg);
                        } else if (getActivity() != null) {
                            showToast(result.code, result.msg);
                        }
                    }
                });
            } else {
                showRetryDialog();
                trackTradeResult(false, null);
            }
        } else {
            showRetryDialog();
            trackTradeResult(false, null);
        }
    }

    private void finishDelayed(final int delayMillis) {
        // Posted on backView so the finish runs on the main thread after the delay.
        backView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped if the fragment is detached or the activity is already finishing, so it
                // is not finished twice.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().finish();
                PayUtils.setActivityAddAnimation(getActivity());
            }
        }, delayMillis);
    }

    /**
     * Clears the input so the next six digits submit again, and reports the message as the event's
     * type.
     */
    private void showError(String errorCode, String errorMsg) {
        errorView.setText(errorMsg);
        errorView.setVisibility(View.VISIBLE);
        codeInput.setText("");
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        params.put("type", errorMsg);
        if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_riskcontrol_identified_page_error_info", params);
        }
    }

    private void showToast(String errorCode, String errorMsg) {
        UiUtils.showToast(getActivity(), errorMsg, Toast.LENGTH_SHORT);
        codeInput.setText("");
    }

    /**
     * If the cashier is closed, the pay callback gets result code 113 with the callback params;
     * otherwise a FragmentTypeEvent with 4 is posted.
     */
    private void handleRetryRealName() {
        if (CashierManager.getInstance().isClosed()) {
            if (getActivity() != null) {
                CashierManager.getInstance().setResultCode(113)
                        .setCallbackInfo(PayUtils.getCallbackParams(getActivity())).notifyPayCallback();
            }
        } else {
            EventBus2.INSTANCE.postEvent(new FragmentTypeEvent(4));
        }
    }

    private void showRetryDialog() {
        DialogParams dialogInfo = new DialogParams();
        // The DialogParams fields carry dialog labels here: amount holds the cancel text, tradeName
        // the retry text and orderNo the error message.
        dialogInfo.amount = getString(R.string.tt_cj_pay_common_dialog_cancel);
        dialogInfo.tradeName = getString(R.string.tt_cj_pay_regain_fetch_sms_code);
        dialogInfo.orderNo = getString(R.string.tt_cj_pay_network_error);
        dialogInfo.payType = "2";
        // Any exception while showing the dialog, such as an activity that is not a
        // BaseSingleFragmentActivity, is swallowed and no dialog appears.
        try {
            ((BaseSingleFragmentActivity) getActivity()).showConfirmDialog(
                    dialogInfo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((BaseSingleFragmentActivity) getActivity()).confirmDialog.dismiss();
                            // The first button clears the input and refocuses it for a new code.
                            codeInput.setText("");
                            codeInput.requestFocus();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((BaseSingleFragmentActivity) getActivity()).confirmDialog.dismiss();
                            // The second button resends the text still in the input; failure paths
                            // leave it unchanged, so the same code is resubmitted.
                            submitTrade(codeInput.getText().toString());
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * The icon is visible only when the input has text and focus. It is updated only from the text
     * watcher, so a focus change alone does not update it.
     */
    private void updateClearIcon() {
        if (codeInput.getText() == null || codeInput.getText().length() == 0) {
            clearView.setVisibility(View.GONE);
        } else {
            if (codeInput.hasFocus()) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (tradeCall != null) {
            tradeCall.cancel();
        }
        super.onDestroyView();
    }

    private void trackTradeResult(boolean tradeResult, String code) {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        params.put("is_success", String.valueOf(tradeResult));
        params.put("loading_time", String.valueOf(System.currentTimeMillis() - startTime));
        // Failures pass a null code, while parsed responses pass result.code.
        params.put("code", code);
        // Sent through CashierManager.onEvent rather than the observer used by the other events in
        // this page.
        CashierManager.getInstance().onEvent("wallet_cashier_trade_confirm", params);
    }
}
