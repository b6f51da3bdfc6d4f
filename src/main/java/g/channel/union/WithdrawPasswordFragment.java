/*
 * Collects a withdrawal password on a custom keypad, can require an agreement checkbox first, and
 * sends a confirm request to the cashier gateway. bindViews lays out the page from static
 * CashierManager state, and setListeners wires the keypad, back button, forgot-password link and
 * agreement row. When the password view reports completion, onPasswordComplete schedules
 * confirmWithdraw 30 ms later; checkAgreementAndSubmit does the same once the agreement is ticked.
 * The network callback goes to handleConfirmResponse, which branches on the response code to open
 * a page, show an error or hand control back to the host activity. The mirrored password, the
 * impression and input counters, the two timestamps and the volatile busy flag are shared across
 * these steps, and the host is cast to WithdrawPwdOrSmsCodeCheckActivity in several of them.
 */
package g.channel.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.paymanager.password.activity.ForgotPasswordActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawPwdOrSmsCodeCheckActivity;
import com.android.ttcjpaysdk.view.TTCJPayAutoAlignmentTextView;
import com.android.ttcjpaysdk.view.TTCJPayKeyboardView;
import com.android.ttcjpaysdk.view.TTCJPayPwdEditText;
import com.android.ttcjpaysdk.web.H5Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WithdrawPasswordFragment extends BaseIntentFragment implements TTCJPayPwdEditText.OnPasswordCompleteListener {
    private TextView titleView;
    private TextView forgetPasswordView;
    private TTCJPayPwdEditText passwordInput;
    private TTCJPayAutoAlignmentTextView errorTip;
    private ImageView backView;
    private TTCJPayKeyboardView keyboardView;
    private FrameLayout loadingOuterLayout;
    private TextView loadingTip;
    private LinearLayout loadingLayout;
    private FrameLayout gifLoadingLayout;
    private LinearLayout agreementLayout;
    private FrameLayout checkboxLayout;
    private ImageView checkbox;
    private TextView checkboxBg;
    private TextView checkboxTip;
    private TextView checkboxNotice;
    private RelativeLayout rootView;

    /**
     * Parsed result of the latest confirm call. It is written on the callback's thread and read
     * inside the runnable posted with runOnUiThread.
     */
    private TradeConfirmResponse withdrawResponse;
    /**
     * Mirrors the password field's text. Keypad callbacks update it, clearInput resets it to "",
     * and checkAgreementAndSubmit reads it to decide whether to submit.
     */
    private String password;
    /**
     * Read from the intent in bindViews, with 0 as the default. confirmWithdraw sends nothing
     * while this is 0 or negative.
     */
    private int withdrawAmount;
    /**
     * Volatile because setBusy is called from handleConfirmResponse, which may run off the UI
     * thread, while isBusy can be read elsewhere.
     */
    private volatile boolean requesting = false;
    private RequestCall confirmRequest;
    /**
     * Starts at 1 and goes up once per confirm outcome. trackResult gets the count from before the
     * increment, e.g. a first failure moves it from 1 to 2, reports result with 1 and, if asked,
     * an impression with 2.
     */
    private int impCount = 1;
    /**
     * Counts submissions scheduled from a completed password or from checkAgreementAndSubmit, and
     * is sent as imp_cnt on the input event.
     */
    private int inputCount = 0;
    /**
     * -1 means no confirm is being timed. confirmWithdraw sets it after sending, and
     * trackConfirmTime resets it to -1.
     */
    private long confirmStartTime = -1L;
    private boolean showCloseIcon = false;
    private boolean forceClose = false;
    private boolean initialized;
    /**
     * Set when confirmWithdraw starts. Every loading_time value sent by trackWithdrawResult is
     * measured from it.
     */
    private long requestStartTime;
    /**
     * Counts every completed password, including ones that only open the agreement because the box
     * is unticked.
     */
    private int inputAttempts = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_withdraw_password_layout;
    }

    @Override
    protected void bindViews(View containerView) {
        // Must be read here because the confirm path uses it later. The fallback 0 keeps
        // confirmWithdraw from running.
        withdrawAmount = getIntParam("TTCJPayKeyWithdrawAmountParams", 0);
        initialized = true;
        rootView = (RelativeLayout) containerView.findViewById(R.id.tt_cj_pay_password_root_view);
        // The root stays hidden until onVisibilityChanged shows it, either animated or directly.
        rootView.setVisibility(View.GONE);
        backView = (ImageView) containerView.findViewById(R.id.tt_cj_pay_back_view);
        // The close icon replaces the back arrow when the host activity holds exactly one fragment
        // (see isCloseIconMode).
        showCloseIcon = isCloseIconMode();
        if (showCloseIcon || forceClose) {
            backView.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_close);
        } else {
            backView.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_arrow);
        }
        titleView = (TextView) containerView.findViewById(R.id.tt_cj_pay_middle_title);
        titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_input_pwd));
        forgetPasswordView = (TextView) containerView.findViewById(R.id.tt_cj_pay_forget_password_view);
        errorTip = (TTCJPayAutoAlignmentTextView) containerView.findViewById(R.id.tt_cj_pay_password_input_error_tip);
        // Caps the error tip at the screen width minus 30dp, e.g. 1080px at density 3 gives 1080 -
        // 90 = 990px, with two lines and a trailing ellipsis.
        float widthMargin = UiUtils.getScreenWidth(getActivity())
                - UiUtils.dpToPx(getActivity(), 30f);
        errorTip.setMaxWidth((int) widthMargin);
        errorTip.setEllipsize(TextUtils.TruncateAt.END);
        errorTip.setMaxLines(2);
        errorTip.setVisibility(View.GONE);
        errorTip.setTextColor(ResourceUtils.getLinkTextColor());
        // Chooses the fallback error color from showStyle: 3 gives one literal and anything else
        // gives the other.
        String payTypeErrorColor = CashierManager.withdrawCashDeskInfo != null
                && CashierManager.withdrawCashDeskInfo.cashierInfo.showStyle == 3
                ? "#fe2c55" : "#f85959";
        // The theme's pwdErrorColor wins when it is non-empty. Because errorColor is a static
        // field, the value applies to every TTCJPayPwdEditText, not just this one.
        TTCJPayPwdEditText.errorColor = CashierManager.withdrawCashDeskInfo == null
                || TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.cashierInfo.theme.pwdErrorColor)
                ? payTypeErrorColor
                : CashierManager.withdrawCashDeskInfo.cashierInfo.theme.pwdErrorColor;
        passwordInput = (TTCJPayPwdEditText) containerView.findViewById(R.id.tt_cj_pay_pwd_view);
        keyboardView = (TTCJPayKeyboardView) containerView.findViewById(R.id.tt_cj_pay_keyboard_view);
        loadingOuterLayout = (FrameLayout) containerView.findViewById(R.id.tt_cj_pay_loading_outer_layout);
        loadingTip = (TextView) containerView.findViewById(R.id.tt_cj_pay_loading_tip);
        loadingTip.setVisibility(View.GONE);
        loadingLayout = (LinearLayout) containerView.findViewById(R.id.tt_cj_pay_loading_layout);
        gifLoadingLayout = (FrameLayout) containerView.findViewById(R.id.tt_cj_pay_gif_loading_layout);
        loadingOuterLayout.setVisibility(View.GONE);
        // When the manager supplies a loading GIF resource above 0, a 58dp ImageView showing it
        // replaces the default loading layout.
        if (CashierManager.getInstance().getLoadingGifRes() > 0) {
            loadingLayout.setVisibility(View.GONE);
            ImageView loadingImageView = new ImageView(getActivity());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    UiUtils.dpToPx(getActivity(), 58f),
                    UiUtils.dpToPx(getActivity(), 58f));
            loadingImageView.setImageResource(CashierManager.getInstance().getLoadingGifRes());
            loadingImageView.setLayoutParams(layoutParams);
            gifLoadingLayout.addView(loadingImageView);
            gifLoadingLayout.setVisibility(View.VISIBLE);
        } else {
            gifLoadingLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // The agreement row is considered only when the manager reports closed, an activity
        // exists, desk info and cashierInfo are present and showStyle is 0. Every other case lays
        // out just the forgot-password link.
        if (!CashierManager.getInstance().isClosed() || getActivity() == null || CashierManager.withdrawCashDeskInfo == null
                || CashierManager.withdrawCashDeskInfo.cashierInfo == null
                || CashierManager.withdrawCashDeskInfo.cashierInfo.showStyle != 0) {
            RelativeLayout.LayoutParams forgetParams = (RelativeLayout.LayoutParams) forgetPasswordView
                    .getLayoutParams();
            // The right margin is half the screen width left over beside the measured link text,
            // e.g. a 1080px screen and 200px of text give (1080 - 200) / 2 = 440px.
            forgetParams.setMargins(0, 0, (int) (UiUtils.getScreenWidth(getActivity())
                            - forgetPasswordView.getPaint()
                            .measureText(getActivity().getResources().getString(R.string.tt_cj_pay_forget_password))) / 2,
                    0);
        } else {
            // With at least one agreement, the forgot-password link sits 20dp from the right and
            // the agreement row is bound and shown. Only in this case do the checkbox fields
            // become non-null.
            if (CashierManager.withdrawMethod != null
                    && CashierManager.withdrawMethod.agreements != null
                    && CashierManager.withdrawMethod.agreements.size() > 0) {
                RelativeLayout.LayoutParams forgetParams = (RelativeLayout.LayoutParams) forgetPasswordView
                        .getLayoutParams();
                forgetParams.setMargins(0, 0, UiUtils.dpToPx(getActivity(), 20f), 0);
                agreementLayout = (LinearLayout) containerView.findViewById(R.id.tt_cj_pay_agreement);
                agreementLayout.setVisibility(View.VISIBLE);
                checkboxLayout = (FrameLayout) containerView.findViewById(R.id.tt_cj_pay_pay_checkbox_layout);
                checkbox = (ImageView) containerView.findViewById(R.id.tt_cj_pay_checkbox);
                checkboxBg = (TextView) containerView.findViewById(R.id.tt_cj_pay_checkbox_bg);
                checkboxTip = (TextView) containerView.findViewById(R.id.tt_cj_pay_checkbox_tip);
                // Tag 1 means the agreement is checked, 0 means unchecked
                checkbox.setTag(0);
                checkboxNotice = (TextView) containerView.findViewById(R.id.tt_cj_pay_checkbox_notice);
                checkboxNotice.setSingleLine();
                checkboxNotice.setEllipsize(TextUtils.TruncateAt.END);
                // The notice is one line, ellipsized, and at most the screen width minus 167dp
                // wide.
                checkboxNotice.setMaxWidth(UiUtils.getScreenWidth(getActivity())
                        - UiUtils.dpToPx(getActivity(), 167f));
                // A title is filled in only for exactly one agreement with a non-empty title. With
                // two or more, the layout's default text stays.
                if (CashierManager.withdrawMethod.agreements.size() == 1
                        && !TextUtils.isEmpty(CashierManager.withdrawMethod.agreements.get(0).title)) {
                    checkboxNotice.setText(CashierManager.withdrawMethod.agreements.get(0).title);
                }
            } else {
                // Same half-of-the-remaining-width margin as the first branch, used when there are
                // no agreements.
                RelativeLayout.LayoutParams forgetParams = (RelativeLayout.LayoutParams) forgetPasswordView
                        .getLayoutParams();
                forgetParams.setMargins(0, 0, (int) (UiUtils.getScreenWidth(getActivity())
                        - forgetPasswordView.getPaint()
                        .measureText(getActivity().getResources().getString(R.string.tt_cj_pay_forget_password)))
                        / 2, 0);
            }
        }
        // The field height equals one sixth of the screen width minus 48dp, e.g. (1080 - 144) / 6
        // = 156px at density 3.
        int passwordItemWidth = (UiUtils.getScreenWidth(getActivity()) - UiUtils.dpToPx(getActivity(), 48f)) / 6;
        RelativeLayout.LayoutParams passwordParams = (RelativeLayout.LayoutParams) passwordInput.getLayoutParams();
        passwordParams.height = passwordItemWidth;
        passwordInput.setHeight(passwordItemWidth);
        trackPageImpression();
    }

    @Override
    protected void initData() {
        // showCloseIcon is passed as needAnimation, so a single-fragment host animates the page in
        // and any other host just makes it visible.
        onVisibilityChanged(showCloseIcon, true);
    }

    @Override
    protected void initContent(View containerView, Bundle savedInstanceState) {
    }

    @Override
    public void onNetworkStateChanged(boolean isAvailable) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a fragment being shown again is handled. It reappears without animation and logs a
        // check impression.
        if (hidden) {
            return;
        }
        onVisibilityChanged(false, true);
    }

    @Override
    protected void setListeners(View containerView) {
        // Opening the forgotten-password page also disables the link, and onResume enables it
        // again. A second tap while the page is on top therefore does nothing.
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                goForgotPassword();
                setForgetEnabled(false);
                trackClick("\u5fd8\u8bb0\u5bc6\u7801");
            }
        });
        passwordInput.setOnPasswordCompleteListener(this);
        keyboardView.setOnKeyListener(new TTCJPayKeyboardView.KeyListener() {
            @Override
            public void onKeyInput(String key) {
                // The password is re-read from the field after appending, so it always matches
                // whatever the field actually accepted.
                passwordInput.append(key);
                password = passwordInput.getText().toString();
                trackClick("\u8f93\u5165\u5bc6\u7801");
            }

            @Override
            public void onDeleteKey() {
                String text = passwordInput.getText().toString();
                // Deleting from an empty field changes nothing, but the delete tap is still
                // tracked.
                if (text.length() > 0) {
                    passwordInput.setText(text.substring(0, text.length() - 1));
                    password = text.substring(0, text.length() - 1);
                }
                trackClick("\u53d6\u6d88\u5bc6\u7801");
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button defers to the activity's own back handling instead of closing
                // the fragment directly.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        // These listeners are attached only when bindViews bound the agreement row; otherwise the
        // checkbox fields are null and the blocks are skipped.
        if (checkboxLayout != null) {
            checkboxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the tag between 1 and 0, with the background and icon kept in step.
                    // onPasswordComplete reads this tag to decide whether to submit.
                    if ((int) checkbox.getTag() == 1) {
                        checkbox.setTag(0);
                        checkboxBg.setVisibility(View.GONE);
                        checkbox.setImageResource(R.drawable.tt_cj_pay_icon_agreement_check_box_normal);
                    } else {
                        checkbox.setTag(1);
                        checkboxBg.setVisibility(View.VISIBLE);
                        checkbox.setImageResource(R.drawable.tt_cj_pay_icon_agreement_check_box_pressed);
                    }
                }
            });
        }
        if (checkboxTip != null) {
            checkboxTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tip text forwards a click to the checkbox layout, so the text
                    // toggles the box too.
                    if (checkboxLayout != null) {
                        checkboxLayout.performClick();
                    }
                }
            });
        }
        if (checkboxNotice != null) {
            checkboxNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The notice opens the agreement via openAgreement(false), but only when the
                    // host is WithdrawPwdOrSmsCodeCheckActivity.
                    if (getActivity() != null && getActivity() instanceof WithdrawPwdOrSmsCodeCheckActivity) {
                        ((WithdrawPwdOrSmsCodeCheckActivity) getActivity()).openAgreement(false);
                    }
                }
            });
        }
    }

    @Override
    public void onVisibilityChanged(final boolean needAnimation, final boolean visible) {
        if (getActivity() != null) {
            if (needAnimation) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.animateView(rootView, visible, getActivity(),
                                PayUtils.createEmptyLoading(visible, getActivity()));
                    }
                });
            } else if (visible) {
                UiUtils.setPageFlag(-1, getActivity());
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
        // A check impression is logged whenever the page becomes visible, even when there is no
        // activity to change views on.
        if (visible) {
            trackCheckImpression(impCount);
        }
    }

    @Override
    public void onPasswordComplete(final String password) {
        // The attempt counter and its event are updated before the agreement check, so completions
        // that do not submit are counted too.
        inputAttempts++;
        trackInputTime(inputAttempts);
        // Agreement row present but unticked: the agreement is opened instead of submitting. The
        // entered password stays in the field for checkAgreementAndSubmit.
        if (checkbox != null && (int) checkbox.getTag() == 0) {
            // Agreement not checked yet: show it before submitting
            if (checkboxNotice != null) {
                checkboxNotice.performClick();
            }
        } else {
            // Submission is posted to the main looper 30 ms later. The runnable returns early if
            // the activity has gone or is finishing by then.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (UiUtils.isNetworkAvailable(mContext)) {
                        // The withdraw method's paymentType, or null, goes in as
                        // confirmBankCardId. It is only passed through to handleConfirmResponse.
                        confirmWithdraw(password, CashierManager.withdrawMethod == null
                                ? null : CashierManager.withdrawMethod.paymentType);
                    } else {
                        // Offline: a network-problem result is tracked, the loading view and input
                        // are cleared, and the error string is toasted.
                        long duration = System.currentTimeMillis() - requestStartTime;
                        trackWithdrawResult(String.valueOf(withdrawAmount), "\u7f51\u7edc\u95ee\u9898",
                                duration);
                        showError(true,
                                getActivity().getResources().getString(R.string.tt_cj_pay_network_error), true);
                    }
                }
            }, 30L);
            // The input counter is bumped when the submit is scheduled, whether or not the delayed
            // run then sends a request.
            inputCount++;
            trackPasswordInput(inputCount);
        }
    }

    /**
     * Returns without a request when desk info, the activity or a positive amount is missing, or
     * when createPayRequest yields null. Otherwise it builds the request, sends it, marks the
     * fragment busy, hides the back button and shows loading.
     */
    public void confirmWithdraw(final String password, final String confirmBankCardId) {
        if (CashierManager.withdrawCashDeskInfo == null
                || getActivity() == null
                || withdrawAmount <= 0) {
            return;
        }
        requestStartTime = System.currentTimeMillis();
        PayRequest request = PayUtils.createPayRequest(getActivity(), CashierManager.withdrawCashDeskInfo,
                CashierManager.withdrawMethod);
        if (request == null) {
            return;
        }
        // Both amount and payAmount are set to the same withdrawAmount.
        request.method = "cashdesk.sdk.withdraw.confirm";
        request.amount = withdrawAmount;
        request.payAmount = withdrawAmount;
        // If signing gives an empty value, the input is cleared and a network-exception toast is
        // shown, and nothing is sent.
        request.pwd = PayUtils.signRequest(password);
        if (TextUtils.isEmpty(request.pwd)) {
            clearInput();
            if (mContext != null) {
                UiUtils.showToast(mContext, mContext.getResources().getString(R.string.tt_cj_pay_network_exception), 0);
            }
            return;
        }
        // The secure params name "pwd" as the protected field. The numeric type values are passed
        // exactly as written.
        request.pwdType = "2";
        request.secureParams = new SecureRequestParams();
        request.secureParams.version = 1;
        request.secureParams.primaryType = 2;
        request.secureParams.secondaryType = 1;
        request.secureParams.fieldNames.add("pwd");
        String url = PayUtils.getGatewayUrl(true);
        // Success and failure callbacks share handleConfirmResponse, which tells outcomes apart by
        // the JSON content, not by which callback fired. The handle is kept so onDestroyView can
        // cancel it.
        confirmRequest = RequestSender.send(url,
                PayUtils.buildPublicParams("tp.cashdesk.trade_confirm", request.toJsonString(),
                        CashierManager.withdrawCashDeskInfo == null
                                ? null : CashierManager.withdrawCashDeskInfo.bankCardInfo.appId),
                PayUtils.buildHeaderParams(url, "tp.cashdesk.trade_confirm"), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handleConfirmResponse(jsonObject, password, confirmBankCardId,
                                String.valueOf(withdrawAmount));
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject) {
                        handleConfirmResponse(jsonObject, password, confirmBankCardId,
                                String.valueOf(withdrawAmount));
                    }
                });
        // The confirm timer starts only after the send call. trackConfirmTime later reports the
        // time from here to the outcome.
        confirmStartTime = System.currentTimeMillis();
        setBusy(true);
        if (backView != null) {
            backView.setVisibility(View.GONE);
        }
        if (loadingOuterLayout != null) {
            loadingOuterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * View work is wrapped in runOnUiThread, so it runs on the UI thread whichever thread delivers
     * the callback. Every early failure branch records a failure, shows an error and clears the
     * busy flag.
     */
    private void handleConfirmResponse(final JSONObject jsonObject, final String password,
            final String confirmBankCardId, final String withdrawAmount) {
        if (getActivity() == null) {
            return;
        }
        final long duration = System.currentTimeMillis() - requestStartTime;
        // An error_code key counts as a network failure, whatever else the payload holds.
        if (jsonObject.has("error_code")) {
            onConfirmFailed(true);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        trackWithdrawResult(withdrawAmount, "\u7f51\u7edc\u95ee\u9898", duration);
                        showError(true, getActivity().getResources().getString(
                                R.string.tt_cj_pay_network_error), true);
                    }
                });
            }
            setBusy(false);
            return;
        }
        // A missing response key and a response that is not a JSON object both take the data-empty
        // path.
        if (!jsonObject.has("response")) {
            onConfirmFailed(true);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        trackWithdrawResult(withdrawAmount, "response\u4e3a\u7a7a", duration);
                        showError(true, getActivity().getResources().getString(R.string.tt_cj_pay_data_empty),
                                true);
                    }
                });
            }
            setBusy(false);
            return;
        }
        JSONObject responseJson = jsonObject.optJSONObject("response");
        if (responseJson == null) {
            onConfirmFailed(true);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        trackWithdrawResult(withdrawAmount, "response\u4e3a\u7a7a", duration);
                        showError(true, getActivity().getResources().getString(R.string.tt_cj_pay_data_empty),
                                true);
                    }
                });
            }
            setBusy(false);
            return;
        }
        // Parsed before posting so the runnable reads the stored result. If the activity goes away
        // first, the runnable returns without acting.
        withdrawResponse = AggregatePayParser.parsePayResult(responseJson);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                // Code CD0000 with a non-empty sessionId asks the host to open that session.
                // Without one, the input is only cleared. Both count as result "1".
                if ("CD0000".equals(withdrawResponse.code)) {
                    if (!TextUtils.isEmpty(withdrawResponse.sessionId)
                            && getActivity() != null) {
                        trackWithdrawResult(withdrawAmount, "提交成功", duration);
                        ((WithdrawPwdOrSmsCodeCheckActivity) getActivity()).openWebUrl(withdrawResponse.sessionId);
                    } else {
                        trackWithdrawResult(withdrawAmount, "缺少trade_no", duration);
                        showError(true, "", false);
                    }
                    // Success increments impCount directly and does not go through
                    // onConfirmFailed, so no new check impression is logged.
                    impCount++;
                    trackResult("1", impCount - 1);
                    trackConfirmTime("1");
                } else {
                    trackWithdrawResult(withdrawAmount, withdrawResponse.msg, duration);
                    // A trace whose showType is "1" takes priority over the code. The fragment
                    // stops being busy and clears input, and the trace goes to handleActionResult
                    // only when the host is SingleFragmentActivity2.
                    if (withdrawResponse.traceInfo != null
                            && "1".equals(withdrawResponse.traceInfo.showType)) {
                        setBusy(false);
                        onConfirmFailed(true);
                        showError(true, "", false);
                        if (getActivity() != null && getActivity() instanceof SingleFragmentActivity2) {
                            handleActionResult(withdrawResponse.traceInfo);
                        }
                    } else {
                        // MT1001 shows the wrong-password tip inline, formatted with authStatus.
                        // When authStatus is 0 or less, the tip stays empty and only the input is
                        // cleared.
                        if ("MT1001".equals(withdrawResponse.code)) {
                            onConfirmFailed(true);
                            String wrongTips = "";
                            if (withdrawResponse.authStatus > 0) {
                                if ("en".equals(CashierManager.getInstance().getCountryCode())) {
                                    if (getActivity() != null) {
                                        wrongTips = getActivity().getResources().getString(R.string.tt_cj_pay_password_wrong_tips,
                                                withdrawResponse.authStatus);
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        wrongTips = getActivity().getResources().getString(R.string.tt_cj_pay_password_wrong_tips,
                                                withdrawResponse.authStatus);
                                    }
                                }
                            }
                            showError(true, wrongTips, false);
                        } else if ("MT1002".equals(withdrawResponse.code)) {
                            onConfirmFailed(true);
                            String bindCardLocked = "";
                            if (!TextUtils.isEmpty(withdrawResponse.realName)) {
                                if ("en".equals(CashierManager.getInstance().getCountryCode())) {
                                    if (getActivity() != null) {
                                        bindCardLocked = getActivity().getResources().getString(R.string.tt_cj_pay_password_locked_and_wait) + " "
                                                + withdrawResponse.realName + " "
                                                + getActivity().getResources().getString(R.string.tt_cj_pay_password_retry);

                                    }
                                } else {
                                    if (getActivity() != null) {
                                        bindCardLocked = getActivity().getResources().getString(R.string.tt_cj_pay_password_locked_and_wait)
                                                + withdrawResponse.realName
                                                + getActivity().getResources().getString(R.string.tt_cj_pay_password_retry);

                                    }
                                }
                            } else if (withdrawResponse.bindStatus > 0) {
                                if ("en".equals(CashierManager.getInstance().getCountryCode())) {
                                    if (getActivity() != null) {
                                        bindCardLocked = getActivity().getResources().getString(R.string.tt_cj_pay_password_locked_and_wait) + " "
                                                + withdrawResponse.bindStatus + " seconds "
                                                + getActivity().getResources().getString(R.string.tt_cj_pay_password_retry);
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        bindCardLocked = getActivity().getResources().getString(R.string.tt_cj_pay_password_locked_and_wait)
                                                + withdrawResponse.bindStatus + "秒"
                                                + getActivity().getResources().getString(R.string.tt_cj_pay_password_retry);

                                    }
                                }
                            }
                            // An empty message, with neither realName nor a positive bindStatus,
                            // leaves no visible tip; only the input is cleared.
                            showError(true, bindCardLocked, false);
                        } else if ("CD2105".equals(withdrawResponse.code)) {
                            ((WithdrawPwdOrSmsCodeCheckActivity) getActivity()).setSmsToken(password);
                            ((WithdrawPwdOrSmsCodeCheckActivity) getActivity()).setExtraParam(withdrawResponse.nickname);
                            showRiskManagement();
                            if (rootView != null) {
                                rootView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            showError(true, "", false);
                                        }
                                    }
                                }, 300L);
                            }
                            // Passing false records the failure without logging a new check
                            // impression for this page.
                            onConfirmFailed(false);
                        } else if ("CD0001".equals(withdrawResponse.code)) {
                            onConfirmFailed(false);
                            showError(true, "", false);
                            if (CashierManager.getInstance() != null) {
                                CashierManager.getInstance().setResultCode(108).notifyPayCallback();
                            }
                            PayUtils.finishAllPages(getActivity());
                        } else if ("CD2104".equals(withdrawResponse.code)) {
                            ((WithdrawPwdOrSmsCodeCheckActivity) getActivity()).setSmsToken(password);
                            if (CashierManager.withdrawCashDeskInfo != null && CashierManager.withdrawCashDeskInfo.securityInfo != null
                                    && !TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.securityInfo.authUrl)) {
                                Intent intent = H5Activity.createIntent(getActivity(),
                                        CashierManager.withdrawCashDeskInfo.securityInfo.authUrl, "", true, "0",
                                        "#ffffff");
                                getActivity().startActivity(intent);
                                PayUtils.setActivityAddAnimation(getActivity());

                            }
                            showError(true, "", false);
                            onConfirmFailed(false);
                        } else if (BaseResponse2.hasCode4009(withdrawResponse.code)) {
                            onConfirmFailed(true);
                            if (getActivity() != null) {
                                Intent limitIntent = new Intent();
                                limitIntent.putExtra("tt_cj_pay_intent_params_limit_flow_seconds",
                                        BaseResponse2.parseTrailingNumber(withdrawResponse.code));
                                limitIntent.putExtra("tt_cj_pay_intent_params_limit_flow_tips", withdrawResponse.msg);
                                getActivity().setResult(Activity.RESULT_OK, limitIntent);
                                getActivity().onBackPressed();
                            }
                        } else {
                            // Any other code toasts the server's message and clears the input.
                            onConfirmFailed(true);
                            showError(true, withdrawResponse.msg, true);
                        }
                    }
                }
            }
        });
        // The busy flag is cleared here, before the posted runnable has necessarily run. The 465
        // branch also clears it inside the runnable.
        setBusy(false);
    }

    /**
     * Increments impCount and can log a check impression with the new value. It reports result "0"
     * with the previous value and ends the confirm timing.
     */
    private void onConfirmFailed(boolean needTrackImp) {
        impCount++;
        if (needTrackImp) {
            trackCheckImpression(impCount);
        }
        trackResult("0", impCount - 1);
        trackConfirmTime("0");
    }

    /**
     * The flag controls only the loading and back-button visibility. The input is always cleared,
     * and an empty tip shows nothing.
     */
    private void showError(boolean clearInput, String tip, boolean needToast) {
        if (clearInput) {
            if (loadingOuterLayout != null) {
                loadingOuterLayout.setVisibility(View.GONE);
            }
            if (backView != null) {
                backView.setVisibility(View.VISIBLE);
            }
        }
        // clearInput hides the error tip first, so an inline tip set just below is the only one
        // visible.
        clearInput();
        if (!TextUtils.isEmpty(tip)) {
            if (needToast) {
                if (getActivity() != null) {
                    UiUtils.showToast(getActivity(), tip, 0);
                }
            } else {
                if (errorTip != null) {
                    errorTip.setText(tip);
                    errorTip.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Like the other track helpers, this builds params from buildAnalyticsParams and sends only
     * when the manager has an observer.
     */
    private void trackCheckImpression(int impCount) {
        Map<String, String> pageIds = PayUtils.buildAnalyticsParams(getActivity());
        pageIds.put("check_type", "\u5bc6\u7801\u9a8c\u8bc1");
        pageIds.put("from", "\u5bc6\u7801\u9a8c\u8bc1");
        pageIds.put("imp_cnt", String.valueOf(impCount));
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_cashier_check_imp", pageIds);
        }
    }

    /**
     * Sends inputCount as imp_cnt, so it counts submissions, not keypad presses.
     */
    private void trackPasswordInput(int inputCount) {
        Map<String, String> pageIds = PayUtils.buildAnalyticsParams(getActivity());
        pageIds.put("check_type", "\u5bc6\u7801\u9a8c\u8bc1");
        pageIds.put("from", "\u5bc6\u7801\u9a8c\u8bc1");
        pageIds.put("imp_cnt", String.valueOf(inputCount));
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_cashier_check_page_input", pageIds);
        }
    }

    private void trackClick(String iconName) {
        Map<String, String> pageIds = PayUtils.buildAnalyticsParams(getActivity());
        pageIds.put("check_type", "\u5bc6\u7801\u9a8c\u8bc1");
        pageIds.put("icon_name", iconName);
        pageIds.put("from", "\u5bc6\u7801\u9a8c\u8bc1");
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_cashier_check_page_click", pageIds);
        }
    }

    /**
     * result is "1" on success and "0" on failure. impCount here is the pre-increment count
     * supplied by the caller.
     */
    private void trackResult(String result, int impCount) {
        Map<String, String> pageIds = PayUtils.buildAnalyticsParams(getActivity());
        pageIds.put("check_type", "\u5bc6\u7801\u9a8c\u8bc1");
        pageIds.put("result", result);
        pageIds.put("imp_cnt", String.valueOf(impCount));
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_cashier_check_result", pageIds);
        }
    }

    /**
     * Disabling also switches to the translucent blue so the link looks inactive. mContext must be
     * set whenever the view exists.
     */
    private void setForgetEnabled(boolean enabled) {
        if (forgetPasswordView == null) {
            return;
        }
        forgetPasswordView.setEnabled(enabled);
        if (enabled) {
            forgetPasswordView.setTextColor(mContext.getResources().getColor(R.color.tt_cj_pay_color_blue));
        } else {
            forgetPasswordView.setTextColor(mContext.getResources().getColor(R.color.tt_cj_pay_color_blue_trans_0_3));
        }
    }

    @Override
    public boolean isBusy() {
        return this.requesting;
    }

    @Override
    public void setBusy(boolean requesting) {
        this.requesting = requesting;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the forgot-password link that was disabled when it opened the
        // forgotten-password page.
        setForgetEnabled(true);
    }

    /**
     * Resets the error tip, the password mirror and the field. postInvalidate asks the field to
     * redraw and is allowed from any thread.
     */
    public void clearInput() {
        if (errorTip != null) {
            errorTip.setText("");
            errorTip.setVisibility(View.GONE);
        }
        password = "";
        if (passwordInput != null) {
            passwordInput.setText(password);
            passwordInput.postInvalidate();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the confirm request kept by confirmWithdraw before the views are torn down.
        if (confirmRequest != null) {
            confirmRequest.cancel();
        }
        super.onDestroyView();
    }

    private boolean isCloseIconMode() {
        if (getActivity() == null) {
            return false;
        }
        // Assumes the host is WithdrawPwdOrSmsCodeCheckActivity. Close mode applies only when it
        // holds exactly one fragment.
        return ((WithdrawPwdOrSmsCodeCheckActivity) getActivity()).getFragmentCount() == 1;
    }

    private void trackConfirmTime(String result) {
        // Reports the time from confirmStartTime to now, then resets the start to -1 until the
        // next confirm sets it again.
        PayUtils.reportEvent(getActivity(), confirmStartTime, System.currentTimeMillis(),
                result, "wallet_cashier_confirm_time");
        confirmStartTime = -1L;
    }

    /**
     * Reached only from the showType "1" branch, and only when the host is
     * SingleFragmentActivity2, so the cast in the else branch holds.
     */
    private void handleActionResult(TraceInfo actionResult) {
        if (actionResult == null || getActivity() == null) {
            return;
        }
        // Type "4" shows tipText inline, and only when it is non-empty. Every other type is passed
        // to the host dialog.
        if ("4".equals(actionResult.showType)) {
            if (!TextUtils.isEmpty(actionResult.tipText)) {
                if (errorTip != null) {
                    errorTip.setText(actionResult.tipText);
                    errorTip.setVisibility(View.VISIBLE);
                }
            }
        } else {
            ((SingleFragmentActivity2) getActivity()).showDialog(actionResult);
        }
    }

    private void goForgotPassword() {
        // Does nothing on a repeated quick tap or without an activity.
        if (!UiHelper.isClickValid() || getActivity() == null) {
            return;
        }
        // Opens the forgotten-password page on top of the host, using the shared add animation.
        Intent intent = new Intent(getActivity(), ForgotPasswordActivity.class);
        getActivity().startActivity(intent);
        PayUtils.setActivityAddAnimation(getActivity());
    }

    private void showRiskManagement() {
        if (getActivity() == null) {
            return;
        }
        // Reports the risk-management event with an empty map, then asks the host to switch check
        // type with the arguments exactly as written.
        EventReporter.onEvent("wallet_verify_password_sms_risk_management", new HashMap<String, String>());
        ((WithdrawPwdOrSmsCodeCheckActivity) getActivity()).switchCheckType(-1, 1, true);
    }

    private void trackWithdrawResult(String value, String msg, long time) {
        // Skipped without an activity, desk info or withdraw method, since account_type comes from
        // the method's paymentType.
        if (getActivity() == null || CashierManager.withdrawCashDeskInfo == null || CashierManager.withdrawMethod == null) {
            return;
        }
        Map<String, String> pageIds = WithdrawNavigator.buildEventParams(getActivity(), null);
        pageIds.put("account_type", CashierManager.withdrawMethod.paymentType);
        pageIds.put("tixian_result", msg);
        pageIds.put("tixian_amount", value);
        // loading_time is the elapsed milliseconds since requestStartTime, as worked out by each
        // caller.
        pageIds.put("loading_time", String.valueOf(time));
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_tixian_confirm", pageIds);
        }
    }

    private void trackPageImpression() {
        // Logged once per bindViews, so a fragment whose views are rebuilt logs it again.
        if (getActivity() == null || CashierManager.withdrawCashDeskInfo == null) {
            return;
        }
        Map<String, String> pageIds = WithdrawNavigator.buildEventParams(getActivity(), null);
        pageIds.put("source", "\u63d0\u73b0\u6536\u94f6\u53f0\u63d0\u73b0");
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_password_vertify_page_imp", pageIds);
        }
    }

    private void trackInputTime(int time) {
        if (getActivity() == null || CashierManager.withdrawCashDeskInfo == null) {
            return;
        }
        Map<String, String> pageIds = WithdrawNavigator.buildEventParams(getActivity(), null);
        pageIds.put("source", "\u63d0\u73b0\u6536\u94f6\u53f0\u63d0\u73b0");
        // The key "time" carries the attempt number from inputAttempts, not a duration.
        pageIds.put("time", String.valueOf(time));
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_password_vertify_page_input", pageIds);
        }
    }

    public void checkAgreementAndSubmit() {
        // Only fragments with a bound agreement row have a checkbox, and checkboxBg is bound with
        // it, so both are non-null here. The box is forced to ticked instead of toggled.
        if (getActivity() != null && checkbox != null) {
            checkbox.setTag(1);
            checkboxBg.setVisibility(View.VISIBLE);
            checkbox.setImageResource(R.drawable.tt_cj_pay_icon_agreement_check_box_pressed);
            // Submit right away if a full six-digit password was already entered
            if (!TextUtils.isEmpty(password) && password.length() == 6) {
                Handler handler = new Handler(Looper.getMainLooper());
                // Same 30 ms delayed submit as onPasswordComplete, but without the network check.
                // An offline device therefore still calls confirmWithdraw here.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        confirmWithdraw(password, CashierManager.withdrawMethod == null
                                ? null : CashierManager.withdrawMethod.paymentType);
                    }
                }, 30L);
                inputCount++;
                trackPasswordInput(inputCount);
            }
        }
    }
}
