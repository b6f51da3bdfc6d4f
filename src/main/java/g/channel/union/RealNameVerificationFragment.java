/*
 * Screen that collects a name and an ID number, of one of three ID types, before a password reset
 * can go on. On start it requests an auth URL and keeps that URL's query parameters in
 * extraParams. When Next is tapped with valid input, it posts the name, the ID number without
 * spaces, the ID type and those extra parameters to a user-info check. A retCode of "0000" opens
 * the password-reset screen with every field of the reply, and other replies show an error dialog
 * or a network toast. Choosing another ID type in the selector activity swaps the ID field's
 * keyboard helper, input filters, watcher and validator as one set.
 */
package g.channel.union;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardIdSelectorActivity;
import com.android.ttcjpaysdk.paymanager.password.activity.PasswordSetPasswordActivity;
import com.android.ttcjpaysdk.paymanager.password.data.TTCJPayUlParams;
import com.android.ttcjpaysdk.theme.widget.TTCJPayCustomButton;
import com.android.ttcjpaysdk.view.TTCJPayKeyboardView;
import com.android.ttcjpaysdk.view.TTCJPayObservableStateScrollView;
import com.android.ttcjpaysdk.view.TTCJPayPasteAwareEditText;
import com.android.ttcjpaysdk.view.TTCJPayTextLoadingView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名校验
 */
public class RealNameVerificationFragment extends BaseNetworkFragment {
    /**
     * Argument key whose string initData puts into the tips text and highlights there.
     */
    public static final String PARAM_NAME_MASK = "param_name_mask";
    /**
     * Request code for the ID type selector; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_CODE_ID_SELECTOR = 1001;
    private TTCJPayTextLoadingView loadingView;
    private FrameLayout rootView;
    private TTCJPayCustomButton nextButton;
    private InputFieldHolder nameInput;
    private InputFieldHolder idInput;
    private View fakeKeyboardPlaceholder;
    private RelativeLayout idSelectorLayout;
    private TextView idTypeView;
    private TextView verificationInfoView;
    private ImageView loadingImage;
    private PayDialog errorDialog;
    private TTCJPayKeyboardView keyboardView;
    private ImageView backView2;
    private TTCJPayObservableStateScrollView scrollView;
    /**
     * Query parameters of the auth URL. This stays null until that request succeeds with a
     * non-empty auth_url, and submitUserInfo copies each entry into the check body.
     */
    private HashMap<String, String> extraParams;
    /**
     * Both request handles are kept only so that onDestroyView can cancel whichever request is
     * still pending.
     */
    private RequestCall ulPayAuthRequest;
    private RequestCall checkUserInfoRequest;
    /**
     * Built on first use by startLoadingAnimation and reused for every later spinner.
     */
    private RotateAnimation loadingAnimation;
    /**
     * Per-type ID watchers, built once in initIdInput; each setup*Mode method removes the other
     * two and attaches its own.
     */
    private TextWatcher mainlandIdWatcher;
    private TextWatcher hkMacauIdWatcher;
    private TextWatcher taiwanIdWatcher;
    /**
     * Validators that decide whether pasted ID text is accepted; the same objects are handed to
     * the matching watchers.
     */
    private InputFieldHolder.InputValidator mainlandFilter = InputWatcherFactory.createMainlandIdValidator();
    private InputFieldHolder.InputValidator hkMacauFilter = InputWatcherFactory.createHkMacauPermitValidator();
    private InputFieldHolder.InputValidator taiwanFilter = InputWatcherFactory.createEightDigitValidator();
    /**
     * Points at the validator of the selected ID type. Each setup*Mode method reassigns it, and
     * the ID paste listener reads it.
     */
    private InputFieldHolder.InputValidator currentFilter = mainlandFilter;
    /**
     * Starts as MAINLAND to match the setupMainlandMode call at the end of initIdInput; only
     * onActivityResult changes it.
     */
    private UserIdentity.IdType idType = UserIdentity.IdType.MAINLAND;
    /**
     * Mirrors the Next button's enabled state so that the click handler can refuse taps while the
     * input is incomplete.
     */
    private boolean canSubmit = false;
    /**
     * These flags are set after the first name or ID input event is reported, so each event is
     * sent at most once per fragment instance.
     */
    private boolean nameEventSent = false;
    private boolean idEventSent = false;
    /**
     * Shared by the keyboard helpers of the name field and the ID field, and called directly by
     * dismissKeyboard. Showing a keyboard reveals the placeholder view and scrolls the form;
     * hiding it removes the placeholder.
     */
    private KeyboardHelper.VisibilityListener keyboardStateListener =
            new KeyboardHelper.VisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    if (visible) {
                        fakeKeyboardPlaceholder.setVisibility(View.VISIBLE);
                        scrollForKeyboard();
                    } else {
                        fakeKeyboardPlaceholder.setVisibility(View.GONE);
                    }
                }
            };

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_real_name_verification_layout;
    }

    @Override
    protected void bindViews(View root) {
        scrollView = root.findViewById(R.id.scroll_view);
        backView2 = root.findViewById(R.id.tt_cj_pay_back_view);
        keyboardView = root.findViewById(R.id.tt_cj_pay_keyboard_view);
        rootView = root.findViewById(R.id.tt_cj_pay_real_name_verification_root_view);
        nextButton = root.findViewById(R.id.tv_next_step);
        loadingView = root.findViewById(R.id.tt_cj_pay_loading_view);
        idSelectorLayout = root.findViewById(R.id.rl_id_selector);
        idTypeView = root.findViewById(R.id.tv_id_type);
        verificationInfoView = root.findViewById(R.id.tt_cj_pay_real_name_verification_info);
        fakeKeyboardPlaceholder = root.findViewById(R.id.fake_keyboard_placeholder);
        loadingImage = root.findViewById(R.id.iv_loading);
    }

    @Override
    protected void initData() {
        // The tips string is formatted with the argument, and then the argument's first occurrence
        // in the result is coloured.
        String nameFromParams = getStringParam(PARAM_NAME_MASK);
        String tips = getString(R.string.tt_cj_pay_real_name_verification_tips, nameFromParams);

        SpannableString span = new SpannableString(tips);
        int startPos = span.toString().indexOf(nameFromParams);

        // When the argument is not found, startPos is -1 and the text view is left as it was.
        if (startPos >= 0) {
            span.setSpan(new ForegroundColorSpan(
                            mContext.getResources().getColor(R.color.tt_cj_pay_color_black_34))
                    , startPos
                    , startPos + nameFromParams.length()
                    , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            verificationInfoView.setText(span);
        }

        // This fills extraParams for submitUserInfo, and the loading view shown in initContent is
        // hidden when the request ends.
        requestUlPayAuthUrl();
        trackPageView();
    }

    @Override
    protected void initContent(View root, Bundle savedInstanceState) {
        // initNameInput must run before initIdInput, because initIdInput ends in
        // setupMainlandMode, whose updateNextButtonState reads nameInput.
        initNameInput(root);
        initIdInput(root);
        initIdSelector();
        setNextEnabled(false);
        // Covers the form until the auth URL request started in initData succeeds or fails.
        loadingView.show();
    }

    @Override
    protected void setListeners(View root) {
        initNextButton();

        backView2.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        // The custom keyboard's done key only closes the keyboard and clears field focus.
        keyboardView.useDoneKeyboard();
        keyboardView.setOnDoneListener(new TTCJPayKeyboardView.DoneListener() {
            @Override
            public void onDone() {
                dismissKeyboard();
            }
        });

        // Tapping empty space around the form closes both the system keyboard and the custom one.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        scrollView.setOnScrollListener(new TTCJPayObservableStateScrollView.ScrollListener() {
            @Override
            public void onScrolled(TTCJPayObservableStateScrollView scrollView, boolean byTouch, int l, int t, int oldl, int oldt) {
                // Scrolling hides the custom keyboard, and when that helper call returns true it
                // also clears field focus through dismissKeyboard.
                if (KeyboardHelper.hideWithListener(mContext, keyboardView, keyboardStateListener)) {
                    dismissKeyboard();
                }
            }

            @Override
            public void onScrollStateChanged(TTCJPayObservableStateScrollView scrollView, int state) {

            }
        });
    }

    private void startLoadingAnimation() {
        if (loadingAnimation == null) {
            loadingAnimation = AnimationHelper.createRotateAnimation(500, 360);
        }
        loadingImage.startAnimation(loadingAnimation);
    }

    /**
     * While the user-info check runs, the spinning image replaces the Next button's label; passing
     * false restores the label and stops the animation.
     */
    private void setLoading(boolean visible) {
        try {
            if (visible) {
                loadingImage.setVisibility(View.VISIBLE);
                // The label is cleared so that the spinner, not the text, shows on the button.
                nextButton.setText("");
                startLoadingAnimation();
            } else {
                if (loadingAnimation != null) {
                    loadingAnimation.cancel();
                }
                loadingImage.setVisibility(View.GONE);
                nextButton.setText(getString(R.string.tt_cj_pay_next_btn_text));
                loadingImage.clearAnimation();
            }
        } catch (Exception e) {

        }
    }

    private void initNextButton() {
        // Taps within half a second of each other are dropped, which limits duplicate submits.
        nextButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The click is reported before the checks below, so rejected taps are counted as
                // well.
                trackNextClick();//埋点

                if (!canSubmit) {
                    return;
                }

                // The strict check applies here. A mainland number must be exactly 17 or 20
                // characters, so 18 characters enables the button (the live check needs 17 or
                // more) but is refused on tap. The refusal shows a dialog whose button refocuses
                // the ID field and marks it.
                if (!isIdValid(true)) {
                    showErrorDialog("", getString(R.string.tt_cj_pay_add_new_bank_card_input_id_error), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            idInput.getEditText().requestFocus();
                            idInput.showError(getString(R.string.tt_cj_pay_add_new_bank_card_input_id_error));
                        }
                    });

                    return;
                }

                //检查网络状态
                if (!UiUtils.isNetworkAvailable(mContext)) {
                    showNetworkError();
                    return;
                }

                // handleUserInfoResponse turns the spinner off again, and both request callbacks
                // reach it.
                setLoading(true);
                submitUserInfo();
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Every view in the window gives the same token. The name field's token closes the
            // system keyboard before the custom one is dismissed.
            imm.hideSoftInputFromWindow(nameInput.getEditText().getWindowToken(), 0);
        }
        dismissKeyboard();
    }

    private void scrollForKeyboard() {
        // Animates from 0 to 220 dp over 450 ms. Each frame scrolls by the current animated value
        // rather than by the change since the last frame, so the distance adds up across frames
        // until the scroll view reaches its end.
        ValueAnimator animator = ValueAnimator.ofInt(0, UiUtils.dpToPx(getActivity(), 220));
        animator.setDuration(450).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollView.scrollBy(0, (int) animation.getAnimatedValue());
            }
        });
    }

    public void dismissKeyboard() {
        // Hides the custom keyboard through its helper, then clears field focus on the next pass
        // of the message loop.
        KeyboardHelper.hideWithListener(mContext, keyboardView, keyboardStateListener);

        nameInput.getRootView().post(new Runnable() {
            @Override
            public void run() {
                // Focus moves to the root first, so clearing the two fields leaves it there
                // instead of passing it to another field.
                rootView.requestFocus();
                nameInput.getEditText().clearFocus();
                idInput.getEditText().clearFocus();
            }
        });

        // Called directly, so the placeholder goes away on every dismiss whatever the helper
        // reported.
        keyboardStateListener.onVisibilityChanged(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both requests' callbacks touch this fragment's views, so they are cancelled once those
        // views are destroyed.
        if (ulPayAuthRequest != null) {
            ulPayAuthRequest.cancel();
        }

        if (checkUserInfoRequest != null) {
            checkUserInfoRequest.cancel();
        }
    }

    private void initNameInput(View root) {
        KeyboardHelper keyboard = new KeyboardHelper(false, keyboardView);
        keyboard.setVisibilityListener(keyboardStateListener);
        nameInput = new InputFieldHolder(root.findViewById(R.id.rl_name_container), keyboard);
        nameInput.setConfig(new InputFieldHolder.InputConfig(
                mContext.getString(R.string.tt_cj_pay_input_real_name)
                , mContext.getString(R.string.tt_cj_pay_add_new_bank_card_input_name_label)));
        nameInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only non-empty text is reported, and trackNameInput sends its event once.
                if (!TextUtils.isEmpty(editable.toString())) {
                    trackNameInput();//埋点
                }
                // Button state is recomputed on every change, so clearing the name disables Next
                // at once.
                updateNextButtonState();
                // A true result from isInvalid means the text is rejected, and the error is shown.
                if (nameInput.isInvalid(editable.toString())) {
                    nameInput.showError(getString(R.string.tt_cj_pay_add_new_bank_card_input_name_error));
                } else {
                    nameInput.clearError();
                }
            }
        });
        // isInvalid on this field uses this validator, both in the watcher above and in the paste
        // listener below.
        nameInput.setValidator(InputWatcherFactory.createNameCharsValidator());
        nameInput.getEditText().setOnPasteListener(new TTCJPayPasteAwareEditText.PasteListener() {
            @Override
            public boolean onPaste(String content) {
                // A rejected paste shows a toast; the listener returns true only when the content
                // passes the validator.
                if (nameInput.isInvalid(content)) {
                    UiUtils.showToast(mContext, getString(R.string.tt_cj_pay_invalid_paste));
                }

                return !nameInput.isInvalid(content);
            }
        });
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus is lost, a name ending in '·', '•' or a space is flagged. The watcher
                // above clears the flag on the next valid edit.
                if (!hasFocus && nameInput.getEditText().getText() != null) {
                    String content = nameInput.getEditText().getText().toString();
                    if (content.length() > 0) {
                        char last = content.charAt(content.length() - 1);

                        if (last == '·' || last == '•' || last == ' ') {
                            nameInput.showError(getString(R.string.tt_cj_pay_add_new_bank_card_input_name_error));
                        }
                    }
                }
            }
        });

        // Focus is requested at once, but the soft keyboard is shown 300 ms later and only while
        // the activity is still alive.
        nameInput.getEditText().requestFocus();
        nameInput.getEditText().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    KeyboardHelper.showSoftInput(mContext, nameInput.getEditText());
                }
            }
        }, 300);
    }

    private void initIdSelector() {
        idSelectorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }

                // Both keyboards are closed before the selector opens.
                hideKeyboard();
                // The selector starts with the label of the type now shown, found by matching the
                // displayed localized name. Its result comes back to onActivityResult under
                // REQUEST_CODE_ID_SELECTOR.
                startActivityForResult(
                        BindCardIdSelectorActivity.createIntent(getActivity()
                                , UserIdentity.IdType.fromLocalizedName(mContext, idTypeView.getText().toString()).label)
                        , REQUEST_CODE_ID_SELECTOR);
                PayUtils.setActivityFadeAnimation(getActivity());
                trackCardTypeClick();
            }
        });
    }

    private void initIdInput(View root) {
        // Uses the same helper settings as setupMainlandMode, because the field starts in mainland
        // mode.
        KeyboardHelper keyboard = new KeyboardHelper(true, keyboardView, true);
        keyboard.setVisibilityListener(keyboardStateListener);

        idInput = new InputFieldHolder(root.findViewById(R.id.rl_id_container), keyboard);
        idInput.setConfig(new InputFieldHolder.InputConfig(
                mContext.getString(R.string.tt_cj_pay_add_new_bank_card_input_id)
                , mContext.getString(R.string.tt_cj_pay_add_new_bank_card_input_id_label)));
        // Each watcher shares idInputListener and gets the validator that currentFilter will point
        // at for its type.
        mainlandIdWatcher = InputWatcherFactory.createMainlandIdWatcher(mContext, idInput, idInputListener, mainlandFilter);
        hkMacauIdWatcher = InputWatcherFactory.createIdNumberWatcher(mContext, idInput, idInputListener, hkMacauFilter);
        taiwanIdWatcher = InputWatcherFactory.createTaiwanIdWatcher(mContext, idInput, idInputListener, taiwanFilter);
        // This watcher stays attached in every mode and only reports the first non-empty ID input.
        idInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    trackIdInput();
                }
            }
        });
        idInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field runs the live check on non-empty text. For example, 12
                // characters in mainland mode shows the ID error, while an empty field is left
                // without an error.
                if (!hasFocus) {
                    Editable edit = idInput.getEditText().getText();
                    if(edit != null && edit.length() != 0 && !isIdValid(false)) {
                        idInput.showError(getString(R.string.tt_cj_pay_add_new_bank_card_input_id_error));
                    }
                } else if(idType == UserIdentity.IdType.MAINLAND){
                    fakeKeyboardPlaceholder.setVisibility(View.VISIBLE);
                    scrollForKeyboard();
                }
            }
        });
        idInput.getEditText().setOnPasteListener(new TTCJPayPasteAwareEditText.PasteListener() {
            @Override
            public boolean onPaste(String content) {
                //去除空格
                String replaced = content.replace(" ", "");
                // Spaces are stripped before the active type's validator runs, so '1234 5678'
                // becomes '12345678'. Valid text replaces the whole field with the cursor at its
                // end, and the attached watcher sees it.
                if (!currentFilter.isInvalid(replaced)) {
                    EditText idEditText = idInput.getEditText();
                    idEditText.setText(replaced);
                    idEditText.setSelection(idEditText.getText().length());
                    // Both branches return false: accepted text has already been written above,
                    // and rejected text is reported with a toast.
                    return false;
                } else {
                    UiUtils.showToast(mContext, getString(R.string.tt_cj_pay_invalid_paste));
                    return false;
                }
            }
        });

        // Puts the ID field into its starting mainland setup, matching the default idType.
        setupMainlandMode();
    }

    /**
     * endCheck selects the strict rule used on submit; otherwise the live rule used for the button
     * and for focus loss applies. Mainland needs exactly 17 or 20 characters under the strict rule
     * and 17 or more under the live rule. HK_MACAU needs 9 or more and TAIWAN 8 or more under both
     * rules. The length counts any spaces in the field.
     */
    private boolean isIdValid(boolean endCheck) {
        int length = idInput.getEditText().length();

        boolean valid = (idType == UserIdentity.IdType.MAINLAND &&
                (endCheck ? (length == 20 || length == 17) : length >= 17));
        valid = valid || (idType == UserIdentity.IdType.HK_MACAU && length >= 9);
        valid = valid || (idType == UserIdentity.IdType.TAIWAN && length >= 8);

        return valid;
    }

    private void updateNextButtonState() {
        boolean valid = isIdValid(false);
        boolean hasName = nameInput.getEditText().length() != 0;

        // Next is enabled only when the live ID check passes, the name is non-empty and the ID
        // field shows no error.
        if (valid && hasName && !idInput.hasError()) {
            setNextEnabled(true);
        } else {
            setNextEnabled(false);
        }
    }

    private boolean isMainland() {
        return idType == UserIdentity.IdType.MAINLAND;
    }

    private void setNextEnabled(boolean enabled) {
        // canSubmit is kept equal to the enabled flag, and the button is made visible each time.
        canSubmit = enabled;
        nextButton.setEnabled(enabled);
        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing happens once the fragment is detached. Otherwise the auth URL's query parameters
     * become extraParams; a query of a=1&b=2 gives {a=1, b=2}. For a repeated key only the first
     * value is kept, and a missing or empty auth_url leaves extraParams unchanged.
     */
    private void handleAuthUrl(JSONObject jsonObject) {
        if (getActivity() == null) {
            return;
        }

        AuthUrlResponse result = AuthUrlParser.parse(jsonObject);

        if (result != null && !TextUtils.isEmpty(result.payValue)) {
            //把&split之后的字段转为多个键值对使用
            Uri authUrl = Uri.parse(result.payValue);
            extraParams = new HashMap<>();

            for (String key : authUrl.getQueryParameterNames()) {
                extraParams.put(key, authUrl.getQueryParameter(key));
            }
        }
    }

    /**
     * Both request callbacks land here. A retCode of "0000" copies every top-level field of the
     * reply as a string into the parameters for the password-reset screen. Otherwise a non-empty
     * retMsg is shown in a dialog together with retCode. Anything else, including a null reply or
     * a JSON error, shows the network toast.
     */
    private void handleUserInfoResponse(JSONObject response) {
        if (response != null && getActivity() != null) {
            try {
                if (response.has("retCode") && "0000".equals(response.getString("retCode"))) {
                    HashMap<String, String> params = new HashMap<>();
                    Iterator<String> it = response.keys();
                    String k, v;
                    while (it.hasNext()) {
                        k = it.next();
                        v = response.getString(k);
                        params.put(k, v);
                    }

                    TTCJPayUlParams payParams = new TTCJPayUlParams();
                    payParams.setUlParams(params);
                    getActivity().startActivity(PasswordSetPasswordActivity.buildResetPasswordIntent(mContext, 9, "", payParams));
                    getActivity().overridePendingTransition(R.anim.tt_cj_pay_activity_add_in_animation, 0);
                } else if (response.has("retMsg")) {
                    String msg = response.getString("retMsg");
                    String retCode = response.optString("retCode");

                    if (!TextUtils.isEmpty(msg)) {
                        showErrorDialog(retCode, msg, null);
                    } else {
                        showNetworkError();
                    }
                } else {
                    showNetworkError();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showNetworkError();
            }
        } else {
            showNetworkError();
        }

        // Runs after each branch above, so the spinner on the Next button stops.
        setLoading(false);
    }

    /**
     * Replaces any open dialog with a new one. Its single button dismisses the dialog, runs the
     * caller's listener if one is given, and then reports the click.
     */
    private void showErrorDialog(final String errorCode, String msg, final View.OnClickListener onClickListener) {
        if (errorDialog != null) {
            errorDialog.dismiss();
        }

        // The error code is shown only for the codes PayUtils treats as special.
        String errTips = PayUtils.isSpecialErrorCode(errorCode) ? getString(R.string.tt_cj_pay_ul_error_code_tips, errorCode) : "";

        if (getActivity() != null) {
            errorDialog = PayUtils.showCommonDialog(getActivity(), msg, errTips, "", "", getString(R.string.tt_cj_pay_i_know), null
                    , null
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (errorDialog != null) {
                                errorDialog.dismiss();

                                if (onClickListener != null) {
                                    onClickListener.onClick(v);
                                }

                                trackErrorClick();
                            }
                        }
                    }
                    , 0, 0, getResources().getColor(R.color.tt_cj_pay_color_new_blue), false, getResources().getColor(R.color.tt_cj_pay_color_new_blue), false
                    , getResources().getColor(R.color.tt_cj_pay_color_new_blue), false, R.style.TT_CJ_Pay_Dialog_With_Layer
                    , getResources().getColor(R.color.tt_cj_pay_color_gray_202));

        }

        // The error is reported only when the dialog is about to be shown, not when it is already
        // visible.
        if (!errorDialog.isShowing()) {
            trackErrorInfo(errorCode, msg);
            errorDialog.show();
        }
    }

    /**
     * Skipped once the fragment is detached, since getString and the toast need an attached
     * fragment.
     */
    private void showNetworkError() {
        if (getActivity() == null) {
            return;
        }

        UiUtils.showToast(mContext, getString(R.string.tt_cj_pay_network_error));
    }

    private void submitUserInfo() {
        // Both fields are read as they are; only spaces are removed from the ID number, so
        // grouping spaces never reach the request.
        Editable nameEdit = nameInput.getEditText().getText();
        String userName = "";
        if (nameEdit != null) {
            userName = nameInput.getEditText().getText().toString();
        }
        String userIdNo = "";
        Editable idEdit = idInput.getEditText().getText();
        if (idEdit != null) {
            userIdNo = idInput.getEditText().getText().toString().replaceAll(" ", "");
        }

        JSONObject params = new JSONObject();
        try {
            params.put("userName", userName);
            params.put("idNo", userIdNo);
            // The ID type is worked out again from the displayed name, not from the idType field.
            params.put("idType", UserIdentity.IdType.fromLocalizedName(mContext, idTypeView.getText().toString()).label);
            //附加参数
            if(extraParams != null) {
                for (HashMap.Entry<String, String> str : extraParams.entrySet()) {
                    params.put(str.getKey(), str.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String checkUrl = CashierManager.getInstance().getBaseUrl() + "/merc-front-web/agreementpay/checkuserinfo";
        // Success and failure are handled the same way, so any reply body reaches
        // handleUserInfoResponse.
        checkUserInfoRequest = RequestSender.send(checkUrl, null, PayUtils.buildHeaderParams(checkUrl, "tp.cashdesk.user_info") , params.toString(), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handleUserInfoResponse(jsonObject);
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                handleUserInfoResponse(jsonObject);
            }
        });
    }

    private void handleUserInfoString(String jsonString) {
        try {
            handleUserInfoResponse(new JSONObject(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each ID watcher calls this after it validates, so the Next button follows ID edits.
     */
    private InputWatcherFactory.InputCallback idInputListener = new InputWatcherFactory.InputCallback() {
        @Override
        public void onValidated() {
            updateNextButtonState();
        }
    };

    /**
     * Called once from initData. The request carries the merchant id, a fixed method name and risk
     * info. A failure only hides the loading view and leaves extraParams null, so the submit then
     * sends no extra fields.
     */
    private void requestUlPayAuthUrl() {
        String baseUrl = PayUtils.getGatewayUrl(true);

        UlPayAuthParams requestParam = new UlPayAuthParams();
        requestParam.merchant_id = CashierManager.getInstance().getMerchantId();
        requestParam.method = "cashdesk.wap.user.ulpayauthurl";
        requestParam.riskInfo = PayUtils.buildBaseRequest(getActivity(), false);
        String method = "tp.cashdesk.ulpay_auth_url";

        ulPayAuthRequest = RequestSender.send(baseUrl, PayUtils.buildPublicParams(method, requestParam.toJsonString(), CashierManager.getInstance().getAppId())
                , PayUtils.buildHeaderParams(baseUrl, method), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        loadingView.hide();
                        handleAuthUrl(jsonObject);
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject) {
                        loadingView.hide();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled selection changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_ID_SELECTOR:
                UserIdentity.IdType selectedIdType = UserIdentity.IdType.fromCode(data.getStringExtra("param_current_id"));

                // Picking the type already shown returns early, so the ID text is not cleared.
                if (selectedIdType == idType) {
                    return;
                } else {
                    idType = selectedIdType;
                    idTypeView.setText(UserIdentity.IdType.getLocalizedName(mContext, selectedIdType));
                }

                // Any value other than HK_MACAU or TAIWAN falls through to the mainland setup.
                switch (selectedIdType) {
                    case HK_MACAU:
                        setupHkMacauMode();
                        break;

                    case TAIWAN:
                        setupTaiwanMode();
                        break;

                    case MAINLAND:
                    default:
                        setupMainlandMode();
                }
                break;
        }
    }

    /**
     * Each setup*Mode method follows the same order. It sets the keyboard helper, clears the ID
     * text, points currentFilter at the type's validator and runs the type's watcher once on the
     * empty text. It then sets the input filters and detaches the other watchers before attaching
     * its own. Because the text is cleared before the new watcher is attached, the old text never
     * passes through it.
     */
    private void setupMainlandMode() {
        idInput.setKeyboardHelper(new KeyboardHelper(true, keyboardView, true));
        EditText editText = idInput.getEditText();
        editText.getText().clear();
        currentFilter = mainlandFilter;
        mainlandIdWatcher.afterTextChanged(editText.getText());
        // The 20-character cap matches the longest length the strict mainland check accepts.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        editText.removeTextChangedListener(hkMacauIdWatcher);
        editText.removeTextChangedListener(taiwanIdWatcher);
        editText.addTextChangedListener(mainlandIdWatcher);

        // Mainland mode hides the info icons that the other two modes wire to explanation dialogs.
        nameInput.hideInfoIcons();
        idInput.hideInfoIcons();

        updateNextButtonState();

        if (getActivity() != null) {
            // The window is neither resized nor panned for the keyboard here; the placeholder and
            // scrollForKeyboard make room instead.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    private void setupHkMacauMode() {
        idInput.setKeyboardHelper(new KeyboardHelper(false, keyboardView));
        EditText editText = idInput.getEditText();
        editText.getText().clear();
        currentFilter = hkMacauFilter;
        hkMacauIdWatcher.afterTextChanged(editText.getText());
        // Replacing the filters drops the mainland 20-character cap, and AllCaps turns typed
        // letters into capitals.
        editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        editText.removeTextChangedListener(mainlandIdWatcher);
        editText.removeTextChangedListener(taiwanIdWatcher);
        editText.addTextChangedListener(hkMacauIdWatcher);

        // Info taps report which field was asked about and show the matching explanation in the
        // error dialog.
        nameInput.setInfoClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                trackInputType("姓名");//埋点
                showErrorDialog("", getString(R.string.tt_cj_pay_add_new_bank_card_name_info), null);
            }
        });
        idInput.setInfoClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                trackInputType("证件号码");//埋点
                showErrorDialog("", getString(R.string.tt_cj_pay_add_new_bank_card_id_hk_macau_info), null);
            }
        });

        updateNextButtonState();

        if (getActivity() != null) {
            // Pan mode lets the window shift so the focused field stays visible above the
            // keyboard.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    private void setupTaiwanMode() {
        idInput.setKeyboardHelper(new KeyboardHelper(false, keyboardView));
        EditText editText = idInput.getEditText();
        editText.getText().clear();
        currentFilter = taiwanFilter;
        taiwanIdWatcher.afterTextChanged(editText.getText());
        // An empty filter array removes both the length cap and the capitals filter of the other
        // modes.
        editText.setFilters(new InputFilter[]{});

        editText.removeTextChangedListener(mainlandIdWatcher);
        editText.removeTextChangedListener(hkMacauIdWatcher);
        editText.addTextChangedListener(taiwanIdWatcher);

        nameInput.setInfoClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                trackInputType("姓名");//埋点
                showErrorDialog("", getString(R.string.tt_cj_pay_add_new_bank_card_name_info), null);
            }
        });
        idInput.setInfoClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                trackInputType("证件号码");//埋点
                showErrorDialog("", getString(R.string.tt_cj_pay_add_new_bank_card_id_taiwan_info), null);
            }
        });

        updateNextButtonState();

        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Every report starts from the common parameters of PayUtils.getRequestParams; the page view
     * is sent from initData.
     */
    private void trackPageView() {
        Map<String,String> params = PayUtils.getRequestParams(getActivity(), null);
        EventReporter.onEvent("wallet_modify_password_check_page_imp", params);
    }

    private void trackCardTypeClick() {
        Map<String,String> params = PayUtils.getRequestParams(getActivity(), null);
        EventReporter.onEvent("wallet_modify_password_check_page_cardtype_click", params);
    }

    private void trackNameInput() {
        if(!nameEventSent){
            Map<String,String> params = PayUtils.getRequestParams(getActivity(), null);
            EventReporter.onEvent("wallet_modify_password_check_page_name_input", params);
            nameEventSent = true;
        }
    }

    private void trackIdInput() {
        if(!idEventSent){
            Map<String,String> params = PayUtils.getRequestParams(getActivity(), null);
            EventReporter.onEvent("wallet_modify_password_check_page_idnumber_input", params);
            idEventSent = true;
        }
    }

    private void trackNextClick() {
        Map<String,String> params = PayUtils.getRequestParams(getActivity(), null);
        EventReporter.onEvent("wallet_modify_password_check_page_next_click", params);
    }

    /**
     * Adds the error code and the message shown to the user to the common parameters.
     */
    private void trackErrorInfo(String code, String msg) {
        Map<String,String> params = PayUtils.getRequestParams(getActivity(), null);
        params.put("button_number", "1");
        params.put("errorCode", code);
        params.put("errorMsg", msg);
        EventReporter.onEvent("wallet_modify_password_check_page_error_info", params);
    }

    private void trackErrorClick() {
        Map<String,String> params = PayUtils.getRequestParams(getActivity(), null);
        params.put("button_name", "2");
        EventReporter.onEvent("wallet_modify_password_check_page_error_click", params);
    }

    /**
     * Unlike the other reports, this one goes through BindCardEventUtils under a bind-card event
     * name, with the tapped field's label as its type.
     */
    private void trackInputType(String typeStr) {
        Map<String,String> params = PayUtils.getRequestParams(getActivity(), null);
        params.put("type", typeStr);
        BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_addbcard_page_info_check", params);
    }
}
