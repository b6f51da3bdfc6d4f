/*
 * Runs the SMS-code step of a payment: a six-digit input fed by a custom keyboard, a resend
 * control driven by a background countdown, and an optional agreement checkbox. Each key press is
 * mirrored into the `code` string, and a short delay later a complete code is submitted, either as
 * a card-bind request when the selected method is quickpay with bindId "1" or as a trade-confirm
 * request carrying the code and an optional signed password. Network callbacks parse the reply,
 * then switch to the UI thread and route by result code to the next page, a third-party pay
 * launch, an inline error or toast, or a finished pay callback. A worker thread posts one tick per
 * second to CountdownHandler, and onStop/onStart pause and resume it through pauseTime and
 * remainingSeconds. Analytics events are sent when the page is shown, on input, on clicks and on
 * results.
 */
package g.channel.union;

import android.content.Intent;
import android.graphics.Color;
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

import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;
import com.android.ttcjpaysdk.view.TTCJPayAutoAlignmentTextView;
import com.android.ttcjpaysdk.view.TTCJPayKeyboardView;
import com.android.ttcjpaysdk.view.TTCJPayVerificationCodeEditText;
import com.android.ttcjpaysdk.web.H5Activity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsVerificationFragment extends BaseIntentFragment {
    private ImageView backButton;
    private TextView titleView;
    private RelativeLayout rootView;
    private TextView resendButton;
    private ImageView helpButton;

    private LinearLayout loadingLayout;
    private FrameLayout loadingMask;
    private FrameLayout gifLoadingLayout;
    private TextView sentTipView;
    private TTCJPayAutoAlignmentTextView inputErrorView;
    private TTCJPayKeyboardView keyboardView;
    private TTCJPayVerificationCodeEditText codeInput;
    // Six-digit SMS code; '?' marks a digit that has not been entered yet
    private String code = "";

    /**
     * Last tick value written by the countdown thread. onStart subtracts the paused time from it
     * to resume, and it is reset to 0 once the countdown finishes or cannot resume.
     */
    private long remainingSeconds;

    /**
     * Receives tick messages (what 0) and the finish message (what 17) from the countdown thread.
     * stopCountdown(true) sets it to null, and the worker loop checks for null, so the thread then
     * stops at its next check.
     */
    private CountdownHandler countdownHandler;
    /**
     * Guards against double submission. It is set true just before submitCode() and cleared by
     * deleteDigit(), showErrorMessage() and the lock reset in refreshView().
     */
    private volatile boolean verifying;
    /**
     * Run flag for the countdown worker. It starts true, startCountdown sets it, and stopCountdown
     * or the finish message clears it. onStop reads it to decide whether there is a countdown to
     * pause.
     */
    private AtomicBoolean countingDown = new AtomicBoolean(true);

    /**
     * Wall-clock time when the trade-confirm request was posted. reportTradeConfirm uses it to
     * compute loading_time.
     */
    private long sendTime;
    /**
     * The worker loop only continues while Thread.currentThread() equals this field. Setting it to
     * null or to a newer thread therefore retires an older worker after its current one-second
     * sleep.
     */
    private volatile Thread countdownThread = null;

    /**
     * True while a send-SMS, bind or trade-confirm request is in flight. The resend click does
     * nothing while it is true. It is volatile because network callback threads write it and the
     * UI thread reads it.
     */
    private volatile boolean loading = false;
    /**
     * Start time of the trade-confirm request for the confirm-time event. reportConfirmTime resets
     * it to -1 after each report.
     */
    private long confirmStartTime = -1;

    /**
     * Handles to the three request kinds. onDestroyView cancels whichever of them were created.
     */
    private RequestCall tradeConfirmCall;
    private RequestCall setSmsCall;
    private RequestCall bindCardCall;
    /**
     * Most recent parsed replies. Each is stored on the callback thread and read back inside the
     * runnable posted to the UI thread.
     */
    private TradeConfirmResponse confirmResult;
    private SmsResponse setSmsResult;
    private ButtonResponse bindCardResult;

    /**
     * Result of checkCloseState(). It picks the close icon and whether the first show is animated.
     */
    private boolean showCloseIcon = false;
    /**
     * Copied from the activity's isBound() inside checkCloseState(). It also selects the close
     * icon.
     */
    private boolean addCardFlow = false;
    private LinearLayout agreementLayout;
    private FrameLayout checkboxLayout;
    private ImageView checkbox;
    private TextView checkboxBackground;
    private TextView checkboxNotice;
    private TextView checkboxTipView;

    /**
     * Created only when the pay type is "wx" or "alipay"; otherwise it stays null. onDestroyView
     * and onNetworkStateChanged clear its pending messages.
     */
    private PayHandler payHandler;
    /**
     * Becomes true the first time the sent tip is shown. After that, each key press shows the sent
     * tip again in place of an inline error.
     */
    private volatile boolean smsSent = false;

    /**
     * Wall-clock time of onStop while a countdown was running. A value of 0 means there is nothing
     * to resume in onStart.
     */
    private long pauseTime;
    /**
     * Number of times a complete code has been entered. It is sent as "time" in the input
     * analytics event.
     */
    private int inputCount = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_payment_verification_code_layout;
    }

    @Override
    protected void initContent(View contentView, Bundle savedInstanceState) {

    }

    @Override
    protected void bindViews(View containerView) {
        // The page root starts hidden. onVisibilityChanged later shows it, either directly or
        // through an animation.
        rootView = containerView.findViewById(R.id.tt_cj_pay_verification_code_root_view);
        rootView.setVisibility(View.GONE);
        loadingMask = containerView.findViewById(R.id.tt_cj_pay_loading_outer_layout);
        loadingLayout = containerView.findViewById(R.id.tt_cj_pay_loading_layout);

        gifLoadingLayout = containerView.findViewById(R.id.tt_cj_pay_gif_loading_layout);

        // The loading mask stays hidden until a bind or confirm request is posted.
        loadingMask.setVisibility(View.GONE);
        containerView.findViewById(R.id.tt_cj_pay_loading_tip).setVisibility(View.GONE);
        backButton = rootView.findViewById(R.id.tt_cj_pay_back_view);
        resendButton = containerView.findViewById(R.id.tt_cj_pay_get_verification_code);

        helpButton = containerView.findViewById(R.id.tt_cj_pay_right_view);
        helpButton.setImageResource(R.drawable.tt_cj_pay_icon_question_mark);

        helpButton.setVisibility(View.VISIBLE);
        sentTipView = containerView.findViewById(R.id.tt_cj_pay_verification_code_sent_tip);
        inputErrorView = containerView.findViewById(R.id.tt_cj_pay_verification_input_error_tip);
        keyboardView = containerView.findViewById(R.id.tt_cj_pay_keyboard_view);

        titleView = containerView.findViewById(R.id.tt_cj_pay_middle_title);

        // getLoadingGifRes() is both the switch and the image resource of the 58 dp loading view.
        // Zero or less keeps the plain loading layout.
        if (CashierManager.getInstance().getLoadingGifRes() > 0) {
            loadingLayout.setVisibility(View.GONE);
            ImageView loadingView = new ImageView(getActivity());
            FrameLayout.LayoutParams resIdParam = new FrameLayout.LayoutParams(UiUtils.dpToPx(getActivity(), 58.0F), UiUtils.dpToPx(getActivity(), 58.0F));
            loadingView.setImageResource(CashierManager.getInstance().getLoadingGifRes());
            loadingView.setLayoutParams(resIdParam);
            this.gifLoadingLayout.addView(loadingView);
            this.gifLoadingLayout.setVisibility(View.VISIBLE);
        } else {
            this.gifLoadingLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // checkCloseState() also assigns addCardFlow, so it has to run before this condition reads
        // that field.
        this.showCloseIcon = checkCloseState();
        if (this.showCloseIcon || this.addCardFlow) {
            backButton.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_close);
        } else {
            backButton.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_arrow);
        }
        // Six '?' characters mean no digit has been entered yet. inputDigit and deleteDigit
        // overwrite single positions in this string.
        code = "??????";
        verifying = false;


        // Error colour precedence: the default, then the showStyle 3 colour, and finally the
        // theme's pwdErrorColor, which wins whenever it is non-empty. The value is stored in a
        // static field of the edit-text class, so it applies to every instance.
        String vercodeColor = "#f85959";
        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 3) {
            vercodeColor = "#fe2c55";
        }
        if (CashierManager.cashDeskInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.theme.pwdErrorColor)) {
            vercodeColor = CashierManager.cashDeskInfo.cashierInfo.theme.pwdErrorColor;
        }

        TTCJPayVerificationCodeEditText.errorColor = vercodeColor;
        codeInput = containerView.findViewById(R.id.tt_cj_pay_verification_code_edit_view);

        // Created here, on the thread that builds the views, so tick messages from the worker are
        // handled on that thread's looper.
        countdownHandler = new CountdownHandler(this);
        if ("wx".equals(((PaymentView) getActivity()).getPayType()) || "alipay".equals(((PaymentView) getActivity()).getPayType())) {
            payHandler = new PayHandler(this);
        }

        // In the bind flow the SMS is requested right away and the sent tip stays hidden. The
        // countdown starts only when the send reply arrives, in handleSendSmsResponse. The else
        // branch sends nothing here: it shows the sent tip and starts a 60-second countdown at
        // once.
        if (isQuickPayBind()) {
            titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_transaction_requires_sms_sign));
            showSentTip(false);
            requestSendSms();

            PaymentMethodInfo nextPageBean = ((PaymentView) getActivity()).getSelectedMethod();
            // Agreement views are bound only in this case. Elsewhere the checkbox fields stay
            // null, and inputDigit reads a null checkbox as permission to submit.
            if (nextPageBean != null && nextPageBean.agreements != null && nextPageBean.agreements.size() > 0) {
                // With agreements shown, the resend text sits at the right edge of the code input.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) resendButton.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, this.codeInput.getId());
                layoutParams.setMargins(0, 0, 0, 0);
                resendButton.setGravity(Gravity.RIGHT);

                agreementLayout = containerView.findViewById(R.id.tt_cj_pay_agreement);
                agreementLayout.setVisibility(View.VISIBLE);
                checkboxLayout = containerView.findViewById(R.id.tt_cj_pay_pay_checkbox_layout);
                checkbox = containerView.findViewById(R.id.tt_cj_pay_checkbox);
                checkboxBackground = containerView.findViewById(R.id.tt_cj_pay_checkbox_bg);
                checkboxTipView = containerView.findViewById(R.id.tt_cj_pay_checkbox_tip);
                // The tag encodes the checkbox state: 0 means unchecked and 1 means checked.
                // inputDigit and refreshView read it to decide whether to submit.
                checkbox.setTag(0);

                checkboxNotice = containerView.findViewById(R.id.tt_cj_pay_checkbox_notice);
                checkboxNotice.setSingleLine();
                checkboxNotice.setEllipsize(TextUtils.TruncateAt.END);
                // The notice is capped at the screen width minus 167 dp and cut with an ellipsis
                // on one line.
                checkboxNotice.setMaxWidth(UiUtils.getScreenWidth(getActivity()) - UiUtils.dpToPx(getActivity(), 167.0F));
                // The notice text is replaced only when there is exactly one agreement and it has
                // a title. With several agreements, the layout's own text stays.
                if (nextPageBean.agreements.size() == 1 && !TextUtils.isEmpty(nextPageBean.agreements.get(0).title)) {
                    this.checkboxNotice.setText(nextPageBean.agreements.get(0).title);
                }
            } else {
                // The left margin centres the enabled-state text on the screen, less 14.5 dp.
                // Example: a 1080 px screen, 240 px of text and density 3 give (1080 - 240) / 2 -
                // about 43 = about 377 px.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) resendButton.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, this.codeInput.getId());
                layoutParams.setMargins((int) (UiUtils.getScreenWidth(getActivity()) - resendButton.getPaint().measureText(getActivity().getResources().getString(R.string.tt_cj_pay_get_sms_verification_code_enable))) / 2 - UiUtils.dpToPx(getActivity(), 14.5f), 0, 0, 0);
                resendButton.setGravity(Gravity.LEFT);
            }
        } else {
            titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_verification_fragment_title));
            showSentTip(true);
            setResendState(false, 60);
            startCountdown(60);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) resendButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, this.codeInput.getId());
            layoutParams.setMargins((int) (UiUtils.getScreenWidth(getActivity()) - resendButton.getPaint().measureText(getActivity().getResources().getString(R.string.tt_cj_pay_get_sms_verification_code_enable))) / 2 - UiUtils.dpToPx(getActivity(), 14.5f), 0, 0, 0);
            resendButton.setGravity(Gravity.LEFT);
        }

        // Starts with the inline error hidden. The sent tip state was already set in the branches
        // above.
        showInputError(false, null);
        // Style 4 draws the title with fake bold. showInputError also forces the error colour for
        // this style.
        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 4) {
            this.titleView.getPaint().setFakeBoldText(true);
        }
    }

    @Override
    protected void initData() {
        // Sets the title and runs the lock/verified checks first, then shows the page, animated
        // only when the close icon is used.
        refreshView();
        onVisibilityChanged(this.showCloseIcon, true);
    }

    @Override
    public void onDestroyView() {
        // Drops pending messages and the countdown handler, so the worker thread ends at its next
        // loop check.
        if (this.payHandler != null) {
            this.payHandler.removeCallbacksAndMessages(null);
        }

        stopCountdown(true);

        // Each request handle is cancelled only if that kind of request was started.
        if (this.tradeConfirmCall != null) {
            this.tradeConfirmCall.cancel();
        }
        if (this.setSmsCall != null) {
            this.setSmsCall.cancel();
        }
        if (this.bindCardCall != null) {
            this.bindCardCall.cancel();
        }
        super.onDestroyView();
    }

    @Override
    protected void setListeners(View containerView) {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SmsVerificationFragment.this.getActivity() != null) {
                    SmsVerificationFragment.this.getActivity().onBackPressed();
                }
            }
        });
        keyboardView.setOnKeyListener(new TTCJPayKeyboardView.KeyListener() {
            @Override
            public void onKeyInput(String digit) {
                // Every digit key hides the inline error. If an SMS was ever sent, the sent tip
                // comes back in its place.
                SmsVerificationFragment.this.showInputError(false, null);
                SmsVerificationFragment.this.showSentTip(smsSent);
                SmsVerificationFragment.this.inputDigit(digit);
            }

            @Override
            public void onDeleteKey() {
                SmsVerificationFragment.this.deleteDigit();
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while any request is loading. With no network, a toast is shown and no
                // request is made.
                if (!SmsVerificationFragment.this.isLoading()) {
                    if (!UiUtils.isNetworkAvailable(SmsVerificationFragment.this.mContext)) {
                        UiUtils.showToast(SmsVerificationFragment.this.mContext, SmsVerificationFragment.this.mContext.getResources().getString(R.string.tt_cj_pay_network_error));
                    } else {
                        // The label string is sent as button_name in the click analytics event.
                        SmsVerificationFragment.this.reportButtonClick("重新发送");
                        SmsVerificationFragment.this.requestSendSms();
                    }
                }
            }
        });
        // These listeners are attached only when bindViews found the agreement views. Otherwise
        // the fields are null and no listener is set.
        if (checkboxLayout != null) {
            checkboxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the tag between 0 and 1. The background view is visible only in the
                    // checked state.
                    if ((Integer) checkbox.getTag() == 1) {
                        checkbox.setTag(0);
                        checkboxBackground.setVisibility(View.GONE);
                        checkbox.setImageResource(R.drawable.tt_cj_pay_icon_agreement_check_box_normal);
                    } else {
                        checkbox.setTag(1);
                        checkboxBackground.setVisibility(View.VISIBLE);
                        checkbox.setImageResource(R.drawable.tt_cj_pay_icon_agreement_check_box_pressed);
                    }
                }
            });
        }
        if (this.checkboxTipView != null) {
            this.checkboxTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SmsVerificationFragment.this.checkboxLayout != null) {
                        // Tapping the tip text behaves like tapping the checkbox.
                        SmsVerificationFragment.this.checkboxLayout.performClick();
                    }
                }
            });
        }
        if (checkboxNotice != null) {
            checkboxNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SmsVerificationFragment.this.getActivity() == null || !(SmsVerificationFragment.this.getActivity() instanceof PaymentView))
                        return;
                    PaymentMethodInfo nextPage = ((PaymentView) SmsVerificationFragment.this.getActivity()).getSelectedMethod();
                    // The activity is asked for status 7 when there is exactly one agreement and
                    // status 6 otherwise.
                    if (nextPage != null && nextPage.agreements != null && nextPage.agreements.size() == 1) {
                        ((PaymentView) SmsVerificationFragment.this.getActivity()).setStatus(-1, 7, true);
                    } else {
                        ((PaymentView) SmsVerificationFragment.this.getActivity()).setStatus(-1, 6, true);
                    }
                }
            });
        }
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless the host is a PaymentView. Otherwise it requests status 8
                // and reports the click.
                if (SmsVerificationFragment.this.getActivity() == null || !(SmsVerificationFragment.this.getActivity() instanceof PaymentView))
                    return;
                ((PaymentView) SmsVerificationFragment.this.getActivity()).setStatus(-1, 8, true);
                SmsVerificationFragment.this.reportButtonClick("帮助'问号'");
            }
        });
    }

    /**
     * Writes the digit into `code` at the view's current position, before the view itself
     * advances. Example: code "12????" at position 2 with digit "3" gives "12" + "3" + "???" =
     * "123???". A position outside 0..5 leaves `code` unchanged, but the digit is still appended
     * to the view.
     */
    private void inputDigit(String digit) {
        int pos = codeInput.getCurrentPosition();
        if (pos >= 0 && pos < 6) {
            if (pos == 0) {
                code = digit + this.code.substring(1, 6);
            } else if (pos == 5) {
                code = code.substring(0, 5) + digit;
            } else {
                code = code.substring(0, pos) + digit + code.substring(pos + 1, 6);
            }
        }
        codeInput.appendDigit(digit);
        // The completeness check runs 300 ms later on the UI thread and reads `code` as it stands
        // then, so a delete in the meantime prevents submission.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SmsVerificationFragment.this.getActivity() != null && !SmsVerificationFragment.this.getActivity().isFinishing()) {
                    if (SmsVerificationFragment.this.code.length() >= 6 && !SmsVerificationFragment.this.code.contains("?") && !SmsVerificationFragment.this.verifying) {

                        ++inputCount;
                        reportCodeInput();

                        // An unchecked agreement box blocks submission and triggers the notice
                        // click instead. A missing box (null) counts as allowed and leads straight
                        // to submission.
                        if (checkbox != null && (int) checkbox.getTag() == 0) {
                            if (checkboxNotice != null) {
                                checkboxNotice.performClick();
                            }
                        } else {
                            if (codeInput != null) {
                                // The input is locked and verifying is set before the request goes
                                // out, so further keys and later checks cannot send the code
                                // twice.
                                codeInput.setLocked(true);
                            }
                            verifying = true;
                            SmsVerificationFragment.this.submitCode();
                        }
                    }
                }
            }
        }, 300L);
    }

    private void deleteDigit() {
        // Clearing the flag lets the code be submitted again once it is complete.
        verifying = false;
        codeInput.deleteDigit();
        // Read after codeInput.deleteDigit(), so it is the view's position after that call; that slot is
        // reset to '?'.
        int pos = codeInput.getCurrentPosition();
        if (pos >= 0 && pos < 6) {
            if (pos == 0) {
                code = "?" + code.substring(1, 6);
            } else if (pos == 5) {
                code = code.substring(0, 5) + "?";
            } else {
                code = code.substring(0, pos) + "?" + code.substring(pos + 1, 6);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the transition to shown does any work. The page is then refreshed and shown again
        // without animation.
        if (hidden) {
            return;
        }
        refreshView();
        onVisibilityChanged(false, true);
    }

    @Override
    public void onVisibilityChanged(boolean isShowAnimate, boolean visible) {
        if (getActivity() != null) {
            if (isShowAnimate) {
                // Posting to rootView runs the animation after the view has been laid out. The
                // animation is passed a loading object built for the same visibility.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.animateView(SmsVerificationFragment.this.rootView, visible, SmsVerificationFragment.this.getActivity(), PayUtils.createEmptyLoading(visible, SmsVerificationFragment.this.getActivity()));
                    }
                });
            } else if (visible) {
                // Window mode 4 is applied before the root becomes visible.
                UiUtils.applyWindowMode(4, getActivity());
                this.rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }

        }
        // The show events are reported whenever visible is true, even if there is no activity.
        if (visible) {
            reportSmsCheckShown();
            reportPageShow();
        }
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkConnected) {
        // The current pay type is reported with the value 300 when connected and 0 when not.
        if (getActivity() != null && getActivity() instanceof PaymentView) {
            ((PaymentView) getActivity()).reportResult("#4D000000", 4, ((PaymentView) getActivity()).getPayType(), isNetworkConnected ? 300 : 0);
        }

        // Clears the manager's stored result and any pending pay message before the page is shown
        // again, animated only when connected.
        CashierManager.getInstance().setResult(null);

        if (this.payHandler != null) {
            this.payHandler.removeCallbacksAndMessages(null);
        }
        onVisibilityChanged(isNetworkConnected, true);
    }

    /**
     * Enabled shows the plain label in blue. Disabled shows the countdown label in grey, with the
     * seconds filled in, for example 45 gives that label with 45. A null button, before views are
     * bound, is a no-op.
     */
    private void setResendState(boolean enable, int countdown) {
        if (this.resendButton == null) {
            return;
        }
        this.resendButton.setEnabled(enable);
        if (enable) {
            this.resendButton.setText(this.mContext.getResources().getString(R.string.tt_cj_pay_get_sms_verification_code_enable));
            this.resendButton.setTextColor(this.mContext.getResources().getColor(R.color.tt_cj_pay_color_blue));
            return;
        }
        this.resendButton.setText(this.mContext.getResources().getString(R.string.tt_cj_pay_resend_sms_code_count_down, new Object[]{Integer.valueOf(countdown)}));
        this.resendButton.setTextColor(this.mContext.getResources().getColor(R.color.tt_cj_pay_color_gray_202));
    }

    /**
     * Sets the run flag first. If a worker is still alive, it returns early and the running worker
     * keeps its own count, so totalTime is not used.
     */
    private void startCountdown(int totalTime) {
        this.countingDown.set(true);
        if (this.countdownThread != null && this.countdownThread.isAlive()) {
            return;
        }
        this.countdownThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Stops at 0, or when the flag is cleared, the handler is null, or this thread has
                // been replaced. For totalTime 60 it posts ticks 60, 59, … 1, one second apart,
                // and then the finish message.
                for (int i = totalTime; i > 0 && SmsVerificationFragment.this.countingDown.get() && SmsVerificationFragment.this.countdownHandler != null && Thread.currentThread() == SmsVerificationFragment.this.countdownThread; i--) {
                    CountdownHandler handler = SmsVerificationFragment.this.countdownHandler;
                    if (handler == null) {
                        break;
                    }
                    Message msg = handler.obtainMessage();
                    msg.arg1 = i;
                    // Mirrors the tick value so that onStop/onStart can resume from it.
                    SmsVerificationFragment.this.remainingSeconds = msg.arg1;
                    msg.what = 0;
                    handler.sendMessage(msg);
                    try {
                        // An interrupt is only logged and the loop goes on. Stopping relies on the
                        // checks in the loop condition.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                CountdownHandler finalHandler = SmsVerificationFragment.this.countdownHandler;
                // The finish message is sent only if this worker is still current and the flag is
                // still set. That is how stopCountdown keeps the resend button from being enabled
                // behind its back.
                if (SmsVerificationFragment.this.countingDown.get() && finalHandler != null && Thread.currentThread() == SmsVerificationFragment.this.countdownThread) {
                    Message finalMsg = finalHandler.obtainMessage();
                    SmsVerificationFragment.this.remainingSeconds = 0L;
                    finalMsg.what = 17;
                    finalHandler.sendMessage(finalMsg);
                }

            }
        };
        this.countdownThread.start();
    }

    /**
     * The quickpay bind case sends the code through the bind request. Every other method sends it
     * with the trade confirmation.
     */
    public void submitCode() {

        if (isQuickPayBind()) {
            requestBindCard();
        } else {
            requestTradeConfirm();
        }
    }

    /**
     * Both the success and failure callbacks land here with the same JSON. bindUrl receives the
     * pay type captured when the request was built. The view work runs on the UI thread, while the
     * analytics and the final setLoading(false) run on the calling thread.
     */
    private void handleTradeResponse(JSONObject response, final String bindUrl) {
        if (getActivity() == null) {
            return;
        }
        // A transport-level error: a network-error toast, and the input is cleared with the page
        // restored.
        if (response.has("error_code")) {
            if (getActivity() != null) {
                reportConfirmTime("0");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SmsVerificationFragment.this.showErrorMessage(true, SmsVerificationFragment.this.getActivity().getResources().getString(R.string.tt_cj_pay_network_error), true);
                    }
                });
            }
            reportTradeConfirm(false, null);
        } else if (response.has("response")) {
            JSONObject data = response.optJSONObject("response");
            if (data != null) {
                // Parsed into the field before the runnable is posted, because the runnable reads
                // confirmResult from there.
                this.confirmResult = AggregatePayParser.parsePayResult(data);
                reportTradeConfirm(true, this.confirmResult.code);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On CD0000, "wx" and "alipay" drop the mask and launch the channel SDK,
                        // "balance" and "quickpay" move the activity to status 3 with a flag for
                        // show style 1, and any other type only drops the mask.
                        if ("CD0000".equals(SmsVerificationFragment.this.confirmResult.code)) {
                            if ("wx".equals(bindUrl) || "alipay".equals(bindUrl)) {
                                if (loadingMask != null) {
                                    loadingMask.setVisibility(View.GONE);
                                }
                                if (backButton != null) {
                                    backButton.setVisibility(View.VISIBLE);
                                }
                                launchChannelPay(confirmResult.bindInfo, bindUrl);
                            } else if ("balance".equals(bindUrl) || "quickpay".equals(bindUrl)) {
                                ((PaymentView) getActivity())
                                        .setStatusWithFlag(-1, 3, (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 1), true);
                            } else {
                                if (loadingMask != null) {
                                    loadingMask.setVisibility(View.GONE);
                                }
                                if (backButton != null) {
                                    backButton.setVisibility(View.VISIBLE);
                                }
                            }
                            // Every success path clears the entered code. The third argument false
                            // means no toast is shown.
                            showErrorMessage(false, "", false);
                            reportNextStep("1");
                            reportConfirmTime("1");
                            if (getActivity() != null && (getActivity() instanceof PaymentView)) {
                                // Stores the pay type under this preference key after a successful
                                // confirmation.
                                WithdrawPrefs.putString2("tt_cj_pay_aggregate_payment_pre_selected_payment", ((PaymentView) getActivity()).getPayType());
                            }
                            reportVerifyResult(true);
                        } else {
                            reportVerifyResult(false);
                            // A traceInfo with returnUrl "1" is checked before any code-specific
                            // handling. It clears the input and hands the info to
                            // handleNextAction.
                            if (confirmResult.traceInfo != null && "1".equals(confirmResult.traceInfo.returnUrl)) {
                                setLoading(false);
                                showErrorMessage(true, "", false);
                                reportNextStep("0");
                                reportConfirmTime("0");
                                if (getActivity() != null && (getActivity() instanceof PaymentView)) {
                                    handleNextAction(confirmResult.traceInfo);
                                }
                            } else if ("PS1302".equals(confirmResult.code)) {
                                // PS1302 and PS1303 show the server message inline. A different
                                // local resource string is reported as the error type for each.
                                showErrorMessage(true, confirmResult.msg, false);
                                reportNextStep("0");
                                reportConfirmTime("0");
                                reportErrorType(getActivity().getResources().getString(R.string.tt_cj_pay_verification_code_error));
                            } else if ("PS1303".equals(confirmResult.code)) {
                                showErrorMessage(true, confirmResult.msg, false);
                                reportNextStep("0");
                                reportConfirmTime("0");
                                reportErrorType(getActivity().getResources().getString(R.string.tt_cj_pay_verification_code_timeout));
                            } else if ("CD0001".equals(confirmResult.code)) {
                                showErrorMessage(true, "", false);
                                reportNextStep("0");
                                reportConfirmTime("0");
                                CashierManager.getInstance().setResultCode(108).notifyPayCallback();
                                PayUtils.finishAllPages(getActivity());
                            } else if ("CD2104".equals(confirmResult.code)) {
                                // CD2104 opens the security link page only when cashDeskInfo has a
                                // non-empty linkUrl. In every case the input is then cleared.
                                if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.securityInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.securityInfo.linkUrl)) {
                                    Intent h5Intent = H5Activity.createIntent(getActivity(), CashierManager.cashDeskInfo.securityInfo.linkUrl, "", true, "0", "#ffffff");
                                    getActivity().startActivity(h5Intent);
                                    PayUtils.setActivityAddAnimation(getActivity());
                                }
                                showErrorMessage(true, "", false);
                                reportNextStep("0");
                                reportConfirmTime("0");
                            } else if ("TS6001".equals(confirmResult.code)) {
                                // TS6001 hands over to handleRiskCheck, which does its own
                                // reporting and clearing.
                                handleRiskCheck();
                            } else {
                                // For any other code, the server message is shown as a toast, or
                                // the network-error text if it is empty, and is reported as the
                                // error type.
                                showErrorMessage(true, confirmResult.msg, true);
                                reportNextStep("0");
                                reportConfirmTime("0");
                                reportErrorType(confirmResult.msg);
                            }
                        }
                    }
                });

            } else {
                // A "response" key with no object under it is treated like an empty reply.
                if (SmsVerificationFragment.this.getActivity() != null) {
                    reportVerifyResult(false);
                    reportConfirmTime("0");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SmsVerificationFragment.this.showErrorMessage(true, SmsVerificationFragment.this.getActivity().getResources().getString(R.string.tt_cj_pay_data_empty), true);
                        }
                    });
                }
                SmsVerificationFragment.this.reportTradeConfirm(false, "");
            }
        } else {
            if (getActivity() != null) {
                reportVerifyResult(false);
                reportConfirmTime("0");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SmsVerificationFragment.this.showErrorMessage(true, SmsVerificationFragment.this.getActivity().getResources().getString(R.string.tt_cj_pay_data_empty), true);
                    }
                });
            }
            SmsVerificationFragment.this.reportTradeConfirm(false, "");
        }
        // Runs right away on the callback thread, before the posted runnable, so the loading flag
        // is already false while the mask is still showing.
        setLoading(false);
    }

    /**
     * Always clears the entered code and the submit flag, so any failure makes the user enter the
     * code again. A true restorePage hides the loading mask, shows the back button and restores
     * the page title.
     */
    private void showErrorMessage(boolean restorePage, String msg, boolean isShowToast) {
        boolean showError = false;
        if (restorePage) {
            if (loadingMask != null) {
                loadingMask.setVisibility(View.GONE);
            }
            if (backButton != null) {
                backButton.setVisibility(View.VISIBLE);
            }
            if (titleView != null && getActivity() != null) {
                if (isQuickPayBind()) {
                    titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_transaction_requires_sms_sign));
                } else {
                    titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_verification_fragment_title));
                }
            }
        }

        // The reset runs whether or not restorePage is set.
        code = "??????";
        verifying = false;
        if (codeInput != null) {
            codeInput.clear();
        }
        if (getActivity() != null && isShowToast) {
            // The toast falls back to the network-error text when msg is empty.
            UiUtils.showToast(getActivity(), !TextUtils.isEmpty(msg) ? msg : getActivity().getResources().getString(R.string.tt_cj_pay_network_error), 0);
        }
        // An inline error is shown only for a non-empty message that was not toasted. Example:
        // (true, "", false) shows no toast, hides the inline error and only clears the input.
        if (!TextUtils.isEmpty(msg) && !isShowToast) {
            showError = true;
        }
        String errorText = (TextUtils.isEmpty(msg) || isShowToast) ? null : msg;
        showInputError(showError, errorText);
    }

    /**
     * Needs cashDeskInfo and does nothing without it. quickpay sends the selected method's tradeNo
     * as the card number, and balance adds req_type "2". Both callbacks share one handler, and
     * loading is set after the post.
     */
    private void requestSendSms() {
        if (CashierManager.cashDeskInfo == null) {
            return;
        }

        final String payType = ((PaymentView) getActivity()).getPayType();
        PaymentMethodInfo nextPageBean = ((PaymentView) getActivity()).getSelectedMethod();

        CardCheckRequest request = new CardCheckRequest();
        request.merchant_id = CashierManager.cashDeskInfo.bankCardInfo.merchant_id;
        if ("quickpay".equals(payType)) {
            request.cardItem = new CardItem();
            request.cardItem.cardNo = nextPageBean.tradeNo;
        }

        if ("balance".equals(payType)) {
            request.req_type = "2";
        }
        request.processInfo = CashierManager.cashDeskInfo.processInfo;
        request.riskInfo = PayUtils.buildBaseRequest(getActivity(), false);
        final String url = PayUtils.getGatewayUrl(false);

        RequestCallback callback = new RequestCallback() {


            @Override
            public void onFailure(JSONObject response) {
                handleSendSmsResponse(response);
            }

            @Override
            public void onSuccess(JSONObject response) {
                handleSendSmsResponse(response);
            }
        };
        setSmsCall = RequestSender.post(url, PayUtils.buildPublicParams("tp.cashdesk.card_check", request.toJsonString(), null), PayUtils.buildHeaderParams(url, "tp.cashdesk.card_check"), callback);
        setLoading(true);
    }

    /**
     * A reply without "response", or with a null object under it, only clears loading. An
     * error_code reply toasts the network-error text.
     */
    private void handleSendSmsResponse(JSONObject response) {
        if (getActivity() == null) {
            return;
        }

        if (response.has("error_code")) {
            if (getActivity() != null) {
                UiUtils.showToast(SmsVerificationFragment.this.getActivity(), SmsVerificationFragment.this.getActivity().getResources().getString(R.string.tt_cj_pay_network_error), 0);
            }
        } else if (response.has("response")) {
            JSONObject data = response.optJSONObject("response");
            if (data != null) {
                this.setSmsResult = AggregatePayParser.parseSmsResponse(data);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every parsed reply restarts the 60-second countdown, whatever its code.
                        // The code then decides only between the sent tip, the next action,
                        // finishing, or a toast.
                        SmsVerificationFragment.this.setResendState(false, 60);
                        SmsVerificationFragment.this.startCountdown(60);
                        if ("CD0000".equals(SmsVerificationFragment.this.setSmsResult.code)) {
                            SmsVerificationFragment.this.showSentTip(true);
                        } else if (setSmsResult.extraInfo != null && "1".equals(setSmsResult.extraInfo.returnUrl)) {
                            setLoading(false);
                            if (getActivity() != null && (getActivity() instanceof PaymentView)) {
                                handleNextAction(setSmsResult.extraInfo);
                            }
                        } else if ("CD0001".equals(setSmsResult.code)) {
                            CashierManager.getInstance().setResultCode(108).notifyPayCallback();
                            PayUtils.finishAllPages(getActivity());
                        } else if (!TextUtils.isEmpty(setSmsResult.msg)) {
                            UiUtils.showToast(SmsVerificationFragment.this.mContext, SmsVerificationFragment.this.setSmsResult.msg, 0);
                        }
                    }
                });
            }
        }
        setLoading(false);
    }

    /**
     * Reports the current pay type with the value 0. When showThirdPay is true it also sets the
     * wx/alipay selection, and then it hides the page.
     */
    public void setLoadingState(boolean isShowAnimate, boolean showThirdPay) {
        if (getActivity() != null && (getActivity() instanceof PaymentView)) {
            ((PaymentView) getActivity()).reportResult("#01000000", 4, ((PaymentView) getActivity()).getPayType(), 0);

            if (showThirdPay) {
                updateThirdPartyPay(true);
            }
        }
        onVisibilityChanged(isShowAnimate, false);
    }

    /**
     * Only "wx" and "alipay" have an effect: the first calls setSelected and the second
     * setCheckable, each with the same flag.
     */
    private void updateThirdPartyPay(boolean isReturnToPay) {
        if (getActivity() != null && (getActivity() instanceof PaymentView)) {
            if ("wx".equals(((PaymentView) getActivity()).getPayType())) {
                ((PaymentView) getActivity()).setSelected(isReturnToPay);
            } else if ("alipay".equals(((PaymentView) getActivity()).getPayType())) {
                ((PaymentView) getActivity()).setCheckable(isReturnToPay);
            }
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Plain write of the volatile flag. No view changes with it.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Parses channel_data as JSON and reads its "pay_param" object. A missing bindInfo, empty
     * data, no activity or no pay_param means nothing is launched, and a parse error is only
     * logged.
     */
    private void launchChannelPay(final ChannelInfo bindInfo, final String payType) {
        if (bindInfo != null && !TextUtils.isEmpty(bindInfo.channel_data) && getActivity() != null) {
            try {
                JSONObject bizContent = new JSONObject(bindInfo.channel_data);
                JSONObject realPayParam = bizContent.optJSONObject("pay_param");
                if (realPayParam != null) {
                    if ("wx".equals(payType)) {
                        final String wxAppId = realPayParam.optString("appid");
                        // An empty wx appid launches nothing and shows no toast. An app that is
                        // not installed gets the un-install toast.
                        if (!TextUtils.isEmpty(wxAppId)) {
                            IWXAPI wxapi = WXAPIFactory.createWXAPI(getActivity().getApplicationContext(), wxAppId, true);
                            if (wxapi != null && wxapi.isWXAppInstalled()) {
                                //需要H5支付的
                                if ("MWEB".equals(bindInfo.channelPayType) && !TextUtils.isEmpty(realPayParam.optString("url"))) {
                                    getActivity().startActivity(H5Activity.createIntent(getActivity(), realPayParam.optString("url"), "", true, "0", "#ffffff"));
                                    updateThirdPartyPay(true);
                                } else {
                                    // The launcher receives {"data": {"sdk_info": pay_param,
                                    // "pay_way": n}}. n is 1 when the activity's pay type is "wx"
                                    // and 2 otherwise, so the alipay branch sends 2.
                                    JSONObject params = new JSONObject();
                                    JSONObject data = new JSONObject();
                                    try {
                                        data.put("sdk_info", realPayParam);
                                        data.put("pay_way", "wx".equals(((PaymentView) getActivity()).getPayType()) ? 1 : 2);
                                        params.put("data", data);
                                        new PayLauncher(mContext, "10000", wxAppId, params, null).startPay();
                                        updateThirdPartyPay(true);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_wx_un_install), 0);
                            }
                        }
                    } else if ("alipay".equals(payType)) {
                        JSONObject params = new JSONObject();
                        JSONObject data = new JSONObject();
                        try {
                            // The alipay branch does not check whether appid is empty before
                            // starting the launcher.
                            String appId = realPayParam.optString("appid");
                            data.put("sdk_info", realPayParam);
                            data.put("pay_way", "wx".equals(((PaymentView) getActivity()).getPayType()) ? 1 : 2);
                            params.put("data", data);
                            new PayLauncher(mContext, "10000", appId, params, null).startPay();
                            updateThirdPartyPay(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // A running countdown is stopped but its handler is kept, and the stop time is stored.
        // With no countdown running, both resume values are cleared.
        if (countingDown.get()) {
            stopCountdown(false);
            pauseTime = System.currentTimeMillis();

        } else {
            pauseTime = 0;
            remainingSeconds = 0;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Resume example: remainingSeconds 40 and a stop 15 500 ms ago give 15500 / 1000 = 15 and
        // 40 − 15 = 25, so the countdown restarts at 25. After 45 seconds away the result is ≤ 0
        // and resend is enabled.
        long timeGap = System.currentTimeMillis() - pauseTime;

        // Needs a stored pauseTime and a stopped flag. Otherwise a countdown is still running and
        // this does nothing.
        if (pauseTime > 0 && !countingDown.get()) {
            if (remainingSeconds - (timeGap / 1000) > 0) {

                int time = (int) (remainingSeconds - (timeGap / 1000));
                setResendState(false, time);
                // stopCountdown nulled countdownThread, so this starts a new worker. Any older
                // worker exits at its next check because it is no longer current.
                startCountdown(time);
            } else {
                countingDown.set(false);
                pauseTime = 0;
                remainingSeconds = 0;
                setResendState(true, 0);
            }
        }
    }

    /**
     * Clears the flag and queued ticks. Nulling the thread reference retires the running worker.
     * needDestroy also drops the handler, and only onDestroyView passes true.
     */
    private void stopCountdown(boolean needDestroy) {
        this.countingDown.set(false);
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            if (needDestroy) {
                countdownHandler = null;
            }
        }
        countdownThread = null;
    }

    /**
     * Maps the activity's pay type to the label sent with analytics. Any other type gets the
     * default label.
     */
    private String getPaymentTypeName() {
        String bindUrl = ((PaymentView) getActivity()).getPayType();

        switch (bindUrl) {
            case "quickpay":
                return "协议支付";
            case "addcard":
                return "签约并支付";
            case "balance":
                return "余额支付";
            default: {
                return "其它";
            }
        }
    }

    /**
     * This and the next four events are sent only when an observer, cashDeskInfo and its
     * bankCardInfo are all present.
     */
    private void reportPageShow() {
        if (CashierManager.getInstance().getObserver() != null && CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.bankCardInfo != null) {
            Map<String, String> params = PayUtils.buildBaseParams(getActivity(), "", getPaymentTypeName(), CashierManager.cashDeskInfo.bankCardInfo.appId, CashierManager.cashDeskInfo.bankCardInfo.merchant_id);
            CashierManager.getInstance().getObserver().onEvent("wallet_sms_check_halfscreen_page_imp", params);
        }
    }

    private void reportCodeInput() {
        if (CashierManager.getInstance().getObserver() != null && CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.bankCardInfo != null) {
            Map<String, String> params = PayUtils.buildBaseParams(getActivity(), "", getPaymentTypeName(), CashierManager.cashDeskInfo.bankCardInfo.appId, CashierManager.cashDeskInfo.bankCardInfo.merchant_id);
            params.put("time", String.valueOf(inputCount));
            CashierManager.getInstance().getObserver().onEvent("wallet_sms_check_halfscreen_page_input", params);
        }
    }

    private void reportButtonClick(String type) {
        if (CashierManager.getInstance().getObserver() != null && CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.bankCardInfo != null) {
            Map<String, String> params = PayUtils.buildBaseParams(getActivity(), "", getPaymentTypeName(), CashierManager.cashDeskInfo.bankCardInfo.appId, CashierManager.cashDeskInfo.bankCardInfo.merchant_id);
            params.put("button_name", type);
            CashierManager.getInstance().getObserver().onEvent("wallet_sms_check_halfscreen_page_click", params);
        }
    }

    private void reportErrorType(String type) {
        if (CashierManager.getInstance().getObserver() != null && CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.bankCardInfo != null) {
            Map<String, String> params = PayUtils.buildBaseParams(getActivity(), "", getPaymentTypeName(), CashierManager.cashDeskInfo.bankCardInfo.appId, CashierManager.cashDeskInfo.bankCardInfo.merchant_id);
            params.put("type", type);
            CashierManager.getInstance().getObserver().onEvent("wallet_sms_check_halfscreen_page_error_info", params);
        }
    }

    private void reportVerifyResult(boolean isSuccess) {
        if (CashierManager.getInstance().getObserver() != null && CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.bankCardInfo != null) {
            Map<String, String> params = PayUtils.buildBaseParams(getActivity(), "", getPaymentTypeName(), CashierManager.cashDeskInfo.bankCardInfo.appId, CashierManager.cashDeskInfo.bankCardInfo.merchant_id);
            params.put("result", isSuccess ? "1" : "0");
            CashierManager.getInstance().getObserver().onEvent("wallet_sms_check_halfscreen_result", params);
        }
    }

    /**
     * This event and the next-step event only need an observer. Their parameters are built even
     * when there is none.
     */
    private void reportSmsCheckShown() {
        Map<String, String> params = PayUtils.buildAnalyticsParams(getActivity());
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_cashier_sms_check_imp", params);
        }
    }

    private void reportNextStep(String isNextPage) {
        Map<String, String> params = PayUtils.buildAnalyticsParams(getActivity());
        params.put("result", isNextPage);

        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_cashier_sms_check_next", params);
        }
    }

    /**
     * Sets the title for the current mode, then runs the lock check before the verified check.
     * When both are true, the code has already been reset, so nothing is submitted.
     */
    private void refreshView() {
        if (this.titleView != null && getActivity() != null) {
            if (isQuickPayBind()) {
                this.titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_transaction_requires_sms_sign));
            } else {
                this.titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_verification_fragment_title));
            }
        }
        if (getActivity() != null && (getActivity() instanceof PaymentView)) {
            boolean isVerified = ((PaymentView) getActivity()).isVerified();
            // A locked activity hides the page, clears the code and input, and unchecks the
            // agreement box.
            if (((PaymentView) getActivity()).isLocked()) {
                ((PaymentView) getActivity()).setVisible(false);
                code = "??????";
                verifying = false;
                codeInput.clear();
                checkbox.setTag(0);
                checkboxBackground.setVisibility(View.GONE);
                checkbox.setImageResource(R.drawable.tt_cj_pay_icon_agreement_check_box_normal);
            }
            // A verified activity checks the box, and if a complete code is waiting, submits it.
            // This is the second path that can submit a code after inputDigit diverted to the
            // agreement notice.
            if (isVerified) {
                ((PaymentView) getActivity()).setLoading(false);
                checkbox.setTag(1);
                checkboxBackground.setVisibility(View.VISIBLE);
                checkbox.setImageResource(R.drawable.tt_cj_pay_icon_agreement_check_box_pressed);
                if (!TextUtils.isEmpty(code) && code.length() >= 6 && !code.contains("?") && !verifying) {
                    if (codeInput != null) {
                        codeInput.setLocked(true);
                    }
                    verifying = true;
                    submitCode();
                }
            }
        }
    }

    /**
     * True when the cashier is closed, the activity is not bound and has no password, or when show
     * style is 1 and there is no password. Also sets addCardFlow from isBound() whenever an activity
     * exists.
     */
    private boolean checkCloseState() {
        boolean isClosed = CashierManager.getInstance().isClosed();
        if (getActivity() != null) {
            if (isClosed && !((PaymentView) getActivity()).isBound() && TextUtils.isEmpty(((PaymentView) getActivity()).getPassword())) {
                isClosed = true;
            } else {
                isClosed = false;
            }

            // As a side effect the activity is disabled here. The bind success path enables it
            // again.
            this.addCardFlow = ((PaymentView) getActivity()).isBound();
            ((PaymentView) getActivity()).setEnabled(false);
        }
        return (isClosed || (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 1 && getActivity() != null && TextUtils.isEmpty(((PaymentView) getActivity()).getPassword()))) ? true : isClosed;
    }

    /**
     * Reports the elapsed time since confirmStartTime with the given result, then resets the start
     * to -1.
     */
    private void reportConfirmTime(String isSucc) {
        PayUtils.reportEvent(getActivity(), confirmStartTime, System.currentTimeMillis(), isSucc, "wallet_cashier_confirm_time");
        confirmStartTime = -1;
    }

    /**
     * Only acts when cashDeskInfo and an activity exist and the selected method is quickpay. A
     * null request from createBankCardRequest aborts silently, without loading or mask changes.
     */
    public void requestBindCard() {

        if (CashierManager.cashDeskInfo == null || getActivity() == null) {
            return;
        }
        PaymentMethodInfo nextPageBean = ((PaymentView) getActivity()).getSelectedMethod();
        if (nextPageBean != null && "quickpay".equals(nextPageBean.paymentType)) {
            CardBindRequest bindRequest = PayUtils.createBankCardRequest(getActivity(), code, nextPageBean);
            if (bindRequest == null) {
                return;
            }
            final String url = PayUtils.getGatewayUrl(true);
            RequestCallback callback = new RequestCallback() {
                @Override
                public void onFailure(JSONObject response) {
                    handleBindCardResponse(response);
                }

                @Override
                public void onSuccess(JSONObject response) {
                    handleBindCardResponse(response);
                }
            };
            // Unlike the trade path, the title is not changed here. The back button is hidden and
            // the mask shown until the reply is handled.
            bindCardCall = RequestSender.post(url, PayUtils.buildPublicParams("tp.cashdesk.card_bind", bindRequest.toJsonString(), null), PayUtils.buildHeaderParams(url, "tp.cashdesk.card_bind"), callback);
            setLoading(true);
            if (backButton != null) {
                backButton.setVisibility(View.GONE);
            }
            if (loadingMask != null) {
                loadingMask.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same routing shape as handleTradeResponse but with no analytics. Every failure clears the
     * input through showErrorMessage(true, …).
     */
    private void handleBindCardResponse(JSONObject response) {
        if (getActivity() == null) {
            return;
        }
        if (response.has("error_code")) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SmsVerificationFragment.this.showErrorMessage(true, SmsVerificationFragment.this.getActivity().getResources().getString(R.string.tt_cj_pay_network_error), true);
                    }
                });
            }
        } else if (response.has("response")) {
            JSONObject data = response.optJSONObject("response");
            if (data != null) {
                this.bindCardResult = AggregatePayParser.parseButtonResponse(data);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On CD0000 the activity is enabled and moved to status 2. Page 4 is
                        // removed 500 ms later, if the activity is still alive and not finishing.
                        if ("CD0000".equals(SmsVerificationFragment.this.bindCardResult.code)) {
                            ((PaymentView) SmsVerificationFragment.this.getActivity()).setEnabled(true);
                            ((PaymentView) SmsVerificationFragment.this.getActivity()).setStatus(-1, 2, true);
                            if (rootView != null) {
                                rootView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (SmsVerificationFragment.this.getActivity() != null && !SmsVerificationFragment.this.getActivity().isFinishing()) {
                                            ((PaymentView) SmsVerificationFragment.this.getActivity()).removePage(4, false);
                                        }
                                    }
                                }, 500L);
                            }
                        } else if (bindCardResult.data != null && "1".equals(bindCardResult.data.returnUrl)) {
                            setLoading(false);
                            showErrorMessage(true, "", false);
                            if (getActivity() != null && (getActivity() instanceof PaymentView)) {
                                handleNextAction(bindCardResult.data);
                            }
                        } else if ("CD0001".equals(bindCardResult.code)) {
                            showErrorMessage(true, "", false);
                            CashierManager.getInstance().setResultCode(108).notifyPayCallback();
                            PayUtils.finishAllPages(getActivity());
                        } else {
                            // Any other code toasts the server message, or the network-error text
                            // when it is empty.
                            showErrorMessage(true, bindCardResult.msg, true);
                        }
                    }
                });
            } else if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SmsVerificationFragment.this.showErrorMessage(true, SmsVerificationFragment.this.getActivity().getResources().getString(R.string.tt_cj_pay_data_empty), true);
                    }
                });
            }
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SmsVerificationFragment.this.showErrorMessage(true, SmsVerificationFragment.this.getActivity().getResources().getString(R.string.tt_cj_pay_data_empty), true);
                    }
                });
            }
        }
        setLoading(false);
    }

    /**
     * Needs cashDeskInfo, an activity and a non-null request from createPayRequest. Without them
     * it returns before anything is sent.
     */
    private void requestTradeConfirm() {
        if (CashierManager.cashDeskInfo == null || getActivity() == null) {
            return;
        }
        final String payType = ((PaymentView) getActivity()).getPayType();
        PayRequest request = PayUtils.createPayRequest(getActivity(), CashierManager.cashDeskInfo, ((PaymentView) getActivity()).getSelectedMethod());
        if (request == null) {
            return;
        }
        // The password from the password page is signed and sent as pwd. An empty signature
        // aborts with a toast before anything is sent or loading is set.
        if (!TextUtils.isEmpty(((PaymentView) getActivity()).getPassword())) {
            String signedPassword = PayUtils.signRequest(((PaymentView) getActivity()).getPassword());
            if (TextUtils.isEmpty(signedPassword)) {
                if (mContext != null) {
                    UiUtils.showToast(mContext, mContext.getResources().getString(R.string.tt_cj_pay_network_exception), 0);
                }
                return;
            }
            request.pwd = signedPassword;
            request.pwdType = "2";
            request.secureParams = new SecureRequestParams();
            request.secureParams.version = 1;
            request.secureParams.primaryType = 2;
            request.secureParams.secondaryType = 1;
            request.secureParams.fieldNames.add("pwd");
        }
        // Carries the six entered digits. The submit checks guarantee no '?' remains.
        request.sms = code;
        request.reqType = "1";
        request.mid = ((PaymentView) getActivity()).getMid();
        final String url = PayUtils.getGatewayUrl(true);
        RequestCallback callback = new RequestCallback() {


            @Override
            public void onFailure(JSONObject response) {
                handleTradeResponse(response, payType);
            }

            @Override
            public void onSuccess(JSONObject response) {
                handleTradeResponse(response, payType);
            }
        };
        // sendTime is taken just before the post and confirmStartTime just after it. They feed two
        // separate timing events.
        sendTime = System.currentTimeMillis();
        tradeConfirmCall = RequestSender.post(url, PayUtils.buildPublicParams("tp.cashdesk.trade_confirm", request.toJsonString(), null), PayUtils.buildHeaderParams(url, "tp.cashdesk.trade_confirm"), callback);
        confirmStartTime = System.currentTimeMillis();
        setLoading(true);

        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }

        if (loadingMask != null) {
            loadingMask.setVisibility(View.VISIBLE);
        }

        // A non-empty paying title from the manager replaces the title, but only when the SDK
        // instance exists. Otherwise the default payment string is used.
        if (TTCJPayUtils.getInstance() != null && !TextUtils.isEmpty(CashierManager.getInstance().getPayingTitle())) {
            titleView.setText(CashierManager.getInstance().getPayingTitle());
        } else if (getActivity() != null) {
            titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_payment));
        }
    }

    /**
     * True only for a quickpay method with bindId "1". It decides the title, whether an SMS is
     * sent on open, and which request submitCode sends.
     */
    private boolean isQuickPayBind() {
        if (getActivity() == null) {
            return false;
        }

        PaymentMethodInfo nextPageBean = ((PaymentView) getActivity()).getSelectedMethod();
        return (nextPageBean != null && "quickpay".equals(nextPageBean.paymentType) && "1".equals(nextPageBean.bindId));
    }

    /**
     * showType "4" shows tipText as an inline error and stays on this page. Any other type hands
     * the trade info to the activity.
     */
    private void handleNextAction(TraceInfo tradeInfo) {
        if (tradeInfo != null && getActivity() != null) {
            if ("4".equals(tradeInfo.showType)) {
                // An empty tipText leaves the error view unchanged.
                if (!TextUtils.isEmpty(tradeInfo.tipText)) {
                    showInputError(true, tradeInfo.tipText);
                }
            } else {
                ((PaymentView) getActivity()).showBackendDialog(tradeInfo);
            }
        }
    }

    /**
     * Always clears loading and reports a failed next step and confirm time first.
     */
    private void handleRiskCheck() {
        setLoading(false);
        reportNextStep("0");
        reportConfirmTime("0");

        if (CashierManager.getInstance().isClosed()) {
            if (getActivity() != null && rootView != null) {
                // When the cashier is closed, result 113 is sent with callback params, and the
                // input is cleared 300 ms later if the activity is still alive.
                CashierManager.getInstance().setResultCode(113).setCallbackInfo(PayUtils.getCallbackParams(getActivity())).notifyPayCallback();

                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (SmsVerificationFragment.this.getActivity() != null && !SmsVerificationFragment.this.getActivity().isFinishing()) {
                            SmsVerificationFragment.this.showErrorMessage(true, "", false);
                        }
                    }
                }, 300L);
            }
        } else {
            // Otherwise the input is cleared at once and the activity shows method list 4.
            showErrorMessage(true, "", false);
            if (getActivity() != null && getActivity() instanceof PaymentView) {
                ((PaymentView) getActivity()).showMethodList(4);
            }
        }
    }

    /**
     * Error and sent tip share a slot. Showing the error hides the tip, and both use INVISIBLE
     * rather than GONE, so the layout does not shift. An empty msg keeps the previous error text.
     */
    private void showInputError(boolean isShow, String msg) {
        if (inputErrorView != null && sentTipView != null && getActivity() != null) {
            if (isShow) {
                inputErrorView.setMaxWidth(UiUtils.getScreenWidth(getActivity()) - UiUtils.dpToPx(getActivity(), 39.0F));
                inputErrorView.setEllipsize(TextUtils.TruncateAt.END);
                inputErrorView.setMaxLines(2);
                if (!TextUtils.isEmpty(msg)) {
                    inputErrorView.setText(msg);
                }
                if (sentTipView.getVisibility() == View.VISIBLE) {
                    sentTipView.setVisibility(View.INVISIBLE);
                }
                this.inputErrorView.setVisibility(View.VISIBLE);
            } else {
                this.inputErrorView.setVisibility(View.INVISIBLE);
            }

            // Style 4 forces the error colour every time, even when hiding.
            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 4) {
                this.inputErrorView.setTextColor(Color.parseColor("#fe2c55"));
            }
        }
    }

    private void showSentTip(boolean isShow) {
        if (sentTipView != null && getActivity() != null) {
            if (isShow) {
                sentTipView.setMaxWidth(UiUtils.getScreenWidth(getActivity()) - UiUtils.dpToPx(getActivity(), 39.0F));
                sentTipView.setEllipsize(TextUtils.TruncateAt.END);
                sentTipView.setSingleLine();
                // The mobile number is appended after a space when it is non-empty. Otherwise only
                // the sent label is shown.
                String mobile = ((PaymentView) getActivity()).getMobile();
                if (!TextUtils.isEmpty(((PaymentView) getActivity()).getMobile())) {
                    sentTipView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_sms_verification_code_sended) + " " + mobile);
                } else {
                    sentTipView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_sms_verification_code_sended));
                }

                if (inputErrorView != null && inputErrorView.getVisibility() == View.VISIBLE) {
                    inputErrorView.setVisibility(View.INVISIBLE);
                }
                sentTipView.setVisibility(View.VISIBLE);
                // Once set, smsSent is never cleared in this class.
                if (!smsSent) {
                    smsSent = true;
                }
            } else {
                sentTipView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * loading_time is the time since sendTime, so it only has meaning after requestTradeConfirm
     * has run.
     */
    private void reportTradeConfirm(boolean isSuccess, String code) {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        params.put("is_success", String.valueOf(isSuccess));
        params.put("loading_time", String.valueOf(System.currentTimeMillis() - sendTime));
        params.put("code", code);
        CashierManager.getInstance().onEvent("wallet_cashier_trade_confirm", params);
    }


    /**
     * Any message it receives triggers setLoadingState(true, true), which marks the third-party
     * pay choice and hides the page with animation.
     */
    class PayHandler extends Handler {
        WeakReference<BaseIntentFragment> fragmentRef;

        public PayHandler(BaseIntentFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseIntentFragment fragment = this.fragmentRef.get();
            if (fragment != null && (fragment instanceof SmsVerificationFragment)) {
                ((SmsVerificationFragment) fragment).setLoadingState(true, true);
            }
        }
    }

    /**
     * Holds the fragment only weakly, so queued ticks do not keep it alive. what 0 updates the
     * disabled label. what 17 ends the countdown, clears the resume state and enables resend.
     */
    static class CountdownHandler extends Handler {
        WeakReference<BaseIntentFragment> fragmentRef;

        public CountdownHandler(BaseIntentFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseIntentFragment fragment = this.fragmentRef.get();
            if (fragment != null && (fragment instanceof SmsVerificationFragment)) {
                switch (msg.what) {
                    case 0:
                        ((SmsVerificationFragment) fragment).setResendState(false, msg.arg1);
                        break;
                    case 17:
                        ((SmsVerificationFragment) fragment).countingDown.set(false);
                        ((SmsVerificationFragment) fragment).pauseTime = 0;
                        ((SmsVerificationFragment) fragment).remainingSeconds = 0;
                        ((SmsVerificationFragment) fragment).setResendState(true, 0);
                        break;
                }
            }
        }
    }
}
