/*
 * Runs a two-step numeric password entry, a first entry and then a repeat, driven by a custom
 * keypad, and sends the confirmed password to the payment gateway in a request chosen by
 * executeType. Keypad presses go to appendDigit and onKeyDelete, which write into whichever page
 * onRepeatPage selects and copy the text into password. Completion listeners check the first entry
 * against originPassword and the sequence rule, then store it in firstPassword. The repeat must
 * then match before the complete button is enabled. A submit needs a user-info query that has
 * already succeeded (userInfoFetched), so the button either sends the request or queries first and
 * sends afterwards. Successful replies to the password requests pass through handleResponse, which
 * turns result codes into dialogs, tips or toasts and calls a per-type success callback, while the
 * requesting flag behind isBusy tracks whether a call is outstanding.
 */
package g.channel.union;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.paymanager.password.activity.ForgotPasswordActivity;
import com.android.ttcjpaysdk.paymanager.password.activity.FullScreenVerificationActivity;
import com.android.ttcjpaysdk.paymanager.password.data.TTCJPayUlParams;
import com.android.ttcjpaysdk.view.TTCJPayKeyboardView;
import com.android.ttcjpaysdk.view.TTCJPayPwdEditText;
import com.android.ttcjpaysdk.view.TTCJPayTextLoadingView;
import com.bdcaijing.tfccsdk.Tfcc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordFragment extends BaseIntentFragment {
    private ImageView backView;
    private RelativeLayout rootView;
    /**
     * Kept as fields so that onDestroyView can dismiss whichever dialog is still showing when the
     * view goes away.
     */
    private PayDialog errorDialog;
    private PayDialog noticeDialog;
    private TTCJPayTextLoadingView loadingView;

    /**
     * Chooses the request that submitPassword builds and the source label the trackers send. It is
     * read once in bindViews from the arguments and defaults to 0.
     */
    private int executeType = 0;
    /**
     * True while the repeat page is in front. appendDigit and onKeyDelete use it to pick which
     * input the keypad writes to.
     */
    private boolean onRepeatPage = false;
    /**
     * Mirrors the complete button's enabled state. The click handler returns early unless this is
     * true.
     */
    private boolean confirmEnabled = false;
    private FrameLayout container;
    private SetPwdViewHolder firstPage;
    private RepeatPwdViewHolder repeatPage;
    private TTCJPayKeyboardView keyboard;
    /**
     * Text of whichever input is active, updated on every key and completion. firstPassword keeps
     * the accepted first entry, which the repeat and every request are compared against or built
     * from.
     */
    private String password;
    private String firstPassword;
    /**
     * Volatile and exposed through isBusy and setBusy. It is set true when a request is sent and
     * cleared by the response paths.
     */
    private volatile boolean requesting = false;
    /**
     * The latest password request. submitPassword cancels it before replacing it, and
     * onDestroyView cancels it too.
     */
    private RequestCall requestCall;
    /**
     * Read from the arguments. A first entry equal to it is rejected, and executeType 1 sends it
     * as oldPwd.
     */
    private String originPassword;
    /**
     * JSON string reread in every initData. Types 7, 10 and 12 parse it for bizOrderNo, type 10
     * copies its keys into ulParams, types 7 and 12 send it raw, and it is passed on to the risk
     * verification screen.
     */
    private String bindCardParams;
    /**
     * Taken from the host activity's intent. Only type 9 sends it, and onUserVerifyResponse passes
     * it on to the verification screen.
     */
    private TTCJPayUlParams ulParams;
    /**
     * Set true once a user-info reply carries CD0000 and never reset in this class. Submitting
     * waits for it.
     */
    private boolean userInfoFetched = false;
    private RequestCall userInfoCall;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_full_screen_password_set_password_layout;
    }

    /**
     * Reads the launch parameters and wires up the two page holders, the keypad and the loader.
     * The root stays GONE until initData shows it. clearInput comes last because it dereferences
     * both page holders, which must already exist.
     */
    @Override
    protected void bindViews(View view) {
        View titleBarView = view.findViewById(R.id.tt_cj_pay_titlebar_root_view);
        titleBarView.setBackgroundColor(getResources().getColor(R.color.tt_cj_pay_color_full_screen_gray));
        executeType = getIntParam("TTCJPayKeyPasswordExecuteTypeParams", 0);
        originPassword = getStringParam("TTCJPayKeyPasswordOriginPasswordParams");
        ulParams = getActivity().getIntent().getParcelableExtra("tt_cj_pay_key_password_reset_pwd_ul_params");
        rootView = view.findViewById(R.id.tt_cj_pay_password_component_root_view);
        rootView.setVisibility(View.GONE);

        backView = view.findViewById(R.id.tt_cj_pay_back_view);
        backView.setImageResource(R.drawable.tt_cj_pay_icon_left_close);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backView.getLayoutParams();
        // The back icon is replaced by a close icon placed 8 dp from the left edge.
        params.leftMargin = UiUtils.dpToPx(getActivity(), 8.0F);

        container = view.findViewById(R.id.fl_set_password_layout_container);
        firstPage = new SetPwdViewHolder(view.findViewById(R.id.tt_cj_pay_set_password_layout));
        repeatPage = new RepeatPwdViewHolder(view.findViewById(R.id.tt_cj_pay_set_password_repeat_layout));

        keyboard = view.findViewById(R.id.tt_cj_pay_keyboard_view);
        loadingView = view.findViewById(R.id.tt_cj_pay_loading_view);
        clearInput();
    }

    /**
     * Removing before adding keeps addView from throwing when the view already sits in container.
     * Re-adding makes it the last child, which a FrameLayout draws on top, and then it slides in
     * from the right.
     */
    private void showRepeatPage() {
        trackRepeatPwdShow();
        onRepeatPage = true;
        container.removeView(repeatPage.getRootView());
        container.addView(repeatPage.getRootView());
        repeatPage.getRootView().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.tt_cj_pay_slide_right_in));
    }

    /**
     * Uses the same remove-then-add as showRepeatPage to bring the first page to the top. It does
     * not clear the inputs, so every caller runs clearInput first.
     */
    private void showFirstPage() {
        onRepeatPage = false;
        container.removeView(firstPage.getRootView());
        container.addView(firstPage.getRootView());
        firstPage.getRootView().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.tt_cj_pay_slide_right_in));
    }

    /**
     * Runs on creation and again each time the fragment is unhidden. It makes the root visible
     * without animation, rereads bindCardParams, starts a user-info query that does not submit,
     * and logs an impression.
     */
    @Override
    protected void initData() {
        onVisibilityChanged(false, true);
        bindCardParams = getStringParam("tt_cj_pay_key_password_set_pwd_for_bind_card");
        queryUserInfo(false);
        trackSetPwdShow();
    }

    /**
     * Only the change back to visible re-runs initData; hiding does nothing extra.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initContent(View view, Bundle savedInstanceState) {
        setConfirmEnabled(false);
    }

    /**
     * The password and user-info calls are cancelled only when a network client exists, the
     * activity is still attached and the network is up. Open dialogs are dismissed in every case.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (NetworkClient.getInstance() != null && getActivity() != null) {
            if (AppUtils.isNetworkAvailable(mContext)) {
                if (requestCall != null) {
                    requestCall.cancel();
                }

                if (userInfoCall != null) {
                    userInfoCall.cancel();
                }
            }
        }

        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
    }

    /**
     * Besides setting enabled, it forces the button visible, so a disabled button still shows but
     * cannot be used.
     */
    private void setConfirmEnabled(boolean enabled) {
        confirmEnabled = enabled;
        repeatPage.completeButton.setEnabled(enabled);
        repeatPage.completeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Appends one keypad digit to the active input and copies the whole text into password. On the
     * first page any tip is cleared first, except the mismatch tip, which stays visible while the
     * user types again after a failed repeat.
     */
    private void appendDigit(String digit) {
        if (onRepeatPage) {
            repeatPage.pwdInput.append(digit);
            password = repeatPage.pwdInput.getText().toString();
        } else {
            if (!getString(R.string.tt_cj_pay_pwd_not_same).equals(firstPage.errorTipView.getText().toString())) {
                firstPage.errorTipView.setText("");
                firstPage.errorTipView.setVisibility(View.GONE);
            }

            firstPage.pwdInput.append(digit);
            password = firstPage.pwdInput.getText().toString();
        }
    }

    /**
     * The local password shadows the field and holds the text before deletion. Example: '12'
     * becomes '1' in both the input and the field.
     */
    private void deleteDigit(TTCJPayPwdEditText pwdInput) {
        String password = pwdInput.getText().toString();
        if (password.length() > 0) {
            pwdInput.setText(password.substring(0, password.length() - 1));
            this.password = password.substring(0, password.length() - 1);

            // Deleting the last remaining digit ('1' becoming '') also runs clearInput, which
            // empties both inputs, hides the tip and disables the button.
            if (password.length() == 1) {
                clearInput();
            }
        }
    }

    /**
     * On the repeat page any deletion disables the complete button, because the repeat is no
     * longer a full matching entry.
     */
    private void onKeyDelete() {
        if (onRepeatPage) {
            deleteDigit(repeatPage.pwdInput);
            setConfirmEnabled(false);
        } else {
            deleteDigit(firstPage.pwdInput);
        }
    }

    @Override
    protected void setListeners(View view) {
        // Fires when the first-page input is full. There are three outcomes: equal to
        // originPassword, too simple, or accepted and moved on to the repeat page.
        firstPage.pwdInput.setOnPasswordCompleteListener(new TTCJPayPwdEditText.OnPasswordCompleteListener() {
            @Override
            public void onPasswordComplete(String password) {
                trackSetPwdInput();
                // When originPassword is null, String.equals returns false and the entry goes on
                // to the rule check.
                if (password.equals(originPassword)) {
                    // Runs after 80 ms and only while the activity is alive. clearInput wipes the
                    // tip, so it has to run before the new tip text is set.
                    firstPage.errorTipView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }

                            clearInput();
                            firstPage.errorTipView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_password_same_tips));
                            firstPage.errorTipView.setVisibility(View.VISIBLE);
                        }
                    }, 80);
                } else {
                    SetPasswordFragment.this.password = password;
                    // Example: '123456' has every step equal to -1 and is rejected as too easy.
                    // '135792' has steps of -2 and then 7, so it is accepted.
                    if (isFirstInputValid()) {
                        // Only an accepted first entry is copied into firstPassword.
                        firstPassword = SetPasswordFragment.this.password;
                        showRepeatPage();
                    } else {
                        firstPage.errorTipView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }

                                clearInput();
                                trackError(getString(R.string.tt_cj_pay_pwd_too_easy_tip));
                                firstPage.errorTipView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_pwd_too_easy_tip));
                                firstPage.errorTipView.setVisibility(View.VISIBLE);
                            }
                        }, 80);
                    }
                }
            }
        });
        // Fires when the repeat input is full. A match enables the complete button. Otherwise,
        // after 80 ms, both inputs are cleared and the user goes back to the first page with the
        // mismatch tip.
        repeatPage.pwdInput.setOnPasswordCompleteListener(new TTCJPayPwdEditText.OnPasswordCompleteListener() {
            @Override
            public void onPasswordComplete(String password) {
                trackRepeatPwdInput();
                SetPasswordFragment.this.password = password;
                if (isRepeatMatch()) {
                    setConfirmEnabled(true);
                } else {
                    firstPage.errorTipView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }

                            clearInput();
                            showFirstPage();
                            trackError(getString(R.string.tt_cj_pay_pwd_not_same));
                            firstPage.errorTipView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_pwd_not_same));
                            firstPage.errorTipView.setVisibility(View.VISIBLE);
                        }
                    }, 80);
                }
            }
        });
        // A click sends the request only when a user-info query has already succeeded. Otherwise
        // it queries first with isSubmit true, and onUserInfoResponse submits once that query
        // succeeds. With no network the entry is cleared and a toast is shown.
        repeatPage.completeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!confirmEnabled) {
                    return;
                }
                trackClick();
                if (AppUtils.isNetworkAvailable(mContext)) {
                    if (!userInfoFetched) {
                        queryUserInfo(true);
                    } else {
                        submitPassword(executeType);
                    }
                } else {
                    clearInput();
                    UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_network_error));
                }
            }
        });

        // Keypad digits go to appendDigit and the delete key to onKeyDelete.
        keyboard.setOnKeyListener(new TTCJPayKeyboardView.KeyListener() {
            @Override
            public void onKeyInput(String key) {
                appendDigit(key);
            }

            @Override
            public void onDeleteKey() {
                onKeyDelete();
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * Ignored when the fragment is detached. With animation, the work is posted to rootView's
     * queue and handed to UiUtils.animateView along with a loader built by PayUtils. Without it,
     * the root's visibility is simply toggled.
     */
    @Override
    public void onVisibilityChanged(boolean animation, final boolean show) {
        if (getActivity() == null) {
            return;
        }

        if (animation) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.animateView(rootView, show, getActivity(), PayUtils.createEmptyLoading(show, getActivity()));
                }
            });
        } else {
            if (show) {
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks the field password, not firstPassword, so callers set password before calling.
     */
    private boolean isFirstInputValid() {
        return isSimplePassword(this.password);
    }

    /**
     * The match uses String.equals against firstPassword, so the repeat must be identical digit
     * for digit and must also pass the same rule.
     */
    private boolean isRepeatMatch() {
        return isSimplePassword(this.password) && this.password.equals(firstPassword);
    }

    /**
     * Empties password and both inputs, hides the first-page tip and disables the button. It
     * leaves firstPassword and onRepeatPage unchanged, so the current page stays in front unless
     * the caller switches it.
     */
    public void clearInput() {
        password = "";
        if (repeatPage.pwdInput != null) {
            repeatPage.pwdInput.setText(password);
            repeatPage.pwdInput.postInvalidate();
        }

        if (firstPage.pwdInput != null) {
            firstPage.pwdInput.setText(password);
            firstPage.pwdInput.postInvalidate();
        }

        if (firstPage.errorTipView != null) {
            firstPage.errorTipView.setText("");
            firstPage.errorTipView.setVisibility(View.GONE);
        }

        setConfirmEnabled(false);
    }

    @Override
    public boolean isBusy() {
        return requesting;
    }

    @Override
    public void setBusy(boolean requesting) {
        this.requesting = requesting;
    }

    // Returns false for empty passwords and for ones made of a repeated digit or a run of consecutive digits.
    private boolean isSimplePassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }

        // Each character must be a decimal digit, since Integer.parseInt throws
        // NumberFormatException for anything else. Example: '135792' becomes [1,3,5,7,9,2].
        int[] int_pwd = new int[password.length()];
        for (int i = 0; i < password.length(); i++) {
            int_pwd[i] = Integer.parseInt(password.substring(i, i + 1));
        }

        return isArithmeticSequence(int_pwd);
    }

    /**
     * Builds the differences between neighbours, b[i] = a[i] - a[i+1], and has hasDifferentDiff
     * judge them against the first one. Example: [1,2,3,4,5,6] gives b = [-1,-1,-1,-1,-1] and cd =
     * -1.
     */
    private boolean isArithmeticSequence(int[] a) {
        if (a == null || a.length <= 0) {
            return false;
        }

        int len = a.length - 1;
        if (len < 0) {
            return true;
        }

        int[] b = new int[len];
        for (int i = 0; i < len; i++) {
            b[i] = a[i] - a[i + 1];
        }

        int cd = b[0];
        return hasDifferentDiff(cd, b);
    }

    /**
     * Returns true at the first difference unlike cd, so any irregular sequence passes. When all
     * differences equal cd, only 0 (all digits the same) and ±1 (a descending or ascending run)
     * fail. A constant step of any other size passes, such as '2468' with cd = -2.
     */
    private boolean hasDifferentDiff(int cd, int[] b) {
        for (int i : b) {
            if (cd != i) {
                return true;
            }
        }

        if (cd == 0 || cd == -1 || cd == 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Success callback for the setpwd requests. With isFromBindCard (types 7 and 12), control
     * passes to BindCardRouter and the loader and input are left as they are. Otherwise the entry
     * is cleared, a success toast and a broadcast are sent, and the fragment backs out.
     */
    private void onSetPasswordResponse(final JSONObject jsonObject, final boolean isFromBindCard) {
        handleResponse(jsonObject, new ResultCallback() {
            @Override
            public void onResult() {
                if (isFromBindCard) {
                    if (executeType == 7) {
                        BindCardRouter.startPageWithQuery(getActivity(), true, BindCardRouter.sourceType, "", true, new BindCardRouter.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }

                                // Runs once the router reports success, and only while the
                                // activity is alive. Source types 1001 and 1003 get no toast.
                                if (BindCardRouter.sourceType != 1003 &&
                                        BindCardRouter.sourceType != 1001) {
                                    UiUtils.showToast(getActivity(),
                                            getActivity().getResources().getString(R.string.tt_cj_pay_bind_card_successful));
                                    trackBindCardToast();
                                }
                            }
                        });
                    } else if (executeType == 12) {
                        BindCardRouter.startPageAfterQueryWithFlag(getActivity(), false, BindCardRouter.sourceType,
                                false, "0", null);
                    }
                } else {
                    clearInput();
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                    UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_set_pwd_succeed));
                    trackSuccess();
                    // Sent through LocalBroadcastManager, so only receivers registered in this
                    // process get it.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.android.ttcjpaysdk.withdraw.start.query.data.action"));
                    if (getActivity() != null) {
                        // Busy is cleared before leaving, and handleResponse clears it again after
                        // this callback returns.
                        setBusy(false);
                        getActivity().onBackPressed();
                    }
                }
            }
        });
    }

    /**
     * The output is md5(md5(pwd)), Base64-encoded URL-safe without line breaks, then passed
     * through Tfcc.a with AppUtils.key, then mapped to the URL-safe alphabet with '='
     * padding removed. An empty pwd returns "" silently. A failing stage clears the input, shows a
     * toast and returns "".
     */
    private String encryptPassword(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return "";
        }

        int[] code = new int[]{-1};
        String encryptPwd = PayUtils.md5(PayUtils.md5(pwd));
        if (TextUtils.isEmpty(encryptPwd)) {
            clearInput();
            if (mContext != null) {
                UiUtils.showToast(mContext, mContext.getResources().getString(R.string.tt_cj_pay_network_exception));
            }
            return "";
        }

        encryptPwd = Base64.encodeToString(encryptPwd.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        if (TextUtils.isEmpty(encryptPwd)) {
            clearInput();
            if (mContext != null) {
                UiUtils.showToast(mContext, mContext.getResources().getString(R.string.tt_cj_pay_network_exception));
            }
            return "";
        }

        String NEW_CBCEncrypt = new String(AppUtils.key);
        Tfcc jni = new Tfcc();
        encryptPwd = jni.a(NEW_CBCEncrypt, encryptPwd, code);
        if (TextUtils.isEmpty(encryptPwd)) {
            clearInput();
            if (mContext != null) {
                UiUtils.showToast(mContext, mContext.getResources().getString(R.string.tt_cj_pay_network_exception));
            }
            return "";
        }

        return encryptPwd.replace('+', '-').replace('/', '_').replaceAll("=", "");
    }

    /**
     * Same pipeline as encryptPassword, but the hash is md5(md5(md5(pwd)) + uid): two rounds, then
     * the uid appended as text, then a third round, so the result depends on the user. An empty
     * pwd or uid returns "" with no toast. Later failures clear the input and show a toast, as
     * encryptPassword does.
     */
    private String encryptPasswordWithUid(String pwd, String uid) {
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(uid)) {
            return "";
        }

        int[] code = new int[]{-1};
        String encryptPwd = PayUtils.md5(PayUtils.md5(PayUtils.md5(pwd)) + uid);
        if (TextUtils.isEmpty(encryptPwd)) {
            clearInput();
            if (mContext != null) {
                UiUtils.showToast(mContext, mContext.getResources().getString(R.string.tt_cj_pay_network_exception));
            }
            return "";
        }

        encryptPwd = Base64.encodeToString(encryptPwd.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        if (TextUtils.isEmpty(encryptPwd)) {
            clearInput();
            if (mContext != null) {
                UiUtils.showToast(mContext, mContext.getResources().getString(R.string.tt_cj_pay_network_exception));
            }
            return "";
        }

        String NEW_CBCEncrypt = new String(AppUtils.key);
        Tfcc jni = new Tfcc();
        encryptPwd = jni.a(NEW_CBCEncrypt, encryptPwd, code);
        if (TextUtils.isEmpty(encryptPwd)) {
            clearInput();
            if (mContext != null) {
                UiUtils.showToast(mContext, mContext.getResources().getString(R.string.tt_cj_pay_network_exception));
            }
            return "";
        }

        return encryptPwd.replace('+', '-').replace('/', '_').replaceAll("=", "");
    }

    /**
     * Builds a new two-button dialog on each call and replaces the errorDialog field. The title is
     * the password-error text and the message becomes the subtitle, hidden when empty. Confirm
     * dismisses the dialog and opens ForgotPasswordActivity; cancel only dismisses it. Nothing
     * happens when mContext is null.
     */
    private void showErrorDialog(String message) {
        if (mContext == null) {
            return;
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.tt_cj_pay_view_common_dialog_layout, null);
        errorDialog = new PayDialog.Builder(mContext, R.style.TT_CJ_Pay_Dialog_With_Layer).setContentView2(view)
                .setCancelable2(true)
                .setCanceledOnTouchOutside2(false)
                .setOnCancelListener2(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                }).create();
        // The content view is fixed at 270 dp wide and wraps its height.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = UiUtils.dpToPx(mContext, 270.0F);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
        final TextView confirmView = view.findViewById(R.id.tt_cj_pay_common_dialog_confirm_btn_view);
        final TextView cancelView = view.findViewById(R.id.tt_cj_pay_common_dialog_cancel_btn_view);
        final TextView titleView = view.findViewById(R.id.tt_cj_pay_common_dialog_title_view);
        final TextView subTitleView = view.findViewById(R.id.tt_cj_pay_common_dialog_sub_title_view);

        titleView.setText(getResources().getString(R.string.tt_cj_pay_common_dialog_pwd_error));
        titleView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(message)) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setText(message);
            subTitleView.setVisibility(View.VISIBLE);
        }
        confirmView.setText(getResources().getString(R.string.tt_cj_pay_common_dialog_pwd_forget));
        confirmView.setVisibility(View.VISIBLE);
        cancelView.setText(getResources().getString(R.string.tt_cj_pay_common_dialog_cancel));
        cancelView.setVisibility(View.VISIBLE);
        confirmView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }
                mContext.startActivity(new Intent(mContext, ForgotPasswordActivity.class));
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }
            }
        });

        errorDialog.setCanceledOnTouchOutside(false);
        // Back key events with repeat count 0 are consumed, so a single back tap does not close
        // the dialog. Together with the outside-touch setting, this leaves the two buttons as the
        // usual way out.
        errorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });

        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    /**
     * Shown when a user-info query made for a submit does not succeed. The header view finishes
     * the activity with a fade. The footer view dismisses the dialog and retries with isSubmit
     * true, which submits if the retry succeeds.
     */
    private void showNoticeDialog() {
        noticeDialog = DialogHelper.showRetryDialog(getActivity());
        if (noticeDialog != null) {
            View headView = noticeDialog.getHeaderView();
            View middleView = noticeDialog.getFooterView();
            if (headView != null) {
                headView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                        PayUtils.setActivityFadeAnimation(getActivity());
                    }
                });
            }
            if (middleView != null) {
                middleView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if (noticeDialog != null) {
                            noticeDialog.dismiss();
                        }
                        queryUserInfo(true);
                    }
                });
            }
        }
    }

    /**
     * Success callback for the resetpwd requests (types 2 and 10). It hides the loader, shows a
     * toast, logs both success events and broadcasts. Only type 10 leaves the screen: it sends the
     * bind-card finish broadcast, clears BindCardRouter.isFirstStep and finishes the activity
     * after 1000 ms with the add/remove transition.
     */
    private void onResetPwdResponse(final JSONObject jsonObject) {
        handleResponse(jsonObject, new ResultCallback() {
            @Override
            public void onResult() {
                if (loadingView != null) {
                    loadingView.hide();
                }
                UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_set_pwd_succeed));
                trackSuccess();
                trackModifySuccess();
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.android.ttcjpaysdk.withdraw.start.query.data.action"));
                if (executeType == 10) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.android.ttcjpaysdk.bind.card.step.finish.action"));
                    BindCardRouter.isFirstStep = false;
                    loadingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }

                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.tt_cj_pay_activity_add_in_animation,
                                    R.anim.tt_cj_pay_activity_remove_out_animation);
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Success callback for type 1. It matches the non-bind-card branch of onSetPasswordResponse,
     * except that it does not clear the input.
     */
    private void onModifyPwdResponse(final JSONObject jsonObject) {
        handleResponse(jsonObject, new ResultCallback() {
            @Override
            public void onResult() {
                if (loadingView != null) {
                    loadingView.hide();
                }
                UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_set_pwd_succeed));
                trackSuccess();
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.android.ttcjpaysdk.withdraw.start.query.data.action"));
                if (getActivity() != null) {
                    setBusy(false);
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * Builds the request for executeType and sends it, cancelling any earlier request first.
     * Password fields carry firstPassword through the two encryption helpers, and
     * secureParams.fieldNames lists fields by their JSON key names. A fresh SecureRequestParams per call
     * keeps names from piling up across submits.
     */
    private void submitPassword(int executeType) {
        String url = PayUtils.getGatewayUrl(true);
        PayRequest request = new PayRequest();
        String method = "";
        RequestCallback apiCallback = null;
        request.merchant_id = CashierManager.getInstance().getMerchantId();
        request.riskInfo = PayUtils.buildBaseRequest(getActivity(), false);
        // version, primaryType and secondaryType are the same for every executeType; only
        // fieldNames changes per case.
        request.secureParams = new SecureRequestParams();
        request.secureParams.version = 1;
        request.secureParams.primaryType = 2;
        request.secureParams.secondaryType = 1;

        // Each case sets request.method and the API name method, which is used for both the body
        // params and the trace headers, and picks a success callback. Every onFailure goes to
        // showNetworkError.
        switch (executeType) {
            case 0:
                request.method = "cashdesk.wap.user.setpwd";
                request.service = "set_pwd_no_open_account";
                request.pwdLevel = "2";
                // pwd and pwdConfirm both come from firstPassword but through different hashes;
                // the second one is salted with the user's uid.
                request.pwd = encryptPassword(firstPassword);
                request.pwdConfirm = encryptPasswordWithUid(firstPassword, CashierManager.getInstance().getUid());
                request.secureParams.fieldNames.add("pwd");
                request.secureParams.fieldNames.add("pwd_confirm");
                method = "tp.cashdesk.set_pwd";
                apiCallback = new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        onSetPasswordResponse(jsonObject, false);
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject) {
                        showNetworkError();
                    }
                };
                break;
            case 1:
                request.method = "cashdesk.wap.user.modifypwd";
                // Type 1 also sends the password from the arguments as oldPwd, hashed like pwd.
                request.oldPwd = encryptPassword(originPassword);
                request.pwd = encryptPassword(firstPassword);
                request.pwdConfirm = encryptPasswordWithUid(firstPassword, CashierManager.getInstance().getUid());
                request.secureParams.fieldNames.add("old_pwd");
                request.secureParams.fieldNames.add("pwd");
                request.secureParams.fieldNames.add("pwd_confirm");
                method = "tp.cashdesk.modify_pwd";
                apiCallback = new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        onModifyPwdResponse(jsonObject);
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject) {
                        showNetworkError();
                    }
                };
                break;
            case 2:
                request.method = "cashdesk.wap.user.resetpwd";
                request.service = "reset_pwd";
                request.pwdLevel = "2";
                request.pwd = encryptPassword(firstPassword);
                request.pwdConfirm = encryptPasswordWithUid(firstPassword, CashierManager.getInstance().getUid());
                request.sms = "";
                request.secureParams.fieldNames.add("pwd");
                request.secureParams.fieldNames.add("pwd_confirm");
                method = "tp.cashdesk.reset_pwd";
                apiCallback = new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        onResetPwdResponse(jsonObject);
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject) {
                        showNetworkError();
                    }
                };
                break;
            case 10:
                request.method = "cashdesk.wap.user.resetpwd";
                request.service = "bindcard_reset_pwd";
                request.pwdLevel = "2";
                request.bizOrderNo = "";
                request.pwd = encryptPassword(firstPassword);
                request.pwdConfirm = encryptPasswordWithUid(firstPassword, CashierManager.getInstance().getUid());
                request.secureParams.fieldNames.add("pwd");
                request.secureParams.fieldNames.add("pwd_confirm");

                // Every top-level key of bindCardParams is copied into ulParams as a string. A
                // JSONException is only printed, and the request still goes out without ulParams.
                try {
                    JSONObject jsonObject = new JSONObject(bindCardParams);
                    request.bizOrderNo = jsonObject.optString("bizOrderNo");
                    HashMap<String, String> params = new HashMap<>();
                    Iterator<String> iterator = jsonObject.keys();
                    String key;
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        params.put(key, jsonObject.getString(key));
                    }

                    request.ulParams = params;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                method = "tp.cashdesk.reset_pwd";
                apiCallback = new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        onResetPwdResponse(jsonObject);
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject) {
                        showNetworkError();
                    }
                };
                break;
            case 12:
            case 7:
                request.method = "cashdesk.wap.user.setpwd";

                // Types 12 and 7 share one branch. Type 12 also sends service set_and_pay, plus
                // processInfo and the discount data when cashDeskInfo is present.
                if (executeType == 12) {
                    request.service = "set_and_pay";
                    if (CashierManager.cashDeskInfo != null) {
                        request.processInfo = CashierManager.cashDeskInfo.processInfo;
                        request.discount = CashierManager.cashDeskInfo.toDiscountJson();
                        request.discountV2 = CashierManager.cashDeskInfo.toCampaignJson();
                    }
                } else {
                    request.service = "only_set_pwd";
                }

                // The raw bindCardParams string goes out as channelOrderInfo; parsing it here only
                // extracts bizOrderNo.
                request.channelOrderInfo = bindCardParams;

                try {
                    JSONObject jsonObject = new JSONObject(bindCardParams);
                    request.bizOrderNo = jsonObject.optString("bizOrderNo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                request.ulpayVersion = "2.0";
                request.pwdLevel = "2";
                request.pwd = encryptPassword(firstPassword);
                request.pwdConfirm = encryptPasswordWithUid(firstPassword, CashierManager.getInstance().getUid());
                request.secureParams.fieldNames.add("pwd");
                request.secureParams.fieldNames.add("pwd_confirm");
                method = "tp.cashdesk.set_pwd";
                apiCallback = new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        onSetPasswordResponse(jsonObject, true);
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject) {
                        showNetworkError();
                    }
                };
                break;
            case 9:
                // Type 9 sends a user-verify request that carries ulParams from the intent. Its
                // reply goes to onUserVerifyResponse, which passes firstPassword on to the
                // verification screen.
                request.method = "cashdesk.wap.user.userverify";
                request.service = "reset_pwd";
                request.ulpayVersion = "2.0";
                request.pwdLevel = "2";
                request.secureParams.fieldNames.add("pwd");
                if (ulParams != null) {
                    request.ulParams = ulParams.getUlParams();
                }
                method = "tp.cashdesk.user_verify";
                apiCallback = new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        onUserVerifyResponse(jsonObject);
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject) {
                        showNetworkError();
                    }
                };
                break;
            default:
                break;
        }

        // Any executeType without a case leaves method empty. Nothing is sent, and busy and the
        // loader stay as they were.
        if (TextUtils.isEmpty(method)) {
            return;
        }

        if (requestCall != null) {
            requestCall.cancel();
        }
        Map<String, String> requestBody = PayUtils.buildPublicParams(method, request.toJsonString(), CashierManager.getInstance().getAppId());
        Map<String, String> traceInfo = PayUtils.buildHeaderParams(url, method);
        requestCall = RequestSender.send(url, requestBody, traceInfo, apiCallback);
        // Busy is set after the send, and every response path clears it.
        setBusy(true);
        if (loadingView != null) {
            loadingView.show();
        }
    }

    /**
     * Once handleResponse accepts the reply, the body is parsed again with parseMobileResponse and
     * its own code is checked. CD0000 opens FullScreenVerificationActivity with the extra data,
     * firstPassword and ulParams, then resets this fragment to an empty first page after 500 ms.
     * Other codes show their msg as a toast. A null result or any exception shows the generic
     * failure toast.
     */
    private void onUserVerifyResponse(final JSONObject jsonObject) {
        handleResponse(jsonObject, new ResultCallback() {
            @Override
            public void onResult() {
                if (loadingView != null) {
                    loadingView.hide();
                }
                try {
                    final ResultInfo3 resultInfo = PaymentResponseParser.parseMobileResponse(jsonObject);
                    if (resultInfo != null) {
                        if ("CD0000".equals(resultInfo.code)) {
                            getActivity().startActivity(FullScreenVerificationActivity.buildIntent(getActivity(), resultInfo.extra, firstPassword, ulParams));
                            getActivity().overridePendingTransition(R.anim.tt_cj_pay_activity_add_in_animation, 0);
                            rootView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null || getActivity().isFinishing()) {
                                        return;
                                    }

                                    clearInput();
                                    showFirstPage();
                                }
                            }, 500);
                        } else {
                            trackError(resultInfo.msg);
                            UiUtils.showToast(mContext, resultInfo.msg);
                        }
                    } else {
                        UiUtils.showToast(mContext, getString(R.string.tt_cj_pay_set_pwd_failed));
                    }
                } catch (Exception e) {
                    UiUtils.showToast(mContext, getString(R.string.tt_cj_pay_set_pwd_failed));
                }
            }
        });
    }

    /**
     * Shared failure path: it clears busy and the entry, hides the loader and shows the network
     * toast. It handles transport failures of every password request as well as replies that
     * handleResponse cannot read.
     */
    private void showNetworkError() {
        setBusy(false);
        clearInput();
        if (loadingView != null) {
            loadingView.hide();
        }
        UiUtils.showToast(mContext, mContext.getResources().getString(R.string.tt_cj_pay_network_error));
    }

    /**
     * Success hook passed to handleResponse; it runs only for a CD0000 reply.
     */
    interface ResultCallback {
        void onResult();
    }

    /**
     * Branches are tried in order. error_code or a missing response object means a network error,
     * and CD0000 runs result. An extraInfo status of "1" is checked before the other codes, so it
     * takes precedence over CD2101, MT1006 and CD2105. CD2105 is handled only for executeType 12;
     * other types fall to the generic toast. setBusy(false) runs after every branch,
     * including after result.onResult().
     */
    private void handleResponse(JSONObject jsonObject, ResultCallback result) {
        if (getActivity() == null) {
            return;
        }

        // A top-level error_code takes priority over any response body.
        if (jsonObject.has("error_code")) {
            showNetworkError();

        } else if (jsonObject.has("response")) {
            JSONObject jsonResponse = jsonObject.optJSONObject("response");
            if (jsonResponse != null) {
                ResultData result1 = PaymentResponseParser.parseButtonResponse(jsonResponse);
                if ("CD0000".equals(result1.code)) {
                    if (result != null) {
                        result.onResult();
                    }
                } else if (result1.extraInfo != null && "1".equals(result1.extraInfo.buttonStatus)) {
                    trackError(result1.extraInfo.pageDesc);
                    setBusy(false);
                    clearInput();
                    if (loadingView != null) {
                        loadingView.hide();
                    }

                    if (getActivity() != null && getActivity() instanceof BindCardActivity) {
                        ((BindCardActivity) getActivity()).showDialog(result1.extraInfo);
                    }

                } else if ("CD2101".equals(result1.code)) {
                    trackError(result1.msg);
                    clearInput();
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                    if (!TextUtils.isEmpty(result1.bizCode)) {
                        showErrorDialog(result1.bizCode);
                    } else {
                        showErrorDialog(result1.msg);
                    }
                } else if ("MT1006".equals(result1.code)) {
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                    trackError(result1.msg);
                    clearInput();
                    showFirstPage();
                    firstPage.errorTipView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_password_same_tips));
                    firstPage.errorTipView.setVisibility(View.VISIBLE);
                } else if ("CD2105".equals(result1.code) && executeType == 12) {
                    startFullScreenVerify(result1.bankNo);
                } else {
                    trackError(result1.msg);
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                    clearInput();
                    showFirstPage();
                    UiUtils.showToast(getActivity(), !TextUtils.isEmpty(result1.msg) ? result1.msg :
                            getString(R.string.tt_cj_pay_network_error));
                }
            } else {
                showNetworkError();
            }
        } else {
            showNetworkError();
        }
        setBusy(false);
    }

    /**
     * handleResponse passes the reply's bankNo as pwd. A PasswordManager verifyUser call tagged
     * set_pwd runs first. On CD0000 the risk verification screen opens with pwd, firstPassword and
     * bindCardParams; any other code shows its msg as a toast. Either outcome hides the loader,
     * and busy was already cleared by handleResponse.
     */
    private void startFullScreenVerify(final String pwd) {
        PasswordManager service = new PasswordManager(getActivity(), 1);
        service.verifyUser(new RequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (loadingView != null) {
                    loadingView.hide();
                }
                if (getActivity() == null) {
                    return;
                }
                BaseResponse2 response = new BaseResponse2(jsonObject);
                if (response.isCode("CD0000")) {
                    startActivity(FullScreenVerificationActivity.buildRiskIntent(getActivity(), pwd, firstPassword, bindCardParams));
                    getActivity().overridePendingTransition(R.anim.tt_cj_pay_activity_add_in_animation, 0);
                } else {
                    UiUtils.showToast(getActivity(), response.msg);
                }
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                if (loadingView != null) {
                    loadingView.hide();
                }
            }
        }, null, "set_pwd");
    }

    /**
     * Sends the user-info request and routes both success and failure into onUserInfoResponse with
     * the same isSubmit flag. It shows the loader and sets busy. With isSubmit false the response
     * clears both; with isSubmit true they stay up while the password request follows.
     */
    private void queryUserInfo(final boolean isSubmit) {
        if (loadingView != null) {
            loadingView.show();
        }
        PayRequest req = new PayRequest();
        req.method = "cashdesk.wap.user.userinfo";
        req.merchant_id = CashierManager.getInstance().getMerchantId();
        req.riskInfo = PayUtils.buildBaseRequest(getActivity(), false);
        String url = PayUtils.getGatewayUrl(true);
        Map<String, String> body = PayUtils.buildPublicParams("tp.cashdesk.user_info", req.toJsonString(), CashierManager.getInstance().getAppId());
        Map<String, String> traceInfo = PayUtils.buildHeaderParams(url, "tp.cashdesk.user_info");
        userInfoCall = RequestSender.send(url, body, traceInfo, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                onUserInfoResponse(jsonObject, isSubmit);
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                onUserInfoResponse(jsonObject, isSubmit);
            }
        });
        setBusy(true);
    }

    /**
     * userInfoFetched only ever goes from false to true, so an earlier success still counts even
     * if this reply failed. A body without CD0000 shows a network-error toast, while error_code or
     * a missing body changes nothing. isSubmit then decides: false clears busy and the loader, and
     * true submits when fetched or otherwise offers the retry dialog.
     */
    private void onUserInfoResponse(JSONObject jsonObject, boolean isSubmit) {
        if (getActivity() == null) {
            return;
        }

        if (!jsonObject.has("error_code")) {
            if (jsonObject.has("response")) {
                JSONObject jsonResponse = jsonObject.optJSONObject("response");
                if (jsonResponse != null) {
                    if ("CD0000".equals(PaymentResponseParser.parseBankCardListResponse(jsonResponse).code)) {
                        userInfoFetched = true;
                    } else {
                        UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_network_error));
                    }
                }
            }
        }

        if (!isSubmit) {
            setBusy(false);
            if (loadingView != null) {
                loadingView.hide();
            }
        } else if (userInfoFetched) {
            submitPassword(executeType);
        } else {
            showNoticeDialog();
        }
    }

    /**
     * Adds one source label for types 7 and 8 and a different one for 9 and 10. Other types send
     * no source key.
     */
    private void putSourceParam(Map<String, String> params) {
        switch (executeType) {
            case 7:
            case 8:
                params.put("source", "新绑卡");
                break;
            case 9:
            case 10:
                params.put("source", "重置密码");
                break;
            default:
                break;
        }
    }

    /**
     * Sent without a source label, and called only from the reset success path.
     */
    private void trackModifySuccess() {
        EventReporter.onEvent("wallet_modify_password_new_succes_toast", PayUtils.getRequestParams(getActivity(), null));
    }

    private void trackSetPwdShow() {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        putSourceParam(params);
        EventReporter.onEvent("wallet_set_password_imp", params);
    }

    private void trackRepeatPwdShow() {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        putSourceParam(params);
        EventReporter.onEvent("wallet_second_password_imp", params);
    }

    /**
     * Goes to the cashier observer instead of EventReporter and is skipped when no observer is
     * registered. It passes "" where the other trackers pass null.
     */
    private void trackBindCardToast() {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), "");
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_addbcard_page_toast_info", params);
        }
    }

    private void trackSetPwdInput() {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        putSourceParam(params);
        EventReporter.onEvent("wallet_set_password_input", params);
    }

    private void trackRepeatPwdInput() {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        putSourceParam(params);
        EventReporter.onEvent("wallet_second_password_input", params);
    }

    /**
     * The error text goes in the type field. Callers pass either a tip string or the server's msg.
     */
    private void trackError(String errorMsg) {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        putSourceParam(params);
        params.put("type", errorMsg);
        EventReporter.onEvent("wallet_second_password_error_info", params);
    }

    private void trackSuccess() {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        putSourceParam(params);
        EventReporter.onEvent("wallet_second_password_success_toast", params);
    }

    private void trackClick() {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        putSourceParam(params);
        EventReporter.onEvent("wallet_second_password_click", params);
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkAvailable) {

    }

    /**
     * Shows text in the first-page tip without clearing input or switching pages. The next digit
     * typed on the first page hides it again, because the text is not the mismatch tip.
     */
    public void showTip(String tip) {
        firstPage.errorTipView.setText(tip);
        firstPage.errorTipView.setVisibility(View.VISIBLE);
    }
}
