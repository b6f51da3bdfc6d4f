/*
 * Runs the screen where a user enters identity details and a reserved mobile number to bind a bank
 * card. initData reads card, user and agreement data from the host activity's intent. initContent
 * then builds the name, ID, mobile and agreement inputs, which share one custom keyboard and all
 * feed updateNextButtonState, the method that gates the next button. When the ID-type selector
 * returns a new type, the ID field swaps its watcher, validator, filters and keyboard. Pressing
 * next either opens the agreement page or validates the form and sends the sign request through
 * CashierApi; both success and failure go to handleBindResult, which starts the check page or
 * shows an error dialog.
 */
package g.channel.union;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.data.TTCJPayUserAgreement;
import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardActivateCardActivity;
import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardIdSelectorActivity;
import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardVerifyIDActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawAgreementActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawPwdOrSmsCodeCheckActivity;
import com.android.ttcjpaysdk.theme.widget.TTCJPayCustomButton;
import com.android.ttcjpaysdk.view.TTCJPayKeyboardView;
import com.android.ttcjpaysdk.view.TTCJPayObservableStateScrollView;
import com.android.ttcjpaysdk.view.TTCJPayPasteAwareEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindCardInputFragment extends BaseNetworkFragment {

    /**
     * onActivityResult uses these request codes to tell the ID-type selector result (42) from the
     * agreement page result (43); it ignores any other code.
     */
    private static final int REQUEST_CODE_ID_SELECTOR= 42;
    private static final int REQUEST_CODE_AGREEMENT= 43;
    // 带空格格式化后的手机号长度
    private static final int MOBILE_WITH_SPACE_LENGTH = 13;

    private RelativeLayout rootLayout;
    private FrameLayout rootFrame;
    private TextView cardTypeText;
    private TTCJPayCustomButton nextButton;
    private TextView idTypeText;
    private RelativeLayout idSelectorContainer;

    private RelativeLayout nameContainer;
    private RelativeLayout idContainer;
    private RelativeLayout reservedMobileContainer;
    private LinearLayout agreementContainer;
    private TTCJPayKeyboardView keyboardView;
    private View fakeKeyboardPlaceholder;

    private TextView safetyHintView;
    private ProgressBar loadingView;
    private TextView labelAddBankCard;
    private TTCJPayObservableStateScrollView scrollView;

    private InputFieldHolder nameInput;
    private InputFieldHolder idInput;
    private ReservedMobileHolder mobileInput;
    private AgreementViewHolder agreementCheck;
    private PayDialog dialog;

    private boolean isFromResetPassword = false;
    private boolean isCmbCard = false;
    /**
     * Holds the last value given to setNextEnabled. The next-button click handler reads this flag,
     * not the view's enabled state.
     */
    private boolean nextEnabled;
    /**
     * Set by openAgreementPage and read in onActivityResult. When true, an OK result from the
     * agreement page goes straight on to checkAndSubmitBindCard.
     */
    private boolean agreementOpenedFromNext;
    /**
     * Taken just before submitBindCard sends the request. trackCheckTime subtracts it from the
     * response time to report the loading time.
     */
    private long submitStartTime;
    private CashierApi bindCardPresenter;
    /**
     * Built once in initData. The agreement checkbox view, the agreement page intent and agreement
     * click tracking all use this same list.
     */
    private ArrayList<TTCJPayUserAgreement> agreementList;
    /**
     * Agreements passed in by the intent. When non-empty, buildAgreements copies these and skips
     * the built-in defaults.
     */
    private ArrayList<TTCJPayUserAgreement> bankAgreements;
    /**
     * May be null. isIdentified treats null as not identified, but buildTrackParams reads
     * pwdStatus without a null check.
     */
    private SecurityInfo userInfo = null;
    /**
     * The three ID watchers are built in initIdInput. The switch methods keep exactly one of them
     * attached to the ID field.
     */
    private TextWatcher mainlandTextWatcher;
    private TextWatcher hkMacauTextWatcher;
    private TextWatcher taiwanTextWatcher;

    /**
     * One validator per ID type. currentFormatter points at the one for the selected idType, and
     * the ID paste listener checks pasted text against it.
     */
    private InputFieldHolder.InputValidator mainlandFormatter = InputWatcherFactory.createMainlandIdValidator();
    private InputFieldHolder.InputValidator hkMacauFormatter = InputWatcherFactory.createHkMacauPermitValidator();
    private InputFieldHolder.InputValidator taiwanFormatter = InputWatcherFactory.createEightDigitValidator();
    private InputFieldHolder.InputValidator currentFormatter = mainlandFormatter;
    /**
     * Starts as MAINLAND, matching switchToMainlandInput in initIdInput. Only onActivityResult
     * changes it, and only when the selector returns a different type.
     */
    private UserIdentity.IdType idType = UserIdentity.IdType.MAINLAND;

    /**
     * Shared by every KeyboardHelper on this screen. When the keyboard shows for an unidentified
     * user, the placeholder view takes up space and the form scrolls down. In every other case,
     * including an explicit hide, the placeholder is removed.
     */
    private KeyboardHelper.VisibilityListener keyboardShowListener = new KeyboardHelper.VisibilityListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible && !isIdentified()) {
                fakeKeyboardPlaceholder.setVisibility(View.VISIBLE);
                scrollDownForKeyboard();
            } else {
                fakeKeyboardPlaceholder.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Passed to all three ID watchers. Each validation pass re-evaluates the next button and, once
     * the field holds text, records the first ID input event.
     */
    private InputWatcherFactory.InputCallback idSelectionListener = new InputWatcherFactory.InputCallback() {
        @Override
        public void onValidated() {
            updateNextButtonState();
            if (idInput.getEditText().getText().length() != 0) {
                trackInputType(InputField.ID_CARD);
            }
        }
    };

    /**
     * 记录各输入项是否已上报过输入埋点，用于防止同一个field有多次埋点
     */
    private Map<InputField, Boolean> trackedInputs = new HashMap<InputField, Boolean>() {{
        put(InputField.ID_CARD, false);
        put(InputField.USERNAME, false);
        put(InputField.MOBILE, false);
    }};

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_bind_card_verify_id;
    }

    @Override
    protected void bindViews(View view) {
        scrollView = (TTCJPayObservableStateScrollView) view.findViewById(R.id.scroll_view);
        rootLayout = (RelativeLayout) view.findViewById(R.id.layout_root_view);
        rootFrame = (FrameLayout) view.findViewById(R.id.fl_root);
        cardTypeText = (TextView) view.findViewById(R.id.tv_add_bank_card_card_type);
        nextButton = (TTCJPayCustomButton) view.findViewById(R.id.tv_next_step);
        idTypeText = (TextView) view.findViewById(R.id.tv_id_type);
        idSelectorContainer = (RelativeLayout) view.findViewById(R.id.rl_id_selector);

        nameContainer = (RelativeLayout) view.findViewById(R.id.rl_name_container);
        idContainer = (RelativeLayout) view.findViewById(R.id.rl_id_container);
        reservedMobileContainer = (RelativeLayout) view.findViewById(R.id.rl_reserved_mobile_container);
        agreementContainer = (LinearLayout) view.findViewById(R.id.ll_agreement_container);
        keyboardView = (TTCJPayKeyboardView) view.findViewById(R.id.tt_cj_pay_keyboard_view);
        fakeKeyboardPlaceholder = view.findViewById(R.id.fake_keyboard_placeholder);
        // The spinner's visibility is also the loading flag: isLoading reads it back and
        // setLoading changes it.
        loadingView = (ProgressBar) view.findViewById(R.id.iv_loading);

        labelAddBankCard = (TextView) view.findViewById(R.id.label_add_bank_card);
        safetyHintView = (TextView) view.findViewById(R.id.tv_safety_hint);
    }

    @Override
    protected void initData() {
        if (getActivity() != null) {
            BankCardInfo cardInfo = (BankCardInfo) (getActivity().getIntent().getSerializableExtra("param_bank_card_info"));
            // The card code is compared case-insensitively against "cmb_debit" and "cmb_credit"; a
            // match adds the extra CMB agreement in buildAgreements. frontBankCode must be non-null
            // whenever the card info is present.
            if (cardInfo != null && (cardInfo.frontBankCode.toLowerCase().equals("cmb_debit") || cardInfo.frontBankCode
                    .toLowerCase().equals("cmb_credit"))) {
                isCmbCard = true;
            }
        }
        // isCmbCard is set above and userInfo below, both before buildAgreements runs, because it
        // reads both to pick the default agreements.
        bindCardPresenter = new CashierApi();
        isFromResetPassword = getBooleanParam("param_is_from_reset_password", false);
        userInfo = (SecurityInfo)getSerializableParam("param_user_info");
        if (getActivity() != null && getActivity().getIntent() != null) {
            // Stays null when the extra is absent. buildAgreements then falls back to the built-in
            // list.
            bankAgreements = getActivity().getIntent().getParcelableArrayListExtra("param_bank_agreements");
        }
        agreementList = buildAgreements();
    }

    @Override
    protected void initContent(View view, Bundle savedInstanceState) {
        backView.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_arrow);

        // The tip text and selector visibility depend on isIdentified, so userInfo from initData
        // must already be loaded.
        updateTipText();
        setBankCardInfo();
        setIdSelectorClick();

        // Order matters. switchToMainlandInput, called from initIdInput, calls
        // nameInput.hideInfoIcons, so the name input must exist first. initMobileInput runs later,
        // so mobileInput is still null during that first updateNextButtonState.
        initNameInput();
        initIdInput();
        initMobileInput();
        initAgreement();
        initNextButton();
        trackPageImpression();
    }

    private void setBackClickListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must be a BindCardVerifyIDActivity. Its backDisabled flag is
                // turned on and off by setLoading.
                final BindCardVerifyIDActivity activity = (BindCardVerifyIDActivity) getActivity();
                if (activity != null) {
                    // While the activity's backDisabled flag is set, back is ignored.
                    if (activity.backDisabled) {
                        return;
                    }
                    // The keyboard is hidden first. The finish is delayed 300 ms and skipped if
                    // the activity is already finishing or the fragment has lost its activity.
                    hideKeyboardAndClearFocus();
                    backView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                activity.finish();
                            }
                        }
                    }, 300);
                }
            }
        });
    }

    @Override
    protected void setListeners(View view) {
        setBackClickListener();

        // Tapping any blank part of the root layout dismisses both keyboards and drops focus from
        // all inputs.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndClearFocus();
            }
        });

        // The custom keyboard shows a done key, which hides it and clears focus.
        keyboardView.useDoneKeyboard();
        keyboardView.setOnDoneListener(new TTCJPayKeyboardView.DoneListener() {
            @Override
            public void onDone() {
                hideKeyboard();
            }
        });

        scrollView.setOnScrollListener(new TTCJPayObservableStateScrollView.ScrollListener() {
            @Override
            public void onScrolled(TTCJPayObservableStateScrollView mView, boolean isBottom, int diffX, int diffY, int maxXScroll, int maxYScroll) {
                // Scrolling hides the custom keyboard. The full hideKeyboard, with its focus
                // clearing, follows only when hideWithListener reports true.
                if (KeyboardHelper.hideWithListener(mContext, keyboardView, keyboardShowListener)) {
                    hideKeyboard();
                }
            }

            @Override
            public void onScrollStateChanged(TTCJPayObservableStateScrollView mView, int newState) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending requests when the view is destroyed, because their callbacks update this
        // fragment's views.
        if (bindCardPresenter != null) {
            bindCardPresenter.cancelAll();
        }
    }

    private void hideKeyboardAndClearFocus() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A view's window token identifies the whole window, so the mobile field's token is
            // enough to dismiss the system keyboard for any input.
            imm.hideSoftInputFromWindow(mobileInput.getEditText().getWindowToken(), 0);
        }
        hideKeyboard();
    }

    public boolean hideKeyboard() {
        // The result of hideWithListener is returned to the caller. The focus clearing itself is
        // posted to the handler.
        boolean result = KeyboardHelper.hideWithListener(mContext, keyboardView, keyboardShowListener);
        // Posting lets the focus changes run after the current event. rootFrame takes focus first
        // so that clearing focus on the inputs does not move it to another field.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                rootFrame.requestFocus();
                mobileInput.getEditText().clearFocus();
                nameInput.getEditText().clearFocus();
                idInput.getEditText().clearFocus();
            }
        });
        // Called directly with false so the placeholder is removed even if the helper did not
        // report a visibility change.
        keyboardShowListener.onVisibilityChanged(false);
        return result;
    }

    private void setBankCardInfo() {
        if (getActivity() != null) {
            BankCardInfo cardInfo = (BankCardInfo) (getActivity().getIntent().getSerializableExtra("param_bank_card_info"));
            if (cardInfo != null) {
                String bankName = cardInfo.bankName;
                // Fills a template with the bank name, the localized card type and the card
                // number's last four characters; for example, a number ending in 4321 shows 4321.
                String cardType = cardInfo.getCardTypeName(mContext);
                // cardNumber must hold at least four characters; a shorter value throws
                // StringIndexOutOfBoundsException.
                String lastFour = cardInfo.cardNumber.substring(cardInfo.cardNumber.length() - 4);
                cardTypeText.setText(getString(R.string.tt_cj_pay_add_new_bank_card_id_type_template, bankName, cardType, lastFour));
            }
        }
    }

    private void setIdSelectorClick() {
        // For identified users the selector is hidden, but its click listener is still installed
        // below.
        if (isIdentified()) {
            idSelectorContainer.setVisibility(View.GONE);
        }

        idSelectorContainer.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Ignored while a request is loading or when the fragment has no activity.
                if (getActivity() == null || isLoading()) {
                    return;
                }
                trackCardTypeClick();
                hideKeyboardAndClearFocus();
                // The selector opens with the current type, mapped back from the displayed
                // localized text to its label.
                Intent intent = BindCardIdSelectorActivity.createIntent(
                        getContext(),
                        UserIdentity.IdType.fromLocalizedName(mContext, idTypeText.getText().toString()).label
                );
                startActivityForResult(intent, REQUEST_CODE_ID_SELECTOR);
                PayUtils.setActivityFadeAnimation((Activity) getContext());
                trackCardTypePageImpression();
            }
        });
    }

    private void scrollDownForKeyboard() {
        // Animates from 0 to 800 dp over 800 ms. Each update scrolls by the current animated
        // value, not by the change since the last frame, so the offsets add up and push the form
        // toward its bottom.
        ValueAnimator animator = ValueAnimator.ofInt(0, UiUtils.dpToPx(getActivity(), 800));
        animator.setDuration(800);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollView.scrollBy(0, (int) animation.getAnimatedValue());
            }
        });
    }

    private void updateTipText() {
        // Falls back to an empty name when there is no user info.
        String name = userInfo != null
                ? userInfo.mName
                : "";
        if (isFromResetPassword) {
            labelAddBankCard.setText(R.string.tt_cj_pay_verify_or_add_bank_card);
            // The name is wrapped in spaces. The first and last space in the formatted text then
            // mark the coloured span, which covers exactly the name when the template itself
            // contains no spaces.
            String tipText = getString(R.string.tt_cj_pay_verify_or_add_bank_card_tips, " " + name + " ");
            safetyHintView.setText(AnimationHelper.buildColoredText(tipText, tipText.indexOf(" "), tipText.lastIndexOf(" ")));
        } else if (!isIdentified()) {
            safetyHintView.setText(R.string.tt_cj_pay_add_new_bank_card_verify_id_warning);
        } else {
            String tipText = getString(R.string.tt_cj_pay_bind_card_add_card_tips, " " + name + " ");
            safetyHintView.setText(AnimationHelper.buildColoredText(tipText, tipText.indexOf(" "), tipText.lastIndexOf(" ")));
        }
    }

    private void initNameInput() {
        // The name field gets a helper built with false, unlike the ID and mobile fields, which
        // pass true.
        KeyboardHelper keyboardHelper = new KeyboardHelper(false, keyboardView);
        keyboardHelper.setVisibilityListener(keyboardShowListener);
        nameInput = new InputFieldHolder(nameContainer, keyboardHelper);
        nameInput.setConfig(new InputFieldHolder.InputConfig(
                getString(R.string.tt_cj_pay_add_new_bank_card_input_name),
                getString(R.string.tt_cj_pay_add_new_bank_card_input_name_label)
        ));
        // The character validator's isInvalid drives both the live error below and the paste
        // check.
        nameInput.setValidator(InputWatcherFactory.createNameCharsValidator());
        nameInput.getEditText().addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // The next button is re-evaluated on every edit, before the error state is
                // updated.
                updateNextButtonState();
                // An error is shown when isInvalid returns true for the current text, and cleared
                // otherwise.
                if (nameInput.isInvalid(s.toString())) {
                    nameInput.showError(getString(R.string.tt_cj_pay_add_new_bank_card_input_name_error));
                } else {
                    nameInput.clearError();
                }
                // The input event is recorded only for a non-empty field, and trackInputType sends
                // it only once per field.
                if (nameInput.getEditText().getText().length() != 0) {
                    trackInputType(InputField.USERNAME);
                }
            }
        });
        nameInput.getEditText().setOnPasteListener(new TTCJPayPasteAwareEditText.PasteListener() {
            @Override
            public boolean onPaste(String content) {
                if (nameInput.isInvalid(content)) {
                    UiUtils.showToast(
                            getContext(),
                            getString(R.string.tt_cj_pay_invalid_paste)
                    );
                }
                // Returns the opposite of isInvalid, and a toast is shown when isInvalid rejects the
                // pasted text.
                return !nameInput.isInvalid(content);
            }
        });
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus also flags a name whose last character is '·', '•' or a space. This
                // catches a trailing separator that the live check may allow while the user is
                // still typing.
                if (!hasFocus) {
                    String value = nameInput.getEditText().getText().toString();
                    if (value.length() > 0) {
                        char lastChar = value.charAt(value.length() - 1);
                        if (lastChar == '·' || lastChar == '•' || lastChar == ' ') {
                            nameInput.showError(getString(R.string.tt_cj_pay_add_new_bank_card_input_name_error));
                        }
                    }
                } else if (idType != UserIdentity.IdType.MAINLAND) {
                    fakeKeyboardPlaceholder.setVisibility(View.GONE);
                }
            }
        });

        // Identified users never see the name field. Everyone else gets focus on it right away,
        // and the system keyboard opens after 300 ms if the fragment is still attached to a live
        // activity.
        if (isIdentified()) {
            nameInput.hide();
        } else {
            nameInput.getEditText().requestFocus();
            nameInput.getEditText().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) {
                        return;
                    }
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    KeyboardHelper.showSoftInput(getContext(), nameInput.getEditText());
                }
            }, 300);
        }
    }

    private void initIdInput() {
        // This is the same helper setup that switchToMainlandInput installs. The switch replaces
        // it immediately at the end of this method.
        KeyboardHelper keyboardHelper = new KeyboardHelper(true, keyboardView, true);
        keyboardHelper.setVisibilityListener(keyboardShowListener);
        idInput = new InputFieldHolder(idContainer, keyboardHelper);
        idInput.setConfig(new InputFieldHolder.InputConfig(
                getString(R.string.tt_cj_pay_add_new_bank_card_input_id),
                getString(R.string.tt_cj_pay_add_new_bank_card_input_id_label)
        ));
        // All three watchers share idInput and idSelectionListener and differ only in their
        // validator. None is attached yet; switchToMainlandInput attaches the mainland one.
        mainlandTextWatcher = InputWatcherFactory.createMainlandIdWatcher(mContext, idInput, idSelectionListener, mainlandFormatter);
        hkMacauTextWatcher = InputWatcherFactory.createIdNumberWatcher(mContext, idInput, idSelectionListener, hkMacauFormatter);
        taiwanTextWatcher = InputWatcherFactory.createTaiwanIdWatcher(mContext, idInput, idSelectionListener, taiwanFormatter);
        idInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On blur, a non-empty ID is checked with the lenient rule. For example, a
                // mainland entry of 16 characters shows the ID error, while 17 or more passes
                // here.
                if (!hasFocus) {
                    Editable s = idInput.getEditText().getText();
                    if (s != null && s.length() != 0) {
                        if (!isIdValid(false)) {
                            idInput.showError(getString(R.string.tt_cj_pay_add_new_bank_card_input_id_error));
                        }
                    }
                } else if (idType != UserIdentity.IdType.MAINLAND) {
                    fakeKeyboardPlaceholder.setVisibility(View.VISIBLE);
                    scrollDownForKeyboard();
                }
            }
        });
        idInput.getEditText().setOnPasteListener(new TTCJPayPasteAwareEditText.PasteListener() {
            @Override
            public boolean onPaste(String content) {
                // All spaces are removed before validation. Accepted text replaces the whole field
                // through setText and the cursor moves to the end; rejected text shows a toast.
                // Both branches return false.
                String text = content.replace(" ", "");
                if (!currentFormatter.isInvalid(text)) {
                    EditText editText = idInput.getEditText();
                    editText.setText(text);
                    editText.setSelection(editText.getText().length());
                    return false;
                } else {
                    UiUtils.showToast(
                            getContext(),
                            getString(R.string.tt_cj_pay_invalid_paste)
                    );
                    return false;
                }
            }
        });
        // Attaches the mainland watcher, its length filter and its keyboard helper, and runs the
        // first next-button evaluation. Identified users then have the ID field hidden.
        switchToMainlandInput();
        if (isIdentified()) {
            idInput.hide();
        }
    }

    private void initMobileInput() {
        if (getActivity() == null) {
            return;
        }
        // The card-add info extra must be present, because its urlParamsMap is read without a null
        // check. An absent or empty bankMobileNoMask leaves reservedMobile null.
        AgreementResponse cardAddInfo = (AgreementResponse) (getActivity().getIntent().getSerializableExtra("param_card_add_info"));
        HashMap<String, String> urlParamsMap = cardAddInfo.urlParamsMap;
        String reservedMobile = null;
        if (urlParamsMap != null && !TextUtils.isEmpty(urlParamsMap.get("bankMobileNoMask"))) {
            reservedMobile = urlParamsMap.get("bankMobileNoMask");
        }
        KeyboardHelper keyboardHelper = new KeyboardHelper(true, keyboardView);
        keyboardHelper.setVisibilityListener(keyboardShowListener);
        mobileInput = new ReservedMobileHolder(
                reservedMobileContainer,
                keyboardHelper,
                reservedMobile
        );
        mobileInput.setConfig(new InputFieldHolder.InputConfig(
                getString(R.string.tt_cj_pay_add_new_bank_card_input_reserved_mobile),
                getString(R.string.tt_cj_pay_add_new_bank_card_input_reserved_mobile_label)
        ));
        final TTCJPayPasteAwareEditText mobileEditText = mobileInput.getEditText();
        mobileEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // The mobile input event is tracked only when no reserved mobile is in use, which
                // leaves out a prefilled masked number.
                if (mobileInput.getReservedMobile() == null && mobileEditText.getText().length() != 0) {
                    trackInputType(InputField.MOBILE);
                }
                // While the mobile field shows an error, edits do not re-evaluate the next button.
                if (mobileInput.hasError()) {
                    return;
                }
                updateNextButtonState();
            }
        });
        // Pressing delete on the custom keyboard discards the prefilled reserved mobile, so the
        // user can type a new number.
        keyboardHelper.setDeleteListener(new KeyboardHelper.DeleteListener() {
            @Override
            public void onDelete() {
                mobileInput.clearReservedMobile();
            }
        });
        // The masked reserved mobile is prefilled only for identified users, even when the intent
        // supplies one.
        if (reservedMobile != null && isIdentified()) {
            mobileInput.setReservedMobile(reservedMobile);
        }
    }

    private void initAgreement() {
        // Built from agreementList, which initData must already have filled.
        agreementCheck = new AgreementViewHolder(
                agreementContainer,
                agreementList,
                "",
                false
        );
        agreementCheck.setListener(new AgreementViewHolder.CheckedListener() {
            @Override
            public void onChecked(boolean isChecked) {
                // Checking or unchecking re-evaluates the next button and tracks the new state as
                // "1" or "0".
                updateNextButtonState();
                trackAgreementChoose(isChecked ? "1" : "0");
            }

            @Override
            public void onAgreementClick() {
                if (isLoading()) {
                    return;
                }
                // Opening an agreement from its link passes false, so an OK result only marks
                // agreements checked and does not submit.
                openAgreementPage(false);
                trackAgreementClick();
            }
        });
    }

    private void initNextButton() {
        nextButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The click does nothing while next is disabled or a request is loading. Otherwise
                // the keyboard is hidden before anything else happens.
                if (!nextEnabled || isLoading()) {
                    return;
                }
                hideKeyboard();
                trackNextClick();
                if (!agreementCheck.isChecked()) {
                    // With the agreement unchecked, next opens the agreement page instead of
                    // submitting. An OK result from that page then runs the same checks below
                    // from onActivityResult.
                    openAgreementPage(true);
                } else {
                    checkAndSubmitBindCard();
                }
            }
        });
    }

    private void checkAndSubmitBindCard() {
        // Identified users skip the ID check. Others need the strict ID rule, which is narrower
        // than the lenient rule that enabled the button.
        if (isIdentified() || isIdValid(true)) {
            if (UiUtils.isNetworkAvailable(mContext)) {
                // The start time is recorded only when a request is about to be sent, so
                // trackCheckTime measures only the request.
                submitStartTime = System.currentTimeMillis();
                submitBindCard();
            } else {
                UiUtils.showToast(
                        getActivity(),
                        getActivity().getResources().getString(R.string.tt_cj_pay_network_error)
                );
            }
        } else {
            // A failed strict check shows a dialog. Its action focuses the ID field and marks it
            // with the same error text.
            showErrorDialogWithAction(
                    getString(R.string.tt_cj_pay_add_new_bank_card_input_id_error),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            idInput.getEditText().requestFocus();
                            idInput.showError(getString(R.string.tt_cj_pay_add_new_bank_card_input_id_error));
                        }
                    }
            );
        }
    }

    private void switchToMainlandInput() {
        // Mainland input uses a helper built with the extra true flag and a 20-character limit.
        // HK/Macau uses an all-caps filter, and Taiwan clears all filters.
        KeyboardHelper keyboardHelper = new KeyboardHelper(true, keyboardView, true);
        keyboardHelper.setVisibilityListener(keyboardShowListener);
        idInput.setKeyboardHelper(keyboardHelper);
        EditText editText = idInput.getEditText();
        editText.clearFocus();
        // clear() runs while the previous watcher is still attached. The new watcher is then run
        // once by hand on the empty text, before it is attached.
        editText.getText().clear();
        currentFormatter = mainlandFormatter;
        mainlandTextWatcher.afterTextChanged(editText.getText());
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(20)
        });
        // Removing a watcher that is not attached does nothing, so any previous type is handled.
        // The mainland watcher is added only after the others are removed.
        editText.removeTextChangedListener(hkMacauTextWatcher);
        editText.removeTextChangedListener(taiwanTextWatcher);
        editText.addTextChangedListener(mainlandTextWatcher);
        // Mainland input hides the info icons on both fields. The other two types install info
        // click handlers instead.
        nameInput.hideInfoIcons();
        idInput.hideInfoIcons();
        updateNextButtonState();
    }

    private void switchToHkMacauInput() {
        // HK/Macau and Taiwan use a helper built with false, unlike mainland.
        KeyboardHelper keyboardHelper = new KeyboardHelper(false, keyboardView);
        keyboardHelper.setVisibilityListener(keyboardShowListener);
        idInput.setKeyboardHelper(keyboardHelper);
        EditText editText = idInput.getEditText();
        editText.clearFocus();
        editText.getText().clear();
        currentFormatter = hkMacauFormatter;
        hkMacauTextWatcher.afterTextChanged(editText.getText());
        // Replaces the 20-character limit with an all-caps filter, so letters typed into the
        // permit number become uppercase.
        editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        editText.removeTextChangedListener(mainlandTextWatcher);
        editText.removeTextChangedListener(taiwanTextWatcher);
        editText.addTextChangedListener(hkMacauTextWatcher);
        // Both info handlers track which field was checked and show an explanation dialog with no
        // extra action.
        nameInput.setInfoClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                trackInfoCheck("姓名");
                showErrorDialogWithAction(
                        getString(R.string.tt_cj_pay_add_new_bank_card_name_info),
                        null
                );
            }
        });
        idInput.setInfoClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                trackInfoCheck("证件号码");
                showErrorDialogWithAction(
                        getString(R.string.tt_cj_pay_add_new_bank_card_id_hk_macau_info),
                        null
                );
            }
        });
        updateNextButtonState();
    }

    private void switchToTaiwanInput() {
        KeyboardHelper keyboardHelper = new KeyboardHelper(false, keyboardView);
        keyboardHelper.setVisibilityListener(keyboardShowListener);
        idInput.setKeyboardHelper(keyboardHelper);
        EditText editText = idInput.getEditText();
        editText.clearFocus();
        editText.getText().clear();
        currentFormatter = taiwanFormatter;
        taiwanTextWatcher.afterTextChanged(editText.getText());
        // An empty filter array removes any length or caps filter left by the previous type.
        editText.setFilters(new InputFilter[]{});
        editText.removeTextChangedListener(mainlandTextWatcher);
        editText.removeTextChangedListener(hkMacauTextWatcher);
        editText.addTextChangedListener(taiwanTextWatcher);
        nameInput.setInfoClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                trackInfoCheck("姓名");
                showErrorDialogWithAction(
                        getString(R.string.tt_cj_pay_add_new_bank_card_name_info),
                        null
                );
            }
        });
        // The ID info text is the Taiwan variant. The name info text is the same as for HK/Macau.
        idInput.setInfoClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                trackInfoCheck("证件号码");
                showErrorDialogWithAction(
                        getString(R.string.tt_cj_pay_add_new_bank_card_id_taiwan_info),
                        null
                );
            }
        });
        updateNextButtonState();
    }

    private void submitBindCard() {
        // Returns without sending when the activity or either intent extra is missing. Loading is
        // not turned on in that case.
        if (getActivity() == null) {
            return;
        }
        final AgreementResponse cardAddInfo = (AgreementResponse) (getActivity().getIntent().getSerializableExtra("param_card_add_info"));
        BankCardInfo cardInfo = (BankCardInfo) (getActivity().getIntent().getSerializableExtra("param_bank_card_info"));
        if (cardAddInfo == null || cardInfo == null) {
            return;
        }

        // Loading state disables the inputs and the back button until handleBindResult clears it.
        setLoading(true);
        final UserIdentity info = new UserIdentity();
        info.birthday = cardInfo.bankName;
        info.uid = cardInfo.uid;
        info.mobile = cardInfo.cardNumber;
        // Spaces are removed from the mobile and ID text, so the spaced display format is not
        // sent. Name, ID number and ID type are filled only for users who are not identified.
        info.email = mobileInput.getText2().replaceAll(" ", "");
        if (!isIdentified()) {
            info.name = nameInput.getText2();
            info.idNo = idInput.getText2().replaceAll(" ", "");
            info.idType = UserIdentity.IdType.fromLocalizedName(
                    mContext,
                    idTypeText.getText().toString()
            );
        }
        // Success and failure go to the same handler, which reads retCode from either JSON body.
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                handleBindResult(response, cardAddInfo, info);
            }

            @Override
            public void onFailure(JSONObject error) {
                handleBindResult(error, cardAddInfo, info);
            }
        };
        if (bindCardPresenter != null) {
            bindCardPresenter.sendSignSms(cardAddInfo, info, callback);
        }
    }

    private void handleBindResult(JSONObject response, final AgreementResponse cardAddInfo, final UserIdentity bankInfo) {
        // Loading is cleared after 400 ms, and only if the activity is still live. The dialog or
        // next page is shown right away, before that delay ends.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    setLoading(false);
                }
            }
        }, 400);
        if (response != null) {
            // A response with an error_code key also shows the network toast. Processing then
            // continues, so retCode and retMsg are still read.
            if (response.has("error_code") && getActivity() != null) {
                UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_network_error));
            }
            String code = response.optString("retCode");
            String msg = response.optString("retMsg");
            trackCheckTime();
            try {
                // Only retCode "0000" counts as success. getString throws JSONException when the
                // token is missing; the exception is caught below and nothing else happens.
                if ("0000".equals(code)) {
                    String token = response.getString("token");
                    // BindCardActivateCardActivity.isActive chooses which of the two check-page
                    // intents is started.
                    if (BindCardActivateCardActivity.isActive) {
                        mContext.startActivity(WithdrawPwdOrSmsCodeCheckActivity.createIntentFromVerify(mContext, cardAddInfo, bankInfo, token, isFromResetPassword));
                    } else {
                        mContext.startActivity(WithdrawPwdOrSmsCodeCheckActivity.createIntent(mContext, cardAddInfo, bankInfo, token, isFromResetPassword));
                    }
                    PayUtils.setActivityFadeAnimation((Activity) mContext);
                } else {
                    // A failure with an empty retMsg, or after the fragment is detached, shows no
                    // dialog.
                    if (!TextUtils.isEmpty(msg) && this.isAdded()) {
                        showBindError(msg, code);
                    }
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    private void updateNextButtonState() {
        // Worked case: a mainland ID of 17 characters, a non-empty name, a 13-character mobile and
        // no field errors enable next. An identified user needs only the mobile conditions.
        boolean idValidated = isIdValid(false);
        boolean nameValidated = nameInput.getEditText().length() != 0;
        if (isIdentified()) {
            idValidated = true;
            nameValidated = true;
        }
        boolean result = idValidated && nameValidated && !idInput.hasError();
        result = result
                && mobileInput != null
                && mobileInput.getEditText().length() == MOBILE_WITH_SPACE_LENGTH
                && !mobileInput.hasError();
        setNextEnabled(result);
    }

    private void setNextEnabled(boolean enabled) {
        // The button is made visible on every call, whether enabled or not.
        nextEnabled = enabled;
        nextButton.setEnabled(enabled);
        nextButton.setVisibility(View.VISIBLE);
    }

    private boolean isIdValid(boolean strict) {
        // Only the length of the displayed text is checked. Strict mainland accepts exactly 17 or
        // 20, so 18 or 19 fail; lenient mainland accepts 17 or more. HK/Macau needs 9 or more and
        // Taiwan 8 or more, and these two ignore strict.
        int length = idInput.getEditText().length();
        boolean result = false;
        if (idType == UserIdentity.IdType.MAINLAND) {
            if (strict) {
                result = (length == 20 ? true : false) || length == 17;
            } else {
                result = (length >= 17 ? true : false);
            }
        }
        if (idType == UserIdentity.IdType.HK_MACAU) {
            result = length >= 9;
        }
        if (idType == UserIdentity.IdType.TAIWAN) {
            result = length >= 8;
        }
        return result;
    }

    private void openAgreementPage(boolean clickNext) {
        if (getActivity() != null) {
            // With more than one agreement the page gets type 0 and agreementSelectAll false. For
            // example, with three agreements opened from next: type 0, isAgreementSelectAll true,
            // agreementSelectAll false, hasAgreementSelectAll false. With one agreement opened
            // from its link: type 1, false, false, true.
            int agreementType = agreementList.size() > 1 ? 0 : 1;
            boolean agreementSelectAll = clickNext;
            boolean isAgreementSelectAll = clickNext;
            if (agreementList.size() > 1) {
                agreementSelectAll = false;
            }
            boolean hasAgreementSelectAll = !clickNext;
            // Remembered so onActivityResult can tell a next-button opening from a link opening.
            agreementOpenedFromNext = clickNext;
            Intent intent = WithdrawAgreementActivity.createIntent(
                    getActivity(),
                    agreementType,
                    agreementList,
                    isAgreementSelectAll,
                    agreementSelectAll,
                    true,
                    hasAgreementSelectAll,
                    PayConstants.ActionType.BIND_CARD
            );
            startActivityForResult(intent, REQUEST_CODE_AGREEMENT);
            PayUtils.setActivityFadeAnimation(getActivity());
        }
    }

    private boolean isIdentified() {
        // A null userInfo means not identified, so the name and ID fields stay in use.
        if (userInfo == null) {
            return false;
        } else {
            // Only the status "1" counts as identified; authStatus must be non-null when
            // userInfo exists.
            return userInfo.authStatus.equals("1");
        }
    }

    private boolean isLoading() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    private void setLoading(boolean value) {
        if (value) {
            loadingView.setVisibility(View.VISIBLE);
            // The button text is cleared while loading and restored to the confirm text
            // afterwards. The spinner is shown in its place.
            nextButton.setText("");
            setInputsFocusable(false);
            // The host activity must be a BindCardVerifyIDActivity. Its back flag is what the back
            // click listener checks.
            if (getActivity() != null) {
                ((BindCardVerifyIDActivity) getActivity()).setBackDisabled(true);
            }
        } else {
            loadingView.setVisibility(View.GONE);
            nextButton.setText(getString(R.string.tt_cj_pay_pay_agree_protocol_and_confirm));
            setInputsFocusable(true);
            if (getActivity() != null) {
                ((BindCardVerifyIDActivity) getActivity()).setBackDisabled(false);
            }
        }
    }

    /**
     * Turning off both focusable flags stops the fields from taking focus by touch or key while
     * loading.
     */
    private void setInputsFocusable(boolean enabled) {
        nameInput.getEditText().setFocusable(enabled);
        nameInput.getEditText().setFocusableInTouchMode(enabled);

        idInput.getEditText().setFocusable(enabled);
        idInput.getEditText().setFocusableInTouchMode(enabled);

        mobileInput.getEditText().setFocusable(enabled);
        mobileInput.getEditText().setFocusableInTouchMode(enabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing, for both the ID-type selector and the agreement page.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_ID_SELECTOR) {
            // data must be non-null on an OK result from the selector. Choosing the current type
            // returns early, so the typed ID is kept.
            UserIdentity.IdType checked = UserIdentity.IdType.fromCode(data.getStringExtra("param_current_id"));
            if (checked == idType) {
                return;
            }
            idType = checked;
            idTypeText.setText(UserIdentity.IdType.getLocalizedName(mContext, checked));
            // HK/Macau and Taiwan get their own switch; any other returned type falls back to
            // mainland input.
            switch (checked) {
                case HK_MACAU:
                    switchToHkMacauInput();
                    break;
                case TAIWAN:
                    switchToTaiwanInput();
                    break;
                default:
                    switchToMainlandInput();
                    break;
            }
            trackCardTypePageClick();
        } else if (requestCode == REQUEST_CODE_AGREEMENT) {
            // An OK result from the agreement page marks the agreements checked. It continues to
            // submission only when next opened the page.
            agreementCheck.checkAgreement();
            if (agreementOpenedFromNext) {
                checkAndSubmitBindCard();
            }
        }
    }

    private ArrayList<TTCJPayUserAgreement> buildAgreements() {
        ArrayList<TTCJPayUserAgreement> result = new ArrayList<TTCJPayUserAgreement>();
        // Agreements from the intent replace the defaults entirely. The CMB and identity rules
        // below apply only to the built-in list.
        if (bankAgreements != null && !bankAgreements.isEmpty()) {
            result.addAll(bankAgreements);
            return result;
        }

        TTCJPayUserAgreement agreement1 = new TTCJPayUserAgreement();
        agreement1.title = getString(R.string.tt_cj_pay_add_new_bank_card_agreement_service);
        agreement1.content_url = "https://pay.example/activity/protocol/hzAccount";
        agreement1.default_choose = true;

        TTCJPayUserAgreement agreement2 = new TTCJPayUserAgreement();
        agreement2.title = getString(R.string.tt_cj_pay_add_new_bank_card_agreement_privacy);
        agreement2.content_url = "https://pay.example/activity/protocol/privacy";

        TTCJPayUserAgreement agreement3 = new TTCJPayUserAgreement();
        agreement3.title = getString(R.string.tt_cj_pay_add_new_bank_card_agreement_cmb);
        agreement3.content_url = "https://pay.example/activity/protocol/CMB";

        TTCJPayUserAgreement agreement4 = new TTCJPayUserAgreement();
        agreement4.title = getString(R.string.tt_cj_pay_add_new_bank_card_agreement_instant_pay);
        agreement4.content_url = "https://pay.example/activity/protocol/quickpay";

        // Defaults depend on state. For example, an identified user with a CMB card gets two
        // entries, CMB and instant pay; an unidentified user with another card gets service,
        // privacy and instant pay.
        if (!isIdentified()) {
            result.add(agreement1);
            result.add(agreement2);
        }

        if (isCmbCard) {
            result.add(agreement3);
        }
        // The instant-pay agreement is always in the default list.
        result.add(agreement4);
        return result;
    }

    private void showBindError(final String msg, final String code) {
        DialogParams params = new DialogParams();
        params.orderNo = msg;
        // These two codes get a two-button dialog with the wrong-mobile message in place of the
        // server text. All other codes use the server message with a single action button.
        if (code.equals("40091409") || code.equals("40090067")) {
            params.payType = "2";
            params.orderNo = getString(R.string.tt_cj_pay_add_new_bank_card_error_wrong_mobile);
        } else {
            params.payType = "3";
        }
        // Here DialogParams fields carry dialog content: orderNo is the message, merchantId the
        // action text, amount and tradeName the two button texts, and sign the error code.
        params.sign = code;
        params.merchantId = getString(R.string.tt_cj_pay_add_new_bank_card_error_dialog_acknowledge);
        params.amount = getString(R.string.tt_cj_pay_common_dialog_cancel);
        params.status = 1;
        params.tradeName = getString(R.string.tt_cj_pay_add_new_bank_card_go_change);
        params.expireTime = 2;
        showErrorDialog(params, null);
        // The impression reports button number "2" for the two-button layout and "1" otherwise.
        // The message reported is the one actually shown.
        trackErrorImpression(code, params.orderNo, "2".equals(params.payType) ? "2" : "1");
    }

    private void showErrorDialogWithAction(String message, View.OnClickListener listener) {
        DialogParams params = new DialogParams();
        params.orderNo = message;
        // Always a single-action dialog with no error code, so no code tip is added.
        params.payType = "3";
        params.merchantId = getString(R.string.tt_cj_pay_add_new_bank_card_error_dialog_acknowledge);
        showErrorDialog(params, listener);
        trackErrorImpression("", params.orderNo, "1");
    }

    private void showErrorDialog(DialogParams params, final View.OnClickListener listener) {
        if (params == null || getActivity() == null) {
            return;
        }

        String leftPart = params.amount;
        String rightPart = params.tradeName;
        String actionName = params.merchantId;
        String messageTips = "";
        // A tip showing the code is added only when isSpecialErrorCode accepts it. An empty sign
        // from showErrorDialogWithAction goes through the same check.
        if (PayUtils.isSpecialErrorCode(params.sign)) {
            messageTips = getString(R.string.tt_cj_pay_ul_error_code_tips, params.sign);
        }

        // payType "2" keeps the two button texts and drops the action text. Any other value keeps
        // only the action text.
        if ("2".equals(params.payType)) {
            actionName = "";
        } else {
            leftPart = "";
            rightPart = "";
        }
        // The dialog is stored in the field so the click listeners can dismiss it. The listeners
        // track button names "1", "0" and "2".
        dialog = PayUtils.showCommonDialog(
                getActivity(), params.orderNo, messageTips, leftPart, rightPart, actionName,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        trackErrorClick("1");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // This listener moves focus to the mobile field and marks it with the
                        // wrong-mobile error, so the user can re-enter the number.
                        mobileInput.getEditText().requestFocus();
                        mobileInput.showError(getString(R.string.tt_cj_pay_add_new_bank_card_error_wrong_mobile));
                        trackErrorClick("0");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The optional action runs after the dismiss. showErrorDialogWithAction
                        // uses it, for example, to send the user back to the ID field.
                        if (listener != null) {
                            listener.onClick(view);
                        }
                        trackErrorClick("2");
                    }
                }, 0, 0, getResources().getColor(R.color.tt_cj_pay_color_new_blue), false,
                getResources().getColor(R.color.tt_cj_pay_color_new_blue), false,
                getResources().getColor(R.color.tt_cj_pay_color_new_blue), false, R.style.TT_CJ_Pay_Dialog_With_Layer,
                getResources().getColor(R.color.tt_cj_pay_color_gray_202)
        );
        dialog.show();
    }

    private void trackPageImpression() {
        // Sent once from initContent, with the shared identity and password flags.
        Map<String, String> params = buildTrackParams();
        BindCardEventUtils
                .uploadBindPhoneEvent(getContext(), "wallet_addbcard_page_imp", params);
    }

    private void trackInputType(InputField field) {
        // Each field is uploaded at most once. The flag is set to true after every call, so later
        // edits send nothing. Fields missing from the map are never uploaded.
        if (trackedInputs.containsKey(field)) {
            boolean tracked = trackedInputs.get(field);
            if (!tracked) {
                Map<String, String> params = buildTrackParams();
                params.put("input_type", field.getName());
                // The localized ID type is added only for users who still enter an ID.
                if (!isIdentified()) {
                    params.put("type", UserIdentity.IdType.getLocalizedName(getContext(), idType));
                }
                BindCardEventUtils
                        .uploadBindPhoneEvent(getContext(), "wallet_addbcard_page_input", params);
            }
        }
        trackedInputs.put(field, true);
    }

    private void trackNextClick() {
        Map<String, String> params = buildTrackParams();
        if (!isIdentified()) {
            params.put("type", UserIdentity.IdType.getLocalizedName(getContext(), idType));
        }
        BindCardEventUtils
                .uploadBindPhoneEvent(getContext(), "wallet_addbcard_page_next_click", params);
    }

    private void trackCheckTime() {
        Map<String, String> params = buildTrackParams();
        if (!isIdentified()) {
            params.put("type", UserIdentity.IdType.getLocalizedName(getContext(), idType));
        }
        long currentTime = System.currentTimeMillis();
        // For example, a submit at 1000 ms and a response at 1450 ms report "450".
        long loadingTime = currentTime - submitStartTime;
        params.put("loading_time", String.valueOf(loadingTime));
        BindCardEventUtils
                .uploadBindPhoneEvent(getContext(), "wallet_bcard_yaosu_check_time", params);
    }

    private void trackErrorImpression(String errCode, String errDesc, String buttonNumber) {
        // Error events use a fresh map without the identity and password flags from
        // buildTrackParams.
        Map<String, String> params = new HashMap<>();
        params.put("errorCode", errCode);
        params.put("errorDesc", errDesc);
        params.put("button_number", buttonNumber);
        BindCardEventUtils
                .uploadBindPhoneEvent(getContext(), "wallet_addbcard_page_error_imp", params);
    }

    private void trackErrorClick(String buttonName) {
        Map<String, String> params = new HashMap<>();
        params.put("button_name", buttonName);
        BindCardEventUtils
                .uploadBindPhoneEvent(getContext(), "wallet_addbcard_page_error_click", params);
    }

    private void trackAgreementChoose(String status) {
        Map<String, String> params = buildTrackParams();
        params.put("status", status);
        // Agreement events also carry the bind-card action type as their source.
        params.put("source", PayConstants.ActionType.BIND_CARD.getName());
        BindCardEventUtils
                .uploadBindPhoneEvent(getContext(), "wallet_agreement_choose", params);
    }

    private void trackAgreementClick() {
        Map<String, String> params = buildTrackParams();
        params.put("source", PayConstants.ActionType.BIND_CARD.getName());
        // Lists the type of every agreement in agreementList, joined by AgreementListFragment.
        params.put("agreement_type", AgreementListFragment.joinAgreementTypes(agreementList));
        BindCardEventUtils
                .uploadBindPhoneEvent(getContext(), "wallet_agreement_click", params);
    }

    private void trackCardTypeClick() {
        Map<String, String> params = buildTrackParams();
        BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_addbcard_page_cardtype_click", params);
    }

    private void trackCardTypePageImpression() {
        Map<String, String> params = buildTrackParams();
        BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_addbcard_page_cardtype_page_imp", params);
    }

    private void trackCardTypePageClick() {
        Map<String, String> params = buildTrackParams();
        // Reports the newly selected ID type. onActivityResult calls this after idType has already
        // been updated.
        if (!isIdentified()) {
            params.put("type", UserIdentity.IdType.getLocalizedName(getContext(), idType));
        }
        BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_addbcard_page_cardtype_page_click", params);
    }

    private void trackInfoCheck(String type) {
        Map<String, String> params = buildTrackParams();
        // The type value here is the Chinese field label passed in by the info click handlers.
        params.put("type", type);
        BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_addbcard_page_info_check", params);
    }

    private Map<String, String> buildTrackParams() {
        Map<String, String> params = new HashMap<String, String>();
        // needIdentify is "0" only for identified users. haspass is "0" only when pwdStatus is
        // "0", and it requires a non-null userInfo.
        params.put("needIdentify", isIdentified() ? "0" : "1");
        params.put("haspass", userInfo.pwdStatus.equals("0") ? "0" : "1");
        return params;
    }

    /**
     * Each value carries the name sent as input_type and serves as a key in trackedInputs.
     */
    enum InputField {
        ID_CARD("idCard"), USERNAME("userName"), MOBILE("mobile");

        public String getName() {
            return mName;
        }

        private String mName;

        InputField(String name) {
            mName = name;
        }
    }
}
