/*
 * Runs the phone-binding screen in one of two modes. When the starting intent supplies a number,
 * the phone field is hidden and an authorise dialog offers to send an SMS code to that number;
 * otherwise the user types the number. Watchers on the phone and SMS fields keep inputPhoneNum and
 * the SMS text current, and updateNextButtonState recomputes the next button after every edit.
 * Pressing next opens the agreement page while the agreements are unchecked, and its RESULT_OK
 * leads to a submit; otherwise it submits directly. handleBindResponse then opens the next
 * activity or shows the server message, while a shared 60 second CountDownTimer locks the SMS
 * label after each code request.
 */
package g.channel.union;

import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.data.TTCJPayUserAgreement;
import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardFirstStepActivity;
import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardWelcomeBackActivity;
import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindPhoneActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawAgreementActivity;
import com.android.ttcjpaysdk.theme.widget.TTCJPayCustomButton;
import com.android.ttcjpaysdk.view.TTCJPayKeyboardView;
import com.android.ttcjpaysdk.view.TTCJPayObservableStateScrollView;
import com.android.ttcjpaysdk.view.TTCJPayPasteAwareEditText;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the one click listener for the next button, the root layout, the manual-entry text and
 * every authorise dialog view, and onClick dispatches on the view id.
 */
public class BindPhoneFragment extends BaseNetworkFragment implements View.OnClickListener{

    /**
     * Length of the SMS resend lock: countDownTimer runs for 60 * 1000 = 60000 ms in 1000 ms
     * ticks.
     */
    private static final int SMS_COUNT_DOWN_SECONDS = 60;

    /**
     * Request code for the agreement page; onActivityResult checks the agreements and submits only
     * when that page returns RESULT_OK.
     */
    private static final int REQUEST_CODE_AGREEMENT = 1000;

    private static final int PHONE_MAX_LENGTH = 13;

    /**
     * When the SMS text reaches this length, the message-input event is uploaded from
     * afterTextChanged.
     */
    private static final int SMS_CODE_MAX_LENGTH = 6;

    /**
     * Installed as a LengthFilter on the SMS field, so the field holds at most six characters.
     */
    private static final int SMS_CODE_LENGTH = 6;

    /**
     * Digit count, after spaces are removed, at which the phone-number-input event fires.
     */
    private static final int PHONE_LENGTH = 11;

    /**
     * Number supplied by the starting intent; a non-empty value selects the authorise-dialog mode,
     * and it is reset to empty when the user switches to manual entry.
     */
    private String newPhoneNum = "";
    /**
     * Typed phone number with spaces removed, kept current by the phone field's watcher; null
     * until the first edit and empty once the field is emptied.
     */
    private String inputPhoneNum;

    private ReservedMobileHolder phoneInput;

    private InputFieldHolder smsInput;

    private TTCJPayCustomButton nextButton;

    private LinearLayout containerAgreement;

    private RelativeLayout phoneContainer;
    private RelativeLayout smsContainer;

    /**
     * Agreement response from the intent, passed on to the next activities; it may be null.
     */
    private AgreementResponse bindParams;
    private SecurityInfo securityInfo;
    private CashierApi bindPhoneRequest;
    private AgreementViewHolder agreementHelper;
    private ArrayList<TTCJPayUserAgreement> agreements;

    private TTCJPayKeyboardView keyboardView;
    private KeyboardHelper keyboardHelper;

    private RotateAnimation loadingAnimation;

    private ImageView loadingView;

    /**
     * Mirrors the enabled state last set on nextButton; onClick submits only when it is true.
     */
    private boolean nextEnabled;
    private TextView smsCodeLabel;

    private TextView subTitleView;
    private TextView titleView;

    private LinearLayout rootLayout;

    private TextView manualInputText;

    private TTCJPayObservableStateScrollView scrollView;
    /**
     * One-shot flag, so the phone-number-input event is uploaded at most once per fragment even if
     * the number is edited back to 11 digits.
     */
    private boolean phoneLengthReported = false;

    /**
     * Authorise dialog views exist only after initDialog inflates dialogStub, so they stay null in
     * manual-entry mode.
     */
    private FrameLayout dialogRoot;
    private TTCJPayCustomButton dialogAuthoriseButton;
    private TextView dialogManualText;
    private ImageView dialogCloseView;
    private ViewStub dialogStub;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_bind_phone;
    }

    @Override
    protected void bindViews(View root) {
        scrollView = root.findViewById(R.id.scroll_view);

        rootLayout = root.findViewById(R.id.layout_root_view);
        nextButton = root.findViewById(R.id.tv_next_step);
        phoneContainer = root.findViewById(R.id.ll_phone_container);
        smsContainer = root.findViewById(R.id.ll_sms_code_container);

        // The SMS label is looked up inside smsContainer, so the container has to be found first.
        smsCodeLabel = smsContainer.findViewById(R.id.tv_right_label);

        containerAgreement = root.findViewById(R.id.ll_agreement_container);
        keyboardView = root.findViewById(R.id.tt_cj_pay_keyboard_view);

        loadingView = root.findViewById(R.id.iv_loading);

        titleView = root.findViewById(R.id.tv_title);
        subTitleView = root.findViewById(R.id.tv_sub_title);
        dialogStub = root.findViewById(R.id.view_stub_dialog);

        manualInputText = root.findViewById(R.id.tv_phone_manual);

    }

    @Override
    protected void initData() {
        // Request helper shared by the SMS and bind calls; onDestroy cancels everything it has
        // pending.
        bindPhoneRequest = new CashierApi();
        newPhoneNum = getStringParam("param_new_phone_num");

        // bindParams and securityInfo stay null unless the starting intent carries "param_ul_params".
        if(getActivity()!=null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("param_ul_params")) {
            bindParams = (AgreementResponse) getSerializableParam("param_ul_params");
            if(bindParams!=null) {
                securityInfo = bindParams.agreementInfo;
            }
        }
    }

    @Override
    protected void initContent(View root, Bundle savedInstanceState) {
        initPhoneInput();
        initSmsInput();
        initAgreement();

        // An empty newPhoneNum means manual entry: the phone field is shown and focused and the
        // subtitle asks for the user's own number. Otherwise the phone field is hidden and the
        // authorise dialog is raised.
        if (TextUtils.isEmpty(newPhoneNum)) {
            phoneInput.show();
            subTitleView.setText(R.string.tt_cj_pay_bind_phone_self_info);
            manualInputText.setVisibility(View.GONE);
            focusInput(phoneInput.getEditText());
            smsCodeLabel.setTextColor(getResources().getColor(R.color.tt_cj_pay_color_black));
            BindCardEventUtils.uploadBindPhoneEvent(getContext(),"wallet_add_phone_page_imp", buildEventParams("1","source",false));
        } else {
            phoneInput.hide();
            String s = getString(R.string.tt_cj_pay_bind_phone_info,newPhoneNum);
            // Colors the subtitle from its first space to the end, so the text after the first
            // space is highlighted.
            subTitleView.setText(AnimationHelper.buildColoredText(s,s.indexOf(" "),s.length()));
            initDialog(root);
            manualInputText.setVisibility(View.VISIBLE);
        }
    }

    private void initDialog(View root) {
        // Making the stub visible inflates its layout; the lookups below must come after it or
        // they would return null.
        if(null != dialogStub){
            dialogStub.setVisibility(View.VISIBLE);
        }

        dialogRoot = root.findViewById(R.id.root_view_dialog);
        dialogAuthoriseButton = root.findViewById(R.id.tv_dialog_authorise);
        dialogManualText = root.findViewById(R.id.tv_dialog_phone_manual);
        dialogCloseView = root.findViewById(R.id.iv_dialog_close);

        dialogAuthoriseButton.setEnabled(true);
        dialogAuthoriseButton.setOnClickListener(this);
        dialogCloseView.setOnClickListener(this);
        dialogManualText.setOnClickListener(this);
        // Setting a click listener makes dialogRoot clickable, so taps on the dialog background
        // are taken by it rather than by the page underneath.
        dialogRoot.setOnClickListener(this);
        BindCardEventUtils.uploadBindPhoneEvent(getActivity(),"wallet_add_phone_page_authorize_imp", null);
    }

    private void focusInput(EditText editText) {
        // Focus is deferred by 300 ms through rootLayout and skipped if by then the activity is
        // gone or finishing, so a late run does not touch a closed screen.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                editText.requestFocus();
                // The keyboard is shown only when keyboardHelper exists, which initPhoneInput or
                // initSmsInput create when an activity is attached.
                if (keyboardHelper != null) {
                    KeyboardHelper.showSoftInput(getContext(), editText);
                }
            }
        }, 300);
    }

    @Override
    protected void setListeners(View root) {
        manualInputText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);

        scrollView.setOnScrollListener(new TTCJPayObservableStateScrollView.ScrollListener() {
            @Override
            public void onScrolled(TTCJPayObservableStateScrollView scrollView, boolean isDragScroll, int x, int y, int preX, int preY) {
                // Any scroll tries to hide the custom keyboard; when hideWithListener returns
                // true, hideKeyboard also clears focus from both fields.
                if (KeyboardHelper.hideWithListener(mContext, keyboardView, null)) {
                    hideKeyboard();
                }
            }

            @Override
            public void onScrollStateChanged(TTCJPayObservableStateScrollView scrollView, int newState) {
            }
        });
    }

    private void initPhoneInput() {
        if (getActivity() == null) {
            return;
        }
        // The helper built here is reused by initSmsInput, so both inputs drive the same
        // keyboardView.
        keyboardHelper = new KeyboardHelper(true, keyboardView);
        phoneInput = new ReservedMobileHolder(phoneContainer, keyboardHelper);
        phoneInput.setConfig(new InputFieldHolder.InputConfig(getString(R.string.tt_cj_pay_input_phone_num_pls), getString(R.string.tt_cj_pay_phone_num)));
        phoneInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // While the phone field shows an error the watcher returns early, leaving
                // inputPhoneNum and the button as they were.
                if(phoneInput.hasError()){
                    return ;
                }
                if(!TextUtils.isEmpty(editable.toString())){
                    // Spaces are stripped before the length test: '123 4567 8901' becomes 11
                    // digits and, the first time only, uploads the input event.
                    inputPhoneNum = editable.toString().replace(" ","");
                    if(inputPhoneNum.length() == PHONE_LENGTH && !phoneLengthReported) {
                        phoneLengthReported = true;
                        BindCardEventUtils.uploadBindPhoneEvent(getContext(),"wallet_add_phone_page_phonenumber_input", null);
                    }
                } else {
                    inputPhoneNum = "";
                }

                updateNextButtonState();
            }
        });
    }

    private void initSmsInput() {
        if (getActivity() == null) {
            return;
        }
        // The phone field's helper is reused when it exists; a new one is built only if it does
        // not.
        if(keyboardHelper == null) {
            keyboardHelper = new KeyboardHelper(true, keyboardView);
        }
        smsInput = new InputFieldHolder(smsContainer, keyboardHelper);
        smsInput.setRightLabelListener(new InputFieldHolder.RightLabelClickListener() {
            @Override
            public void onRightLabelClick() {
                // In dialog mode an empty string is passed as the number. In manual mode the typed
                // number is sent, and an empty one only shows a toast. The click event is uploaded
                // in every case.
                if (!TextUtils.isEmpty(newPhoneNum)) {
                    requestSmsCode("");
                } else {
                    if (!TextUtils.isEmpty(inputPhoneNum)) {
                        requestSmsCode(inputPhoneNum);
                    } else {
                        UiUtils.showToast(getActivity(),"手机号不能为空");
                    }
                }
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("button_name", "1");
                BindCardEventUtils.uploadBindPhoneEvent(getContext(),"wallet_add_phone_page_getmessage_click", params);
            }
        });
        smsInput.setConfig(new InputFieldHolder.InputConfig(getString(R.string.tt_cj_pay_input_sms_code_pls), getString(R.string.tt_cj_pay_sms_verification_code_tip), getString(R.string.tt_cj_pay_get_sms_verification_code_enable)));
        final TTCJPayPasteAwareEditText pastableEdittext = smsInput.getEditText();
        pastableEdittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(SMS_CODE_LENGTH)});
        smsInput.setValidator(new InputFieldHolder.InputValidator() {
            @Override
            public boolean isInvalid(String input) {
                //将用户输入的内容转为char数组进行字符判断，只允许输入数字和空格
                char[] chars = input.toCharArray();
                // The first character that is neither a digit nor a space makes the input invalid;
                // an empty string is valid.
                for (char chr : chars) {
                    if (!Character.isDigit(chr) && !Character.isSpaceChar(chr)) {
                        return true;
                    }
                }
                return false;
            }
        });

        pastableEdittext.setOnPasteListener(new TTCJPayPasteAwareEditText.PasteListener() {
            @Override
            public boolean onPaste(String input) {
                // Spaces are removed first, so a pasted '12 34 56' is checked and set as '123456',
                // and the cursor is moved to its end.
                String cleanInput = input.replace(" ", "");
                // The paste is applied only when isInvalid returns false, which for this validator
                // means the text is only digits and spaces.
                if (!smsInput.isInvalid(cleanInput)) {
                    pastableEdittext.setText(cleanInput);
                    pastableEdittext.setSelection(pastableEdittext.getText().length());
                } else {
                    UiUtils.showToast(getContext(),getString(R.string.tt_cj_pay_invalid_paste));
                }
                return false;
            }
        });

        pastableEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every change to the SMS text, so clearing the code disables the button
                // again.
                updateNextButtonState();
                if(editable.toString().length() == SMS_CODE_MAX_LENGTH){
                    BindCardEventUtils.uploadBindPhoneEvent(getContext(),"wallet_add_phone_page_message_input", null);
                }
            }
        });

        smsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // When the SMS field loses focus and the phone field holds text, that text is run
                // through the SMS validator, and any character other than a digit or space puts an
                // error on the phone field.
                if(!b){
                    Editable editable = phoneInput.getEditText().getText();
                    if(editable != null && editable.length() != 0 ){
                        if(smsInput.isInvalid(editable.toString())){
                            phoneInput.showError(getString(R.string.tt_cj_pay_add_new_bank_card_input_reserved_mobile_error));
                        }
                    }
                }
            }
        });
    }

    private void updateNextButtonState() {
        // The button needs a non-empty SMS code plus either a typed or a supplied number. For
        // example, code '123456' with newPhoneNum set enables it while the phone field is still
        // empty. The agreement state is not part of this test; onClick checks it separately.
        if (!TextUtils.isEmpty(smsInput.getText2()) && (!TextUtils.isEmpty(inputPhoneNum) || !TextUtils.isEmpty(newPhoneNum))) {
            nextEnabled = true;
        } else {
            nextEnabled = false;
        }
        nextButton.setEnabled(nextEnabled);
    }

    private void startLoadingAnimation() {
        // The rotate animation is created once and reused for every loading phase.
        if (loadingAnimation == null) {
            loadingAnimation = AnimationHelper.createRotateAnimation(500, 360);
        }
        loadingView.startAnimation(loadingAnimation);
    }

    private void setLoading(boolean loading) {
        try {
            // While loading, the button label is cleared so only the spinner shows, and stopping
            // restores the label. Exceptions from these view calls are caught and ignored.
            if (loading) {
                loadingView.setVisibility(View.VISIBLE);
                nextButton.setText("");
                startLoadingAnimation();
            } else {
                if (loadingAnimation != null) {
                    loadingAnimation.cancel();
                }
                loadingView.setVisibility(View.GONE);
                nextButton.setText(getString(R.string.tt_cj_pay_pay_agree_protocol_and_continue));
                loadingView.clearAnimation();
            }
        } catch (Exception e) {
        }
    }

    private void requestSmsCode(String phoneNum) {
        // Without a network only a toast is shown, and the countdown is not started.
        if (UiUtils.isNetworkAvailable(getContext())) {
            RequestCallback callback = new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    handleSmsResponse(response);
                }

                @Override
                public void onFailure(JSONObject response) {
                    handleSmsResponse(response);
                }
            };

            // Sending requires both bindPhoneRequest and countDownTimer, so once onDestroy has
            // nulled the timer no request is sent. The label is locked and the 60 s countdown
            // starts at once, without waiting for the response.
            if (bindPhoneRequest != null && countDownTimer != null) {
                bindPhoneRequest.verifyUser(getActivity(), phoneNum, callback);
                setCountDown(false);
                countDownTimer.start();
            }
        } else {
            UiUtils.showToast(getActivity(),getString(R.string.tt_cj_pay_network_error));
        }
    }

    private void handleSmsResponse(JSONObject response) {
        // Success and failure both arrive here. Code CD0000 shows the sent toast; any other code
        // shows the server message if there is one and nothing otherwise.
        final MobileInfoResponse smsResponse = new MobileInfoResponse(response);
        if (smsResponse.isCode("CD0000")) {
            UiUtils.showToast(getActivity(),"验证码已发送");
        } else if (!TextUtils.isEmpty(smsResponse.msg)) {
            UiUtils.showToast(getActivity(),smsResponse.msg);
        }
    }

    private void submitBindPhone() {
        if (UiUtils.isNetworkAvailable(getContext())) {
            RequestCallback callback = new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    handleBindResponse(response);
                }

                @Override
                public void onFailure(JSONObject response) {
                    handleBindResponse(response);
                }
            };

            if (bindPhoneRequest != null) {
                // Sends the current SMS code and the typed number; the response, success or
                // failure, is handled by handleBindResponse.
                bindPhoneRequest.repairMobile(getActivity(), smsInput.getText2(), inputPhoneNum , callback);
            }
        } else {
            UiUtils.showToast(getActivity(),getString(R.string.tt_cj_pay_network_error));
        }
    }

    private void handleBindResponse(JSONObject response) {
        // Loading ends first whatever the outcome, so the button label is back before any
        // navigation or toast.
        setLoading(false);
        final MobileInfoResponse bindResponse = new MobileInfoResponse(response);

        HashMap<String, String> params = new HashMap<>();
        // CD0000 opens the card-binding first step with bindParams and finishes this activity.
        // CD1819 opens the welcome-back page and finishes the host later. Any other code shows the
        // server message or a generic empty-data text. The result field is '0' only for CD0000.
        if (bindResponse.isCode("CD0000")) {
            params.put("result", "0");
            if (getActivity() != null) {
                getActivity().startActivity(BindCardFirstStepActivity.createIntent(getActivity(), bindParams));
                PayUtils.setActivityFadeAnimation(getActivity());
                getActivity().finish();
            }
        } else if (TextUtils.equals("CD1819", bindResponse.code)) {
            if (getActivity() != null) {
                params.put("result", "1");
                startActivity(BindCardWelcomeBackActivity.createIntent(getActivity(), bindParams));
                getActivity().overridePendingTransition(R.anim.tt_cj_pay_activity_add_in_animation, 0);
                // The host is finished 500 ms after the new activity is started, only if it is a
                // SingleFragmentActivity that is not already finishing, and setFinishAll(true) is
                // set before finish.
                rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && getActivity() instanceof SingleFragmentActivity) {
                            SingleFragmentActivity singleFragmentActivity = (SingleFragmentActivity) getActivity();
                            if (!singleFragmentActivity.isFinishing()) {
                                singleFragmentActivity.setFinishAll(true);
                                singleFragmentActivity.finish();
                            }
                        }
                    }
                }, 500);
            }
        } else {
            params.put("result", "1");
            if (!TextUtils.isEmpty(bindResponse.msg)) {
                UiUtils.showToast(getActivity(),bindResponse.msg);
            } else {
                UiUtils.showToast(getActivity(),getString(R.string.tt_cj_pay_data_empty));
            }
        }
        // The result event is uploaded for every response, after any navigation has been
        // requested.
        BindCardEventUtils.uploadBindPhoneEvent(getContext(),"wallet_add_phone_page_verify_message_result", params);
    }

    /**
     * Created with the fragment and shared by all SMS requests. With a 60000 ms span and a 1000 ms
     * interval, a tick of 59500 ms is shown as 59 by integer division.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(SMS_COUNT_DOWN_SECONDS * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            smsCodeLabel.setText(String.format("%s%s", getString(R.string.tt_cj_pay_get_sms_verification_code), getString(R.string.tt_cj_pay_sms_code_count_down_time, String.valueOf(millisUntilFinished / 1000))));
        }

        @Override
        public void onFinish() {
            // When time runs out the label is unlocked so another code can be requested.
            setCountDown(true);
        }
    };

    private void setCountDown(boolean isEnable) {
        // true makes the label clickable and black with the enabled text; false makes it
        // unclickable and gray with the plain text, which onTick then extends with the remaining
        // seconds.
        if (isEnable) {
            smsCodeLabel.setClickable(true);
            smsCodeLabel.setTextColor(getResources().getColor(R.color.tt_cj_pay_color_black));
            smsCodeLabel.setText(R.string.tt_cj_pay_get_sms_verification_code_enable);
        } else {
            smsCodeLabel.setClickable(false);
            smsCodeLabel.setTextColor(getResources().getColor(R.color.tt_cj_pay_color_gray_202));
            smsCodeLabel.setText(R.string.tt_cj_pay_get_sms_verification_code);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests and the timer are stopped here so no timer tick updates views after
        // destruction; nulling the timer also makes requestSmsCode skip sending.
        if (bindPhoneRequest != null) {
            bindPhoneRequest.cancelAll();
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public boolean hideKeyboard() {
        // Clears focus from both fields and returns what KeyboardHelper.hide reports for
        // keyboardView.
        phoneInput.getEditText().clearFocus();
        smsInput.getEditText().clearFocus();
        return KeyboardHelper.hide(mContext, keyboardView);
    }

    private void initAgreement() {
        agreementHelper = new AgreementViewHolder(containerAgreement, getAgreements(),
                getString(R.string.tt_cj_pay_pay_read_protocol),
                true);
        agreementHelper.setListener(new AgreementViewHolder.CheckedListener() {
            @Override
            public void onChecked(boolean isChecked) {
                // Each toggle recomputes the button and uploads the new checked state as '1' or
                // '0'.
                updateNextButtonState();
                HashMap<String, String> params = new HashMap<>();
                params.put("source", PayConstants.ActionType.BIND_PHONE.getName());
                params.put("status", isChecked ? "1" : "0");
                BindCardEventUtils.uploadBindPhoneEvent(getContext(),"wallet_agreement_choose", params);

            }

            @Override
            public void onAgreementClick() {
                // From the agreement link the page opens with checked false; the next button opens
                // it with true.
                openAgreementPage(false);
                HashMap<String, String> params = new HashMap<>();
                params.put("source", PayConstants.ActionType.BIND_PHONE.getName());
                params.put("agreement_type", AgreementListFragment.joinAgreementTypes(getAgreements()));
                BindCardEventUtils.uploadBindPhoneEvent(getContext(),"wallet_agreement_click", params);
            }
        });
    }

    private ArrayList<TTCJPayUserAgreement> getAgreements() {
        // Built once and cached, so every caller gets the same two agreements, service first, with
        // only the service one chosen by default.
        if (agreements == null) {
            agreements = new ArrayList<>();
            TTCJPayUserAgreement serviceAgreement = new TTCJPayUserAgreement();
            serviceAgreement.title = getString(R.string.tt_cj_pay_add_new_bank_card_agreement_service);
            serviceAgreement.content_url = "https://pay-protocol.example/activity/protocol/hzAccount";
            serviceAgreement.default_choose = true;
            TTCJPayUserAgreement privacyAgreement = new TTCJPayUserAgreement();
            privacyAgreement.title = getString(R.string.tt_cj_pay_add_new_bank_card_agreement_privacy);
            privacyAgreement.content_url = "https://pay-protocol.example/activity/protocol/privacy";
            agreements.add(serviceAgreement);
            agreements.add(privacyAgreement);
        }
        return agreements;
    }

    private void openAgreementPage(boolean checked) {
        if (getActivity() != null) {
            int agreementType;
            boolean isSelectedTip;
            // getAgreements always holds two entries, so this takes the first branch: type 0 with
            // no selected tip.
            if (getAgreements().size() > 1) {
                agreementType = 0;
                isSelectedTip = false;
            } else {
                agreementType = 1;
                isSelectedTip = checked;
            }

            // The flags passed are checked, isSelectedTip, true and !checked; a RESULT_OK return
            // is handled in onActivityResult.
            startActivityForResult(WithdrawAgreementActivity.createIntent(getActivity(),
                    agreementType, getAgreements(), checked, isSelectedTip, true, !checked, PayConstants.ActionType.BIND_PHONE), REQUEST_CODE_AGREEMENT);
            PayUtils.setActivityAddAnimation(getActivity());
        }
    }

    private String getSourceFlag() {
        // '1' for manual entry with no supplied number, '0' when a number was supplied.
        return TextUtils.isEmpty(newPhoneNum) ? "1" : "0";
    }

    /**
     * Example: buildEventParams("0","type",true) in manual mode yields tab_name=0 and type=1; an
     * empty type key adds no source flag.
     */
    private HashMap<String, String> buildEventParams(String jumpType, String type, boolean sendTabName) {
        HashMap<String, String> params = new HashMap<>();
        if (sendTabName) {
            params.put("tab_name", jumpType);
        }
        if (!TextUtils.isEmpty(type)) {
            params.put(type, getSourceFlag());
        }
        return params;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled agreement page, leaves the screen
        // unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_AGREEMENT: {
                // The agreements are marked checked before submitting, so a later tap on next
                // skips the agreement page.
                agreementHelper.checkAgreement();
                submitBindPhone();
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both inputs are passed to suppressSystemKeyboard on every resume; either may be null if
        // no activity was attached during setup.
        if (phoneInput != null) {
            KeyboardHelper.suppressSystemKeyboard(getActivity(), phoneInput.getEditText());
        }

        if (smsInput != null) {
            KeyboardHelper.suppressSystemKeyboard(getActivity(), smsInput.getEditText());
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that UiHelper.isClickValid rejects are dropped before any branch runs.
        if(!UiHelper.isClickValid()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.tv_next_step) {
            // The keyboard is hidden first. An unchecked agreement sends the user to the agreement
            // page instead of submitting, and the submit then happens from onActivityResult.
            hideKeyboard();
            if(!agreementHelper.isChecked()){
                openAgreementPage(true);
                return;
            }

            // When nextEnabled is false nothing is sent, even though the agreement check above has
            // already passed.
            if(nextEnabled){
                setLoading(true);
                submitBindPhone();
                BindCardEventUtils.uploadBindPhoneEvent(getContext(),"wallet_add_phone_page_click", buildEventParams("0","type",true));
            }

        } else if(viewId == R.id.tv_dialog_authorise) {
            // Accepting the dialog hides it, focuses the SMS field and requests a code at once
            // with an empty number, then uploads the click and impression events.
            dialogRoot.setVisibility(View.GONE);
            focusInput(smsInput.getEditText());
            requestSmsCode("");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("button_name", "1");
            BindCardEventUtils.uploadBindPhoneEvent(getContext(),"wallet_add_phone_page_getmessage_click", params);
            BindCardEventUtils.uploadBindPhoneEvent(getContext(),"wallet_add_phone_page_authorize_click", buildEventParams("0","type",true));
            BindCardEventUtils.uploadBindPhoneEvent(getContext(),"wallet_add_phone_page_imp", buildEventParams("0","source",false));
        } else if(viewId == R.id.tv_dialog_phone_manual || viewId == R.id.iv_dialog_close) {
            // Switching to manual entry clears newPhoneNum, so later SMS requests, button checks
            // and event flags use the typed number. The screen is reset to the same state that
            // initContent builds for manual mode.
            newPhoneNum = "";
            phoneInput.show();
            smsCodeLabel.setTextColor(getResources().getColor(R.color.tt_cj_pay_color_black));
            dialogRoot.setVisibility(View.GONE);
            manualInputText.setVisibility(View.GONE);
            focusInput(phoneInput.getEditText());
            subTitleView.setText(R.string.tt_cj_pay_bind_phone_self_info);
            BindCardEventUtils.uploadBindPhoneEvent(getContext(),"wallet_add_phone_page_authorize_click", buildEventParams("1","type",true));
            BindCardEventUtils.uploadBindPhoneEvent(getContext(),"wallet_add_phone_page_imp", buildEventParams("1","source",false));
        } else if (viewId == R.id.layout_root_view) {
            hideKeyboard();
        } else if (viewId == R.id.tv_phone_manual) {
            if (getActivity() != null) {
                // Restarts the phone-binding activity with bindParams and an empty number, then
                // finishes this host 500 ms later under the same checks as the CD1819 path.
                startActivity(BindPhoneActivity.createIntent(getActivity(), bindParams, ""));
                getActivity().overridePendingTransition(R.anim.tt_cj_pay_activity_add_in_animation, 0);
                BindCardEventUtils.uploadBindPhoneEvent(getContext(),"wallet_add_phone_page_phonenumber_change_click", null);
                rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && getActivity() instanceof SingleFragmentActivity) {
                            SingleFragmentActivity singleFragmentActivity = (SingleFragmentActivity) getActivity();
                            if (!singleFragmentActivity.isFinishing()) {
                                singleFragmentActivity.setFinishAll(true);
                                singleFragmentActivity.finish();
                            }
                        }
                    }
                }, 500);
            }
        } else if (viewId == R.id.root_view_dialog) {
            // Clicks on the dialog background are consumed without action.
        }
    }
}
