/*
 * Shows a page for activating a quick-pay bank card the user already holds. It finds the card in
 * the withdraw or checkout state, shows its masked number and a reserved-mobile field, and enables
 * the next button once the number is complete. On entry it sends two requests, one to activate
 * this card and one to bind a new card, and keeps each response for the next button and the
 * bind-new-card link. Whichever response is missing is requested again when connectivity returns.
 * Next either opens the agreement page, whose OK result checks the agreement and submits, or
 * submits directly. The sign-SMS result then opens the verification screen or an error dialog.
 */
package g.channel.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.data.TTCJPayUserAgreement;
import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardActivateCardActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawAgreementActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawPwdOrSmsCodeCheckActivity;
import com.android.ttcjpaysdk.theme.widget.TTCJPayCustomButton;
import com.android.ttcjpaysdk.view.TTCJPayKeyboardView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects to be hosted by BindCardActivateCardActivity, because setLoading casts the activity to
 * that type to block the back action while a request is running.
 */
public class ActivateExistingCardFragment extends BaseNetworkFragment {

    // request code for the agreement page
    private static final int REQUEST_CODE_AGREEMENT = 43;

    /**
     * View fields are filled by bindViews from the fragment layout, and helpers such as
     * mobileInput and agreementCheck are built in initContent.
     */
    private TextView safetyHintView;
    private FrameLayout bankCardContainer;
    private RelativeLayout reservedMobileContainer;
    private TTCJPayKeyboardView keyboardView;
    private TTCJPayCustomButton nextButton;
    private ImageView loadingView;
    private TextView bindNewCardView;
    /**
     * Wraps the reserved-mobile field; its text length and error state decide whether next is
     * enabled.
     */
    private ReservedMobileHolder mobileInput;
    private LinearLayout agreementContainer;
    private RotateAnimation loadingAnimation;
    private CashierApi bindCardService;
    private AgreementViewHolder agreementCheck;
    /**
     * bindCardResult is the response of the activate-card request and is later passed to
     * sendSignSms and the verify intent. newCardResult is the response of the add-card request and
     * is used to start binding a new card. Both stay null until their request answers.
     */
    private AgreementResponse bindCardResult, newCardResult;
    /**
     * Stays null unless loadCardInfo matches the source type and finds the card, and several
     * methods do nothing when it is null.
     */
    private CardInfo cardInfo = null;
    /**
     * Mirrors the enabled state that updateNextButton last set on nextButton, so the click handler
     * can bail out without querying the view.
     */
    private boolean nextEnabled = false;
    private boolean isCmbCard = false;
    /**
     * Guards against sending a second request of the same kind while one is outstanding. The
     * callbacks clear the flag, and so does a call made without network.
     */
    private boolean cardInfoLoading = false;
    private boolean newCardInfoLoading = false;
    /**
     * Ensures the phone-number-input analytics event goes out at most once per fragment instance.
     */
    private boolean phoneInputTracked = false;
    /**
     * agreements holds the card's own agreement list from loadCardInfo. userAgreements is the list
     * actually shown and sent to the agreement page.
     */
    private ArrayList<TTCJPayUserAgreement> agreements;
    private ArrayList<TTCJPayUserAgreement> userAgreements;
    /**
     * Kept in a field so the dialog's click listeners can dismiss the instance that was shown.
     */
    private PayDialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_bind_card_activate_exsiting_card;
    }

    @Override
    protected void bindViews(View view) {
        bankCardContainer = view.findViewById(R.id.fl_bank_card_detail_view);
        reservedMobileContainer = view.findViewById(R.id.rl_reserved_mobile_container);
        keyboardView = view.findViewById(R.id.tt_cj_pay_keyboard_view);
        agreementContainer = view.findViewById(R.id.ll_agreement_container);
        safetyHintView = view.findViewById(R.id.tv_safety_hint);
        nextButton = view.findViewById(R.id.tv_next_step);
        loadingView = view.findViewById(R.id.iv_loading);
        bindNewCardView = view.findViewById(R.id.tv_bind_new_card);
    }

    @Override
    protected void initData() {
        // The service is created before the requests below, because each request method returns
        // early while bindCardService is null.
        bindCardService = new CashierApi();

        // loadCardInfo must run first: requestCardInfo needs cardInfo.cardNo, and buildAgreements
        // reads the agreements and isCmbCard values it sets.
        loadCardInfo();
        requestCardInfo();
        requestNewCardInfo();

        // setupAgreement and openAgreementPage read this list, so they depend on initData having
        // run.
        userAgreements = buildAgreements();
    }

    @Override
    protected void initContent(View view, Bundle savedInstanceState) {
        backView.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_arrow);
        showSafetyHint();
        bindCardItem();
        setupMobileInput();
        setupAgreement();
        setupNextButton();
        setupBindNewCard();
        trackPageView();
    }

    @Override
    protected void setListeners(View view) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        // The keyboard's done key only hides the keyboard; it does not submit.
        keyboardView.useDoneKeyboard();
        keyboardView.setOnDoneListener(new TTCJPayKeyboardView.DoneListener() {
            @Override
            public void onDone() {
                hideKeyboard();
            }
        });

        // Paired with unregisterConnectivityReceiver in onDestroyView; while registered,
        // onConnectivityChanged retries missing responses.
        registerConnectivityReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (bindCardService != null) {
            // Pending requests are cancelled through cancelAll when the view is destroyed.
            bindCardService.cancelAll();
        }

        unregisterConnectivityReceiver();
    }

    private void loadCardInfo() {
        // The withdraw source takes the card from withdrawMethod. The checkout source looks it up by
        // activateCardNo. Any other source leaves cardInfo null.
        if (BindCardRouter.sourceType == BindCardRouter.WITHDRAW_PAGE) {
            if (CashierManager.withdrawMethod != null) {
                cardInfo = CashierManager.withdrawCashDeskInfo != null ? CashierManager.withdrawCashDeskInfo.findQuickPayCard(CashierManager.withdrawMethod.tradeNo) : null;
            }
        } else if (BindCardRouter.sourceType == BindCardRouter.CHECKOUT_PAGE) {
            if (CashierManager.cashDeskInfo != null) {
                cardInfo = CashierManager.cashDeskInfo.findQuickPayCard(BindCardRouter.activateCardNo);
            }
        }

        if (cardInfo != null) {
            // The type check ignores case, so values such as "CMB_DEBIT" or "cmb_credit" both mark
            // a card that adds an extra agreement in buildAgreements.
            if (cardInfo.cardType.toLowerCase().equals("cmb_debit")
                    || cardInfo.cardType.toLowerCase().equals("cmb_credit")) {
                isCmbCard = true;
            }

            // Keeps the card's server agreements; a null or empty list makes buildAgreements fall
            // back to the built-in list.
            agreements = cardInfo.userAgreements;
        }
    }

    public boolean hideKeyboard() {
        // Returns whatever KeyboardHelper.hide reports. Clearing focus is posted to the handler,
        // so it runs after the hide call instead of inside it.
        boolean hidden = KeyboardHelper.hide(mContext, keyboardView);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mobileInput.getEditText().clearFocus();
            }
        });
        return hidden;
    }

    private void showSafetyHint() {
        // With no card, the tail is empty, and the padding spaces below still give two adjacent
        // bounds, so the colored span is empty rather than missing.
        String cardTail = (cardInfo != null) ? cardInfo.cardNoMask : "";
        String hint = getString(R.string.tt_cj_pay_activate_existing_card_info, " " + cardTail + " ");
        // The spaces placed around the masked number make the first and last space in the
        // formatted hint the bounds given to buildColoredText.
        safetyHintView.setText(AnimationHelper.buildColoredText(hint, hint.indexOf(" "), hint.lastIndexOf(" ")));
    }

    private void setupMobileInput() {
        // Without an activity, mobileInput stays null; updateNextButton tolerates that, but other
        // users of mobileInput do not.
        if (getActivity() == null) {
            return;
        }
        String reservedMobile = null;
        // A reserved mobile is used only when the card has a non-empty masked mobile, so the field
        // can start prefilled with that mask.
        if (cardInfo != null && !TextUtils.isEmpty(cardInfo.mobileMask)) {
            reservedMobile = cardInfo.mobileMask;
        }
        final KeyboardHelper keyboardHelper = new KeyboardHelper(true, keyboardView);
        mobileInput = new ReservedMobileHolder(reservedMobileContainer, keyboardHelper, reservedMobile);
        mobileInput.setConfig(new InputFieldHolder.InputConfig(
                getString(R.string.tt_cj_pay_add_new_bank_card_input_reserved_mobile),
                getString(R.string.tt_cj_pay_add_new_bank_card_input_reserved_mobile_label)));
        mobileInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The input event is tracked only while no reserved mask is held, that is, when
                // the user is typing their own number.
                if (mobileInput.getReservedMobile() == null) {
                    trackPhoneInput();
                }
                updateNextButton();
            }
        });
        // Deleting while a reserved mask is shown clears the whole mask instead of one character,
        // so the user types a fresh number.
        keyboardHelper.setDeleteListener(new KeyboardHelper.DeleteListener() {
            @Override
            public void onDelete() {
                mobileInput.clearReservedMobile();
            }
        });
        if (reservedMobile != null) {
            mobileInput.setReservedMobile(reservedMobile);
        }
    }

    private void bindCardItem() {
        BankCardListAdapter.ViewHolder viewHolder = new BankCardListAdapter.ViewHolder();
        viewHolder.cardLayout = bankCardContainer.findViewById(R.id.tt_cj_pay_bank_card_item);
        viewHolder.iconView = bankCardContainer.findViewById(R.id.tt_cj_pay_bank_card_icon);
        viewHolder.titleView = bankCardContainer.findViewById(R.id.tt_cj_pay_bank_card_title);
        viewHolder.quickPayIcon = bankCardContainer.findViewById(R.id.tt_cj_pay_quick_payment_icon);
        viewHolder.typeView = bankCardContainer.findViewById(R.id.tt_cj_pay_bank_card_type);
        viewHolder.mantissaView = bankCardContainer.findViewById(R.id.tt_cj_pay_bank_card_mantissa);
        viewHolder.maskView = bankCardContainer.findViewById(R.id.tt_cj_pay_unable_mask_view);
        if (cardInfo != null) {
            // The card's displayStyle is set to "2" before binding the row, and the row is bound
            // with the last argument false.
            cardInfo.displayStyle = "2";
            BankCardListAdapter.bindItem(viewHolder, cardInfo, getActivity(), false);
        }
    }

    private void setupAgreement() {
        // Built from userAgreements with an empty string and false as the extra arguments; the
        // checkbox starts in the state the holder chooses.
        agreementCheck = new AgreementViewHolder(agreementContainer, userAgreements, "", false);
        agreementCheck.setListener(new AgreementViewHolder.CheckedListener() {
            @Override
            public void onChecked(boolean isChecked) {
                updateNextButton();
                trackAgreementChoose(isChecked ? "1" : "0");
            }

            @Override
            public void onAgreementClick() {
                // Agreement links are ignored while the loading spinner is visible, so the page
                // cannot be opened in the middle of a submit.
                if (isLoading()) {
                    return;
                }
                openAgreementPage(false);
                trackAgreementClick();
            }
        });
    }

    private void updateNextButton() {
        // Next is enabled only when the field text is exactly 13 characters and the holder reports
        // no error. The text may contain spaces, since submitActivate strips them before sending.
        // The button stays visible in both branches and only its enabled state changes.
        if (mobileInput != null && mobileInput.getEditText().length() == 13 && !mobileInput.hasError()) {
            nextEnabled = true;
            nextButton.setEnabled(true);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextEnabled = false;
            nextButton.setEnabled(false);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    private void setupNextButton() {
        nextButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Both guards matter because the click listener still fires on a disabled-looking
                // button through SafeClickListener.
                if (!nextEnabled) {
                    return;
                }
                if (isLoading()) {
                    return;
                }
                hideKeyboard();
                trackClick(getString(R.string.tt_cj_pay_activate_existing_card_confirm));
                // If the agreement is unchecked, the agreement page is opened with showDialog
                // true, and its OK result submits through onActivityResult instead of here.
                if (!agreementCheck.isChecked()) {
                    openAgreementPage(true);
                } else {
                    submitActivate();
                }
            }

        });
    }

    private void setupBindNewCard() {
        bindNewCardView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A missing response or one without urlParamsMap shows the generic data-empty
                // error with code "-1", which takes the single-button branch of showError.
                if (isCardInfoEmpty(newCardResult)) {
                    showError(getString(R.string.tt_cj_pay_data_empty), "-1");
                    return;
                }

                trackClick(getString(R.string.tt_cj_pay_activate_existing_card_bind_new_card));
                BindCardRouter.startBindCardWithOrder(mContext, newCardResult);
                PayUtils.setActivityAddAnimation(getActivity());
            }
        });
    }

    /**
     * Loading state is read from the spinner's visibility rather than kept in a flag, so
     * setLoading is the only place that changes it.
     */
    private boolean isLoading() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    private void startLoadingAnimation() {
        if (loadingAnimation == null) {
            // Created once and reused: one turn of 360 degrees over 500 ms.
            loadingAnimation = AnimationHelper.createRotateAnimation(500L, 360.0F);
        }
        loadingView.startAnimation(loadingAnimation);
    }

    private void setLoading(boolean enabled) {
        if (enabled) {
            loadingView.setVisibility(View.VISIBLE);
            // The button text is blanked so the spinner drawn over the button is not covered by
            // the label; the branch below restores the label.
            nextButton.setText("");
            startLoadingAnimation();
            // Focus on the mobile field is turned off during loading so the number cannot change
            // while the request is in flight.
            setInputFocusable(false);
            if (getActivity() != null) {
                ((BindCardActivateCardActivity) getActivity()).setBackDisabled(true);
            }
        } else {
            loadingView.setVisibility(View.GONE);
            nextButton.setText(getString(R.string.tt_cj_pay_activate_existing_card_confirm));
            loadingView.clearAnimation();
            setInputFocusable(true);
            if (loadingAnimation != null) {
                loadingAnimation.cancel();
            }
            if (getActivity() != null) {
                ((BindCardActivateCardActivity) getActivity()).setBackDisabled(false);
            }
        }
    }

    private void setInputFocusable(boolean enabled) {
        mobileInput.getEditText().setFocusable(enabled);
        mobileInput.getEditText().setFocusableInTouchMode(enabled);
    }

    private void requestCardInfo() {
        if (UiUtils.isNetworkAvailable(getContext())) {
            // A request already pending, or a service that does not exist yet, stops a duplicate
            // call.
            if (bindCardService == null || cardInfoLoading) {
                return;
            }

            RequestCallback callback = new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    cardInfoLoading = false;
                    // Failure responses are wrapped the same way as successes, so a failed call
                    // still leaves a non-null result. isCardInfoEmpty then decides by urlParamsMap
                    // whether a retry is needed.
                    bindCardResult = new AgreementResponse(response);
                }

                @Override
                public void onFailure(JSONObject response) {
                    cardInfoLoading = false;
                    bindCardResult = new AgreementResponse(response);
                }
            };
            if (cardInfo != null) {
                bindCardService.activateStockCard(getContext(), callback, cardInfo.cardNo);
            }
            // The flag is set even when cardInfo is null and no call was made.
            cardInfoLoading = true;
        } else {
            // Without network, the flag is cleared so onConnectivityChanged can send the request
            // later.
            cardInfoLoading = false;
        }
    }

    private void requestNewCardInfo() {
        if (UiUtils.isNetworkAvailable(getContext())) {
            if (bindCardService == null || newCardInfoLoading) {
                return;
            }

            RequestCallback callback = new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    newCardInfoLoading = false;
                    newCardResult = new AgreementResponse(response);
                }

                @Override
                public void onFailure(JSONObject response) {
                    newCardInfoLoading = false;
                    newCardResult = new AgreementResponse(response);
                }
            };
            // The add-card request needs no card data, so it is sent whenever network is available
            // and none is pending.
            bindCardService.addCard(getContext(), callback);
            newCardInfoLoading = true;
        } else {
            newCardInfoLoading = false;
        }
    }

    private void submitActivate() {
        if (getActivity() == null) {
            return;
        }
        // Without a card there is nothing to activate, and loading is never shown.
        if (cardInfo == null) {
            return;
        }
        setLoading(true);
        // The identity sent for signing is filled with the card's frontBankCodeName, its cardNo
        // and the typed number with all spaces removed, in the fields shown below.
        final UserIdentity verifyParams = new UserIdentity();
        verifyParams.birthday = cardInfo.frontBankCodeName;
        verifyParams.mobile = cardInfo.cardNo;
        verifyParams.email = mobileInput.getText2().replaceAll(" ", "");
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Success and failure go through the same handler; it inspects the JSON itself
                // rather than relying on which callback fired.
                handleActivateResult(response, verifyParams);
            }

            @Override
            public void onFailure(JSONObject response) {
                handleActivateResult(response, verifyParams);
            }
        };
        // If the service is gone, the spinner set above stays on, since only handleActivateResult
        // turns it off.
        if (bindCardService != null) {
            bindCardService.sendSignSms(bindCardResult, verifyParams, callback);
        }
    }

    private void handleActivateResult(JSONObject response, final UserIdentity params) {
        // The spinner is removed 400 ms later, and only if the activity is still alive and not
        // finishing, so the page does not flicker when the next screen opens.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    setLoading(false);
                }
            }
        }, 400);
        // Reset first, so a failed attempt never leaves an order number from an earlier success.
        BindCardRouter.bizOrderNo = null;
        if (response != null) {
            // An error_code entry only adds a network-error toast; parsing of retCode and retMsg
            // continues after it.
            if (response.has("error_code")) {
                if (getActivity() != null) {
                    UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_network_error));
                }
            }
            String retCode = response.optString("retCode");
            String retMsg = response.optString("retMsg");

            try {
                // "0000" marks success. A success without a token makes getString throw, and the
                // catch then skips navigation silently.
                if ("0000".equals(retCode)) {
                    String token = response.getString("token");
                    // The order number comes from the activate-card response's urlParamsMap, so a
                    // success requires bindCardResult to be present.
                    BindCardRouter.bizOrderNo = bindCardResult.urlParamsMap.get("bizOrderNo");

                    mContext.startActivity(WithdrawPwdOrSmsCodeCheckActivity.createIntentFromVerify(mContext, bindCardResult, params, token, false));
                    PayUtils.setActivityFadeAnimation((Activity) mContext);
                } else if (!TextUtils.isEmpty(retMsg)) {
                    showError(retMsg, retCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onConnectivityChanged(boolean isActive) {
        // Only the regained-connection case acts, and each request is sent again only if its
        // response is missing or has no urlParamsMap.
        if (isActive) {
            if (isCardInfoEmpty(bindCardResult)) {
                requestCardInfo();
            }
            if (isCardInfoEmpty(newCardResult)) {
                requestNewCardInfo();
            }
        }
    }

    public void showError(String msg, String code) {
        DialogParams dialogParams = new DialogParams();
        // DialogParams fields are reused as carriers: orderNo holds the message and the other
        // fields hold button labels.
        dialogParams.orderNo = msg;
        // These two codes replace the server message with the wrong-mobile text and select payType
        // "2", the two-button variant; any other code, including "-1", gives payType "3".
        if (code.equals("40091409") || code.equals("40090067")) {
            dialogParams.payType = "2";
            dialogParams.orderNo = getString(R.string.tt_cj_pay_add_new_bank_card_error_wrong_mobile);
        } else {
            dialogParams.payType = "3";
        }
        dialogParams.merchantId = getString(R.string.tt_cj_pay_add_new_bank_card_error_dialog_acknowledge);
        dialogParams.amount = getString(R.string.tt_cj_pay_common_dialog_cancel);
        dialogParams.status = 1;
        dialogParams.tradeName = getString(R.string.tt_cj_pay_add_new_bank_card_go_change);
        dialogParams.expireTime = 2;
        showDialog(dialogParams);
    }

    public void showDialog(DialogParams dialogParams) {
        if (dialogParams == null) {
            return;
        }
        if (getActivity() == null)
            return;

        String amount = dialogParams.amount;
        String payType = dialogParams.tradeName;
        String merchant = dialogParams.merchantId;
        // For payType "2", amount and tradeName (cancel and go-change) are kept and merchant is
        // blanked. Otherwise the reverse happens, leaving only the acknowledge label.
        if ("2".equals(dialogParams.payType)) {
            merchant = "";
        } else {
            amount = "";
            payType = "";
        }

        dialog = PayUtils.showCommonDialog(getActivity(), dialogParams.orderNo, "", amount, payType, merchant,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This listener moves focus to the mobile field and shows the wrong-mobile
                        // error there, so the user can correct the number.
                        dialog.dismiss();
                        mobileInput.getEditText().requestFocus();
                        mobileInput.showError(getString(R.string.tt_cj_pay_add_new_bank_card_error_wrong_mobile));
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, 0, 0, getResources().getColor(R.color.tt_cj_pay_color_new_blue), false, getResources().getColor(
                        R.color.tt_cj_pay_color_new_blue), false, getResources().getColor(
                        R.color.tt_cj_pay_color_new_blue), false, R.style.TT_CJ_Pay_Dialog_With_Layer);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, including a back press on the agreement page, leaves the
        // checkbox and page unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case ActivateExistingCardFragment.REQUEST_CODE_AGREEMENT:
                // Checking the box before submitting keeps the page consistent if the submit fails
                // and the user retries with next.
                agreementCheck.checkAgreement();
                // submitActivate does not check nextEnabled, so this path relies on the page
                // having been opened from the click handler or a link.
                submitActivate();
                break;
            default:
                break;
        }
    }

    private void openAgreementPage(boolean showDialog) {
        if (getActivity() != null) {
            int index;
            boolean firstCheckNeedTip;
            // With several agreements, the page opens at index 0 without the first-check tip. With
            // one, it opens at index 1 and shows the tip only when called from next. For example,
            // a CMB card without server agreements gets two entries and index 0, and any other
            // such card gets one entry and index 1.
            if (userAgreements.size() > 1) {
                index = 0;
                firstCheckNeedTip = false;
            } else {
                index = 1;
                firstCheckNeedTip = showDialog;
            }
            // showDialog is also passed negated, so a page opened from a link and one opened from
            // next are configured oppositely.
            Intent intent = WithdrawAgreementActivity.createIntent(getActivity(), index, userAgreements, showDialog,
                    firstCheckNeedTip, true, !showDialog, PayConstants.ActionType.ACTIVATE_CARD);
            startActivityForResult(intent, REQUEST_CODE_AGREEMENT);
            PayUtils.setActivityFadeAnimation(getActivity());
        }
    }

    private ArrayList<TTCJPayUserAgreement> buildAgreements() {
        ArrayList<TTCJPayUserAgreement> userAgreements = new ArrayList<>();
        // Server-supplied agreements take precedence and are copied into a new list; the built-in
        // entries are used only when none came with the card.
        if (agreements != null && !agreements.isEmpty()) {
            userAgreements.addAll(agreements);
            return userAgreements;
        }

        TTCJPayUserAgreement userAgreement1 = new TTCJPayUserAgreement();
        userAgreement1.title = getString(R.string.tt_cj_pay_add_new_bank_card_agreement_cmb);
        userAgreement1.content_url = "https://tp-pay.snssdk.com/activity/protocol/CMB";
        TTCJPayUserAgreement userAgreement2 = new TTCJPayUserAgreement();
        userAgreement2.title = getString(R.string.tt_cj_pay_add_new_bank_card_agreement_instant_pay);
        userAgreement2.content_url = "https://tp-pay.snssdk.com/activity/protocol/quickpay";

        // The CMB agreement comes first, and only for CMB cards; the instant-pay agreement is
        // always added, so the fallback list holds one or two entries.
        if (isCmbCard) {
            userAgreements.add(userAgreement1);
        }
        userAgreements.add(userAgreement2);
        return userAgreements;
    }

    /**
     * Treats a response as usable only when it parsed into a urlParamsMap; both the retry logic
     * and bind-new-card depend on this test.
     */
    private boolean isCardInfoEmpty(AgreementResponse info) {
        return info == null || info.urlParamsMap == null;
    }

    private void trackPageView() {
        if (getActivity() != null) {
            // Tracking is skipped when withdrawCashDeskInfo is null. The event is sent only if an
            // observer exists.
            if (CashierManager.withdrawCashDeskInfo == null || CashierManager.withdrawMethod == null) {
                return;
            }

            Map<String, String> params = WithdrawNavigator.buildSourceParams(getActivity());
            params.put("bank_name", CashierManager.withdrawMethod.title);
            if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
                CashierManager.getInstance().getObserver().onEvent("wallet_bcard_activate_page_imp", params);
            }
        }
    }

    private void trackPhoneInput() {
        if (getActivity() != null) {
            if (CashierManager.withdrawCashDeskInfo == null || CashierManager.withdrawMethod == null) {
                return;
            }

            // The flag is set only after the event is actually handed to an observer, so a missing
            // observer lets a later keystroke try again.
            if (!phoneInputTracked) {
                Map<String, String> params = WithdrawNavigator.buildSourceParams(getActivity());
                params.put("bank_name", CashierManager.withdrawMethod.title);
                if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
                    CashierManager.getInstance().getObserver().onEvent("wallet_bcard_activate_page_phonenumber_input", params);
                    phoneInputTracked = true;
                }
            }
        }
    }

    private void trackClick(String buttonName) {
        if (getActivity() != null) {
            // Unlike the page view, click tracking needs only the desk info, since it sends no
            // bank name.
            if (CashierManager.withdrawCashDeskInfo == null) {
                return;
            }
            Map<String, String> params = WithdrawNavigator.buildSourceParams(getActivity());
            params.put("button_name", buttonName);
            if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
                CashierManager.getInstance().getObserver().onEvent("wallet_bcard_activate_page_click", params);
            }
        }
    }

    private void trackAgreementChoose(String status) {
        if (getActivity() != null) {
            if (CashierManager.withdrawCashDeskInfo == null) {
                return;
            }
            // status is "1" for checked and "0" for unchecked, as passed by the checkbox listener.
            Map<String, String> params = WithdrawNavigator.buildSourceParams(getActivity());
            params.put("status", status);
            if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
                CashierManager.getInstance().getObserver().onEvent("wallet_agreement_choose", params);
            }
        }
    }

    private void trackAgreementClick() {
        if (getActivity() != null) {
            if (CashierManager.withdrawCashDeskInfo == null) {
                return;
            }
            Map<String, String> params = WithdrawNavigator.buildSourceParams(getActivity());
            // This event goes through BindCardEventUtils rather than the observer, and its
            // agreement_type lists all shown agreements as joined by AgreementListFragment.
            params.put("agreement_type", AgreementListFragment.joinAgreementTypes(userAgreements));
            BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_agreement_click", params);
        }
    }

}
