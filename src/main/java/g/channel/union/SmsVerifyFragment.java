/*
 * Full-screen payment step where the user types the SMS code sent to their phone to confirm a
 * trade. Six typed characters make verifySmsCode send the code and the signed password to the
 * trade-confirm gateway. handleTradeResult then branches on the returned code to finish the page,
 * show an inline error, show a toast or offer a retry dialog. A background thread counts down the
 * resend delay, posting one message per second to a weak-referenced Handler. It shares
 * isCountingDown, countdownThread, pausedTime and remainingSeconds with onStart and onStop, so the
 * countdown resumes after the page returns.
 */
package g.channel.union;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ttcjpaysdk.view.TTCJPayKeyboardView;
import com.android.ttcjpaysdk.view.TTCJPayTextLoadingView;
import com.android.ttcjpaysdk.web.H5Activity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SmsVerifyFragment extends BaseIntentFragment {

    private View backView;
    private ImageView closeIcon;

    private AppCompatEditText codeEditText;

    private TextView tipsView;
    private TextView errorTipsView;

    private TextView resendView;

    private String payPassword;
    private String payType;
    private String paymentMethod;
    private String cardNo;

    private String flowNo;

    private RequestCall tradeRequest;

    private TTCJPayTextLoadingView loadingView;

    /**
     * Gate for the resend link, set only through updateResendButton: false while the countdown
     * runs and true once it ends.
     */
    private boolean resendEnabled = false;

    /**
     * Volatile because it is written by setBusy and read by the back click. While true, the back
     * arrow is ignored so the page cannot be left mid-request.
     */
    private volatile boolean isLoading = false;

    private String mobile;

    private RequestCallback resendCallback;
    private KeyboardHelper keyboardHelper;
    private CardCheckRequest2 smsSender;

    /**
     * Number of verification attempts on this page, reported as the "time" value of the input
     * event.
     */
    private int inputCount = 0;

    private long requestTime;
    /**
     * Set when the trade-confirm request goes out; trackTradeConfirm reports the elapsed
     * milliseconds as loading_time.
     */
    private long requestStartTime;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_payment_full_screen_verifiy_sms_code;
    }

    @Override
    protected void bindViews(View view) {
        // The phone number may be absent; showMobileTips then falls back to a message without it.
        mobile = getStringParam("param_mobile");

        codeEditText = view.findViewById(R.id.et_verification_code);
        closeIcon = view.findViewById(R.id.iv_close);

        resendView = view.findViewById(R.id.tv_resend_sms);
        tipsView = view.findViewById(R.id.tv_tips);
        errorTipsView = view.findViewById(R.id.tv_error_tips);
        // Only show style 4 switches the inline error text to this red. Every other style keeps
        // the layout's colour.
        if (CashierManager.cashDeskInfo!=null
                && CashierManager.cashDeskInfo.cashierInfo != null
                && CashierManager.cashDeskInfo.cashierInfo.showStyle == 4) {
            errorTipsView.setTextColor(Color.parseColor("#fe2c55"));
        }

        backView = view.findViewById(R.id.tt_cj_pay_back_view);
        view.findViewById(R.id.tt_cj_pay_titlebar_layout).setBackgroundColor(getResources().getColor(R.color.tt_cj_pay_color_full_screen_gray));

        loadingView = view.findViewById(R.id.tt_cj_pay_loading_view);

        TTCJPayKeyboardView keyboardView = view.findViewById(R.id.tt_cj_pay_keyboard_view);
        keyboardHelper = new KeyboardHelper(true, keyboardView);
        // Used both for resending the SMS and, in onDestroyView, for cancelling its request.
        smsSender = new CardCheckRequest2(getActivity());
    }

    @Override
    protected void initData() {
        // Created here because startCountdown, first called from initContent, stops without
        // ticking while countdownHandler is null. The no-argument Handler binds to the Looper of
        // the thread running initData, which is where the countdown thread's messages are then
        // handled.
        countdownHandler = new CountdownHandler(this);

        payPassword = getStringParam("param_pay_confirm_pwd");
        payType = getStringParam("param_pay_confirm_pay_type");
        paymentMethod = getStringParam("param_pay_confirm_payment_method");
        cardNo = getStringParam("param_pay_confirm_card_no");
        flowNo = getStringParam("param_pay_flow_no");
        trackPageImpression();
    }

    @Override
    protected void initContent(View view, Bundle savedInstanceState) {
        addInputWatcher();
        showMobileTips();
        codeEditText.requestFocus();
        keyboardHelper.show(getActivity(), codeEditText);
        // Opening the page counts as the first SMS request, so the resend link starts disabled
        // with a 60-second countdown.
        updateResendButton(false, 60);
        startCountdown(60);
        trackButtonClick("获取验证码");
    }

    @Override
    protected void setListeners(View view) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null && !isLoading) {
                    getActivity().onBackPressed();
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空输入的验证码
                codeEditText.setText("");
            }
        });

        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until the countdown has ended; without network the toast is
                // shown and the countdown is not restarted.
                if (resendEnabled) {
                    trackButtonClick("重新发送");

                    if (!UiUtils.isNetworkAvailable(mContext)) {
                        UiUtils.showToastRes(mContext, R.string.tt_cj_pay_network_error);
                        return;
                    }

                    // The countdown restarts before the request is sent, so the link stays
                    // disabled even if the resend fails.
                    updateResendButton(false, 60);
                    startCountdown(60);
                    resendSms();
                }
            }
        });
    }

    private void addInputWatcher() {
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // update clear icon
                updateClearButton();
                String code = s.toString();
                // Verification fires exactly when the text reaches six characters. Each edit that
                // lands on length 6 submits again, while longer text or the clearing setText("")
                // (length 0) does not.
                if (code.length() == 6) {
                    verifySmsCode(s.toString());
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        long curTime = System.currentTimeMillis();
        // Milliseconds since onStop recorded pausedTime; only meaningful when pausedTime is
        // non-zero.
        long counTime = curTime - pausedTime;

        //activity切换重新倒计时
        if (pausedTime > 0 && !isCountingDown.get()) {
            // Example: stopped with remainingSeconds 45 and restarted 20 500 ms later gives 45 -
            // 20 = 25, so the countdown resumes from 25. After 50 s it gives -5 and the resend
            // link is enabled instead. The isCountingDown check relies on onStop having cleared it
            // through stopCountdown.
            long time = remainingSeconds - counTime / 1000;

            if (time > 0) {
                updateResendButton(false, (int)time);
                startCountdown((int)time);
            } else {
                isCountingDown.set(false);
                pausedTime = 0;
                remainingSeconds = 0;
                updateResendButton(true, 0);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A running countdown is halted but its Handler is kept, and the stop time is stored so
        // onStart can deduct the time spent away. Otherwise both values are reset so onStart does
        // nothing.
        if (isCountingDown.get()) {
            //停止倒计时
            stopCountdown(false);
            pausedTime = System.currentTimeMillis();
        } else {
            pausedTime = 0;
            remainingSeconds = 0;
        }
    }

    @Override
    public void onDestroyView() {
        // Passing true nulls countdownHandler, which also ends a countdown thread still inside its
        // loop.
        stopCountdown(true);
        // The SMS request is cancelled only when a network client instance exists and the network
        // is available; a trade-confirm request is cancelled whenever one was started.
        if (NetworkClient.getInstance() != null && UiUtils.isNetworkAvailable(mContext)) {
            smsSender.cancel();
        }
        if (tradeRequest != null) {
            tradeRequest.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onVisibilityChanged(boolean animated, boolean visible) {

    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkAvailable) {

    }

    private void showMobileTips() {
        // 发送验证码到 xxx 手机上
        if (TextUtils.isEmpty(mobile)) {
            tipsView.setText(R.string.tt_cj_pay_send_sms_mobil_tips_without_mobile);
        } else {
            SpannableString spannableString = new SpannableString(mContext.getResources().getString(R.string.tt_cj_pay_send_sms_mobil_tips, mobile));
            // The number is located in the formatted text to colour just that span; when it cannot
            // be found, setText is skipped and tipsView keeps its current text.
            int start = spannableString.toString().indexOf(mobile);
            if(start >= 0) {
                spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tt_cj_pay_color_black_34)), start, (start + mobile.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tipsView.setText(spannableString);
            }
        }
    }

    private void stopCountdown(boolean shouldUnreferencedCountdownHandler) {
        // Clearing the flag ends the countdown thread's loop at its next check.
        isCountingDown.set(false);
        // 清除handler和子线程
        if (countdownHandler != null) {
            // Drops tick and finish messages already queued, so no stale label update arrives
            // after stopping.
            countdownHandler.removeCallbacksAndMessages(null);
            if (shouldUnreferencedCountdownHandler) {
                countdownHandler = null;
            }
        }
        // Nulling the reference fails the old thread's countdownThread == this check and lets
        // startCountdown launch a new thread even while the old one is still sleeping.
        countdownThread = null;
    }

    private void verifySmsCode(String smsCode) {
        if(smsSender == null) {
            return;
        }

        // Counted before any of the checks below, so attempts that never reach the network are
        // included.
        inputCount++;
        trackInputEvent();

        setBusy(true);
        loadingView.show();

        if (CashierManager.cashDeskInfo != null && getActivity() != null) {
            PaymentMethodInfo tradeInfo = new PaymentMethodInfo();
            tradeInfo.tradeNo = cardNo;
            tradeInfo.paymentType = paymentMethod;
            PayRequest params = PayUtils.createPayRequest(getActivity(), CashierManager.cashDeskInfo, tradeInfo);
            // No request could be built: the busy flag and loading view are cleared and nothing is
            // sent.
            if(params == null) {
                setBusy(false);
                loadingView.hide();
                return;
            }
            // The password goes out signed by PayUtils, and secureParams names pwd as the
            // protected field.
            params.pwd = PayUtils.signRequest(payPassword);
            params.pwdType = "2";
            params.secureParams = new SecureRequestParams();
            params.secureParams.version = 1;
            params.secureParams.primaryType = 2;
            params.secureParams.secondaryType = 1;
            params.secureParams.fieldNames.add("pwd");
            params.reqType = "1";
            params.sms = smsCode;
            params.flowNo = flowNo;

            String url = PayUtils.getGatewayUrl(true);
            // Both outcomes go to handleTradeResult, which decides by the JSON content rather than
            // by which callback fired.
            RequestCallback callback = new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    handleTradeResult(response, payPassword, payType);
                }

                @Override
                public void onFailure(JSONObject response) {
                    handleTradeResult(response, payPassword, payType);
                }

            };
            requestTime = System.currentTimeMillis();
            requestStartTime = System.currentTimeMillis();
            tradeRequest = RequestSender.send(url,
                    PayUtils.buildPublicParams("tp.cashdesk.trade_confirm", params.toJsonString(), null), PayUtils.buildHeaderParams(url,  "tp.cashdesk.trade_confirm"),
                    callback);

            setBusy(true);
            loadingView.show();
        } else {
            // Without cash-desk info or an attached activity nothing is sent, and the busy state
            // set above is undone.
            setBusy(false);
            loadingView.hide();
        }
    }

    private void handleTradeResult(JSONObject response, String payPassword, String payType) {
        setBusy(false);
        loadingView.hide();

        // A top-level error_code, or a missing or non-object response, is treated as a failed
        // request and offers the retry dialog.
        if (response.has("error_code")) {
            showRetryDialog();
            trackResult(false);
            trackTradeConfirm(false, null);
        } else if (response.has("response")) {
            JSONObject joResponse = response.optJSONObject("response");
            if (joResponse != null) {
                TradeConfirmResponse payResult = AggregatePayParser.parsePayResult(joResponse);
                // Recorded as a successful request whatever the business code, with the code
                // attached.
                trackTradeConfirm(true, payResult.code);
                // CD0000 is the only success code. A TradeEvent is posted only for quickpay and
                // balance, and the page finishes CHECK_FINISH_TIME (300 ms) later.
                if("CD0000".equals(payResult.code)) {
                    trackResult(true);
                    if("quickpay".equals(payType) || "balance".equals(payType)) {
                        EventBus2.INSTANCE.postEvent(new TradeEvent(-1, 3, CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 1, true));
                    }
                    // Stores the pay type under the pre-selected-payment key.
                    WithdrawPrefs.putString2("tt_cj_pay_aggregate_payment_pre_selected_payment", this.payType);
                    codeEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            getActivity().finish();
                            PayUtils.setActivityAddAnimation(getActivity());
                        }
                    }, CHECK_FINISH_TIME);
                } else {
                    trackResult(false);
                    // PS1302 and PS1303 show the server message inline and clear the input for
                    // another try.
                    if("PS1302".equals(payResult.code)) {
                        showError(payResult.code, payResult.msg);
                    } else if("PS1303".equals(payResult.code)) {
                        showError(payResult.code, payResult.msg);
                    } else if ("CD0001".equals(payResult.code)) {
                        // CD0001 reports result code 108 to the pay callback and closes every page
                        // of the flow, this one included.
                        CashierManager.getInstance().setResultCode(108).notifyPayCallback();
                        // 结束所有页面的操作
                        PayUtils.finishAllPages(getActivity());
                        getActivity().finish();
                    } else if("CD2104".equals(payResult.code)) {
                        // Nothing happens when securityInfo or its linkUrl is absent. The page stays
                        // open with the loading state already cleared.
                        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.securityInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.securityInfo.linkUrl)) {
                            Intent intent = H5Activity.createIntent(getActivity(), CashierManager.cashDeskInfo.securityInfo.linkUrl, "", true, "0", "#ffffff");
                            getActivity().startActivity(intent);
                            PayUtils.setActivityAddAnimation(getActivity());
                            getActivity().finish();
                        }
                    } else if("TS6001".equals(payResult.code)) {
                        // TS6001 moves on through showResultPage (or reports 113 when the cashier
                        // is closed) and finishes this page 300 ms later.
                        showResultPage();
                        codeEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(getActivity().isFinishing()) {
                                    return;
                                }
                                getActivity().finish();
                                PayUtils.setActivityAddAnimation(getActivity());
                            }
                        }, CHECK_FINISH_TIME);
                    } else {
                        // Any other code shows the server message as a toast and clears the input,
                        // provided the fragment is still attached.
                        if(getActivity() != null) {
                            showErrorToast(payResult.code, payResult.msg);
                            trackError(payResult.msg);
                        }
                    }
                }
            } else {
                trackResult(false);
                showRetryDialog();
                trackTradeConfirm(false, null);
            }
        } else {
            trackResult(false);
            showRetryDialog();
            trackTradeConfirm(false, null);
        }
    }

    private void showErrorToast(String code, String msg) {
        UiUtils.showToast(getActivity(), msg, Toast.LENGTH_SHORT);
        codeEditText.setText("");
    }

    private void showResultPage() {
        // When the cashier has been closed, the result goes straight to the pay callback with code
        // 113 and the activity's callback params; otherwise a FragmentTypeEvent(4) is posted.
        if(CashierManager.getInstance().isClosed()) {
            if(getActivity() != null){
                CashierManager.getInstance().setResultCode(113).setCallbackInfo(PayUtils.getCallbackParams(getActivity())).notifyPayCallback();
            }
        } else {
            EventBus2.INSTANCE.postEvent(new FragmentTypeEvent(4));
        }
    }


    /**
     * DialogParams fields carry the dialog's texts here: amount holds the cancel label, tradeName
     * the fetch-code label and orderNo the network error message.
     */
    private void showRetryDialog() {
        DialogParams mActivityConfirmInfo = new DialogParams();
        mActivityConfirmInfo.amount = getString(R.string.tt_cj_pay_common_dialog_cancel);
        mActivityConfirmInfo.tradeName = getString(R.string.tt_cj_pay_regain_fetch_sms_code);
        mActivityConfirmInfo.orderNo = getString(R.string.tt_cj_pay_network_error);
        mActivityConfirmInfo.payType = "2";

        // The cast and dialog call run inside a try whose catch is empty, so a host that is not a
        // BaseSingleFragmentActivity, or a detached fragment, simply gets no dialog.
        try {
            BaseSingleFragmentActivity activity = (BaseSingleFragmentActivity) getActivity();
            activity.showConfirmDialog(mActivityConfirmInfo,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseSingleFragmentActivity)getActivity()).confirmDialog.dismiss();

                        //clear code input
                        codeEditText.setText("");
                        //重新获取到input焦点
                        codeEditText.requestFocus();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseSingleFragmentActivity)getActivity()).confirmDialog.dismiss();
                        // Second listener resubmits whatever text the input currently holds.
                        verifySmsCode(codeEditText.getText().toString());
                    }
                });
        } catch (Exception e) {

        }
    }

    private void handleError(ApiResponse2 resp) {
        // Without network a generic network toast replaces the server message.
        if(!UiUtils.isNetworkAvailable(mContext)) {
            UiUtils.showToast(getActivity(), getString(R.string.tt_cj_pay_network_error));
        } else {
            showError(resp.code, resp.msg);
        }
    }

    private void showError(String code, String msg) {
        // Shows msg in the inline error line and clears the input; the clearing does not trigger
        // verification because the length is then 0.
        errorTipsView.setText(msg);
        codeEditText.setText("");
        trackError(msg);
    }


    @Override
    public void setBusy(boolean busy) {
        // Only records the flag that the back arrow checks; showing and hiding the loading view is
        // done by the callers.
        isLoading = busy;
    }

    private void resendSms() {
        if(smsSender != null) {
            if(getActivity() == null) {
                return;
            }

            // The callback is built on first use and reused for every later resend.
            if(resendCallback == null) {
                resendCallback = new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        handleSendSmsResult(response);
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        // A failed send offers the same retry dialog as a failed trade confirm.
                        showRetryDialog();
                    }
                };
            }

            smsSender.checkCard(resendCallback, mContext, payType, cardNo);
        }
    }

    private void handleSendSmsResult(JSONObject response) {
        ApiResponse2 rsp = new ApiResponse2(response);
        // rsp.code is null only when the reply has no response object; optString yields an empty
        // string for a missing code, which takes the toast branch.
        if(rsp.code != null) {
            if("CD0000".equals(rsp.code)) {
                UiUtils.showToast(getActivity(), getString(R.string.tt_cj_pay_send_sms_success));
            } else {
                UiUtils.showToast(getActivity(), rsp.msg);
            }
        } else{
            handleError(rsp);
        }
    }

    private void updateClearButton() {
        // Typing clears any inline error; the clear icon shows only while the field holds text and
        // has focus.
        if(codeEditText.getText() != null && codeEditText.getText().length() != 0) {
            errorTipsView.setText("");
            if(codeEditText.hasFocus()) {
                closeIcon.setVisibility(View.VISIBLE);
            } else {
                closeIcon.setVisibility(View.GONE);
            }
        } else {
            closeIcon.setVisibility(View.GONE);
        }
    }

    private void updateResendButton(boolean enabled, int timeSeconds) {
        this.resendEnabled = enabled;

        if (resendEnabled) {
            resendView.setText(mContext.getResources().getString(R.string.tt_cj_pay_resend_sms_code));
            resendView.setTextColor(mContext.getResources().getColor(R.color.tt_cj_pay_color_blue));
        } else {
            // While disabled the label shows the remaining seconds; for example, a tick with arg1
            // 25 renders the countdown string with 25.
            resendView.setText(mContext.getResources().getString(R.string.tt_cj_pay_resend_sms_code_count_down, timeSeconds));
            resendView.setTextColor(mContext.getResources().getColor(R.color.tt_cj_pay_color_gray_202));
        }
    }
    /**
     * what codes for the countdown messages; CHECK_FINISH_TIME is the delay in milliseconds before
     * the page finishes after CD0000 or TS6001.
     */
    private static final int COUNT_TIME = 0;
    private static final int FINISH_COUNT_TIME = 17;
    private static final int CHECK_FINISH_TIME = 300;
    private CountdownHandler countdownHandler;
    private volatile Thread countdownThread = null;
    /**
     * Starts true, is set true again by every startCountdown, and is cleared by stopCountdown and
     * by the finish message.
     */
    private AtomicBoolean isCountingDown = new AtomicBoolean(true);
    private long pausedTime;
    /**
     * Last second posted by the countdown thread, i.e. the value on the label; onStart subtracts
     * the time spent away from it.
     */
    private long remainingSeconds;
    private void startCountdown(int seconds) {
        isCountingDown.set(true);
        // If the current thread is still running it keeps its own count, and the seconds passed
        // here are ignored.
        if(countdownThread != null && countdownThread.isAlive()) {
            return;
        }
        countdownThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Example with 60: messages carry 60, 59, ... 1, one per second, followed by the
                // finish message. The loop stops early once the flag is cleared, the Handler is
                // nulled or this thread has been replaced.
                for (int i = seconds; i > 0 && isCountingDown.get() && countdownHandler != null && countdownThread == this; i--) {
                    // The field is read once into a local so it cannot become null between the
                    // check and the send.
                    CountdownHandler handler = countdownHandler;
                    if (handler == null) {
                        break;
                    }
                    Message message = handler.obtainMessage();
                    message.arg1 = i;
                    remainingSeconds = message.arg1;
                    message.what = COUNT_TIME;
                    handler.sendMessage(message);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupted sleep is only logged, and the next tick follows
                        // immediately.
                        e.printStackTrace();
                    }
                }
                CountdownHandler finalHandler = countdownHandler;
                // The finish message is sent only when counting was not stopped, the Handler still
                // exists and this thread is still the current one.
                if (isCountingDown.get() && finalHandler != null && countdownThread == this) {
                    Message message = finalHandler.obtainMessage();
                    remainingSeconds = 0;
                    message.what = FINISH_COUNT_TIME;
                    finalHandler.sendMessage(message);

                }
            }

        };
        countdownThread.start();
    }

    private void trackTradeConfirm(boolean isSuccess, String code) {
        // Unlike the other track methods this one sends through CashierManager.onEvent without
        // checking for an observer; code is null for transport failures.
        Map<String, String> commonParams = PayUtils.getRequestParams(getActivity(), null);
        commonParams.put("is_success", String.valueOf(isSuccess));
        long now = System.currentTimeMillis();
        commonParams.put("loading_time", String.valueOf(now - requestStartTime));
        commonParams.put("code", code);
        CashierManager.getInstance().onEvent("wallet_cashier_trade_confirm", commonParams);
    }

    private void trackPageImpression() {
        if(CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
            Map<String, String> commonParams = PayUtils.getRequestParams(getActivity(), null);
            CashierManager.getInstance().getObserver().onEvent("wallet_sms_check_fullscreen_page_imp", commonParams);
        }
    }

    private void trackInputEvent() {
        if(CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
            Map<String, String> commonParams = PayUtils.getRequestParams(getActivity(), null);
            commonParams.put("time", String.valueOf(inputCount));
            CashierManager.getInstance().getObserver().onEvent("wallet_sms_check_fullscreen_page_input", commonParams);
        }
    }

    private void trackButtonClick(String buttonName) {
        if(CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
            Map<String, String> commonParams = PayUtils.getRequestParams(getActivity(), null);
            commonParams.put("button_name", buttonName);
            CashierManager.getInstance().getObserver().onEvent("wallet_sms_check_fullscreen_page_click", commonParams);
        }
    }

    private void trackError(String type) {
        if(CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
            Map<String, String> commonParams = PayUtils.getRequestParams(getActivity(), null);
            commonParams.put("type", type);
            CashierManager.getInstance().getObserver().onEvent("wallet_sms_check_fullscreen_page_error_info", commonParams);
        }
    }

    private void trackResult(boolean isSuccess) {
        if(CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
            Map<String, String> commonParams = PayUtils.getRequestParams(getActivity(), null);
            commonParams.put("result", isSuccess ? "1" : "0");
            CashierManager.getInstance().getObserver().onEvent("wallet_sms_check_fullscreen_result", commonParams);
        }
    }

    /**
     * Reads code and msg from the nested response object of a gateway reply; both stay null when
     * that object is missing.
     */
    public static class ApiResponse2 implements Serializable {
        public String msg;
        public String code;

        /**
         * transient, so the raw JSON is left out of Java serialization while code and msg are
         * kept.
         */
        public transient JSONObject responseJson;

        public ApiResponse2(JSONObject resp) {
            parseResponse(resp);
        }

        public void parseResponse(JSONObject jsonObject) {
            if (jsonObject != null) {
                responseJson = jsonObject.optJSONObject("response");
                if (responseJson != null) {
                    code = responseJson.optString("code");
                    msg = responseJson.optString("msg");
                }
            }
        }

        public boolean isCode(String code) {
            return TextUtils.equals(this.code, code);
        }

        /**
         * Compares characters 2 to 5 with 4009, e.g. "AB4009" gives true; needs at least six
         * characters, since substring(2, 6) throws StringIndexOutOfBoundsException on shorter
         * non-empty input.
         */
        public static boolean isCode4009(String str) {
            if (TextUtils.isEmpty(str)) {
                return false;
            }

            return TextUtils.equals("4009", str.substring(2, 6));
        }

        /**
         * Parses everything from index 6 as an int, e.g. "AB400912" gives 12. Empty input, exactly
         * six characters or a non-numeric tail give 0, and non-empty input shorter than six makes
         * substring(6) throw outside the try.
         */
        public static int parseTrailingNumber(String str) {
            if (TextUtils.isEmpty(str)) {
                return 0;
            }
            if (!TextUtils.isEmpty(str.substring(6))) {
                try {
                    return Integer.parseInt(str.substring(6));
                } catch (Exception ex) {
                    return 0;
                }
            }
            return 0;
        }
    }

    static class CountdownHandler extends Handler {
        /**
         * A weak reference, so queued countdown messages do not keep a destroyed fragment alive;
         * messages arriving after it is collected are ignored.
         */
        WeakReference<BaseIntentFragment> fragmentRef;
        CountdownHandler(BaseIntentFragment fragment) {
            this.fragmentRef = new WeakReference<BaseIntentFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseIntentFragment fragment = fragmentRef.get();
            if (fragment instanceof SmsVerifyFragment) {
                switch (msg.what) {
                    case COUNT_TIME:
                        ((SmsVerifyFragment)fragment).updateResendButton(false, msg.arg1);
                        break;
                    // End of the countdown: resets the shared state the same way onStart does on
                    // expiry and enables the resend link.
                    case FINISH_COUNT_TIME:
                        ((SmsVerifyFragment)fragment).isCountingDown.set(false);
                        ((SmsVerifyFragment)fragment).pausedTime = 0;
                        ((SmsVerifyFragment)fragment).remainingSeconds = 0;
                        //enable resend button
                        ((SmsVerifyFragment)fragment).updateResendButton(true, 0);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
