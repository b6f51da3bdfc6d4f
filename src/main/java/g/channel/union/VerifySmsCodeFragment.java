/*
 * Runs the SMS-code screen for either the reset-password flow or the set-password flow, with
 * fromType choosing the flow. Entering six characters sends the code to PasswordManager, and the
 * reply leads to navigation, an inline error, a local broadcast that finishes the host, or a retry
 * dialog. A background thread counts the resend delay down once per second and posts ticks to a
 * static handler that updates the resend label. The flags counting, countdownThread and
 * countdownHandler are shared between the UI and that thread, so stopCountdown can retire a thread
 * and a later startCountdown can replace it. onStop and onStart pause the countdown and resume it
 * from the wall clock.
 */
package g.channel.union;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ttcjpaysdk.paymanager.password.activity.ForgotPasswordActivity;
import com.android.ttcjpaysdk.paymanager.password.data.TTCJPayUlParams;
import com.android.ttcjpaysdk.view.TTCJPayKeyboardView;
import com.android.ttcjpaysdk.view.TTCJPayTextLoadingView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class VerifySmsCodeFragment extends BaseIntentFragment {

    /**
     * Intent keys read in bindViews: PARAM_UL is read as a Parcelable straight from the host
     * activity's intent, and the others go through getIntParam or getStringParam.
     */
    public static final String PARAM_FROM_TYPE = "param_from_type";
    public static final String PARAM_MOBILE = "param_mobile";
    public static final String PARAM_PASSWORD = "param_password";
    public static final String PARAM_UL = "param_ul";
    public static final String PARAM_UL_PAY_FOR_RISK = "param_ul_pay_for_risk";

    private int fromType;  //0进入忘记密码流程，其他进入设置密码流程
    private AppCompatEditText codeInput;
    private TextView tipsView;
    private TextView resendView;
    private ImageView clearButton;
    private TextView otherWayView;
    private TextView errorView;
    private TTCJPayTextLoadingView loadingView;
    private String mobile;
    private String password;
    private TTCJPayUlParams ulParams;
    private String riskParams;
    private PasswordManager smsPresenter;
    private RequestCallback resendCallback;
    private KeyboardHelper keyboardHelper;
    private TitleBarHolder titleBar;

    private boolean canResend = false;   //能否重发验证码
    private static final int RESEND_INTERVAL_SECONDS = 60;
    //禁用布局标志
    private volatile boolean loading = false;
    /**
     * The only thread allowed to post ticks; a thread stops looping once this field no longer
     * points to it.
     */
    private volatile Thread countdownThread = null;
    /**
     * Created in initData; it is set to null only by stopCountdown(true), which the countdown
     * thread treats as a signal to stop.
     */
    private volatile CountdownHandler countdownHandler;
    /**
     * True while a countdown should run. It is cleared by stopCountdown and by the done message,
     * and onStop reads it to decide whether there is a countdown to pause.
     */
    private AtomicBoolean counting = new AtomicBoolean(true);
    private static final int MILLIS_PER_SECOND = 1000;
    /**
     * Wall-clock time of the onStop that paused a running countdown; 0 means there is nothing to
     * resume.
     */
    private long stoppedAtMillis;
    /**
     * Last second value the countdown thread posted, written on that thread; it is 0 after the
     * countdown finishes.
     */
    private long remainingSeconds;
    private final static int MSG_COUNTDOWN_TICK = 0;
    private final static int MSG_COUNTDOWN_DONE = 17;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_full_screen_verifiy_sms_code;
    }

    @Override
    protected void bindViews(View view) {
        // A missing extra gives 0, which selects the reset-password flow.
        fromType = getIntParam(PARAM_FROM_TYPE, 0);
        mobile = getStringParam(PARAM_MOBILE);
        password = getStringParam(PARAM_PASSWORD);
        ulParams = getActivity().getIntent().getParcelableExtra(PARAM_UL);
        riskParams = getStringParam(PARAM_UL_PAY_FOR_RISK);

        codeInput = view.findViewById(R.id.et_verification_code);
        clearButton = view.findViewById(R.id.iv_close);
        resendView = view.findViewById(R.id.tv_resend_sms);
        tipsView = view.findViewById(R.id.tv_tips);
        otherWayView = view.findViewById(R.id.tv_select_other_way);
        errorView = view.findViewById(R.id.tv_error_tips);
        errorView.setTextColor(ResourceUtils.getLinkTextColor());
        titleBar = new TitleBarHolder(view.findViewById(R.id.tt_cj_pay_titlebar_layout));
        titleBar.getRootView().setBackgroundColor(getResources().getColor(R.color.tt_cj_pay_color_full_screen_gray));
        loadingView = (TTCJPayTextLoadingView) view.findViewById(R.id.tt_cj_pay_loading_view);
        TTCJPayKeyboardView keyboardView = (TTCJPayKeyboardView) view.findViewById(R.id.tt_cj_pay_keyboard_view);
        keyboardHelper = new KeyboardHelper(true, keyboardView);
        // The presenter is built with fromType and is used by both verifySmsCode and
        // resendSmsCode.
        smsPresenter = new PasswordManager(getActivity(), fromType);
    }

    @Override
    protected void initData() {
        // startCountdown depends on this handler existing; with a null handler the thread posts
        // nothing and ends at once.
        countdownHandler = new CountdownHandler(this);
        trackPageImpression();
    }

    @Override
    protected void initContent(View view, Bundle savedInstanceState) {
        bindCodeWatcher();
        showMobileTips();
        updateOtherWayVisibility();
        //显示软键盘
        codeInput.requestFocus();
        // The digits come from the app's own keyboard view through keyboardHelper, with codeInput
        // as its target.
        keyboardHelper.show(getActivity(), codeInput);
        //第一次开始倒计时
        setResendState(false, RESEND_INTERVAL_SECONDS);
        // The label is set before the thread starts, so it shows 60 right away; the first tick
        // posts the same value again.
        startCountdown(RESEND_INTERVAL_SECONDS);
        trackButtonClick("获取验证码");
    }

    @Override
    protected void setListeners(View view) {
        titleBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is ignored while setBusy(true) marks a verification in flight, or when
                // the fragment is detached.
                if ( !(getActivity() == null  || loading))
                    getActivity().onBackPressed();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.setText("");
            }
        });
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing during the countdown, because canResend stays false until the
                // done message or onStart turns it on.
                if (canResend){
                    trackButtonClick("重新发送");
                    // The network check comes first, so an offline tap only shows a toast and
                    // keeps resend enabled.
                    if (!AppUtils.isNetworkAvailable(mContext)){
                        UiUtils.showToastRes(mContext, R.string.tt_cj_pay_network_error);
                    }else {
                        // The label and timer restart before the request is sent, so the button is
                        // locked while the code is being re-sent.
                        setResendState(false, RESEND_INTERVAL_SECONDS);
                        startCountdown(RESEND_INTERVAL_SECONDS);
                        resendSmsCode();
                    }
                }
            }
        });
        otherWayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackButtonClick("选择其他重置方式");
                // false opens the reset-options entry; the success path in handleSetPasswordResult
                // opens the same activity with true.
                mContext.startActivity(ForgotPasswordActivity.buildIntent(mContext, false));
                PayUtils.setActivityAddAnimation(getActivity());
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean isBySwitch) {
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
    }

    private void bindCodeWatcher(){
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
                // Exactly six characters start verification. Clearing the field, for example in
                // showError, also runs this watcher, but with length 0 it only hides the clear
                // button.
                if (s.toString().length() == 6) {
                    verifySmsCode(s.toString());
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        long now = System.currentTimeMillis();

        // This is only meaningful when stoppedAtMillis was set by onStop; the next check skips the
        // 0 case, which includes the first start.
        long deltaMillis = now - stoppedAtMillis;
        // After onStop paused a countdown, counting is false because stopCountdown cleared it, so
        // this branch resumes it.
        if (stoppedAtMillis > 0 && !counting.get()) {
            // Whole seconds away are subtracted with integer division: remainingSeconds 42 and
            // 15,300 ms away gives 42 - 15 = 27, so the countdown restarts at 27. After 50 s away,
            // 42 - 50 is not above 0, so resend is enabled instead.
            if (remainingSeconds - (deltaMillis / MILLIS_PER_SECOND) > 0) {
                int remaining = (int) (remainingSeconds - (deltaMillis / MILLIS_PER_SECOND));
                setResendState(false, remaining);
                startCountdown(remaining);
            } else {
                counting.set(false);
                stoppedAtMillis = 0;
                remainingSeconds = 0;
                setResendState(true, 0);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (counting.get()) {
            // false keeps the handler so that onStart can restart the countdown; remainingSeconds
            // keeps the last tick value for that restart.
            stopCountdown(false);
            stoppedAtMillis = System.currentTimeMillis();
        } else {
            // No countdown was running, so the next onStart has nothing to resume.
            stoppedAtMillis = 0;
            remainingSeconds = 0;
        }
    }

    @Override
    public void onDestroyView() {
        // true drops the handler reference, so a thread that is still sleeping finds a null
        // handler on its next check and exits without posting.
        stopCountdown(true);
        if (NetworkClient.getInstance() != null && AppUtils.isNetworkAvailable(mContext)) {
            // The presenter is released only when a NetworkClient instance exists and the network
            // is available.
            smsPresenter.release();
        }
        super.onDestroyView();
    }

    private void updateOtherWayVisibility() {
        if (fromType == 0){
            otherWayView.setVisibility(View.VISIBLE);
        }else {
            //设置密码流程没有其他重置方式
            otherWayView.setVisibility(View.GONE);
        }
    }

    private void showMobileTips(){
        SpannableString spannableString = new SpannableString(
                mContext.getResources().getString(R.string.tt_cj_pay_send_sms_mobil_tips, mobile));
        // Only the phone number inside the formatted tip is colored. If the number is not found in
        // the text, tipsView is left as it was.
        int i = spannableString.toString().indexOf(mobile);
        if (i >= 0) {
            spannableString.setSpan(
                    new ForegroundColorSpan(mContext.getResources().getColor(R.color.tt_cj_pay_color_black_34)),i,
                    i + mobile.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsView.setText(spannableString);
        }
    }

    private void stopCountdown(boolean destroyHandler) {
        // The flag is cleared first, and the queued ticks are then removed, so a tick posted late
        // cannot overwrite the label afterwards. The thread is not interrupted; clearing
        // countdownThread makes it exit after its current sleep of up to one second.
        counting.set(false);
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            if (destroyHandler) {
                countdownHandler = null;
            }
        }
        countdownThread = null;
    }

    private void verifySmsCode(String smsCode){
        if(smsPresenter == null) return;
        // The busy flag makes the title-bar back arrow do nothing until a callback clears it.
        setBusy(true);
        loadingView.show();
        // Reset sends ulParams and the set flow sends riskParams, each with the password passed in
        // through the intent.
        if (fromType == 0){
            smsPresenter.resetPassword(new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    setBusy(false);
                    handleSetPasswordResult(response);
                }

                @Override
                public void onFailure(JSONObject error) {
                    setBusy(false);
                    loadingView.hide();
                    handleRequestFailure(new BaseResponse2(error));
                }
            }, smsCode, ulParams, password);
        }else {
            smsPresenter.setPassword(new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    setBusy(false);
                    loadingView.hide();
                    BaseResponse2 baseResponse = new BaseResponse2(response);
                    // On CD0000 the set flow moves to the checkout page through BindCardRouter;
                    // any other code only shows the server message as a toast.
                    if (baseResponse.isCode("CD0000")){
                        BindCardRouter.startPageAfterQueryWithFlag(getActivity(), false, BindCardRouter.CHECKOUT_PAGE, false, "0", null);
                    }else {
                        UiUtils.showToast(getActivity(), baseResponse.msg);
                    }
                }

                @Override
                public void onFailure(JSONObject error) {
                    setBusy(false);
                    loadingView.hide();
                    handleRequestFailure(new BaseResponse2(error));
                }
            }, smsCode, riskParams, password);
        }
    }

    private void handleSetPasswordResult(JSONObject response){
        setBusy(false);
        loadingView.hide();
        // A reply carrying an error_code key, or one with no code at all, is treated as a
        // network-level failure and opens the retry dialog instead of an inline error.
        if(response.has("error_code")){
            showRetryDialog();
            return ;
        }
        BaseResponse2 baseResponse = new BaseResponse2(response);
        if (baseResponse.code != null){
            if("CD0000".equals(baseResponse.code)){
                UiUtils.showToast(getActivity(), getString(R.string.tt_cj_pay_set_pwd_succeed));
                trackPasswordSetSuccess();
                mContext.startActivity(ForgotPasswordActivity.buildIntent(mContext, true));
                PayUtils.setActivityAddAnimation(getActivity());
            }else {
                // A non-success code goes to showError, which either finishes the host for MT1006
                // or shows the message inline.
                showError(baseResponse.code, baseResponse.msg);
            }
        }else {
            showRetryDialog();
        }
    }

    private void showRetryDialog() {
        // The left button cancels and the right button fetches a new code; buttonType is passed to
        // the host dialog unchanged.
        TraceInfo dialogInfo = new TraceInfo();
        dialogInfo.leftButtonDesc = getString(R.string.tt_cj_pay_common_dialog_cancel);
        dialogInfo.rightButtonDesc = getString(R.string.tt_cj_pay_regain_fetch_sms_code);
        dialogInfo.pageDesc = getString(R.string.tt_cj_pay_network_error);
        dialogInfo.buttonType = "2";
        try {
            // The dialog exists only on BindCardActivity. Any other host makes the cast throw, the
            // exception is caught, and no dialog is shown.
            BindCardActivity activity = (BindCardActivity) getActivity();
            activity.showDialog(dialogInfo, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BindCardActivity)getActivity()).dialog.dismiss();
                    codeInput.setText("");
                    codeInput.requestFocus();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //重新请求接口
                    ((BindCardActivity)getActivity()).dialog.dismiss();
                    // Requests a new SMS code and clears the field for the new digits.
                    codeInput.setText("");
                    resendSmsCode();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void setBusy(boolean busy) {
        loading = busy;
    }

    private void trackPasswordSetSuccess(){
        Map<String, String> requestParams = PayUtils.getRequestParams(getActivity(), null);
        // Unlike the other tracking methods, this event goes straight to EventReporter instead of
        // the CashierManager observer.
        requestParams.put("source","重置密码");
        EventReporter.onEvent("wallet_second_password_success_toast", requestParams);
    }

    private void handleRequestFailure(BaseResponse2 baseResponse){
        // With no network the server message is replaced by a generic network-error toast.
        if (!AppUtils.isNetworkAvailable(mContext)){
            //toast网络不可用
            UiUtils.showToast(getActivity(), getString(R.string.tt_cj_pay_network_error));
        }else {
            showError(baseResponse.code, baseResponse.msg);
        }
    }

    private void showError(String errorCode, String errorMsg){
        // MT1006 sends a local broadcast with the samepassword action and then finishes the host
        // activity. Every other code shows the message, or the default failure text when it is
        // empty, and clears the input. The error event is recorded in both cases.
        if ("MT1006".equals(errorCode)){
            if(getActivity() != null){
                String action = "com.android.ttcjpaysdk.ttcjpaypaymentmanagement.password.samepassword";
                Intent intent = new Intent(action);
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                localBroadcastManager.sendBroadcast(intent);
                getActivity().finish();
            }
        }else {
            errorView.setText(TextUtils.isEmpty(errorMsg) ?
                    getString(R.string.tt_cj_pay_set_pwd_failed) : errorMsg);
            // Clearing the field fires the watcher with empty text, which hides the clear button
            // but keeps the error message; the message is cleared only once the user types again.
            codeInput.setText("");
        }
        trackErrorInfo();
    }

    private void resendSmsCode(){
        if (smsPresenter == null || getActivity() == null) {
            return;
        }
        // The callback is built once and reused for every resend, including resends started from
        // the retry dialog.
        if (resendCallback == null) {
            resendCallback = new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    handleSendSmsResult(response);
                }

                @Override
                public void onFailure(JSONObject error) {
                    showRetryDialog();
                }
            };
        }
        // The reset flow sends ulParams with reset_pwd, and the set flow sends no ul params with
        // set_pwd.
        if (fromType == 0){
            smsPresenter.verifyUser(resendCallback, ulParams, "reset_pwd");
        }else {
            smsPresenter.verifyUser(resendCallback, null, "set_pwd");
        }
    }

    private void handleSendSmsResult(JSONObject response) {
        BaseResponse2 baseResponse = new BaseResponse2(response);
        // A reply with no code is handled like a request failure, which gives a network toast when
        // offline or showError otherwise. Non-success codes go to showError only in the reset
        // flow; the set flow just shows the message as a toast.
        if (baseResponse.code != null) {
            if("CD0000".equals(baseResponse.code)){
                UiUtils.showToast(getActivity(), getString(R.string.tt_cj_pay_send_sms_success));
            }else {
                if (fromType == 0){
                    showError(baseResponse.code, baseResponse.msg);
                }else {
                    UiUtils.showToast(getActivity(), baseResponse.msg);
                }
            }
        } else {
            handleRequestFailure(baseResponse);
        }
    }

    private void updateClearButton() {
        // The clear button is shown only when there is text and the field has focus, and any
        // non-empty text clears the error line.
        if (codeInput.getText() == null || codeInput.getText().length() == 0) {
            clearButton.setVisibility(View.GONE);
        }else {
            errorView.setText("");
            if (codeInput.hasFocus()) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    }

    private void setResendState(boolean resend,int current){
        // true shows the plain resend label in blue, while false formats the remaining seconds
        // into the countdown label in gray.
        canResend = resend;
        if(canResend){
            resendView.setText(mContext.getResources().getString(R.string.tt_cj_pay_resend_sms_code));
            resendView.setTextColor(mContext.getResources().getColor(R.color.tt_cj_pay_color_blue));
        }else {
            resendView.setText(
                    mContext.getResources().getString(R.string.tt_cj_pay_resend_sms_code_count_down,current));
            resendView.setTextColor(mContext.getResources().getColor(R.color.tt_cj_pay_color_gray_202));
        }
    }

    private void startCountdown(final int seconds) {
        // The flag is set before the alive check. A call made while a thread is still running only
        // re-arms the flag, that thread keeps its own count, and the seconds passed here are
        // ignored.
        counting.set(true);
        if (countdownThread != null && countdownThread.isAlive()) {
            return;
        }
        countdownThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The loop stops when the count reaches 0, when counting is cleared, or when
                // another thread has replaced this one. With seconds = 60 it posts 60, 59, …, 1,
                // one per second.
                for (int current = seconds; current > 0 &&
                        counting.get() && countdownThread == this; current--) {
                    // The volatile field is read into a local once per tick, because onDestroyView
                    // may set it to null between the check and the post.
                    CountdownHandler handler = countdownHandler;
                    if (handler == null) {
                        break;
                    }
                    Message msg = handler.obtainMessage();
                    msg.arg1 = current;
                    // The value is stored before posting so that onStop, which reads it on the UI
                    // thread, sees the latest second.
                    remainingSeconds = msg.arg1;
                    msg.what = MSG_COUNTDOWN_TICK;
                    handler.sendMessage(msg);

                    try {
                        Thread.sleep(MILLIS_PER_SECOND);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The done message is sent only if this thread ended by counting down, not if it
                // was stopped or replaced; it arrives about `seconds` seconds after the start.
                CountdownHandler handler = countdownHandler;
                if (counting.get() && countdownThread == this && handler != null) {
                    Message msg = handler.obtainMessage();
                    remainingSeconds = 0;
                    msg.what = MSG_COUNTDOWN_DONE;
                    handler.sendMessage(msg);
                }
            }
        };
        countdownThread.start();
    }

    /**
     * Static, holding only a weak reference, so queued messages do not keep the fragment
     * reachable; messages are handled on the looper of the thread that created the handler.
     */
    static class CountdownHandler extends Handler {
        WeakReference<BaseIntentFragment> fragmentRef;

        CountdownHandler(BaseIntentFragment baseFragment) {
            fragmentRef = new WeakReference<>(baseFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseIntentFragment baseFragment = fragmentRef.get();
            // A cleared reference gives null, which fails instanceof, so messages that arrive
            // after the fragment is gone are dropped.
            if (baseFragment instanceof VerifySmsCodeFragment) {
                switch (msg.what) {
                    case MSG_COUNTDOWN_TICK:
                        ((VerifySmsCodeFragment) baseFragment).setResendState(false, msg.arg1);
                        break;
                    case MSG_COUNTDOWN_DONE:
                        VerifySmsCodeFragment fragment = (VerifySmsCodeFragment) baseFragment;
                        // These steps reset the state that onStop and onStart check, so a later
                        // stop and start will not resume a countdown that has already finished.
                        fragment.counting.set(false);
                        fragment.stoppedAtMillis = 0;
                        fragment.remainingSeconds = 0;
                        fragment.setResendState(true, 0);
                        break;
                }
            }
        }
    }

    private void trackPageImpression() {
        Map<String, String> requestParams = PayUtils.getRequestParams(getActivity(), null);
        // Events are sent only when CashierManager and its observer exist; otherwise they are
        // dropped without notice.
        if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_modify_password_check_sms_imp",
                    requestParams);
        }
    }

    private void trackButtonClick(String buttonName){
        Map<String, String> requestParams = PayUtils.getRequestParams(getActivity(), null);
        requestParams.put("button_name",buttonName);
        if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_modify_password_check_sms_click",
                    requestParams);
        }
    }

    private void trackErrorInfo(){
        Map<String, String> requestParams = PayUtils.getRequestParams(getActivity(), null);
        if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_modify_password_check_error_info",
                    requestParams);
        }
    }
}
