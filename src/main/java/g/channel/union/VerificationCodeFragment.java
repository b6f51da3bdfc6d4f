/*
 * Collects a six-digit SMS code from a custom keypad and submits it, either as a card-bind sign
 * call (enterFrom 1 or 2) or as a withdraw trade-confirm request (any other enterFrom). bindViews
 * wires the views and reads intent extras; then it either fires a card-check request (quick pay)
 * or starts the resend countdown directly. Key presses write into verificationCode, and a delayed
 * runnable submits once no "?" slot remains, routing through sendSmsCode and dispatchSubmit. A
 * worker thread ticks the countdown through CountdownHandler into the resend button, and
 * onStop/onStart pause and resume it from timestamps. The requesting flag is raised after each
 * request is sent and cleared by its response handlers, and the resend button is ignored while it
 * is set.
 */
package g.channel.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.paymanager.password.activity.PasswordSetPasswordActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawPwdOrSmsCodeCheckActivity;
import com.android.ttcjpaysdk.view.TTCJPayAutoAlignmentTextView;
import com.android.ttcjpaysdk.view.TTCJPayKeyboardView;
import com.android.ttcjpaysdk.view.TTCJPayVerificationCodeEditText;
import com.android.ttcjpaysdk.web.H5Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network callbacks are handled off the UI path and post their UI work with runOnUiThread; fields
 * shared with the countdown thread are volatile or atomic only where declared so.
 */
public class VerificationCodeFragment extends BaseIntentFragment {
    private boolean isResetPassword;
    /**
     * Set true when a complete code is handed to sendSmsCode and cleared by deletes and resets;
     * both the delayed runnable in inputDigit and autoSubmitIfComplete check it, so one complete
     * code is submitted once.
     */
    private volatile boolean codeSubmitted;
    /**
     * Busy flag behind isBusy/setBusy; the resend click returns early while it is true, so a
     * second SMS or card-check request cannot be started over a pending one.
     */
    private volatile boolean requesting;
    /**
     * True when the host activity holds exactly one fragment; it selects the close icon instead of
     * the back arrow and is passed as isVisible to onVisibilityChanged in initData.
     */
    private boolean hasPasswordFlow;
    private boolean isCloseMode;
    /**
     * Guards the captcha_input event so it is uploaded on the first key press of this fragment
     * instance only.
     */
    private boolean inputReported;

    /**
     * Read from the intent extra "param_verify_code_enter_from" with default 0; values 1 and 2
     * choose the bind-card submit path, the sent-tip email text and event uploading, while every
     * other value takes the withdraw confirm path.
     */
    private int enterFrom;

    private RelativeLayout rootView;
    private FrameLayout loadingOuterLayout;
    private FrameLayout gifLoadingLayout;
    private FrameLayout checkboxLayout;
    private LinearLayout loadingLayout;
    private LinearLayout agreementLayout;
    private TextView sentTipView;
    private TextView getCodeButton;
    private TextView checkboxTip;
    private TextView checkboxNotice;
    private TextView checkboxBg;
    private TextView loadingTip;
    private TextView titleView;
    private ImageView backButton;
    private ImageView questionButton;
    private ImageView checkbox;
    private TTCJPayAutoAlignmentTextView errorTipView;
    private TTCJPayVerificationCodeEditText codeEditText;
    private TTCJPayKeyboardView keyboardView;

    /**
     * Holds exactly six characters once bindViews runs, with "?" in each slot not yet filled; the
     * substring arithmetic in inputDigit and clearCurrentDigit relies on that length.
     */
    private String verificationCode = "";
    /**
     * Starts as the intent's send-SMS token and is replaced by the "token" of a successful
     * real-name SMS send; submitBindCardCode returns without a request when it is empty.
     */
    private String sendSmsToken;

    /**
     * Shared between the UI thread and the countdown thread: clearing it makes the loop exit on
     * its next tick and suppresses the finished message, and onStop/onStart use it to decide
     * whether a countdown must be resumed.
     */
    private AtomicBoolean countdownRunning;
    private Thread countdownThread;
    /**
     * Created in bindViews and nulled only by stopCountdown(true); the worker loop stops once it
     * sees null.
     */
    private CountdownHandler countdownHandler;
    private long remainingSeconds;            // 倒计时当前剩余秒数
    private long pausedAtMillis;              // onStop 时间戳，用于 onStart 时计算实际剩余

    /**
     * Tick length used by Thread.sleep in the countdown loop.
     */
    private static final int millisPerSecond = 1000;
    /**
     * Length in seconds of every freshly started resend countdown.
     */
    private static final int countdownSeconds = 60;
    /**
     * Message.what for a per-second tick; arg1 carries the seconds left.
     */
    private static final int stateDefault = 0;
    /**
     * Message.what sent once after the loop has counted down to zero while the countdown was still
     * running.
     */
    private static final int countdownFinishedWhat = 17;
    /**
     * Marks an empty slot; any code still containing it is incomplete and is never submitted.
     */
    private static final String placeholderDigit = "?";

    /**
     * Start of the pending confirm request in milliseconds; -1 means none, and reportConfirmTime
     * resets it to -1 after reporting the elapsed time.
     */
    private long confirmStartTime;
    /**
     * Set when the bind-card submit is sent; its difference to the response time becomes the
     * loading_time event field.
     */
    private long submitStartTime;

    /**
     * Withdraw amount from the intent, default 0; submitWithdrawConfirm refuses to send anything
     * when it is zero or negative.
     */
    private int withdrawAmount;

    private UserIdentity realNameInfo;
    private AgreementResponse smsNeedParams;
    private SmsResponse cardCheckResult;
    private TradeConfirmResponse confirmResult;
    private CashierResult.ExtraInfo extraInfo;

    /**
     * Both request handles are kept so onDestroyView can cancel them.
     */
    private RequestCall cardCheckRequest;
    private RequestCall confirmRequest;

    private CashierApi paymentService;

    /**
     * Held in a field so its own click listener can dismiss it.
     */
    private PayDialog errorDialog;

    public VerificationCodeFragment() {
        verificationCode = "";
        // The flag starts true, so onStop treats the countdown as running until it is cleared.
        countdownRunning = new AtomicBoolean(true);
        countdownThread = null;
        requesting = false;
        confirmStartTime = -1L;
        hasPasswordFlow = false;
        isCloseMode = false;
        inputReported = false;
        noSmsReported = false;
        submitStartTime = 0L;
    }

    @Override
    protected int getLayoutId() {
        // Layout inflated by the base class before bindViews looks up the ids below.
        return R.layout.tt_cj_pay_fragment_payment_verification_code_layout;
    }

    @Override
    protected void bindViews(View view) {
        // Read before anything else so a later withdraw submit can check it.
        withdrawAmount = getIntParam("TTCJPayKeyWithdrawAmountParams", 0);

        rootView = view.findViewById(R.id.tt_cj_pay_verification_code_root_view);
        // The root stays hidden until onVisibilityChanged or onHiddenChanged makes it visible.
        rootView.setVisibility(View.GONE);

        loadingOuterLayout = view.findViewById(R.id.tt_cj_pay_loading_outer_layout);
        loadingLayout = view.findViewById(R.id.tt_cj_pay_loading_layout);
        gifLoadingLayout = view.findViewById(R.id.tt_cj_pay_gif_loading_layout);
        // The loading overlay appears only while a bind-card or confirm submit is in flight.
        loadingOuterLayout.setVisibility(View.GONE);
        
        loadingTip = view.findViewById(R.id.tt_cj_pay_loading_tip);
        loadingTip.setVisibility(View.GONE);

        backButton = rootView.findViewById(R.id.tt_cj_pay_back_view);
        getCodeButton = view.findViewById(R.id.tt_cj_pay_get_verification_code);
        questionButton = view.findViewById(R.id.tt_cj_pay_right_view);
        questionButton.setImageResource(R.mipmap.tt_cj_pay_icon_question_mark);

        // The help icon is shown only when the intent asks for the "cannot receive code" entry.
        if (getBooleanParam("param_show_cannot_receive_verification_code_view", false)) {
            questionButton.setVisibility(View.VISIBLE);
        } else {
            questionButton.setVisibility(View.GONE);
        }

        sentTipView = view.findViewById(R.id.tt_cj_pay_verification_code_sent_tip);
        errorTipView = view.findViewById(R.id.tt_cj_pay_verification_input_error_tip);
        errorTipView.setTextColor(ResourceUtils.getLinkTextColor());

        keyboardView = view.findViewById(R.id.tt_cj_pay_keyboard_view);
        titleView = view.findViewById(R.id.tt_cj_pay_middle_title);

        // timeout holds the loading gif resource id from CashierManager; a positive value switches
        // the overlay from the default spinner layout to an image view.
        int timeout = CashierManager.getInstance().getLoadingGifRes();
        if (timeout > 0) {
            // 配置了 gif 资源时显示 gif 加载动画
            loadingLayout.setVisibility(View.GONE);
            // The gif view is a 58 dp square added into the gif container.
            ImageView gifLoadingView = new ImageView(getActivity());
            // 设置布局参数
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UiUtils.dpToPx(getActivity(), 58.0F), UiUtils.dpToPx(getActivity(), 58.0F));
            gifLoadingView.setImageResource(CashierManager.getInstance().getLoadingGifRes());
            gifLoadingView.setLayoutParams(layoutParams);
            gifLoadingLayout.addView(gifLoadingView);
            gifLoadingLayout.setVisibility(View.VISIBLE);
        } else {
            gifLoadingLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // Must run after the views exist, since it picks the back button icon right below.
        hasPasswordFlow = isLegacyFlow();

        if (hasPasswordFlow || isCloseMode) {
            backButton.setImageResource(R.mipmap.tt_cj_pay_icon_titlebar_left_close);
        } else {
            backButton.setImageResource(R.mipmap.tt_cj_pay_icon_titlebar_left_arrow);
        }

        // Six placeholders start the code empty; codeSubmitted is cleared so the first complete
        // entry can be submitted.
        verificationCode = "??????";
        codeSubmitted = false;

        // Error border color for the code boxes: "#fe2c55" for show style 3, otherwise "#f85959",
        // and a non-empty theme pwdErrorColor overrides both.
        String borderColor;
        if (CashierManager.withdrawCashDeskInfo != null && CashierManager.withdrawCashDeskInfo.cashierInfo.showStyle == 3) {
            borderColor = "#fe2c55";
        } else {
            borderColor = "#f85959";
        }

        if (CashierManager.withdrawCashDeskInfo != null && !TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.cashierInfo.theme.pwdErrorColor)) {
            borderColor = CashierManager.withdrawCashDeskInfo.cashierInfo.theme.pwdErrorColor;
        }

        // Assigned to a static field of the edit text class, so it applies to every instance of
        // that view, not just this one.
        TTCJPayVerificationCodeEditText.errorColor = borderColor;

        codeEditText = view.findViewById(R.id.tt_cj_pay_verification_code_edit_view);
        // Must exist before startCountdown below, because the worker thread posts through it.
        countdownHandler = new CountdownHandler(this);

        // Has to run before showSentTip, which reads enterFrom and realNameInfo set here.
        readIntentParams();

        // Quick pay requests a card check, whose response starts the countdown and shows the sent
        // tip; the other branch shows the tip and starts a 60 s countdown at once without a
        // request.
        if (isQuickPay()) {
            titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_transaction_requires_sms_sign));
            showSentTip(false);
            requestCardCheck();

            // Without agreements the resend text is left-aligned to the code boxes and shifted so
            // it sits centered on screen.
            if (CashierManager.withdrawMethod == null
                    || CashierManager.withdrawMethod.agreements == null
                    || CashierManager.withdrawMethod.agreements.size() <= 0) {
                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) getCodeButton.getLayoutParams();
                titleParams.addRule(RelativeLayout.ALIGN_LEFT, codeEditText.getId());
                // The cast applies to the difference and the division is integer: a 1080 px screen
                // and a 200 px label give 880 / 2 = 440, minus dpToPx(14.5).
                titleParams.setMargins((int) (UiUtils.getScreenWidth(getActivity()) -
                        getCodeButton.getPaint().measureText(
                                getActivity().getResources().getString(R.string.tt_cj_pay_get_sms_verification_code_enable)
                        )) / 2 - UiUtils.dpToPx(getActivity(), 14.5F), 0, 0, 0);
                getCodeButton.setGravity(Gravity.LEFT);
            } else {
                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) getCodeButton.getLayoutParams();
                titleParams.addRule(RelativeLayout.ALIGN_RIGHT, codeEditText.getId());
                titleParams.setMargins(0, 0, 0, 0);
                getCodeButton.setGravity(Gravity.RIGHT);

                agreementLayout = view.findViewById(R.id.tt_cj_pay_agreement);
                agreementLayout.setVisibility(View.VISIBLE);

                checkboxLayout = view.findViewById(R.id.tt_cj_pay_pay_checkbox_layout);
                checkbox = view.findViewById(R.id.tt_cj_pay_checkbox);
                checkboxBg = view.findViewById(R.id.tt_cj_pay_checkbox_bg);
                checkboxTip = view.findViewById(R.id.tt_cj_pay_checkbox_tip);
                // Tag 0 means unchecked and 1 checked; inputDigit and autoSubmitIfComplete read
                // this tag.
                checkbox.setTag(0);

                checkboxNotice = view.findViewById(R.id.tt_cj_pay_checkbox_notice);
                checkboxNotice.setSingleLine();
                checkboxNotice.setEllipsize(TextUtils.TruncateAt.END);

                // The notice is one ellipsized line limited to the screen width minus 167 dp.
                int maxWidth = UiUtils.getScreenWidth(getActivity()) - UiUtils.dpToPx(getActivity(), 167.0F);
                checkboxNotice.setMaxWidth(maxWidth);
                // The agreement title is filled in only when there is exactly one agreement and it
                // has a title.
                if (CashierManager.withdrawMethod.agreements.size() == 1 && !TextUtils.isEmpty(CashierManager.withdrawMethod.agreements.get(0).title)) {
                    checkboxNotice.setText(CashierManager.withdrawMethod.agreements.get(0).title);
                }
            }
        } else {
            titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_verification_fragment_title));

            showSentTip(true);
            // The button is disabled with 60 shown before the thread's first tick arrives.
            updateResendButton(false, countdownSeconds);
            startCountdown(countdownSeconds);

            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) getCodeButton.getLayoutParams();
            titleParams.addRule(RelativeLayout.ALIGN_LEFT, codeEditText.getId());
            titleParams.setMargins((int) (UiUtils.getScreenWidth(getActivity()) -
                    getCodeButton.getPaint().measureText(
                            getActivity().getResources().getString(R.string.tt_cj_pay_get_sms_verification_code_enable)
                    )) / 2 - UiUtils.dpToPx(getActivity(), 14.5F), 0, 0, 0);
            getCodeButton.setGravity(Gravity.LEFT);
        }
        // The error tip starts hidden; it is INVISIBLE, so its space stays reserved.
        showErrorTip(false, null);
    }

    @Override
    protected void initData() {
        // hasPasswordFlow is passed as isVisible: when true the root is animated in, when false it
        // is made visible right away.
        onVisibilityChanged(hasPasswordFlow, true);
        // Created here, after bindViews, so requestSmsWithRealName and submitBindCardCode return
        // early if called before initData.
        paymentService = new CashierApi();
    }

    @Override
    protected void initContent(View root, Bundle savedInstanceState) {
        // Impression event; uploadEvent drops it unless enterFrom is 1 or 2.
        uploadEvent("wallet_addbcard_captcha_imp", buildEventParams("", true, "", 0L));
    }

    /**
     * Builds the event map: source label from BindCardRouter.sourceType when includeSourceType is
     * set, button_name when non-empty, three captcha fields when captchaResult is non-empty, and
     * loading_time when non-zero.
     */
    private HashMap<String, String> buildEventParams(String buttonName, boolean includeSourceType, String captchaResult, long loadingTime) {
        HashMap<String, String> params = new HashMap<>();
        if (includeSourceType) {
            String sourceName;
            // 1000, 1001 and 1002 map to their labels; any other type gives an empty source.
            switch (BindCardRouter.sourceType) {
                case 1000:
                    sourceName = "绑卡";
                    break;
                case 1001:
                    sourceName = "提现";
                    break;
                case 1002:
                    sourceName = "重置密码";
                    break;
                default:
                    sourceName = "";
                    break;
            }
            params.put("source", sourceName);
        }

        if (!TextUtils.isEmpty(buttonName)) {
            params.put("button_name", buttonName);
        }

        // A captcha result also adds needIdentify "0" and haspass, which is "0" on the first bind
        // step and "1" otherwise.
        if (!TextUtils.isEmpty(captchaResult)) {
            params.put("captcha_result", captchaResult);
            params.put("needIdentify", "0");
            params.put("haspass", BindCardRouter.isFirstStep ? "0" : "1");
        }

        // loadingTime 0 means "not measured", so ("", true, "", 0) yields a map with only
        // "source".
        if (loadingTime != 0L) {
            params.put("loading_time", String.valueOf(loadingTime));
        }

        return params;
    }

    @Override
    public void onDestroyView() {
        // Full stop: the handler is nulled, so the worker thread exits on its next check and no
        // queued tick reaches a destroyed view.
        stopCountdown(true);
        // Pending requests are cancelled only when a network client exists and the network is
        // reachable; otherwise they are left alone.
        if (NetworkClient.getInstance() != null
                && mContext != null
                && UiUtils.isNetworkAvailable(mContext)) {
            if (confirmRequest != null) {
                confirmRequest.cancel();
            }
            if (cardCheckRequest != null) {
                cardCheckRequest.cancel();
            }
            if (paymentService != null) {
                paymentService.cancelAll();
            }
        }
        super.onDestroyView();
    }

    @Override
    protected void setListeners(View view) {
        // Back is delegated to the host activity's back handling.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        // Every digit key hides the error tip, restores the sent tip and writes the digit; delete
        // only clears one slot.
        keyboardView.setOnKeyListener(new TTCJPayKeyboardView.KeyListener() {
            @Override
            public void onKeyInput(String number) {
                showErrorTip(false, null);
                showSentTip(true);
                inputDigit(number);
                // The input event is reported once per instance, on the first key press.
                if (!inputReported) {
                    inputReported = true;
                    uploadEvent("wallet_addbcard_captcha_input", buildEventParams("", true, "", 0L));
                }
            }

            @Override
            public void onDeleteKey() {
                clearCurrentDigit();
            }
        });

        // Resend is ignored while a request is in flight; enterFrom 1 sends a real-name SMS, any
        // other value repeats the card check.
        getCodeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (isBusy()) {
                    return;
                }

                if (UiUtils.isNetworkAvailable(getActivity())) {
                    // Offline clicks only show a toast; no request is made and busy stays
                    // unchanged.
                    if (enterFrom == 1) {
                        requestSmsWithRealName();
                    } else {
                        requestCardCheck();
                    }
                    uploadEvent("wallet_addbcard_captcha_click", buildEventParams("获取验证码", true, "", 0L));
                } else {
                    UiUtils.showToast(getActivity(), getString(R.string.tt_cj_pay_network_error));
                }
            }
        });

        // The checkbox row exists only in quick pay with agreements; each click flips tag and
        // image between unchecked 0 and checked 1.
        if (checkboxLayout != null) {
            checkboxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is an Integer set in bindViews or here, so the unboxing cast holds.
                    int currentState = (Integer) checkbox.getTag();
                    if (currentState == 1) {
                        checkbox.setTag(0);
                        checkboxBg.setVisibility(View.GONE);
                        checkbox.setImageResource(R.mipmap.tt_cj_pay_icon_agreement_check_box_normal);
                    } else {
                        checkbox.setTag(1);
                        checkboxBg.setVisibility(View.VISIBLE);
                        checkbox.setImageResource(R.mipmap.tt_cj_pay_icon_agreement_check_box_pressed);
                    }
                }
            });
        }

        // Tapping the tip text toggles the checkbox by simulating a click on its row.
        if (checkboxTip != null) {
            checkboxTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkboxLayout != null) {
                        checkboxLayout.performClick();
                    }
                }
            });
        }

        // The notice opens the agreement page in the host activity; inputDigit also clicks it when
        // a complete code is typed while unchecked.
        if (checkboxNotice != null) {
            checkboxNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null
                            && getActivity() instanceof WithdrawPwdOrSmsCodeCheckActivity) {
                        ((WithdrawPwdOrSmsCodeCheckActivity) getActivity()).openAgreement(false);
                    }
                }
            });
        }

        // The help icon asks the host to switch to another check type and reports a click event.
        questionButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (getActivity() == null) {
                    return;
                }
                if (!(getActivity() instanceof SingleFragmentActivity2)) {
                    return;
                }
                ((WithdrawPwdOrSmsCodeCheckActivity) getActivity()).switchCheckType(-1, 2, true);
                uploadEvent("wallet_addbcard_captcha_click", buildEventParams("问号", true, "", 0L));
                // The nosms impression is reported once per instance.
                if (!noSmsReported) {
                    noSmsReported = true;
                    uploadEvent("wallet_addbcard_captcha_nosms_imp", buildEventParams("", true, "", 0L));
                }
            }
        });
    }

    /**
     * Events are uploaded only for the bind-card entries 1 and 2; the withdraw path reports
     * through reportWithdrawResult instead.
     */
    private void uploadEvent(String eventName, HashMap<String, String> params) {
        if (enterFrom != 1 && enterFrom != 2) {
            return;
        }
        BindCardEventUtils.uploadBindPhoneEvent(getActivity(), eventName, params);
    }

    /**
     * The slot index is read before appendDigit advances it, and the digit replaces that one
     * character. Example: "12????" at position 2 with "7" becomes "12" + "7" + "???" = "127???".
     */
    private void inputDigit(String digit) {
        int position = codeEditText.getCurrentPosition();
        // An index outside 0..5 leaves the string unchanged, though the digit still goes to the
        // edit view.
        if (position >= 0 && position < 6) {
            if (position == 0) {
                verificationCode = digit + verificationCode.substring(1, 6);
            } else if (position == 5) {
                verificationCode = verificationCode.substring(0, 5) + digit;
            } else {
                verificationCode = verificationCode.substring(0, position) + digit +
                        verificationCode.substring(position + 1, 6);
            }
        }
        codeEditText.appendDigit(digit);

        // The 300 ms delay lets the sixth digit render before submission; the runnable rechecks
        // the activity because the page may have closed meanwhile.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (getActivity().isFinishing()) {
                    return;
                }
                // With the agreement unchecked, the complete code is kept and the agreement opened
                // instead; autoSubmitIfComplete later checks the box and submits.
                if (verificationCode.length() >= 6
                        && !verificationCode.contains(placeholderDigit)
                        && !codeSubmitted) {
                    // 协议未勾选时先打开协议，勾选后再提交
                    if (checkbox != null && (Integer) checkbox.getTag() == 0) {
                        if (checkboxNotice != null) {
                            checkboxNotice.performClick();
                        }
                        return;
                    }
                    // Locking the boxes and setting codeSubmitted before sendSmsCode blocks edits
                    // and a second submit while the request runs.
                    if (codeEditText != null) {
                        codeEditText.setLocked(true);
                    }
                    codeSubmitted = true;
                    sendSmsCode();
                }
            }
        }, 300L);
    }

    private void clearCurrentDigit() {
        // Clearing the flag lets a code completed again after a delete be submitted again.
        codeSubmitted = false;
        codeEditText.deleteDigit();
        // The position is read after codeEditText.deleteDigit(), so the "?" goes into the slot reported
        // after that call. Example: "123456" at position 5 becomes "12345?".
        int position = codeEditText.getCurrentPosition();
        if (position >= 0 && position < 6) {
            if (position == 0) {
                verificationCode = placeholderDigit +
                        verificationCode.substring(1, 6);
            } else if (position == 5) {
                verificationCode = verificationCode.substring(0, 5) +
                        placeholderDigit;
            } else {
                verificationCode = verificationCode.substring(0, position) +
                        placeholderDigit +
                        verificationCode.substring(position + 1, 6);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }
        onVisibilityChanged(false, true);
        updateUnderline();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, boolean anim) {
        if (getActivity() != null) {
            // Posting delays the animation until the root view has been laid out.
            if (isVisible) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.animateView(rootView, anim, getActivity(),
                                PayUtils.createEmptyLoading(anim, getActivity()));
                    }
                });
            } else if (anim) {
                UiUtils.setPageFlag(-1, getActivity());
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Enabled shows the resend text in blue; disabled shows the countdown string formatted with
     * the seconds, in gray.
     */
    private void updateResendButton(boolean enabled, int countdown) {
        if (getCodeButton == null) {
            return;
        }

        getCodeButton.setEnabled(enabled);
        if (enabled) {
            getCodeButton.setText(mContext.getResources().getString(R.string.tt_cj_pay_get_sms_verification_code_enable));
            int resendColor = mContext.getResources().getColor(R.color.tt_cj_pay_color_blue);
            getCodeButton.setTextColor(resendColor);
        } else {
            getCodeButton.setText(mContext.getResources().getString(R.string.tt_cj_pay_resend_sms_code_count_down, countdown));
            int disabledColor = mContext.getResources().getColor(R.color.tt_cj_pay_color_gray_202);
            getCodeButton.setTextColor(disabledColor);
        }
    }

    /**
     * Sets the running flag first, then starts a thread only if none is alive; a live thread keeps
     * its own count and the seconds passed here are ignored.
     */
    private void startCountdown(int seconds) {
        countdownRunning.set(true);
        if (countdownThread == null || !countdownThread.isAlive()) {
            countdownThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // One tick per second from seconds down to 1: seconds 3 sends ticks 3, 2, 1
                    // and then the finished message about 3 s later.
                    for (int remaining = seconds; remaining > 0; remaining--) {
                        if (!countdownRunning.get()) {
                            break;
                        }
                        if (countdownHandler == null) {
                            break;
                        }
                        Message message = countdownHandler.obtainMessage();
                        message.arg1 = remaining;
                        remainingSeconds = message.arg1;
                        message.what = stateDefault;
                        countdownHandler.sendMessage(message);
                        // An interrupt is only logged, so the loop continues with the next tick.
                        try {
                            Thread.sleep(millisPerSecond);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The finished message is skipped when the countdown was stopped, so onStop's
                    // pause does not enable the button.
                    if (countdownRunning.get() && countdownHandler != null) {
                        Message message = countdownHandler.obtainMessage();
                        remainingSeconds = 0L;
                        message.what = countdownFinishedWhat;
                        countdownHandler.sendMessage(message);
                    }
                }
            };
            countdownThread.start();
        }
    }

    /**
     * Two-button dialog: cancel resets the code with no error text, the other button retries the
     * submit after 400 ms.
     */
    private void showNetworkErrorDialog() {
        TraceInfo dialogInfo = new TraceInfo();
        dialogInfo.leftButtonDesc = getString(R.string.tt_cj_pay_common_dialog_cancel);
        dialogInfo.rightButtonDesc = getString(R.string.tt_cj_pay_regain_fetch_sms_code);
        dialogInfo.pageDesc = getString(R.string.tt_cj_pay_network_error);
        dialogInfo.buttonType = "2";
        // Any exception while showing, such as a host that is not SingleFragmentActivity2, is
        // caught and no dialog appears.
        try {
            ((SingleFragmentActivity2) getActivity()).showDialog(dialogInfo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SingleFragmentActivity2) getActivity()).dialog.dismiss();
                    // Cancel clears the entered code, hides the overlay and restores the title.
                    resetVerificationState(true, "", false);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SingleFragmentActivity2) getActivity()).dialog.dismiss();
                    // The delay lets the dialog close before the retry; the activity is rechecked
                    // because it may be finishing by then.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            if (getActivity().isFinishing()) {
                                return;
                            }
                            sendSmsCode();
                        }
                    }, 400L);
                }
            });
        } catch (Exception exception) {
        }
    }

    /**
     * Submits the entered code; with no network nothing is sent and the retry dialog is shown
     * instead.
     */
    public void sendSmsCode() {
        if (UiUtils.isNetworkAvailable(mContext)) {
            dispatchSubmit();
        } else {
            showNetworkErrorDialog();
        }
    }

    /**
     * Entries 1 and 2 go to the bind-card sign call, all other entries to the withdraw confirm.
     */
    private void dispatchSubmit() {
        if (enterFrom == 1 || enterFrom == 2) {
            submitBindCardCode();
        } else {
            submitWithdrawConfirm();
        }
    }

    /**
     * Shared by onSuccess and onFailure of the confirm request. UI work is posted to the UI
     * thread. setBusy(false) at the end runs on the callback thread right away, before those
     * posted runnables.
     */
    private void handleWithdrawResponse(final JSONObject response, final String amount) {
        // A detached fragment drops the response without clearing busy, since the final setBusy is
        // never reached.
        if (getActivity() == null) {
            return;
        }

        // A response carrying "error_code" is treated as a transport failure: confirm time
        // reported as not opened, network dialog, overlay removed.
        if (response.has("error_code")) {
            if (getActivity() != null) {
                reportConfirmTime("0");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reportWithdrawResult(amount, "网络问题");
                        showNetworkErrorDialog();
                        hideLoading();
                    }
                });
            }
        } else if (response.has("response")) {
            // A parsable "response" object decides the result by code on the UI thread.
            JSONObject responseObj = response.optJSONObject("response");
            if (responseObj != null) {
                confirmResult = AggregatePayParser.parsePayResult(responseObj);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // CD0000 counts as opened ("1") even when sessionId is missing; only a
                        // non-empty sessionId opens the web page, otherwise the code is reset.
                        if ("CD0000".equals(confirmResult.code)) {
                            if (!TextUtils.isEmpty(confirmResult.sessionId) && getActivity() != null) {
                                reportWithdrawResult(amount, "提交成功");
                                ((WithdrawPwdOrSmsCodeCheckActivity) getActivity()).openWebUrl(confirmResult.sessionId);
                            } else {
                                reportWithdrawResult(amount, "缺少trade_no");
                                resetVerificationState(true, "", false);
                            }
                            reportConfirmTime("1");
                        } else {
                            reportWithdrawResult(amount, confirmResult.msg);
                            // A trace info with returnUrl "1" takes priority over the specific
                            // codes below and is shown by showDialogInfo.
                            if (confirmResult.traceInfo != null && TextUtils.equals("1", confirmResult.traceInfo.returnUrl)) {
                                setBusy(false);
                                resetVerificationState(true, "", false);
                                reportConfirmTime("0");

                                boolean show = true;
                                if (getActivity() == null || !(getActivity() instanceof SingleFragmentActivity2)) {
                                    show = false;
                                }

                                if (show) {
                                    showDialogInfo(confirmResult.traceInfo);
                                }
                            } else if ("PS1302".equals(confirmResult.code)) {
                                // PS1302 and PS1303 pass showError false, so their text appears in
                                // the inline error tip rather than a toast.
                                resetVerificationState(true, getActivity().getResources().getString(R.string.tt_cj_pay_sms_code_error), false);
                                reportConfirmTime("0");
                            } else if ("PS1303".equals(confirmResult.code)) {
                                resetVerificationState(true, getActivity().getResources().getString(R.string.tt_cj_pay_verification_code_timeout), false);
                                reportConfirmTime("0");
                            } else if ("CD0001".equals(confirmResult.code)) {
                                // CD0001 reports result code 108 to the payment callback and
                                // closes every page.
                                resetVerificationState(true, "", false);
                                reportConfirmTime("0");
                                if (CashierManager.getInstance() != null) {
                                    CashierManager.getInstance().setResultCode(108).notifyPayCallback();
                                }
                                PayUtils.finishAllPages(getActivity());
                            } else if ("CD2104".equals(confirmResult.code)) {
                                // CD2104 opens the security auth URL in the web activity when one
                                // is configured, then resets the code either way.
                                if (CashierManager.withdrawCashDeskInfo != null && CashierManager.withdrawCashDeskInfo.securityInfo != null) {
                                    if (!TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.securityInfo.authUrl)) {
                                        Intent h5Intent = H5Activity.createIntent(getActivity(), CashierManager.withdrawCashDeskInfo.securityInfo.authUrl, "", true, "0", "#ffffff");
                                        getActivity().startActivity(h5Intent);
                                        PayUtils.setActivityAddAnimation(getActivity());
                                    }
                                }
                                resetVerificationState(true, "", false);
                                reportConfirmTime("0");
                            } else {
                                // Any other code shows its message as a toast, falling back to the
                                // network error text when the message is empty.
                                resetVerificationState(true, confirmResult.msg, true);
                                reportConfirmTime("0");
                            }
                        }
                    }
                });
            } else if (getActivity() != null) {
                // An empty "response" object is handled like a missing one.
                reportConfirmTime("0");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reportWithdrawResult(amount, "response为空");
                        showNetworkErrorDialog();
                        hideLoading();
                    }
                });
            }
        } else if (getActivity() != null) {
            reportConfirmTime("0");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reportWithdrawResult(amount, "response为空");
                    showNetworkErrorDialog();
                    hideLoading();
                }
            });
        }
        setBusy(false);
    }

    /**
     * active restores the page chrome; the code is cleared on every call. Error display: showError
     * true toasts message or the network error fallback and hides the tip; false with a message
     * shows the inline tip; false without one hides it.
     */
    private void resetVerificationState(boolean active, String message, boolean showError) {
        boolean hasError = true;
        // The overlay goes away, back returns and the title is reset to the quick pay or default
        // text.
        if (active) {
            if (loadingOuterLayout != null) {
                loadingOuterLayout.setVisibility(View.GONE);
            }
            if (backButton != null) {
                backButton.setVisibility(View.VISIBLE);
            }
            if (titleView != null && getActivity() != null) {
                if (isQuickPay()) {
                    titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_transaction_requires_sms_sign));
                } else {
                    titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_verification_fragment_title));
                }
            }
        }

        // Clearing the code also re-arms submission, since codeEditText.clear unlocks nothing by
        // itself in this class.
        verificationCode = "??????";
        codeSubmitted = false;

        if (codeEditText != null) {
            codeEditText.clear();
        }

        // The toast falls back to the network error text when message is empty.
        if (getActivity() != null && showError) {
            if (!TextUtils.isEmpty(message)) {
                UiUtils.showToast(getActivity(), message, 0);
            } else {
                UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_network_error), 0);
            }
        }

        // Trace: (true, "", false) leaves hasError false and the tip hidden; (true, "x", false)
        // gives hasError true with tip "x"; (true, "x", true) toasts "x" and hides the tip.
        if (TextUtils.isEmpty(message) || showError) {
            hasError = false;
        }

        String errorMessage = null;
        if (!TextUtils.isEmpty(message) && !showError) {
            errorMessage = message;
        }

        showErrorTip(hasError, errorMessage);
    }

    /**
     * Both cash desk globals must be set; otherwise no request is sent and busy is not raised.
     */
    private void requestCardCheck() {
        if (CashierManager.withdrawCashDeskInfo == null) {
            return;
        }
        if (CashierManager.withdrawMethod == null) {
            return;
        }

        // Only quickpay sends a card item, whose number is taken from withdrawMethod.tradeNo.
        String paymentType = CashierManager.withdrawMethod.paymentType;
        CardBindRequest cardCheckParams = new CardBindRequest();
        cardCheckParams.merchant_id = CashierManager.withdrawCashDeskInfo.bankCardInfo.merchant_id;

        if ("quickpay".equals(paymentType)) {
            cardCheckParams.cardItem = new CardItem();
            cardCheckParams.cardItem.cardNo = CashierManager.withdrawMethod.tradeNo;
        }

        cardCheckParams.processInfo = CashierManager.withdrawCashDeskInfo.processInfo;
        cardCheckParams.riskInfo = PayUtils.buildBaseRequest(getActivity(), false);

        // false selects the gateway variant used for card check; the confirm uses true.
        String gatewayUrl = PayUtils.getGatewayUrl(false);
        String apiMethod = "tp.cashdesk.card_check";
        String merchantKey = CashierManager.withdrawCashDeskInfo == null ? null : CashierManager.withdrawCashDeskInfo.bankCardInfo.appId;

        // Success and failure share one handler, which reads "error_code" to tell them apart.
        cardCheckRequest = RequestSender.send(gatewayUrl,
                PayUtils.buildPublicParams(apiMethod, cardCheckParams.toJsonString(), merchantKey),
                PayUtils.buildHeaderParams(gatewayUrl, "tp.cashdesk.card_check"), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        handleCardCheckResponse(response);
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        handleCardCheckResponse(response);
                    }
                });
        // Busy is raised after sending, so the handler's setBusy(false) is what re-enables resend.
        setBusy(true);
    }

    /**
     * Called from both callbacks; every parsed result restarts the countdown, then the code picks
     * sent tip, dialog, exit or toast.
     */
    private void handleCardCheckResponse(final JSONObject response) {
        if (getActivity() == null) {
            return;
        }

        // A transport error only toasts; the countdown is not restarted, so resend stays
        // available.
        if (response.has("error_code")) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_network_error), 0);
                    }
                });
            }
        } else if (response.has("response")) {
            // A missing or non-object "response" falls through to setBusy(false) with no UI
            // change.
            JSONObject responseObj = response.optJSONObject("response");
            if (responseObj != null) {
                cardCheckResult = AggregatePayParser.parseSmsResponse(responseObj);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The countdown restarts on every parsed result, failures included.
                        updateResendButton(false, countdownSeconds);
                        startCountdown(countdownSeconds);
                        if ("CD0000".equals(cardCheckResult.code)) {
                            showSentTip(true);
                        } else if (cardCheckResult.extraInfo != null && TextUtils.equals("1", cardCheckResult.extraInfo.returnUrl)) {
                            // returnUrl "1" on the extra info shows the server dialog when the
                            // host is SingleFragmentActivity2.
                            setBusy(false);
                            boolean show = true;
                            if (getActivity() == null || !(getActivity() instanceof SingleFragmentActivity2)) {
                                show = false;
                            }
                            if (show) {
                                showDialogInfo(cardCheckResult.extraInfo);
                            }
                        } else if ("CD0001".equals(cardCheckResult.code)) {
                            // CD0001 reports result code 108 and closes all pages.
                            if (CashierManager.getInstance() != null) {
                                CashierManager.getInstance().setResultCode(108).notifyPayCallback();
                            }
                            PayUtils.finishAllPages(getActivity());
                        } else if (!TextUtils.isEmpty(cardCheckResult.msg)) {
                            UiUtils.showToast(mContext, cardCheckResult.msg, 0);
                        }
                    }
                });
            }
        }
        // Runs on the callback thread immediately, before the posted UI runnable executes.
        setBusy(false);
    }

    @Override
    public boolean isBusy() {
        return requesting;
    }

    @Override
    public void setBusy(boolean requesting) {
        this.requesting = requesting;
    }

    @Override
    public void onStop() {
        super.onStop();
        // A running countdown is paused but its handler kept, and the stop time is saved for
        // onStart.
        if (countdownRunning.get()) {
            stopCountdown(false);                    // 保留 Handler，等 onStart 恢复
            pausedAtMillis = System.currentTimeMillis();
        } else {
            // Zeroing both values makes onStart skip the resume.
            pausedAtMillis = 0L;
            remainingSeconds = 0L;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 根据 onStop 之后经过的时间重新计算并恢复倒计时
        long now = System.currentTimeMillis();
        long elapsed = now - pausedAtMillis;
        if (pausedAtMillis > 0 && !countdownRunning.get()) {
            // Whole seconds are subtracted: 45 s left and 20.5 s away gives 45 - 20 = 25 s
            // resumed; 50 s away enables the button.
            if (remainingSeconds - elapsed / 1000 > 0) {
                int seconds = (int) (remainingSeconds - elapsed / 1000);
                updateResendButton(false, seconds);
                startCountdown(seconds);
            } else {
                countdownRunning.set(false);
                pausedAtMillis = 0L;
                remainingSeconds = 0L;
                updateResendButton(true, 0);
            }
        }
    }

    /**
     * fullClear is used on destroy only; onStop keeps the handler so a resumed countdown can post
     * to it again.
     */
    private void stopCountdown(boolean fullClear) {
        countdownRunning.set(false);
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            // Pending tick messages are dropped first, so no stale count reaches the button.
            if (fullClear) {
                countdownHandler = null;
            }
        }
        // Dropping the reference makes the next startCountdown create a new thread.
        countdownThread = null;
    }

    /**
     * Casts the host to WithdrawPwdOrSmsCodeCheckActivity and is true when it holds exactly one
     * fragment.
     */
    private boolean isLegacyFlow() {
        if (getActivity() == null) {
            return false;
        }
        return ((WithdrawPwdOrSmsCodeCheckActivity) getActivity()).getFragmentCount() == 1;
    }

    /**
     * Reports the span from confirmStartTime to now with the opened flag, then resets the start to
     * -1.
     */
    private void reportConfirmTime(String isOpenPayDesk) {
        PayUtils.reportEvent(getActivity(), confirmStartTime,
                System.currentTimeMillis(), isOpenPayDesk, "wallet_cashier_confirm_time");
        confirmStartTime = -1L;
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive, and runs on the looper of
     * the thread that created it.
     */
    static class CountdownHandler extends Handler {
        WeakReference<BaseIntentFragment> fragmentRef;

        public CountdownHandler(BaseIntentFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            BaseIntentFragment fragment = fragmentRef.get();
            // Messages for a collected or foreign fragment are dropped.
            if ((fragment != null) && (fragment instanceof VerificationCodeFragment)) {
                switch (message.what) {
                    // Each tick shows the seconds carried in arg1 on the disabled button.
                    case stateDefault:
                        ((VerificationCodeFragment) fragment).updateResendButton(false, message.arg1);
                        break;
                    // Finish clears the running flag and the pause state so onStart will not
                    // resume, then enables resend.
                    case countdownFinishedWhat: {
                        VerificationCodeFragment codeFragment = ((VerificationCodeFragment) fragment);
                        codeFragment.countdownRunning.set(false);
                        codeFragment.pausedAtMillis = 0L;
                        codeFragment.remainingSeconds = 0L;
                        codeFragment.updateResendButton(true, 0);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Restarts the countdown for every response; a "0000" retCode stores the returned token for
     * the later bind-card submit.
     */
    private void handleSmsSendResponse(JSONObject response) {
        if (getActivity() == null) {
            return;
        }
        try {
            // The countdown restarts before the result is checked, so failures also lock resend
            // for 60 s.
            updateResendButton(false, countdownSeconds);
            startCountdown(countdownSeconds);
            // getString can throw if retCode is not a string; the catch logs it and busy is still
            // cleared below.
            if (response.has("retCode") && "0000".equals(response.getString("retCode"))) {
                sendSmsToken = response.optString("token");
            } else {
                if (!TextUtils.isEmpty(response.optString("retMsg"))) {
                    UiUtils.showToast(mContext, response.optString("retMsg"));
                }
                showSentTip(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setBusy(false);
    }

    /**
     * Needs the agreement params, the identity and the API client; any missing one skips the send
     * silently.
     */
    private void requestSmsWithRealName() {
        if (smsNeedParams == null || realNameInfo == null || paymentService == null) {
            return;
        }
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                handleSmsSendResponse(response);
            }

            @Override
            public void onFailure(JSONObject response) {
                handleSmsSendResponse(response);
            }
        };

        paymentService.sendSignSms(smsNeedParams, realNameInfo, requestCallback);
        setBusy(true);
    }

    /**
     * Clears busy at once and again on the UI thread, then hides the overlay and shows back.
     */
    private void hideLoading() {
        setBusy(false);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setBusy(false);
                    if (loadingOuterLayout != null) {
                        loadingOuterLayout.setVisibility(View.GONE);
                    }
                    if (backButton != null) {
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Type 1005 gets no success toast here; every type starts withdraw polling.
     */
    private void finishBindSuccess() {
        if (getActivity() == null) {
            return;
        }
        if (BindCardRouter.sourceType != 1005) {
            UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_bind_card_successful));
        }
        // Polling starts before the transition animation is applied.
        BindCardRouter.startWithdrawPolling(getActivity());
        PayUtils.setActivityAddAnimation((Activity) mContext);
    }

    /**
     * Reports success with its loading time, then routes by bind source: first step goes to
     * password setup, 1005 and the rest to their result pages.
     */
    private void handleBindCardResult(JSONObject response) {
        uploadEvent("wallet_addbcard_captcha_submit_result", buildEventParams("", false, "添加成功", System.currentTimeMillis() - submitStartTime));
        // For 1002 this page start happens in addition to the branch chosen below.
        if (BindCardRouter.sourceType == 1002) {
            BindCardRouter.startPageAfterQuery(getActivity(), true, BindCardRouter.sourceType, "", null);
        }
        try {
            // The first bind step opens password setup with the merchant fields from this
            // response.
            if (BindCardRouter.isFirstStep) {
                launchSetPassword(response);
            } else if (BindCardRouter.sourceType == 1005) {
                // Exceptions thrown by routing are caught and ignored, leaving the current page as
                // is.
                BindCardRouter.startPageAfterQueryWithFlag(getActivity(), true, BindCardRouter.sourceType, true, "", null);
            } else {
                BindCardRouter.startPageWithQuery(getActivity(), true, BindCardRouter.sourceType,
                        realNameInfo != null ? realNameInfo.uid : "", true,
                        new BindCardRouter.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                if (getActivity() != null) {
                                    UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_bind_card_successful));
                                    reportPageToast();
                                    // Type 1003 keeps this activity open after the success toast.
                                    if (BindCardRouter.sourceType != 1003) {
                                        getActivity().finish();
                                        PayUtils.setActivityAddAnimation(getActivity());
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts from the agreement's URL params JSON and adds the five merchant fields; a JSON parse
     * error only logs and opens nothing.
     */
    private void launchSetPassword(JSONObject response) {
        try {
            JSONObject params = new JSONObject(smsNeedParams.urlParamsJson);
            params.put("mercId", response.optString("mercId"));
            params.put("mercUserNo", response.optString("mercUserNo"));
            params.put("mercOrderNo", response.optString("mercOrderNo"));
            params.put("mercOrderDate", response.optString("mercOrderDate"));
            params.put("mercSign", response.optString("mercSign"));
            Intent intent = PasswordSetPasswordActivity.buildBindCardIntent(getActivity(), getPasswordSceneType(), params.toString());
            getActivity().startActivity(intent);
            PayUtils.setActivityAddAnimation(getActivity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the bind source to a password scene type: 1002 gives 10, 1005 gives 12, any other 7.
     */
    public int getPasswordSceneType() {
        switch (BindCardRouter.sourceType) {
            case 1002:
                return 10;
            case 1005:
                return 12;
            default:
                return 7;
        }
    }

    /**
     * Clears the code and re-arms submission without touching overlay, title or tips.
     */
    private void resetCodeInput() {
        verificationCode = "??????";
        codeSubmitted = false;
        if (codeEditText != null) {
            codeEditText.clear();
        }
    }

    /**
     * Submits the bind-card sign with the stored token and code; on "0000" the loading overlay
     * stays up while the next page is opened.
     */
    private void submitBindCardCode() {
        // A missing token, params, client or empty code returns without sending and without
        // raising busy.
        if (TextUtils.isEmpty(sendSmsToken)
                || smsNeedParams == null
                || paymentService == null
                || TextUtils.isEmpty(verificationCode)) {
            return;
        }

        // Taken before the call so the reported loading_time covers the whole request.
        submitStartTime = System.currentTimeMillis();
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Responses without retCode toast and show retMsg if present, report the error
                // events and close the activity.
                if (response.has("retCode")) {
                    String retCode = null;
                    try {
                        retCode = response.getString("retCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // On "0000" entry 1 routes the bind result, entry 2 finishes the bind; a null
                    // retCode from a failed read takes the error branch.
                    if ("0000".equals(retCode)) {
                        if (enterFrom == 1) {
                            handleBindCardResult(response);
                        } else if (enterFrom == 2) {
                            finishBindSuccess();
                        }
                    } else {
                        // Every non-success code first removes the overlay and clears busy.
                        hideLoading();
                        // These two codes show the code-error or code-invalid tip and clear the
                        // boxes so the user can retype.
                        if ("40091501".equals(retCode)) {
                            showErrorTip(true, getString(R.string.tt_cj_pay_sms_code_error));
                            resetCodeInput();
                        } else if ("40091502".equals(retCode)) {
                            showErrorTip(true, getString(R.string.tt_cj_pay_sms_code_invalid));
                            resetCodeInput();
                        } else if (PayUtils.isSpecialErrorCode(retCode)) {
                            // Special codes open a one-button dialog whose text is retMsg and
                            // whose tip is the code; acknowledging it finishes the activity.
                            TraceInfo dialogInfo = new TraceInfo();
                            dialogInfo.pageDesc = response.optString("retMsg");
                            dialogInfo.tipText = retCode;
                            dialogInfo.buttonDesc = getString(R.string.tt_cj_pay_add_new_bank_card_error_dialog_acknowledge);
                            showErrorDialog(dialogInfo);
                        } else {
                            // Any other code toasts retMsg, when present, and closes the activity.
                            if (!TextUtils.isEmpty(response.optString("retMsg"))) {
                                UiUtils.showToast(mContext, response.optString("retMsg"));
                            }
                            getActivity().finish();
                        }
                    }
                } else {
                    hideLoading();
                    if (!TextUtils.isEmpty(response.optString("retMsg"))) {
                        UiUtils.showToast(getActivity(), response.optString("retMsg"));
                        showErrorTip(true, response.optString("retMsg"));
                    }
                    uploadEvent("wallet_addbcard_captcha_error_info", buildEventParams("", true, "", 0L));
                    uploadEvent("wallet_addbcard_captcha_submit_result", buildEventParams("", false, "验证码有误", System.currentTimeMillis() - submitStartTime));
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(JSONObject response) {
                // Transport failure offers the retry dialog and clears the overlay.
                showNetworkErrorDialog();
                hideLoading();
            }
        };

        // Busy, hidden back and overlay are applied after the call returns.
        paymentService.bindCardSign(smsNeedParams, sendSmsToken, verificationCode, requestCallback);
        setBusy(true);
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
        if (loadingOuterLayout != null) {
            loadingOuterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs the cash desk, an attached host, a positive amount and a withdraw method; otherwise
     * nothing is sent.
     */
    private void submitWithdrawConfirm() {
        if (CashierManager.withdrawCashDeskInfo == null
                || getActivity() == null
                || withdrawAmount <= 0
                || CashierManager.withdrawMethod == null) {
            return;
        }

        String paymentType = CashierManager.withdrawMethod.paymentType;

        // PayUtils builds the base request from the cash desk and method; a null result aborts
        // silently.
        PayRequest payRequest = PayUtils.createPayRequest(getActivity(), CashierManager.withdrawCashDeskInfo, CashierManager.withdrawMethod);
        if (payRequest == null) {
            return;
        }

        // Amount and payAmount both carry the same withdraw amount.
        payRequest.method = "cashdesk.sdk.withdraw.confirm";
        payRequest.amount = withdrawAmount;
        payRequest.payAmount = withdrawAmount;

        String smsToken = ((WithdrawPwdOrSmsCodeCheckActivity) getActivity()).getSmsToken();
        // Only a non-empty sms token is signed and sent with password params (version 1, types
        // 2/1, field "pwd"). An empty signature aborts with a toast.
        if (!TextUtils.isEmpty(smsToken)) {
            String signedPassword = PayUtils.signRequest(
                    ((WithdrawPwdOrSmsCodeCheckActivity) getActivity()).getSmsToken());
            if (TextUtils.isEmpty(signedPassword)) {
                if (mContext != null) {
                    UiUtils.showToast(mContext, mContext.getResources().getString(R.string.tt_cj_pay_network_exception), 0);
                }
                return;
            }
            payRequest.pwd = signedPassword;
            payRequest.pwdType = "2";

            payRequest.secureParams = new SecureRequestParams();
            payRequest.secureParams.version = 1;
            payRequest.secureParams.primaryType = 2;
            payRequest.secureParams.secondaryType = 1;
            payRequest.secureParams.fieldNames.add("pwd");
        }

        // The code is sent whether or not the token branch above ran.
        payRequest.sms = verificationCode;
        payRequest.reqType = "1";
        // The business order number comes from the host activity's extra param.
        payRequest.bizOrderNo = ((WithdrawPwdOrSmsCodeCheckActivity) getActivity()).getExtraParam();

        // true selects the gateway variant used for confirm.
        String gatewayUrl = PayUtils.getGatewayUrl(true);
        String apiMethod = "tp.cashdesk.trade_confirm";
        String merchantKey = CashierManager.withdrawCashDeskInfo == null ? null : CashierManager.withdrawCashDeskInfo.bankCardInfo.appId;

        confirmRequest = RequestSender.send(gatewayUrl,
                PayUtils.buildPublicParams(apiMethod, payRequest.toJsonString(), merchantKey),
                PayUtils.buildHeaderParams(gatewayUrl, "tp.cashdesk.trade_confirm"), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        handleWithdrawResponse(response, String.valueOf(withdrawAmount));
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        handleWithdrawResponse(response, String.valueOf(withdrawAmount));
                    }
                });
        // The timer starts after sending; reportConfirmTime measures from here.
        confirmStartTime = System.currentTimeMillis();
        setBusy(true);
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
        if (loadingOuterLayout != null) {
            loadingOuterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when a host is attached and the method is quickpay with a card whose needSendSms
     * is "1"; a null method or card gives false.
     */
    private boolean isQuickPay() {
        boolean result;
        if (getActivity() == null) {
            result = false;
        } else if (CashierManager.withdrawMethod == null ||
                !"quickpay".equals(CashierManager.withdrawMethod.paymentType) ||
                CashierManager.withdrawMethod.card == null || !"1".equals(CashierManager.withdrawMethod.card.needSendSms)) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Show type "4" becomes the inline error tip, and only when tipText is non-empty; other types
     * go to the host's dialog.
     */
    private void showDialogInfo(TraceInfo dialogInfo) {
        if (dialogInfo == null || getActivity() == null) {
            return;
        }

        if ("4".equals(dialogInfo.showType)) {
            if (!TextUtils.isEmpty(dialogInfo.tipText)) {
                showErrorTip(true, dialogInfo.tipText);
            }
        } else {
            ((SingleFragmentActivity2) getActivity()).showDialog(dialogInfo);
        }
    }

    /**
     * The error tip replaces the sent tip in the same spot; errorTipView, sentTipView and an
     * attached host are all required.
     */
    private void showErrorTip(boolean show, String message) {
        if (errorTipView == null || sentTipView == null || getActivity() == null) {
            return;
        }

        if (show) {
            int maxWidth = UiUtils.getScreenWidth(getActivity()) - UiUtils.dpToPx(getActivity(), 39.0F);
            errorTipView.setMaxWidth(maxWidth);
            errorTipView.setEllipsize(TextUtils.TruncateAt.END);
            errorTipView.setMaxLines(2);
            // An empty message keeps the previous tip text rather than clearing it.
            if (!TextUtils.isEmpty(message)) {
                errorTipView.setText(message);
            }
            // Two lines at most, ellipsized, and the sent tip is hidden so they do not overlap.
            if (sentTipView.getVisibility() == View.VISIBLE) {
                sentTipView.setVisibility(View.INVISIBLE);
            }
            errorTipView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the reserved height, so the layout does not jump.
            errorTipView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Single-line sent tip; entries 1 and 2 use the identity's email field, other entries the cash
     * desk mobile.
     */
    private void showSentTip(boolean show) {
        if (sentTipView == null || getActivity() == null) {
            return;
        }

        if (show) {
            int maxWidth = UiUtils.getScreenWidth(getActivity()) - UiUtils.dpToPx(getActivity(), 39.0F);
            sentTipView.setMaxWidth(maxWidth);
            sentTipView.setEllipsize(TextUtils.TruncateAt.END);
            sentTipView.setSingleLine();

            // Entries 1 and 2 show a masked value only when the email field has at least 11
            // characters.
            if (enterFrom == 1 || enterFrom == 2) {
                if (realNameInfo != null
                        && !TextUtils.isEmpty(realNameInfo.email)
                        && realNameInfo.email.length() >= 11) {
                    // Keeps the first three characters and everything from index 7, e.g.
                    // "abcdefghijk" becomes "abc****hijk".
                    String maskedEmail = realNameInfo.email.substring(0, 3) + "****" + realNameInfo.email.substring(7);
                    String sentText = getString(R.string.tt_cj_pay_send_sms_code_already, maskedEmail);
                    sentTipView.setText(sentText);
                } else {
                    sentTipView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_sms_verification_code_sended));
                }
            } else {
                // For withdraw the mobile is appended after the generic text, separated by a
                // space.
                if (CashierManager.withdrawMethod != null
                        && CashierManager.withdrawCashDeskInfo != null
                        && !TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.securityInfo.mobile)) {
                    String mobile = CashierManager.withdrawCashDeskInfo.securityInfo.mobile;
                    sentTipView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_sms_verification_code_sended) + " " + mobile);
                } else {
                    sentTipView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_sms_verification_code_sended));
                }
            }

            // The error tip is hidden so only the sent tip shows.
            if (errorTipView != null && errorTipView.getVisibility() == View.VISIBLE) {
                errorTipView.setVisibility(View.INVISIBLE);
            }
            sentTipView.setVisibility(View.VISIBLE);
        } else {
            sentTipView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Forces the code boxes to redraw; used when the fragment is shown again.
     */
    public void updateUnderline() {
        if (codeEditText != null) {
            codeEditText.invalidate();
        }
    }

    /**
     * Withdraw confirm event with account type, result text and amount, sent only when an observer
     * is registered.
     */
    private void reportWithdrawResult(String amount, String result) {
        if (getActivity() == null || CashierManager.withdrawCashDeskInfo == null || CashierManager.withdrawMethod == null) {
            return;
        }

        Map<String, String> params = WithdrawNavigator.buildEventParams(getActivity(), null);
        params.put("account_type", CashierManager.withdrawMethod.paymentType);
        params.put("tixian_result", result);
        params.put("tixian_amount", amount);

        // Without an observer the event is dropped.
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_tixian_confirm", params);
        }
    }

    /**
     * Reports the success toast event with the request params for the current activity.
     */
    private void reportPageToast() {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), "");
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_addbcard_page_toast_info", params);
        }
    }

    @Override
    public void onNetworkStateChanged(boolean isAvailable) {
    }

    /**
     * Marks the agreement checked like a checkbox click, then submits a complete code under the
     * same rules as inputDigit.
     */
    public void autoSubmitIfComplete() {
        if (getActivity() == null
                || checkbox == null) {
            return;
        }

        // checkboxBg is set whenever checkbox is, since both are found in the same agreements
        // branch of bindViews.
        checkbox.setTag(1);
        checkboxBg.setVisibility(View.VISIBLE);
        checkbox.setImageResource(R.mipmap.tt_cj_pay_icon_agreement_check_box_pressed);

        if (TextUtils.isEmpty(verificationCode)) {
            return;
        }
        // Requires six filled slots and no prior submission; a partly typed code is just left as
        // is.
        if (verificationCode.length() >= 6
                && !verificationCode.contains(placeholderDigit)
                && !codeSubmitted) {
            if (codeEditText != null) {
                codeEditText.setLocked(true);
            }
            codeSubmitted = true;
            sendSmsCode();
        }
    }

    /**
     * One-button dialog whose button finishes the activity; the activity is rechecked after
     * dismissal.
     */
    private void showErrorDialog(TraceInfo dialogInfo) {
        if (dialogInfo == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // orderNo carries the dialog's button text and theme the formatted error-code tip.
        String orderNo = dialogInfo.buttonDesc;
        String theme = "";
        // The tip line is filled only when tipText is a special error code; otherwise it stays
        // empty.
        if (PayUtils.isSpecialErrorCode(dialogInfo.tipText)) {
            theme = getString(R.string.tt_cj_pay_ul_error_code_tips, dialogInfo.tipText);
        }
        int buttonColor = getResources().getColor(R.color.tt_cj_pay_color_new_blue);
        // All button text colors are the same new blue; the dialog uses the layered style.
        errorDialog = PayUtils.showCommonDialog(getActivity(), dialogInfo.pageDesc, theme, "", "", orderNo, null, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.dismiss();
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        getActivity().finish();
                    }
                }, 0, 0,
                buttonColor, false, buttonColor, false, buttonColor, false,
                R.style.TT_CJ_Pay_Dialog_With_Layer,
                getResources().getColor(R.color.tt_cj_pay_color_gray_202));
        errorDialog.show();
    }

    /**
     * Reads entry mode, reset flag, send token and two serializable payloads from the host intent.
     */
    private void readIntentParams() {
        if (getActivity() != null
                && getActivity().getIntent() != null) {
            // Missing extras fall back to 0 and false.
            enterFrom = getIntParam("param_verify_code_enter_from", 0);
            isResetPassword = getBooleanParam("param_is_reset_password", false);
            sendSmsToken = getStringParam("param_ul_pay_send_sms_token");

            // Payloads are read only when present, so their fields stay null otherwise and
            // dependent requests bail out.
            if (getActivity().getIntent().hasExtra("param_ul_pay_sms_need_params")) {
                smsNeedParams = (AgreementResponse) getActivity().getIntent().getSerializableExtra("param_ul_pay_sms_need_params");
            }
            if (getActivity() != null && getActivity().getIntent() != null) {
                if (getActivity().getIntent().hasExtra("param_ul_pay_sms_real_name")) {
                    realNameInfo = (UserIdentity) getActivity().getIntent().getSerializableExtra("param_ul_pay_sms_real_name");
                }
            }
        }
    }

    /**
     * Guards the nosms impression so it is reported once per instance.
     */
    private boolean noSmsReported;
}
