/*
 * Collects a real name plus either a TYPE_ALIPAY account (phone number or email) or a bank card
 * number, checks them while the user types, and submits them to the withdraw gateway. Text
 * watchers copy each field into accountName and accountNumber and then call refreshNextButton,
 * which enables the next button only when both fields are filled and the account passes its check.
 * When the agreement checkbox is ticked, the next button submits directly; otherwise it opens the
 * agreement screen, and a RESULT_OK in onActivityResult ticks the box and submits.
 * handleSubmitResult clears the loading state, reports the outcome as an observer event, and on
 * code CD0000 broadcasts a query action and then finishes the activity. The inner EmailSuggestMenu
 * offers completions whenever the account text ends in "@".
 */
package g.channel.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ttcjpaysdk.data.TTCJPayUserAgreement;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawAgreementActivity;
import com.android.ttcjpaysdk.view.TTCJPayKeyboardView;
import com.android.ttcjpaysdk.view.TTCJPayPasteAwareEditText;
import com.android.ttcjpaysdk.view.TTCJPayTextLoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Only TYPE_ALIPAY and TYPE_FAST_ARRIVAL have branches in this class; any other type value leaves
 * accountInput unset and the tip texts unchanged.
 */
public class WithdrawAccountFragment extends BaseIntentFragment {
    public static final int TYPE_ALIPAY = 0;
    public static final int TYPE_FAST_ARRIVAL = 1;

    /**
     * Argument key read once in bindViews; a missing value falls back to TYPE_ALIPAY.
     */
    public static final String KEY_FAST_ARRIVAL_TYPE = "TTCJPayKeyWithdrawFastArrivalTypeParams";
    /**
     * Matched in onActivityResult so that only the agreement screen started by openUserAgreement
     * can tick the checkbox and trigger a submit.
     */
    public static final int REQUEST_CODE_AGREEMENT = 1000;

    // 视图
    private RelativeLayout rootView;
    private ImageView backView;
    private TextView tipOneView;
    private TextView tipTwoView;
    private LinearLayout agreementLayout;

    private FrameLayout checkboxLayout;
    private ImageView checkboxView;
    private TextView checkboxBgView;
    private TextView checkboxTipView;
    private TextView checkboxNoticeView;

    private TextView nextButton;
    private TTCJPayKeyboardView keyboardView;

    private TTCJPayTextLoadingView loadingView;

    private InputFieldHolder nameInput;
    private InputFieldHolder accountInput;

    private EmailSuggestMenu emailMenu;

    /**
     * Mirrors the name field and is null until the first edit, which TextUtils.isEmpty treats as
     * empty.
     */
    private String accountName;
    /**
     * Mirrors the account field; in bank card mode the spaces are stripped before storing, so
     * "6222 0000 1111 2222" is held as 16 digits.
     */
    private String accountNumber;
    private int fastArrivalType;
    /**
     * Set on the first edit of either field, so the input event fires at most once per fragment
     * instance.
     */
    private boolean inputReported;
    /**
     * Screen pixels hidden below the visible window frame, refreshed on every layout pass and read
     * by showEmailMenu to see whether the menu fits above the keyboard.
     */
    private int keyboardOffset;

    /**
     * Kept so that onDestroyView can cancel a submit that is still in flight.
     */
    private RequestCall accountRequest;
    /**
     * Created lazily on the first info click and reused afterwards.
     */
    private PayDialog aliTipDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_withdraw_fast_arrival_layout;
    }

    @Override
    protected void initContent(View rootView, Bundle savedInstanceState) {
    }

    @Override
    protected void bindViews(View rootView) {
        // Read before the views are bound because the tip texts and the account field setup below
        // both branch on it.
        fastArrivalType = getIntParam(KEY_FAST_ARRIVAL_TYPE, TYPE_ALIPAY);

        this.rootView = rootView.findViewById(R.id.tt_cj_pay_withdraw_fast_arrival_root_view);
        // Hidden here and shown by initData through onVisibilityChanged.
        this.rootView.setVisibility(View.GONE);

        backView = rootView.findViewById(R.id.tt_cj_pay_back_view);
        loadingView = rootView.findViewById(R.id.tt_cj_pay_loading_view);
        tipOneView = rootView.findViewById(R.id.tt_cj_pay_tip_one);
        tipTwoView = rootView.findViewById(R.id.tt_cj_pay_tip_two);
        agreementLayout = rootView.findViewById(R.id.tt_cj_pay_agreement);
        checkboxLayout = rootView.findViewById(R.id.tt_cj_pay_pay_checkbox_layout);
        checkboxView = rootView.findViewById(R.id.tt_cj_pay_checkbox);
        checkboxBgView = rootView.findViewById(R.id.tt_cj_pay_checkbox_bg);
        checkboxTipView = rootView.findViewById(R.id.tt_cj_pay_checkbox_tip);
        // Tag 0 means unchecked and 1 means checked; it must be set before any (int) cast of
        // getTag, because unboxing a null tag throws NullPointerException.
        checkboxView.setTag(0);
        checkboxNoticeView = rootView.findViewById(R.id.tt_cj_pay_checkbox_notice);
        nextButton = rootView.findViewById(R.id.tt_cj_pay_next_btn);
        keyboardView = rootView.findViewById(R.id.tt_cj_pay_keyboard_view);

        if (fastArrivalType == TYPE_ALIPAY) {
            tipOneView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_add_ali_account));
            tipTwoView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_input_alipay_account));
        } else if (fastArrivalType == TYPE_FAST_ARRIVAL) {
            tipOneView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_add_fast_arrival_method));
            tipTwoView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_input_bank_card_information));
        }
        // Both input holders must exist before refreshNextButton and before the listeners that
        // dereference accountInput; keyboardView is looked up above because the holders are given
        // it.
        initNameInput(rootView);
        initAccountInput(rootView);
        refreshNextButton();
        // Reported on every bind, so a recreated view reports the impression again.
        reportPageImpression();
    }

    @Override
    protected void initData() {
        // No animation and visible: shows the root that bindViews hid.
        onVisibilityChanged(false, true);
    }

    @Override
    protected void setListeners(View rootView) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    KeyboardHelper.hideSoftInput(mContext);
                    getActivity().onBackPressed();
                }
            }
        });
        checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the tag, the highlight background and the icon together, then
                // re-evaluates the button, which reads the same tag.
                if((int)checkboxView.getTag() == 1) {
                    checkboxView.setTag(0);
                    checkboxBgView.setVisibility(View.GONE);
                    checkboxView.setImageResource(R.drawable.tt_cj_pay_icon_agreement_check_box_normal);
                    refreshNextButton();
                } else {
                    checkboxView.setTag(1);
                    checkboxBgView.setVisibility(View.VISIBLE);
                    checkboxView.setImageResource(R.drawable.tt_cj_pay_icon_agreement_check_box_pressed);
                    refreshNextButton();
                }
            }
        });
        checkboxTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards a tap on the tip text to the checkbox layout, so both toggle through
                // one handler.
                if(checkboxLayout != null) {
                    checkboxLayout.performClick();
                }
            }
        });
        checkboxNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with needCheck true; a RESULT_OK from this screen also submits through
                // onActivityResult.
                openUserAgreement(true);
            }
        });

        keyboardView.setOnKeyListener(new TTCJPayKeyboardView.KeyListener() {
            @Override
            public void onKeyInput(String keyValue) {
                // The custom keyboard only appends to the account field; onDeleteKey does nothing
                // here.
                accountInput.getEditText().append(keyValue);
            }

            @Override
            public void onDeleteKey() {
            }
        });
        keyboardView.useDoneKeyboard();
        keyboardView.setOnDoneListener(new TTCJPayKeyboardView.DoneListener() {
            @Override
            public void onDone() {
                hideKeyboard();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                // Only TYPE_ALIPAY is checked at this point; the bank card's 14 to 21 digit rule
                // lives in refreshNextButton, which governs the button style.
                if (fastArrivalType == TYPE_ALIPAY && !isValidAccount()) {
                    UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_input_legal_alipay_account));
                    return;
                }

                hideInputKeyboards();
                // Unticked: the agreement opens with needCheck false, and a RESULT_OK from it
                // ticks the box and submits without a second tap.
                if((int)checkboxView.getTag() == 1) {
                    submitAccountInfo();
                } else {
                    openUserAgreement(false);
                }
            }
        });

        // 获取键盘弹起高度
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() != null) {
                    // Reapplied on each layout pass so the window is not resized by the soft
                    // keyboard and stays hidden on entry; the measured frame then reflects what
                    // the keyboard covers.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    Rect rect = new Rect();
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    // For example, a 2000 px screen whose visible frame ends at 1400 px gives an
                    // offset of 600; with no keyboard the frame reaches the bottom and the offset
                    // is 0.
                    keyboardOffset = UiUtils.getScreenHeight(getActivity()) - rect.bottom;
                }
            }
        });
    }

    @Override
    public void onNetworkStateChanged(boolean connected) {

    }

    /**
     * 隐藏自定义键盘，并清除待输入框的焦点
     */
    private void hideKeyboard() {
        // Focus is cleared first, so the account field is no longer focused once the custom
        // keyboard closes.
        accountInput.getEditText().clearFocus();
        KeyboardHelper.hide(mContext, keyboardView);
    }

    @Override
    public void onVisibilityChanged(boolean needAnimation, final boolean visible) {
        // A detached fragment has no activity for the animation or the page flag, so nothing
        // changes.
        if (getActivity() == null) {
            return;
        }
        if (needAnimation) {
            // Posted to the view's queue so that the animation starts after pending layout work on
            // rootView.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.animateView(rootView, visible, getActivity(), PayUtils.createEmptyLoading(visible, getActivity()));
                }
            });
        } else {
            if (visible) {
                UiUtils.setPageFlag(-1, getActivity());
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending submit so that its callback is not handled after the view is gone.
        if (accountRequest != null) {
            accountRequest.cancel();
        }
        if (aliTipDialog != null) {
            aliTipDialog.dismiss();
        }
        // Nulling the holders makes initNameInput and initAccountInput build fresh ones against
        // the next view.
        nameInput = null;
        accountInput = null;
    }

    /**
     * 初始化姓名输入框
     */
    private void initNameInput(View rootView) {
        if (rootView == null) {
            return;
        }
        // Holders are created once per view. onDestroyView clears them, so a new view gets new
        // holders.
        if (nameInput == null) {
            nameInput = new InputFieldHolder(rootView.findViewById(R.id.tt_cj_pay_input_element_one_layout), new KeyboardHelper(false, keyboardView));
        }

        InputFieldHolder.InputConfig config = new InputFieldHolder.InputConfig(
                getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_input_actual_name),
                getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_actual_name)
        );

        nameInput.setConfig(config);
        // This validator is what isInvalid consults in the watcher and in the paste check below.
        nameInput.setValidator(InputWatcherFactory.createNameCharsValidator());

        nameInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored before refreshing, so the button state reflects the text that was just
                // entered.
                accountName = s.toString();
                refreshNextButton();

                // Here a true result from isInvalid is treated as invalid input, so it shows the
                // error.
                if (nameInput.isInvalid(s.toString())) {
                    nameInput.showError(getString(R.string.tt_cj_pay_add_new_bank_card_input_name_error));
                } else {
                    nameInput.clearError();
                }

                // Every edit calls this, but inputReported limits it to one event.
                reportInputOnce();
            }
        });

        nameInput.getEditText().setOnPasteListener(new TTCJPayPasteAwareEditText.PasteListener() {
            @Override
            public boolean onPaste(String pasteText) {
                // A paste goes through only when the pasted text itself passes isInvalid,
                // independent of the text already in the field.
                return !nameInput.isInvalid(pasteText);
            }
        });

        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String inputText = nameInput.getEditText().getText().toString();
                    // Empty text is skipped, and only the last character is examined when focus
                    // leaves the field.
                    if (inputText.length() > 0) {
                        char checkChar = inputText.charAt(inputText.length() - 1);
                        // A trailing middle dot (U+00B7), bullet (U+2022) or space shows the name
                        // error; "Ann " fails on blur while " Ann" passes this check.
                        if (checkChar == 0xB7 || checkChar == 0x2022 || checkChar == 0x20) {
                            nameInput.showError(getString(R.string.tt_cj_pay_add_new_bank_card_input_name_error));
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化区分银行卡/支付宝账号的输入框
     */
    private void initAccountInput(View rootView) {
        if (rootView == null) {
            return;
        }
        // Chooses which of the two account setups attaches its watchers to the shared second input
        // layout.
        if (fastArrivalType == TYPE_ALIPAY) {
            initAliAccountInput(rootView);
        } else if (fastArrivalType == TYPE_FAST_ARRIVAL) {
            initBankCardInput(rootView);
        }
    }

    /**
     * 初始化支付宝账号输入
     */
    private void initAliAccountInput(View rootView) {
        if (accountInput == null) {
            accountInput = new InputFieldHolder(rootView.findViewById(R.id.tt_cj_pay_input_element_two_layout), new KeyboardHelper(false, keyboardView));
        }

        InputFieldHolder.InputConfig config = new InputFieldHolder.InputConfig(
                getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_input_ali_account),
                getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_ali_account)
        );
        accountInput.setConfig(config);

        // The info icon on this field opens the lazily built tip dialog.
        accountInput.setInfoClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View clickedView) {
                showAliTip();
            }
        });

        TTCJPayPasteAwareEditText inputEditText = accountInput.getEditText();
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                accountNumber = s.toString();
                // The error is cleared only when the text is empty or valid; invalid text keeps
                // any earlier error, and new errors appear only when focus leaves.
                if (TextUtils.isEmpty(accountNumber) || isValidAccount()) {
                    accountInput.clearError();
                }
                refreshNextButton();

                // The menu shows only while the last character is "@": "tom@" opens it, and typing
                // "tom@a" closes it again.
                if (fastArrivalType == TYPE_ALIPAY && !TextUtils.isEmpty(accountNumber)
                        && "@".equals(accountNumber.substring(accountNumber.length() - 1))) {
                    showEmailMenu();
                } else {
                    dismissEmailMenu();
                }

                reportInputOnce();
            }
        });

        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    return;
                }

                // Errors appear on blur only for non-empty invalid text, so leaving an empty field
                // shows nothing.
                if (!TextUtils.isEmpty(accountNumber) && !isValidAccount()) {
                    accountInput.showError(getString(R.string.tt_cj_pay_withdraw_add_ali_account_error));
                }

                // Refreshed again on blur because the account state may have changed since the
                // last edit.
                refreshNextButton();
            }
        });
    }

    /**
     * 初始化银行卡账号输入
     */
    private void initBankCardInput(View rootView) {
        if (accountInput == null) {
            accountInput = new InputFieldHolder(rootView.findViewById(R.id.tt_cj_pay_input_element_two_layout), new KeyboardHelper(true, keyboardView));
        }

        // Consulted through isInvalid both on paste and on every edit below.
        accountInput.setValidator(InputWatcherFactory.createDigitsWithSpacesValidator());

        InputFieldHolder.InputConfig config = new InputFieldHolder.InputConfig(
                getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_input_bank_card_code),
                getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_bank_card_code)
        );
        accountInput.setConfig(config);

        final TTCJPayPasteAwareEditText codeInput = accountInput.getEditText();
        codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // 26 characters is room for the 21-digit maximum checked in refreshNextButton plus one
        // space at each of the five positions passed to SpaceFormatTextWatcher below.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(26)});

        codeInput.setOnPasteListener(new TTCJPayPasteAwareEditText.PasteListener() {
            @Override
            public boolean onPaste(String pasteText) {
                // Spaces are stripped before the check, so "6222 0000 1111 2222" is tested and set
                // as "6222000011112222".
                String cardNumber = pasteText.replace(" ", "");
                if (!accountInput.isInvalid(cardNumber)) {
                    codeInput.setText(cardNumber);
                    // Moves the cursor to the end of the inserted digits; this branch writes the
                    // text itself and returns false, as the rejecting branch does.
                    codeInput.setSelection(codeInput.getText().length());
                    return false;
                } else {
                    UiUtils.showToast(getActivity(), getString(R.string.tt_cj_pay_invalid_paste));
                    return false;
                }
            }
        });

        codeInput.addTextChangedListener(new SpaceFormatTextWatcher(codeInput, 26, Arrays.asList(4, 8, 12, 16, 20)) {
            @Override
            public void afterTextChanged(Editable s) {
                // The base watcher runs first, so the text read below is what it left in place.
                super.afterTextChanged(s);
                // This watcher only shows the error; it has no branch that clears it.
                if (accountInput.isInvalid(s.toString())) {
                    accountInput.showError(getString(R.string.tt_cj_pay_add_new_bank_card_can_not_support_bank_card));
                }
                // The spaces are removed before storing, so the length checks and the submitted
                // account see digits only. isInvalid above is given the text with its spaces.
                accountNumber = s.toString().replaceAll(" ", "");

                refreshNextButton();
                reportInputOnce();
            }
        });
    }

    private void submitAccountInfo() {
        // Checked again here because onActivityResult calls this method without going through the
        // next button's checks.
        if (TextUtils.isEmpty(accountNumber) || TextUtils.isEmpty(accountName)) {
            return;
        }

        // The merchant id comes from the shared cash desk info, so nothing is sent while that is
        // absent.
        if (CashierManager.withdrawCashDeskInfo == null) {
            return;
        }
        PayRequest requestParam = new PayRequest();
        requestParam.merchant_id = CashierManager.withdrawCashDeskInfo.bankCardInfo.merchant_id;
        requestParam.riskInfo = PayUtils.buildBaseRequest(getActivity(), false);
        requestParam.accountInfo = new AccountInfo();

        // The account type string sent to the server is "alipay" or "quickwithdraw"; any other
        // mode leaves it unset.
        if (fastArrivalType == TYPE_ALIPAY) {
            requestParam.accountInfo.accountType = "alipay";
        } else if (fastArrivalType == TYPE_FAST_ARRIVAL) {
            requestParam.accountInfo.accountType = "quickwithdraw";
        }

        requestParam.accountInfo.account = accountNumber;
        requestParam.accountInfo.accountName = accountName;

        String url = PayUtils.getGatewayUrl(true);
        // The same method name is passed to both the body builder and the header builder; both
        // success and failure callbacks lead to handleSubmitResult.
        accountRequest = RequestSender.send(url, PayUtils.buildPublicParams("tp.cashdesk.with_draw_set_account_info", requestParam.toJsonString(), null),
                PayUtils.buildHeaderParams(url, "tp.cashdesk.with_draw_set_account_info"), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handleSubmitResult(jsonObject);
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject) {
                        handleSubmitResult(jsonObject);
                    }
                });
        // Busy state and loading are set after the request is issued, and handleSubmitResult
        // clears them.
        if (getActivity() != null) {
            ((SingleFragmentActivity2) getActivity()).setBusy(true);
        }
        if (loadingView != null) {
            loadingView.show();
        }
    }

    private void handleSubmitResult(JSONObject result) {
        // Returns before touching the loading view or the busy flag when the fragment is already
        // detached.
        if (getActivity() == null) {
            return;
        }
        // The loading view and button are updated through runOnUiThread so this works on whichever
        // thread the callback arrives.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.hide();
                }
                refreshNextButton();
            }
        });
        // Any payload carrying error_code counts as a failed save and shows the network error
        // toast.
        if (result.has("error_code")) {
            if (getActivity() != null) {
                reportSaveClick("0");
                UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_network_error), Toast.LENGTH_LONG);
            }
        } else if (result.has("response")) {
            JSONObject response = result.optJSONObject("response");
            if (response != null) {
                // Parsed off the UI thread; the result is read only inside the runnable below.
                final ButtonResponse buttonResponse = WithdrawResponseParser.parseButtonResponse(response);
                // 处理结果
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // CD0000 is the success code: the result is reported as "1", the busy flag
                        // is cleared, and card querying starts.
                        if ("CD0000".equals(buttonResponse.code)) {
                            // 绑卡成功
                            if (getActivity() != null) {
                                reportSaveClick("1");
                                ((SingleFragmentActivity2) getActivity()).setBusy(false);
                                // 开始轮询查卡
                                Intent is = new Intent("com.android.ttcjpaysdk.withdraw.start.query.data.action");
                                is.putExtra("is_show_loading", true);
                                // Sent through LocalBroadcastManager, so only receivers registered
                                // in this process see the query action.
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(is);
                                // 延迟退出
                                if (rootView != null) {
                                    // Finishing waits 500 ms and rechecks the activity, because
                                    // the fragment may have detached or the activity may already
                                    // be finishing by then.
                                    rootView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null && getActivity() instanceof SingleFragmentActivity2) {
                                                SingleFragmentActivity2 baseActivity = (SingleFragmentActivity2) getActivity();
                                                if (!baseActivity.isFinishing()) {
                                                    baseActivity.setExitAll(true);
                                                    baseActivity.finish();
                                                }
                                            }
                                        }
                                    }, 500);
                                }
                            }
                        } else {
                            reportSaveClick("0");

                            // showType "1" hands the response data to the activity's dialog
                            // instead of a toast.
                            if (buttonResponse.data != null && "1".equals(buttonResponse.data.showType)) { // 需要显示弹窗
                                if (getActivity() != null) {
                                    ((SingleFragmentActivity2) getActivity()).setBusy(false);
                                    ((SingleFragmentActivity2) getActivity()).showDialog(buttonResponse.data);
                                }
                            } else {// Toast提示异常信息
                                // CD0001 reports result code 108 through CashierManager's pay
                                // callback and then closes every page.
                                if ("CD0001".equals(buttonResponse.code)) {
                                    if (CashierManager.getInstance() != null) {
                                        CashierManager.getInstance().setResultCode(108).notifyPayCallback();
                                    }
                                    PayUtils.finishAllPages(getActivity());
                                } else {
                                    // For any other code, a toast appears only when the server
                                    // sent a message; an empty message shows nothing.
                                    if (!TextUtils.isEmpty(buttonResponse.msg)) {
                                        UiUtils.showToast(mContext, buttonResponse.msg, Toast.LENGTH_LONG);
                                    }
                                }
                            }
                        }
                    }
                });
            } else {
                // A response key that does not hold a JSON object still counts as a failed save.
                reportSaveClick("0");
            }
        } else {
            // A payload with neither key is reported as a failure without any toast.
            reportSaveClick("0");
        }

        // Reached on every path past the detach check, after the result runnables have either run
        // or been queued.
        if (getActivity() != null) {
            ((SingleFragmentActivity2) getActivity()).setBusy(false);
        }
    }

    /**
     * 根据输入是否合法设置按钮是否可点击
     */
    private void refreshNextButton() {
        if (getActivity() == null || nextButton == null) {
            return;
        }

        if((int)checkboxView.getTag() == 0 && !TextUtils.isEmpty(accountName)
                && !TextUtils.isEmpty(accountNumber)) {
            nextButton.setText(getActivity().getResources().getString(R.string.tt_cj_pay_agree_and_continue));
        } else {
            nextButton.setText(getActivity().getResources().getString(R.string.tt_cj_pay_agree_and_continue));
        }

        // validAccount is computed per mode: digit length for bank cards, and the phone or email
        // rule otherwise.
        boolean validAccount;
        if (fastArrivalType == TYPE_FAST_ARRIVAL) {
            // 输入为空 或者 合法长度[14-21]
            validAccount = TextUtils.isEmpty(accountNumber) || accountNumber.length() >= 14 && accountNumber.length() <= 21;
        } else {
            validAccount = isValidAccount();
        }

        // Enabled only when the name is non-empty, the account is non-empty and validAccount
        // holds; for example, a name plus a 13-digit card stays disabled.
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountNumber) || !validAccount) {
            UiUtils.setReconnectStyle(nextButton, false, true, 5);
        } else {
            UiUtils.setReconnectStyle(nextButton, true, true, 5);
        }
    }

    /**
     * 验证输入合法性，包括手机号、邮箱
     */
    private boolean isValidAccount() {
        // Either form is accepted; a null or empty account fails both checks.
        return isPhoneNumber(accountNumber) || isEmailAddress(accountNumber);
    }

    private boolean isPhoneNumber(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }

        // Eleven digits starting with 1, then 3, 5, 7 or 8: "13000000000" matches, while
        // "12000000000" and a 10-digit number do not.
        String pattern = "[1][3578]\\d{9}";

        Matcher m = Pattern.compile(pattern).matcher(account);
        return m.matches();
    }

    private boolean isEmailAddress(String account) {
        // Text without "@" is rejected before any split.
        if(TextUtils.isEmpty(account) || !account.contains("@")) {
            return false;
        }
        // split drops trailing empty parts, so "abc@" gives one part and fails, "@x" fails on its
        // empty first part, and "a@b@c" passes.
        String[] accountArray = account.split("@");
        if(accountArray == null || accountArray.length <= 1 || TextUtils.isEmpty(accountArray[0]) || TextUtils.isEmpty(accountArray[accountArray.length-1])) {
            return false;
        }
        return true;
    }

    /**
     * 支付宝账号提示弹框
     */
    private void showAliTip() {
        if (getActivity() == null) {
            return;
        }
        // Built once and then reused; later calls only show it again if it is hidden.
        if (aliTipDialog == null) {
            aliTipDialog = PayUtils.showCommonDialog(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_ali_account_tip), "", "", "",
                    getActivity().getResources().getString(R.string.tt_cj_pay_i_know), null,
                    null, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The confirm button closes the same reused dialog.
                            if(aliTipDialog != null) {
                                aliTipDialog.dismiss();
                            }
                        }
                    },
                    0, 0, getResources().getColor(R.color.tt_cj_pay_color_new_blue),
                    false, getResources().getColor(R.color.tt_cj_pay_color_new_blue),
                    false, getResources().getColor(R.color.tt_cj_pay_color_new_blue),
                    false, R.style.TT_CJ_Pay_Dialog_With_Layer);
        }
        if (!aliTipDialog.isShowing()) {
            aliTipDialog.show();
        }
    }

    /**
     * 隐藏系统键盘
     */
    private void hideInputKeyboards() {
        if (getActivity() == null) {
            return;
        }
        // Each holder is null-checked because onDestroyView clears both of them.
        if (nameInput != null && nameInput.getEditText() != null) {
            KeyboardHelper.suppressSystemKeyboard(getActivity(), nameInput.getEditText());
        }
        if (accountInput != null && accountInput.getEditText() != null) {
            KeyboardHelper.suppressSystemKeyboard(getActivity(), accountInput.getEditText());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this fragment's agreement request with RESULT_OK counts; a cancel leaves the
        // checkbox as it was.
        if (requestCode == REQUEST_CODE_AGREEMENT && resultCode == Activity.RESULT_OK) {
            checkboxView.setTag(1);
            checkboxBgView.setVisibility(View.VISIBLE);
            checkboxView.setImageResource(R.drawable.tt_cj_pay_icon_agreement_check_box_pressed);
            refreshNextButton();
            // Submitted right after ticking, so accepting the agreement completes the save without
            // another tap.
            submitAccountInfo();
        }
    }

    private void openUserAgreement(boolean needCheck) {
        if (getActivity() == null) {
            return;
        }
        TTCJPayUserAgreement agreement = new TTCJPayUserAgreement();
        // Both modes use the same title resource and differ only in the type parameter of the
        // agreement page address.
        if (fastArrivalType == TYPE_ALIPAY) {
            agreement.title = getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_user_services_agreement_without_quotation_marks);
            agreement.content_url = "https://pay-service.example/cashdesk_withdraw/faq?type=bindAlipay";
        } else if (fastArrivalType == TYPE_FAST_ARRIVAL) {
            agreement.title = getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_user_services_agreement_without_quotation_marks);
            agreement.content_url = "https://pay-service.example/cashdesk_withdraw/faq?type=quickwithdraw";
        }
        ArrayList<TTCJPayUserAgreement> list = new ArrayList<>();
        list.add(agreement);
        // needCheck is passed once negated and once as is, so the two entry points differ in both
        // of those flags.
        Intent intent = WithdrawAgreementActivity.createIntent(getActivity(), 1, list,
                false, !needCheck, true, needCheck, PayConstants.ActionType.WITHDRAW);
        // REQUEST_CODE_AGREEMENT routes the result back to onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_AGREEMENT);
        PayUtils.setActivityFadeAnimation(getActivity());
    }

    /**
     * 页面埋点
     */
    private void reportPageImpression() {
        // Events are sent only when the cash desk info exists and an observer is registered.
        if (getActivity() == null || CashierManager.withdrawCashDeskInfo == null) {
            return;
        }

        Map<String, String> params = WithdrawNavigator.buildEventParams(getActivity(), null);
        if (CashierManager.getInstance().getObserver() != null) {
            // The event name is picked by mode; every value except TYPE_ALIPAY uses the quick
            // payment name.
            CashierManager.getInstance().getObserver().onEvent(fastArrivalType == TYPE_ALIPAY ? "wallet_add_zhifubao_payment_page_imp" : "wallet_add_quick_payment_page_imp", params);
        }
    }

    /**
     * 绑卡结果埋点
     *
     * @param result 1 成功   0 失败
     */
    private void reportSaveClick(String result) {
        if (getActivity() == null || CashierManager.withdrawCashDeskInfo == null) {
            return;
        }

        Map<String, String> params = WithdrawNavigator.buildEventParams(getActivity(), null);
        // "1" marks a successful save and "0" every failure path in handleSubmitResult.
        params.put("result", result);
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent(fastArrivalType == TYPE_ALIPAY ? "wallet_add_zhifubao_payment_page_save_click" : "wallet_add_quick_payment_page_save_click", params);
        }
    }

    /**
     * 输入点击埋点
     */
    private void reportInputOnce() {
        if (getActivity() == null || CashierManager.withdrawCashDeskInfo == null) {
            return;
        }
        // The flag is set before sending, so later edits return here even if no observer was
        // registered.
        if (inputReported) {
            return;
        }
        inputReported = true;

        Map<String, String> params = WithdrawNavigator.buildEventParams(getActivity(), null);
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent(fastArrivalType == TYPE_ALIPAY ? "wallet_add_zhifubao_payment_page_input" : "wallet_add_quick_payment_page_input", params);
        }
    }

    /**
     * 显示邮箱名称建议框
     */
    private void showEmailMenu() {
        if (getActivity() != null && rootView != null) {
            // Posted so that the agreement layout's screen position is read after pending layout.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    agreementLayout.getLocationOnScreen(location);
                    // The menu shows only if the space from the agreement layout's top down to the
                    // keyboard is at least the menu's 162 dp height; for example 2000 − 1200 − 600
                    // = 200 px fits when 162 dp converts to 162 px.
                    if (UiUtils.getScreenHeight(getActivity()) - location[1] - keyboardOffset >= UiUtils.dpToPx(getActivity(), 162)) {
                        // A new instance is created on every trigger, but each one drives the same
                        // menu view found in the layout.
                        emailMenu = new EmailSuggestMenu(getActivity(), rootView,
                                UiUtils.dpToPx(getActivity(), 255),
                                UiUtils.dpToPx(getActivity(), 162),
                                accountNumber);
                        emailMenu.show();
                    } else {
                        // When the menu does not fit, any menu left from an earlier trigger is
                        // hidden.
                        dismissEmailMenu();
                    }
                }
            });
        }
    }

    /**
     * 隐藏邮箱名称建议框
     */
    private void dismissEmailMenu() {
        // Null until the menu is first built, so a dismiss before that does nothing.
        if (emailMenu != null) {
            emailMenu.dismiss();
        }
    }

    /**
     * 邮箱名称建议框
     */
    public class EmailSuggestMenu {
        private Context context;
        private int width;
        private int height;
        private LinearLayout menuRoot;
        /**
         * The account text ending in "@", which each suggested domain is appended to.
         */
        private String accountPrefix;
        private ListView suggestionList;
        private List<String> list;

        /**
         * Reuses the menu view inside parent rather than inflating one; its params are cast to
         * RelativeLayout ones, so that view must sit in a RelativeLayout.
         */
        public EmailSuggestMenu(Context context, View parent, int width, int height, String accountPrefix) {
            this.context = context;
            this.width = width;
            this.height = height;
            this.accountPrefix = accountPrefix;
            this.menuRoot = parent.findViewById(R.id.tt_cj_pay_mail_menu_root_view);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.menuRoot.getLayoutParams();
            lp.width = width;
            lp.height = height;

            // 设置背景shadow
            ShadowUtils.applyShadow(this.menuRoot, Color.parseColor("#ffffff"),
                    UiUtils.dpToPx(getActivity(), 4), Color.parseColor("#4cdedede"),
                    UiUtils.dpToPx(getActivity(), 4), 0, 0);

            // Made visible and filled during construction, so the show call that follows has no
            // further effect.
            this.menuRoot.setVisibility(View.VISIBLE);
            initMenu();
        }

        private void initMenu() {
            suggestionList = this.menuRoot.findViewById(R.id.tt_cj_pay_mail_menu_listview);
            list = new ArrayList<>();

            // Six fixed domains in a fixed order, each appended to the typed prefix.
            list.add(accountPrefix + "163.com");
            list.add(accountPrefix + "qq.com");
            list.add(accountPrefix + "126.com");
            list.add(accountPrefix + "sina.com");
            list.add(accountPrefix + "hotmail.com");
            list.add(accountPrefix + "gmail.com");

            suggestionList.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return list.size();
                }

                @Override
                public Object getItem(int i) {
                    return getSuggestion(i);
                }

                @Override
                public long getItemId(int i) {
                    // The position doubles as the item id because the list never changes after it
                    // is built.
                    return i;
                }

                public String getSuggestion(int i) {
                    return list.get(i);
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // A recycled view is cast to TextView because this adapter only creates
                    // TextViews.
                    TextView textView = (TextView) convertView;
                    if (textView == null) {
                        textView = new TextView(context);
                        textView.setTextColor(Color.parseColor("#222222"));
                        textView.setTextSize(14);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setPadding(UiUtils.dpToPx(context, 20), UiUtils.dpToPx(context, 10),
                                UiUtils.dpToPx(context, 20), UiUtils.dpToPx(context, 10));
                        textView.setSingleLine(true);
                        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        // The maximum width subtracts the 20 dp padding on each side, and long
                        // suggestions are ellipsized in the middle.
                        textView.setMaxWidth(width - UiUtils.dpToPx(context, 40));
                    }

                    // Highlighting starts at the first "@": for "tom@" plus a domain, part 0 is
                    // "tom", so index 3 through the end is colored.
                    String[] splitAccount = getSuggestion(position).split("@");
                    if(splitAccount != null && splitAccount.length > 0) {
                        int beginIndex = splitAccount[0].length();
                        SpannableString markedSuggestString = new SpannableString(getSuggestion(position));
                        if(markedSuggestString.length() > 0) {
                            // An input of just "@" gives an empty first part and index 0, so the
                            // whole suggestion is colored.
                            markedSuggestString.setSpan(new ForegroundColorSpan(Color.parseColor("#f85959")), beginIndex, markedSuggestString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            textView.setText(markedSuggestString);
                        }
                    }
                    textView.setBackgroundResource(R.drawable.tt_cj_pay_bg_mail_menu_item_selector);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Setting the text fires the account watcher; the new text no longer
                            // ends in "@", so the watcher also dismisses the menu.
                            accountInput.getEditText().setText(getSuggestion(position));
                            // Places the cursor after the completed address.
                            accountInput.getEditText().setSelection(getSuggestion(position).length());
                            EmailSuggestMenu.this.dismiss();
                        }
                    });
                    return textView;
                }
            });
        }

        /**
         * Only toggles visibility; the suggestion list stays as built.
         */
        public void show() {
            if (this.menuRoot != null) {
                this.menuRoot.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Hides the shared menu view; a later "@" builds a new instance over it.
         */
        public void dismiss() {
            if (this.menuRoot != null) {
                this.menuRoot.setVisibility(View.GONE);
            }
        }
    }
}
