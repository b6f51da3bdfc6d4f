/*
 * Shows a full-screen password pad and, once the password is complete, posts it to the payment
 * gateway for the flow chosen by executeType: a password check, opening an account, or unbinding a
 * card. Key presses on the custom keyboard fill pwdView and the password field. onPasswordComplete
 * waits briefly, checks the network and routes to requestVerify, which builds the request, posts
 * it and shows the loading views. The response goes through handleResponse, which turns a success
 * code into flow-specific navigation and other codes into tips, dialogs or toasts, then clears the
 * busy flag. BindCardRouter.sourceType is shared state that this fragment saves in initData and
 * restores in onResume, and it also changes titles, request fields and navigation.
 */
package g.channel.union;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardActivateCardActivity;
import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardFirstStepActivity;
import com.android.ttcjpaysdk.paymanager.password.activity.ForgotPasswordActivity;
import com.android.ttcjpaysdk.paymanager.password.activity.PasswordSetPasswordActivity;
import com.android.ttcjpaysdk.view.TTCJPayKeyboardView;
import com.android.ttcjpaysdk.view.TTCJPayLoadingView;
import com.android.ttcjpaysdk.view.TTCJPayPwdEditText;
import com.android.ttcjpaysdk.view.TTCJPayTextLoadingView;
import com.android.ttcjpaysdk.web.H5Activity;
import com.bdcaijing.tfccsdk.Tfcc;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself as the completion listener of pwdView, so onPasswordComplete runs when the
 * input box reports a full entry.
 */
public class PasswordVerifyFragment extends BaseIntentFragment implements TTCJPayPwdEditText.OnPasswordCompleteListener {

    /**
     * Mirrors pwdView's text. The keyboard listener updates it and clearPassword resets it to "".
     * This field, not the argument of onPasswordComplete, is what gets encrypted and sent.
     */
    private String password;
    /**
     * Set only on a successful check for executeType 1 or 2, and handed to the set-password
     * screen.
     */
    private String firstPassword;
    /**
     * Read from the arguments in bindViews. Unbinding (type 4) is skipped while it is empty, and
     * otherwise it is sent as bankCardId.
     */
    private String cardNo;
    private TTCJPayPwdEditText pwdView;
    private ImageView backView;
    private TTCJPayKeyboardView keyboardView;
    private TextView forgetPwdView;
    private TTCJPayTextLoadingView textLoadingView;
    private TTCJPayLoadingView pageLoadingView;
    /**
     * Passed to the add-card first step screen. It stays null when the argument is a String or is
     * missing.
     */
    private AgreementResponse bindCardParams;
    private TextView errorTipView;
    private TextView titleView;
    private TextView subTitleView;
    /**
     * Kept so that the dialog buttons and onDestroyView can dismiss it. Each call to
     * showPwdErrorDialog replaces it.
     */
    private PayDialog errorDialog;
    public static final String KEY_CARD_NO_PARAMS = "TTCJPayKeyCardNoParams";
    public static final String KEY_UL_PARAMS_DATA = "TTCJPayKeyULParamsDataParams";

    public static final String KEY_FORGET_PWD_H5_URL_PARAMS = "TTCJPayKeyForgetPwdH5UrlParams";
    private RelativeLayout rootView;
    // execute type handed over by the host activity
    private int executeType = 3;
    /**
     * Copy of BindCardRouter.sourceType taken in initData and written back in onResume, so this
     * screen sees its own value again after returning from another screen that changed the shared
     * one.
     */
    private int savedSourceType = 0;

    private CashierApi cashierApi;

    /**
     * The in-flight gateway call. It is cancelled before a new one is posted and in onDestroyView,
     * so this fragment keeps at most one request open.
     */
    private RequestCall pendingRequest;

    /**
     * Counts completed entries over the fragment's life and is reported as "time" in the input
     * event. clearPassword does not reset it.
     */
    private int inputCount = 0;

    @Override
    protected int getLayoutId() {
        // executeType defaults to 3 when the argument is absent.
        executeType = getIntParam("TTCJPayKeyPasswordExecuteTypeParams", 3);
        return R.layout.tt_cj_pay_fragment_full_screen_password_component_layout;
    }

    @Override
    protected void bindViews(View root) {
        // cardNo is read before any view lookup because only the arguments are needed for it.
        cardNo = getStringParam(KEY_CARD_NO_PARAMS);
        rootView = (RelativeLayout) root.findViewById(R.id.tt_cj_pay_password_component_root_view);
        // Hidden until initData calls onVisibilityChanged(false, true).
        rootView.setVisibility(View.GONE);

        backView = (ImageView) root.findViewById(R.id.tt_cj_pay_back_view);
        pwdView = (TTCJPayPwdEditText) root.findViewById(R.id.tt_cj_pay_pwd_view);
        errorTipView = (TextView) root.findViewById(R.id.tt_cj_pay_input_error_tip);
        errorTipView.setTextColor(ResourceUtils.getLinkTextColor());
        forgetPwdView = (TextView) root.findViewById(R.id.tt_cj_pay_forget_pwd_view);
        // A String value is ignored here. Anything else, null included, is cast to AgreementResponse,
        // so a missing value leaves bindCardParams null.
        if (!(getSerializableParam(KEY_UL_PARAMS_DATA) instanceof String)) {
            //不是字符串，所以是data
            bindCardParams = (AgreementResponse) getSerializableParam(KEY_UL_PARAMS_DATA);
        }

        errorTipView.setVisibility(View.GONE);
        keyboardView = (TTCJPayKeyboardView) root.findViewById(R.id.tt_cj_pay_keyboard_view);
        textLoadingView = (TTCJPayTextLoadingView) root.findViewById(R.id.tt_cj_pay_loading_view);
        pageLoadingView = (TTCJPayLoadingView) root.findViewById(R.id.tt_cj_pay_activity_loading_view);
        // Cell size is a sixth of the width left after 48dp of margin. For example, a 1080px
        // screen at density 3 gives (1080 - 144) / 6 = 156px. That value becomes the box height,
        // so both the layout params and the view are set to it.
        int pwdWidth = (UiUtils.getScreenWidth(getActivity()) - UiUtils.dpToPx(
                getActivity(), 48f)) / 6;
        RelativeLayout.LayoutParams pwdViewParams = (RelativeLayout.LayoutParams) pwdView.getLayoutParams();
        pwdViewParams.height = pwdWidth;
        pwdView.setHeight(pwdWidth);
        initTitleViews(root);

        // Also sets the titles for executeType, since clearPassword ends with updateTitleTexts.
        clearPassword();
    }

    private void initTitleViews(View root) {
        View titleBarRootView = root.findViewById(R.id.tt_cj_pay_titlebar_root_view);
        titleBarRootView.
                setBackgroundColor(getResources().getColor(R.color.tt_cj_pay_color_full_screen_gray));
        LinearLayout loadingLayout = (LinearLayout) root.findViewById(R.id.tt_cj_pay_loading_layout);
        titleView = (TextView) root.findViewById(R.id.tt_cj_pay_set_pwd);
        subTitleView = (TextView) root.findViewById(R.id.tt_cj_pay_set_pwd_tip);

        // The title's top margin is 7% of the screen height. A 1920px screen gives 134.4, which is
        // truncated to 134px.
        float screenHeight = UiUtils.getScreenHeight(titleView.getContext());
        float margin = screenHeight * 0.07f;
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        titleLayoutParams.topMargin = (int) margin;
    }

    @Override
    protected void initContent(View rootView, Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        // Shows the root without animation, undoing the GONE set in bindViews.
        onVisibilityChanged(false, true);

        setForgetEnabled(true);

        // Captures sourceType before other screens can change it, so that onResume can restore it.
        savedSourceType = BindCardRouter.sourceType;
        // A new CashierApi is created on every initData call, so showing the fragment again
        // replaces the previous instance.
        cashierApi = new CashierApi();

        trackPageImpression();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again reruns initData. That resaves sourceType, replaces cashierApi
        // and logs another impression.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-enables the forget link that its click disabled before leaving, and puts back this
        // screen's sourceType in the shared router state.
        setForgetEnabled(true);
        BindCardRouter.sourceType = savedSourceType;
        BindCardRouter.isFirstStep = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels any open request and closes the error dialog along with the view.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }

        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    @Override
    protected void setListeners(View rootView) {
        pwdView.setOnPasswordCompleteListener(this);
        keyboardView.setOnKeyListener(new TTCJPayKeyboardView.KeyListener() {
            @Override
            public void onKeyInput(String key) {
                // The first key after an error hides the tip, so stale error text goes away as
                // soon as typing resumes.
                if (errorTipView != null && errorTipView.getVisibility() == View.VISIBLE) {
                    errorTipView.setText("");
                    errorTipView.setVisibility(View.GONE);
                }
                pwdView.append(key);
                // Re-reads the view after appending, so password always equals what pwdView holds.
                password = pwdView.getText().toString();
            }

            @Override
            public void onDeleteKey() {
                String text = pwdView.getText().toString();
                // Removes one character. "12" becomes "1". When "1" becomes "", clearPassword also
                // hides the tip and refreshes the titles.
                if (text.length() > 0) {
                    pwdView.setText(text.substring(0, text.length() - 1));
                    password = text.substring(0, text.length() - 1);
                    if (text.length() == 1) {
                        clearPassword();
                    }
                }
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is handed to the host activity's back handling.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClickValid filters rapid repeat clicks. Greying the link then blocks further
                // clicks until onResume enables it again.
                if (!UiHelper.isClickValid()) {
                    return;
                }

                setForgetEnabled(false);
                trackForgetClick();


                // executeType 6 opens a web page whose query is built from the cashier's base URL,
                // merchant id and app id. Every other type opens the native forgot-password
                // screen.
                if (executeType == 6) {
                    String forgotH5Url = CashierManager.getInstance().getBaseUrl() +
                            "/usercenter/bindphone/forgetPass?merchant_id=" + CashierManager.getInstance().getMerchantId() +
                            "&app_id=" + CashierManager.getInstance().getAppId() + "&service=21";
                    Intent intent = H5Activity.createIntent(PasswordVerifyFragment.this.getActivity(), forgotH5Url, "", true, "0", "#ffffff");
                    getActivity().startActivity(intent);
                    PayUtils.setActivityAddAnimation(getActivity());
                } else {
                    Intent intent = new Intent(mContext, ForgotPasswordActivity.class);
                    getActivity().startActivity(intent);
                    PayUtils.setActivityAddAnimation(getActivity());
                }
            }
        });
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkAvailable) {

    }

    @Override
    public void onVisibilityChanged(final boolean isAnimated, final boolean visible) {
        if (getActivity() == null) {
            return;
        }

        // The animated path is posted to rootView's queue and animates with an empty loading view.
        // The plain path only toggles visibility.
        if (isAnimated) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.animateView(rootView, visible,
                            getActivity(),
                            PayUtils.createEmptyLoading(visible, getActivity()));
                }
            });
        } else if (visible) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPasswordComplete(String password) {
        // The counter is incremented before tracking, so the first completed entry reports time 1.
        trackInputEvent(++inputCount);
        // Runs 30 ms later on the main looper. The check inside covers an activity that finished
        // during the delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // When offline, the input is cleared, the loaders are hidden and a toast is shown.
                // No request is sent.
                if (!UiUtils.isNetworkAvailable(mContext)) {
                    clearPassword();

                    if (textLoadingView != null) {
                        textLoadingView.hide();
                    }
                    if (pageLoadingView != null) {
                        pageLoadingView.hide();
                    }
                    UiUtils.showToast(getActivity(),
                            getActivity().getResources().getString(R.string.tt_cj_pay_network_error));
                    return;
                }
                // Types 1, 2, 3, 8 and 11 call requestVerify(executeType) through
                // submitIfNotEmpty, 4 also needs cardNo, and 6 calls requestVerify(6) directly.
                // Any other type does nothing.
                switch (executeType) {
                    case 1:
                    case 2:
                    case 3:
                        submitIfNotEmpty();
                        break;
                    case 4:
                        submitUnbindCard();
                        break;
                    case 6:
                        if (!TextUtils.isEmpty(PasswordVerifyFragment.this.password)) {
                            requestVerify(6);
                        }
                        break;
                    case 8:
                    case 11:
                        submitIfNotEmpty();
                        break;
                    default:
                        break;
                }
            }
        }, 30);
    }

    private void submitIfNotEmpty() {
        if (!TextUtils.isEmpty(password)) {
            submitPassword();
        }
    }

    private void submitUnbindCard() {
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(cardNo)) {
            return;
        }

        requestUnbindCard();
    }


    /**
     * Resets both the field and pwdView, hides the error tip and refreshes the titles. It runs
     * after every error path and when the last digit is deleted.
     */
    public void clearPassword() {
        password = "";
        if (pwdView != null) {
            pwdView.setText(password);
            pwdView.postInvalidate();
        }

        if (errorTipView != null) {
            errorTipView.setText("");
            errorTipView.setVisibility(View.GONE);
        }
        updateTitleTexts();
    }

    /**
     * Set to true when a request is posted and back to false in the response and failure paths.
     * isBusy exposes it to the host.
     */
    private volatile boolean busy = false;

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public void setBusy(boolean busy) {
        this.busy = busy;
        // The host is cast to BindCardActivity and told onChanged with the opposite of busy.
        if (getActivity() != null) {
            ((BindCardActivity)getActivity()).onChanged(!busy);
        }
    }

    private void submitPassword() {
        requestVerify(executeType);
    }

    private void handleVerifyResult(JSONObject response) {
        // onResult runs only when handleResponse finds the success code CD0000.
        handleResponse(response, new ResultCallback() {
            @Override
            public void onResult(ResultData result) {

                // Switches on the field executeType, not on the type the request was sent with.
                switch (executeType) {
                    case 1:
                    case 2:
                        // The verified password becomes firstPassword and opens the reset-password
                        // screen. The host then closes after 500 ms.
                        firstPassword = password;
                        if (textLoadingView != null) {
                            textLoadingView.hide();
                        }
                        if (pageLoadingView != null) {
                            pageLoadingView.hide();
                        }

                        Intent intent = PasswordSetPasswordActivity.buildResetPasswordIntent(getActivity(), 1, firstPassword, null);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.tt_cj_pay_activity_add_in_animation, 0);
                        finishActivityDelayed();
                        break;
                    case 3:
                    case 6:
                    case 8:
                        setBusy(false);
                        // The loading views stay visible when sourceType is 1003 or executeType is 6.
                        if (BindCardRouter.sourceType != BindCardRouter.WITHDRAW_CREATE_PAGE
                                && executeType != 6) {
                            if (textLoadingView != null) {
                                textLoadingView.hide();
                            }
                            if (pageLoadingView != null) {
                                pageLoadingView.hide();
                            }
                        }

                        // For type 6 with a non-null result, redirectBind picks the add-card first
                        // step or a router start. The checkout source uses the flagged query
                        // variant. The redirect_bind event is uploaded in both cases.
                        if (executeType == 6) {
                            if (result != null) {
                                if (result.redirectBind) {
                                    openBindCardFirstStep();
                                } else {
                                    if (BindCardRouter.sourceType == BindCardRouter.CHECKOUT_PAGE) {
                                        BindCardRouter.startPageAfterQueryWithFlag(getActivity(), false, BindCardRouter.sourceType, false, "2", null);
                                    } else {
                                        BindCardRouter.startPageWithQuery(getActivity(), false, BindCardRouter.sourceType, "", true, null);
                                    }
                                }
                                Map<String, String> map = new HashMap<>();
                                map.put("redirect_bind", String.valueOf(result.redirectBind));
                                BindCardEventUtils.uploadBindPhoneEvent(getActivity(),
                                        "wallet_bind_card_welcome_back_redirect_bind", map);
                            }
                        } else if (executeType == 8) {
                            // Type 8 goes straight to the add-card first step with bindCardParams.
                            openBindCardFirstStep();
                        } else {
                            // Type 3 closes the host after a delay, except for the withdraw-create
                            // source, which keeps it open.
                            if (BindCardRouter.sourceType != BindCardRouter.WITHDRAW_CREATE_PAGE) {
                                finishActivityDelayed();
                            }
                        }
                        break;
                    case 11:
                        // Type 11 clears busy, hides the loaders and opens card activation.
                        setBusy(false);
                        if (textLoadingView != null) {
                            textLoadingView.hide();
                        }
                        if (pageLoadingView != null) {
                            pageLoadingView.hide();
                        }
                        openActivateCard();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 打开添加银行卡一步页面.
     */
    private void openBindCardFirstStep() {
        if (getActivity() != null) {
            getActivity().startActivity(BindCardFirstStepActivity.createIntent(getActivity(), bindCardParams));
            PayUtils.setActivityAddAnimation(getActivity());
        }
    }

    /**
     * 打开激活银行卡页面.
     */
    private void openActivateCard() {
        if (getActivity() != null) {
            getActivity().startActivity(BindCardActivateCardActivity.newIntent(getActivity()));
            PayUtils.setActivityAddAnimation(getActivity());
        }
    }

    /**
     * Closes the host 500 ms later with setExitAll(true). It does nothing when rootView is null,
     * when the host is not a BindCardActivity, or when the host is already finishing.
     */
    private void finishActivityDelayed() {
        if (rootView != null) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null
                            && getActivity() instanceof BindCardActivity) {
                        BindCardActivity activity = (BindCardActivity) getActivity();
                        if (activity.isFinishing()) {
                            return;
                        }
                        activity.setExitAll(true);
                        activity.finish();
                    }
                }
            }, 500);
        }
    }

    private void requestUnbindCard() {
        requestVerify(4);
    }

    /**
     * A successful unbind clears the input, shows a toast and broadcasts the local unbind action
     * for other listeners. It then finishes the activity at once, without the 500 ms delay.
     */
    private void handleUnbindResult(JSONObject response) {
        handleResponse(response, new ResultCallback() {
            @Override
            public void onResult(ResultData result) {
                setBusy(false);
                clearPassword();
                if (textLoadingView != null) {
                    textLoadingView.hide();
                }
                if (pageLoadingView != null) {
                    pageLoadingView.hide();
                }

                if (getActivity() != null) {
                    UiUtils.showToast(getActivity(),
                            getActivity().getResources().getString(R.string.tt_cj_pay_untied_bank_card_success));
                    LocalBroadcastManager.getInstance(getActivity()).
                            sendBroadcast(new Intent("com.android.ttcjpaysdk.untied.bank.card.action"));
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Returns "" for empty input. Otherwise the password is hashed twice with md5 and
     * Base64-encoded URL-safe without wrapping. That result goes to the Tfcc call with
     * AppUtils.key and ret. Any empty intermediate clears the input, toasts a network exception
     * and returns "".
     */
    private String encryptPassword(String pwdText) {
        if (TextUtils.isEmpty(pwdText)) {
            return "";
        }

        int[] ret = new int[1];
        ret[0] = 0xffffffff; // initial value

        String pwdTextMd5Twice = PayUtils.md5(PayUtils.md5(pwdText));
        if (TextUtils.isEmpty(pwdTextMd5Twice)) {
            clearPassword();
            if (mContext != null) {
                UiUtils.showToast(mContext, mContext.getResources().getString(R.string.tt_cj_pay_network_exception));
            }
            return "";
        }

        String input = Base64.encodeToString(pwdTextMd5Twice.getBytes(),
                Base64.NO_WRAP | Base64.URL_SAFE);
        if (TextUtils.isEmpty(input)) {
            clearPassword();
            if (mContext != null) {
                UiUtils.showToast(mContext, mContext.getResources().getString(R.string.tt_cj_pay_network_exception));
            }
            return "";
        }

        // The one-element array ret and the key string are passed together with input. Only an
        // empty result is treated as failure.
        String pwdTextMd5Base64 = new Tfcc().a(new String(AppUtils.key), input, ret);
        if (TextUtils.isEmpty(pwdTextMd5Base64)) {
            clearPassword();
            if (mContext != null) {
                UiUtils.showToast(mContext, mContext.getResources().getString(R.string.tt_cj_pay_network_exception));
            }
            return "";
        }
        // Maps '+' to '-' and '/' to '_' and drops '=' padding. For example, "ab+/c==" becomes
        // "ab-_c".
        pwdTextMd5Base64 = pwdTextMd5Base64.replace('+', '-').replace('/', '_').replaceAll("=", "");
        return pwdTextMd5Base64;
    }

    /**
     * Does nothing until the fragment is attached and the title views are bound. Types 1 to 4 set
     * their own title and subtitle. Other types keep the layout's text.
     */
    private void updateTitleTexts() {
        if (getActivity() == null) {
            return;
        }
        if (titleView == null || subTitleView == null) {
            return;
        }

        switch (executeType) {

            case 2:
            case 3:
                titleView.setText(getActivity().getResources()
                        .getString(R.string.tt_cj_pay_verify_pwd));
                subTitleView.setText(getActivity().getResources()
                        .getString(R.string.tt_cj_pay_input_verify_pwd_to_identify));
                break;
            case 4:
                titleView.setText(getActivity().getResources()
                        .getString(R.string.tt_cj_pay_untied_bank_card));
                subTitleView.setText(getActivity().getResources()
                        .getString(R.string.tt_cj_pay_input_verify_pwd_to_identify));
                break;
            case 1:
                titleView.setText(getActivity().getResources()
                        .getString(R.string.tt_cj_pay_verify_original_pwd));
                subTitleView.setText(getActivity().getResources()
                        .getString(R.string.tt_cj_pay_input_verify_pwd_to_identify));
                break;
            default:
                break;
        }

        // sourceType 1003 replaces the subtitle whatever executeType is.
        if (BindCardRouter.sourceType == BindCardRouter.WITHDRAW_CREATE_PAGE) {
            subTitleView.setText(R.string.tt_cj_pay_input_verify_pwd_to_withdraw);
        }
    }

    /**
     * Builds a dialog titled with the password-error text. errorMsg is the subtitle and is hidden
     * when empty. Confirm leads to forgot-password and cancel only dismisses.
     */
    private void showPwdErrorDialog(String errorMsg) {
        if (mContext == null) {
            return;
        }

        View view = getActivity().getLayoutInflater().inflate(
                R.layout.tt_cj_pay_view_common_dialog_layout, null);
        errorDialog = new PayDialog.Builder(mContext)
                .setContentView2(view)
                .setCancelable2(true)
                .setCanceledOnTouchOutside2(Boolean.valueOf(false))
                .setOnCancelListener2(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .create();

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Fixes the dialog content at 270dp wide, which is 810px at density 3, with the height
        // wrapping its content.
        params.width = UiUtils.dpToPx(mContext, 270f);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);

        TextView title = (TextView) view.findViewById(R.id.tt_cj_pay_common_dialog_title_view);
        TextView subTitle = (TextView) view.findViewById(R.id.tt_cj_pay_common_dialog_sub_title_view);
        TextView confirm = (TextView) view.findViewById(R.id.tt_cj_pay_common_dialog_confirm_btn_view);
        TextView cancel = (TextView) view.findViewById(R.id.tt_cj_pay_common_dialog_cancel_btn_view);

        title.setText(getResources().getString(
                R.string.tt_cj_pay_common_dialog_pwd_error));
        title.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(errorMsg)) {
            subTitle.setVisibility(View.GONE);
        } else {
            subTitle.setText(errorMsg);
            subTitle.setVisibility(View.VISIBLE);
        }

        confirm.setText(getResources().getString(
                R.string.tt_cj_pay_common_dialog_pwd_forget));
        confirm.setVisibility(View.VISIBLE);

        cancel.setText(getResources().getString(R.string.tt_cj_pay_common_dialog_cancel));
        cancel.setVisibility(View.VISIBLE);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PasswordVerifyFragment.this.errorDialog != null) {
                    PasswordVerifyFragment.this.errorDialog.dismiss();
                }
                openForgetPwdFromDialog();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PasswordVerifyFragment.this.errorDialog != null) {
                    PasswordVerifyFragment.this.errorDialog.dismiss();
                }
            }
        });

        // Touching outside does not close the dialog.
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {


            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The first back press, with repeat count 0, is consumed, so back does not close
                // the dialog. Repeated events return false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }

    }

    /**
     * Always opens the native forgot-password screen, whatever executeType is, and tracks the
     * click like the on-screen link does.
     */
    private void openForgetPwdFromDialog() {
        if (getActivity() == null) {
            return;
        }
        trackForgetClick();

        Intent intent = new Intent(mContext, ForgotPasswordActivity.class);
        getActivity().startActivity(intent);
        PayUtils.setActivityAddAnimation(getActivity());
    }

    /**
     * The executeType parameter hides the field of the same name and picks the server method, path and
     * pwdType. handleVerifyResult still switches on the field, so both must agree for 1, 2, 3, 6,
     * 8 and 11. Types 5, 7, 9 and 10 fall through with path "" and no method.
     */
    private void requestVerify(final int executeType) {
        // The callback captures the same executeType, so type 4 responses go to handleUnbindResult
        // and all others go to handleVerifyResult.
        RequestCallback responseCallback = createResponseCallback(executeType);
        String reqUrl = PayUtils.getGatewayUrl(true);
        PayRequest data = new PayRequest();
        String path = "";

        data.merchant_id = CashierManager.getInstance().getMerchantId();
        data.riskInfo = PayUtils.buildBaseRequest(getActivity(), false);

        // Each handled type lists "pwd" in secureParams.fieldNames next to the encrypted pwd
        // value.
        data.secureParams = new SecureRequestParams();
        data.secureParams.version = 1;
        data.secureParams.primaryType = 2;
        data.secureParams.secondaryType = 1;
        switch (executeType) {
            case 6:
                data.method = "cashdesk.wap.user.openaccount";
                data.pwdType = "pwd";
                // Bank-card page source maps to "only_bind_card", checkout to "pay", and any other
                // source to "withdraw".
                data.bindSource = BindCardRouter.sourceType == BindCardRouter.BANK_CARD_PAGE ? "only_bind_card" :
                        BindCardRouter.sourceType == BindCardRouter.CHECKOUT_PAGE ? "pay" : "withdraw";
                data.pwd = encryptPassword(password);
                data.secureParams.fieldNames.add("pwd");
                path = "tp.cashdesk.open_account";
                break;
            case 1:
            case 2:
            case 3:
            case 8:
            case 11:
                data.method = "cashdesk.wap.user.checkpwd";
                data.pwdType = "bind_card";
                data.pwd = encryptPassword(password);
                data.secureParams.fieldNames.add("pwd");
                path = "tp.cashdesk.check_pwd";
                break;
            case 4:
                data.method = "cashdesk.wap.user.unbindcard";
                data.pwdType = "payment_normal";
                data.pwd = encryptPassword(password);
                data.bankCardId = cardNo;
                data.secureParams.fieldNames.add("pwd");
                path = "tp.cashdesk.un_bind_card";
                break;
            default:
                break;
        }

        // Any earlier call is cancelled before the new one replaces pendingRequest.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        pendingRequest = RequestSender.post(reqUrl, PayUtils.buildPublicParams(
                path, data.toJsonString(), CashierManager.getInstance().getAppId()),
                PayUtils.buildHeaderParams(reqUrl, path), responseCallback);


        // Busy and the loaders are set after posting. They are cleared by handleResponse, by the
        // result callbacks or by onFailure.
        setBusy(true);
        if (textLoadingView != null) {
            textLoadingView.show();
        }

        if (pageLoadingView != null) {
            pageLoadingView.show();
        }
    }

    private RequestCallback createResponseCallback(final int executeType) {
        return new RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (executeType != 4) {
                    handleVerifyResult(response);
                } else {
                    handleUnbindResult(response);
                }
            }

            @Override
            public void onFailure(JSONObject response) {
                // A transport failure clears busy, then showNetworkError clears the input, hides
                // the loaders and toasts.
                setBusy(false);
                showNetworkError();
            }
        };
    }

    private void handleResponse(JSONObject response, ResultCallback callback) {
        // When detached, it returns before the final setBusy(false), so busy stays true.
        if (getActivity() == null) {
            return;
        }
        // A top-level error_code, a missing response key or a null response object all end in the
        // network error toast.
        if (response.has("error_code")) {
            showNetworkError();
        } else if (response.has("response")) {

            JSONObject res = response.optJSONObject("response");
            if (res != null) {
                ResultData result = PaymentResponseParser.parseButtonResponse(res);
                // CD0000 is tracked as result 1 and is the only case that reaches the callback.
                if ("CD0000".equals(result.code)) {

                    trackErrorInfo(1);
                    if (callback != null) {
                        callback.onResult(result);
                    }
                } else if (result.extraInfo != null
                        && "1".equals(result.extraInfo.buttonStatus)) {
                    // A non-success response with buttonStatus "1" hides the loaders and then
                    // chooses its handling by buttonType.
                    if (textLoadingView != null) {
                        textLoadingView.hide();
                    }
                    if (pageLoadingView != null) {
                        pageLoadingView.hide();
                    }
                    trackErrorInfo(0);
                    switch (result.extraInfo.buttonType) {
                        case "2":
                        case "3":
                            // Button types 2 and 3 let a BindCardActivity host show its own dialog
                            // from extraInfo.
                            setBusy(false);
                            clearPassword();

                            if (getActivity() != null && getActivity() instanceof BindCardActivity) {
                                ((BindCardActivity) getActivity()).showDialog(result.extraInfo);
                            }
                            break;

                        case "4":
                            // Type 4 shows the server's tipText under the input.
                            clearPassword();
                            errorTipView.setText(result.extraInfo.tipText);
                            errorTipView.setVisibility(View.VISIBLE);
                            break;

                        default:
                            clearPassword();
                            // MT1001 formats the wrong-password tip with stepIndex. Other codes
                            // show the server message.
                            if ("MT1001".equals(result.code)) {
                                errorTipView.setText(getString(
                                        R.string.tt_cj_pay_password_wrong_tips, result.stepIndex));
                            } else {
                                errorTipView.setText(result.msg);
                            }
                            errorTipView.setVisibility(View.VISIBLE);
                            break;
                    }
                } else if ("CD2101".equals(result.code)) {
                    // CD2101 opens the password-error dialog, preferring bizCode over msg as its
                    // text.
                    trackErrorInfo(0);
                    stopLoading();
                    if (!TextUtils.isEmpty(result.bizCode)) {
                        showPwdErrorDialog(result.bizCode);
                    } else {
                        showPwdErrorDialog(result.msg);
                    }
                } else {
                    trackErrorInfo(0);
                    stopLoading();

                    // Any other failure toasts bizCode when it is present. Otherwise MT1001 shows
                    // the formatted tip and other codes toast msg.
                    if (!TextUtils.isEmpty(result.bizCode) && errorTipView != null) {
                        UiUtils.showToast(getActivity(), result.bizCode);
                    } else if (!TextUtils.isEmpty(result.msg)) {
                        if ("MT1001".equals(result.code)) {
                            errorTipView.setText(getActivity().getResources().getString(
                                    R.string.tt_cj_pay_password_wrong_tips, result.stepIndex));
                            errorTipView.setVisibility(View.VISIBLE);
                        } else {
                            UiUtils.showToast(getActivity(), result.msg);
                        }
                    }
                }
            } else {
                showNetworkError();
            }
        } else {
            showNetworkError();
        }
        // Runs after every path that gets past the activity check, including after the success
        // callback.
        setBusy(false);
    }

    /**
     * Clears the input and hides both loaders. It leaves busy unchanged, so callers clear it
     * themselves.
     */
    private void stopLoading() {
        clearPassword();

        if (textLoadingView != null) {
            textLoadingView.hide();
        }
        if (pageLoadingView != null) {
            pageLoadingView.hide();
        }
    }

    /**
     * Called by handleResponse only for the CD0000 success code.
     */
    interface ResultCallback {
        void onResult(ResultData result);
    }

    //防止重复点击
    private void setForgetEnabled(boolean isEnabled) {
        // Disabled state is shown with a faded blue, and enabled with full blue. It reads
        // mContext, so it needs an attached context.
        forgetPwdView.setEnabled(isEnabled);
        if (isEnabled) {
            forgetPwdView.setTextColor(mContext.getResources().getColor(R.color.tt_cj_pay_color_blue));
        } else {
            forgetPwdView.setTextColor(mContext.getResources().getColor(R.color.tt_cj_pay_color_blue_trans_0_3));
        }
    }

    private void showNetworkError() {
        stopLoading();
        UiUtils.showToast(getActivity(),
                getActivity().getResources().getString(R.string.tt_cj_pay_network_error));
    }

    /**
     * Adds a fixed source label for types 4, 8, 9 and 10. Types 9 and 10 share the same label.
     * Other types send no source.
     */
    private void putSourceParam(Map<String, String> params) {
        switch (executeType) {
            case 4:
                params.put("source", "解绑银行卡");
                break;
            case 9:
            case 10:
                params.put("source", "重置密码");
                break;
            case 8:
                params.put("source", "添加银行卡");
                break;
            default:
                break;
        }
    }

    /**
     * Each tracker merges the base request params with the source label. The input event adds the
     * running count and the error event adds result 1 for success or 0 for failure.
     */
    private void trackPageImpression() {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        putSourceParam(params);
        EventReporter.onEvent("wallet_password_vertify_page_imp", params);
    }

    private void trackInputEvent(int time) {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        putSourceParam(params);
        params.put("time", String.valueOf(time));
        EventReporter.onEvent("wallet_password_vertify_page_input", params);
    }

    private void trackForgetClick() {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        putSourceParam(params);
        EventReporter.onEvent("wallet_password_vertify_page_forget_click", params);
    }

    private void trackErrorInfo(int errorInfo) {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        putSourceParam(params);
        params.put("result", String.valueOf(errorInfo));
        EventReporter.onEvent("wallet_password_vertify_page_error_info", params);
    }

}
