/*
 * The first step of adding a bank card. The user types a card number on a custom keyboard; once 10
 * digits are in, the page asks the server for the card's bin and checks its bank and card type
 * against the supported-bank list. On next, it sends the bin answer, the setup data and that
 * bank's agreements to the ID-verify activity. initData takes the setup data from the activity
 * intent, fetching it with addCard when its URL params are empty, and starts the bank-list load.
 * The text watcher and the network callbacks share cardNumber, cardBinVerified and binInfo, and
 * these decide whether next is enabled.
 */
package g.channel.union;

import java.util.Map;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.data.TTCJPayUserAgreement;
import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardFirstStepActivity;
import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardSupportedBankListActivity;
import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardVerifyIDActivity;
import com.android.ttcjpaysdk.paymanager.bindcard.data.TTCJPayBankUserAgreementBean;
import com.android.ttcjpaysdk.theme.widget.TTCJPayCustomButton;
import com.android.ttcjpaysdk.view.TTCJPayKeyboardView;
import com.android.ttcjpaysdk.view.TTCJPayPasteAwareEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class BindCardFirstStepFragment extends BaseNetworkFragment implements View.OnClickListener {

  /**
   * FLAG_NO and FLAG_YES are compared with the user's authStatus and pwdStatus, and they are also
   * written as the values of the tracking parameters.
   */
  public static final String FLAG_NO = "0";
  public static final String FLAG_YES = "1";

  // Views
  private RelativeLayout rootView;
  private TextView pageTitleView;
  private TextView subTitleView;
  private TextView discountInfoView;
  private TextView supportedBankView;
  private RelativeLayout bankCardContainer;
  private TTCJPayKeyboardView keyboardView;
  private TTCJPayCustomButton nextButton;
  private ProgressBar loadingView;

  /**
   * Owns the card field's edit text, its error text and the bank label shown once a bin is
   * accepted.
   */
  private InputFieldHolder bankCardInputHelper;
  private KeyboardHelper keyboardHelper;
  private PayDialog dialog;

  // Data
  private CashierApi bindCardApi;
  /**
   * Stays null until the bank-list request answers, on success or failure. While it is null,
   * handleBinResult drops every bin answer.
   */
  private BankListResponse bankCardList;
  /**
   * The last bin answer accepted by applyBinInfo. It is cleared whenever the typed digits change
   * or fall below 10.
   */
  private BankCardInfo binInfo;
  /**
   * Setup data for the bind. Next refuses to go on while its urlParamsMap is null or empty.
   */
  private AgreementResponse bindCardInfo;
  private SecurityInfo userInfo;
  private ActiveInfo activeInfo;

  /**
   * The typed card number with the formatter's spaces removed.
   */
  private String cardNumber;
  private String userName;
  private String identifyFlag;

  /**
   * Mirrors the button's enabled state; the click handler checks it before doing anything on next.
   */
  private boolean nextEnabled = false;
  /**
   * True once a bin answer matched a supported bank. It is also set when a bin query cannot run
   * because the device is offline.
   */
  private boolean cardBinVerified = false;
  /**
   * Keeps a second bank-list request from starting while one is in flight.
   */
  private boolean bankListLoading = false;
  /**
   * Each of these three flags makes its tracking event fire at most once per page.
   */
  private boolean inputTracked = false;
  private boolean binTracked = false;
  private boolean cardBinTracked = false;

  /**
   * The agreements of the matched bank, or the default ones; they are handed to the ID-verify
   * activity.
   */
  private ArrayList<TTCJPayUserAgreement> agreements = new ArrayList<>();

  @Override
  protected int getLayoutId() {
    return R.layout.tt_cj_pay_fragment_bind_card_first_step_layout;
  }

  @Override
  protected void bindViews(View view) {
    // The base class's title view is hidden because this page shows its own title in
    // pageTitleView.
    titleView.setVisibility(View.GONE);
    rootView = view.findViewById(R.id.layout_root_view);
    pageTitleView = view.findViewById(R.id.tv_title);
    subTitleView = view.findViewById(R.id.tv_sub_title);
    discountInfoView = view.findViewById(R.id.tv_discount_info);
    nextButton = view.findViewById(R.id.tv_next_step);
    loadingView = view.findViewById(R.id.iv_loading);
    supportedBankView = view.findViewById(R.id.tv_supported_bank);
    bankCardContainer = view.findViewById(R.id.ll_bank_card_container);
    keyboardView = view.findViewById(R.id.tt_cj_pay_keyboard_view);

    // Next starts disabled, since no card number has been typed yet.
    setNextEnabled(false);
  }

  @Override
  protected void initData() {
    bindCardApi = new CashierApi();

    // 从 Activity 的 Intent 中获取 UL 参数数据
    if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("param_ul_params")) {
      bindCardInfo = (AgreementResponse) getSerializableParam("param_ul_params");
      if (bindCardInfo != null) {
        userInfo = bindCardInfo.agreementInfo;

        // 如果 URL 参数为空，从网络加载
        if (bindCardInfo.urlParamsMap == null || bindCardInfo.urlParamsMap.isEmpty()) {
          // When the intent's setup data has no URL params, it is fetched again from the network,
          // and the event records that this fallback ran.
          loadBindCardInfo();
          BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_bind_card_first_step_back_up", null);
        }
      }
    }

    // The uid is stored in CashierManager only when the setup data carried a non-empty one.
    if (userInfo != null && !TextUtils.isEmpty(userInfo.uid)) {
      CashierManager.getInstance().setUid(userInfo.uid);
    }

    refreshSubTitle();
    // The bank list must load for bin answers to be used, because handleBinResult returns early
    // while bankCardList is null.
    loadBankList();
  }

  private void loadBankList() {
    if (UiUtils.isNetworkAvailable(getContext())) {
      // A request already in flight, or a missing api, means nothing new is sent.
      if (bindCardApi == null || bankListLoading) {
        return;
      }
      RequestCallback bankListCallback = new RequestCallback() {
        @Override
        public void onSuccess(JSONObject response) {
          // Both callbacks build a BankListResponse, so after any answer bankCardList is non-null
          // and onConnectivityChanged will not reload it.
          bankListLoading = false;
          bankCardList = new BankListResponse(response);
        }

        @Override
        public void onFailure(JSONObject response) {
          bankListLoading = false;
          bankCardList = new BankListResponse(response);
        }
      };
      String bankType = "";
      // Only the withdraw sources send bank type "01"; every other source sends an empty type.
      if (BindCardRouter.sourceType == BindCardRouter.WITHDRAW_PAGE || BindCardRouter.sourceType == BindCardRouter.WITHDRAW_CREATE_PAGE) {
        bankType = "01";
      }
      bindCardApi.querySupportBank(bankListCallback, bankType);
      bankListLoading = true;
      return;
    }

    // When offline the in-flight flag is cleared; once the device is back online,
    // onConnectivityChanged retries while bankCardList is still null.
    bankListLoading = false;
  }

  private void loadBindCardInfo() {
    // The order number is cleared first, so a request that fails or is still pending leaves no
    // number from an earlier run.
    BindCardRouter.bizOrderNo = null;

    if (UiUtils.isNetworkAvailable(getContext())) {
      if (bindCardApi == null) {
        return;
      }
      RequestCallback callback = new RequestCallback() {
        @Override
        public void onSuccess(JSONObject response) {
          bindCardInfo = new AgreementResponse(response);
          if (bindCardInfo.urlParamsMap != null) {
            // The bizOrderNo entry of the returned URL params is kept in BindCardRouter for later
            // steps.
            BindCardRouter.bizOrderNo = bindCardInfo.urlParamsMap.get("bizOrderNo");
          }
        }

        @Override
        public void onFailure(JSONObject response) {
          bindCardInfo = new AgreementResponse(response);
        }
      };
      bindCardApi.addCard(getContext(), callback);
    }
  }

  /**
   * isCheck is passed straight to queryCardInfo. shouldGoToNextStep is true only for the next
   * button: then a matched bank opens the ID-verify page, and errors are shown as a toast or a
   * dialog.
   */
  private void queryCardBin(final boolean isCheck, final boolean shouldGoToNextStep) {
    if (UiUtils.isNetworkAvailable(getContext())) {
      RequestCallback binCallback = new RequestCallback() {
        @Override
        public void onSuccess(JSONObject response) {
          BankCardInfo newInfo = new BankCardInfo(response);
          handleBinResult(newInfo, shouldGoToNextStep);
          if (!binTracked) {
            binTracked = true;
            BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_addbcard_first_page_bin_info", buildTrackParams());
          }
        }

        @Override
        public void onFailure(JSONObject response) {
          // A failed query hides the spinner, but the toast appears only on the next-button path,
          // so a silent check from typing shows nothing.
          setLoading(false);
          if (shouldGoToNextStep && getContext() != null) {
            UiUtils.showToast(getContext(), getString(R.string.tt_cj_pay_network_error));
          }
        }
      };

      // The request is sent only when at least 10 digits have been typed; with fewer digits
      // nothing is sent.
      if (bindCardApi != null && !TextUtils.isEmpty(cardNumber) && cardNumber.length() >= 10) {
        bindCardApi.queryCardInfo(getContext(), binCallback, cardNumber, isCheck);
      }

      return;
    }

    // Offline, the bin is marked verified without any server answer. A toast is shown only when
    // the user pressed next.
    setLoading(false);
    cardBinVerified = true;
    if (shouldGoToNextStep) {
      UiUtils.showToast(getContext(), getString(R.string.tt_cj_pay_network_error));
    }
  }

  private void refreshSubTitle() {
    if (userInfo != null) {
      userName = userInfo.mName;
      identifyFlag = userInfo.authStatus;
    }

    // An empty identifyFlag leaves the subtitle as the layout set it.
    if (!TextUtils.isEmpty(identifyFlag)) {
      switch (identifyFlag) {
        case (FLAG_YES): {
          // The name is wrapped in spaces, and the colored span runs from the first space to the
          // last space of the whole string. It therefore covers just the name only when the
          // template itself has no spaces.
          String bindCardInfoTips = getString(R.string.tt_cj_pay_bind_card_info, " " + userName + " ");
          int firstSpaceIndex = bindCardInfoTips.indexOf(" ");
          int lastSpaceIndex = bindCardInfoTips.lastIndexOf(" ");
          subTitleView.setText(AnimationHelper.buildColoredText(bindCardInfoTips, firstSpaceIndex, lastSpaceIndex));
          break;
        }
        case (FLAG_NO):
        default: {
          String bindCardInfoTips = getString(R.string.tt_cj_pay_bind_card_info, getString(R.string.tt_cj_pay_bind_card_info_self));
          subTitleView.setText(bindCardInfoTips);
          break;
        }
      }
    }
  }

  private void showActiveInfo() {
    if (BindCardRouter.sourceType != BindCardRouter.CHECKOUT_PAGE || TextUtils.isEmpty(BindCardRouter.specificCampaignNo)) {
      return;
    }
    if (CashierManager.cashDeskInfo == null) {
      return;
    }

    activeInfo = CashierManager.cashDeskInfo.discountInfo.findCampaign(BindCardRouter.specificCampaignNo);
    if (activeInfo != null) {
      String bankName = activeInfo.frontBankCode;
      String title = getString(R.string.tt_cj_pay_add);
      if (!TextUtils.isEmpty(bankName)) {
        title = title.concat(bankName);
        pageTitleView.setText(title);
      }
      if (!TextUtils.isEmpty(activeInfo.label)) {
        discountInfoView.setVisibility(View.VISIBLE);
        discountInfoView.setText(activeInfo.label);
      }
    } else {
      discountInfoView.setVisibility(View.GONE);
    }
  }

  @Override
  protected void initContent(View view, Bundle savedInstanceState) {
    // The title and back handling are set before the input is built; the forgot-password source
    // then replaces the subtitle that refreshSubTitle set.
    initTitleAndBack();
    initBankCardInput();
    if (BindCardRouter.sourceType == BindCardRouter.FORGOT_PWD_PAGE) {
      String verifyOrAddBankCardTips = getString(R.string.tt_cj_pay_verify_or_add_bank_card_tips, " " + userName + " ");
      int firstSpaceIndex = verifyOrAddBankCardTips.indexOf(" ");
      int lastSpaceIndex = verifyOrAddBankCardTips.lastIndexOf(" ");
      subTitleView.setText(AnimationHelper.buildColoredText(verifyOrAddBankCardTips, firstSpaceIndex, lastSpaceIndex));
    }

    BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_addbcard_first_page_imp", buildTrackParams());
  }

  @Override
  protected void setListeners(View view) {
    rootView.setOnClickListener(this);
    supportedBankView.setOnClickListener(this);
    nextButton.setOnClickListener(this);

    // The keyboard's done key only hides the keyboard; it does not trigger next.
    keyboardView.useDoneKeyboard();
    keyboardView.setOnDoneListener(new TTCJPayKeyboardView.DoneListener() {
      @Override
      public void onDone() {
        hideKeyboard();
      }
    });

    // The receiver registered here is unregistered in onDestroy.
    registerConnectivityReceiver();
  }

  private void initTitleAndBack() {
    if (BindCardRouter.sourceType == BindCardRouter.FORGOT_PWD_PAGE) {
      pageTitleView.setText(R.string.tt_cj_pay_verify_or_add_bank_card);
    } else if (BindCardRouter.sourceType == BindCardRouter.WITHDRAW_CREATE_PAGE) {
      pageTitleView.setText(R.string.tt_cj_pay_withdraw_add_card);
    }

    // Taps are ignored while backDisabled is set, which setInputEnabled does during loading. With
    // digits in the field, an exit dialog is asked for; otherwise the activity leaves directly.
    // The host activity must be a BindCardFirstStepActivity.
    backView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        BindCardFirstStepActivity activity = (BindCardFirstStepActivity) getActivity();
        if (activity != null) {
          if (activity.backDisabled) {
            return;
          }
          if (hasCardNumberInput()) {
            activity.showExitDialog();
          } else {
            activity.navigateAfterExit();
          }
        }
      }
    });
  }

  private void initBankCardInput() {
    keyboardHelper = new KeyboardHelper(true, keyboardView);
    bankCardInputHelper = new InputFieldHolder(bankCardContainer, keyboardHelper);
    bankCardInputHelper.setValidator(InputWatcherFactory.createDigitsWithSpacesValidator());
    bankCardInputHelper.setConfig(new InputFieldHolder.InputConfig(getBankCardHint(), getString(R.string.tt_cj_pay_add_new_bank_card_bank_card_number)));
    final TTCJPayPasteAwareEditText cardEdit = bankCardInputHelper.getEditText();
    cardEdit.setInputType(InputType.TYPE_CLASS_PHONE);
    // The 26-character limit counts the spaces that the formatting watcher inserts, not only the
    // digits.
    cardEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(26)});
    cardEdit.setOnPasteListener(new TTCJPayPasteAwareEditText.PasteListener() {
      @Override
      public boolean onPaste(String content) {
        // Pasted text has its spaces stripped before validation. Valid text replaces the whole
        // field with the caret at the end; invalid text only shows a toast.
        String paste = content.replace(" ", "");
        if (!bankCardInputHelper.isInvalid(paste)) {
          cardEdit.setText(paste);
          cardEdit.setSelection(cardEdit.getText().length());
          return false;
        }

        UiUtils.showToast(getContext(), getString(R.string.tt_cj_pay_invalid_paste));
        return false;
      }
    });
    cardEdit.addTextChangedListener(new SpaceFormatTextWatcher(cardEdit, 26, Arrays.asList(4, 8, 12, 16, 20)) {
      @Override
      public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        if (!inputTracked) {
          inputTracked = true;
          BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_addbcard_first_page_input", buildTrackParams());
        }

        // An invalid value shows an error, but processing goes on, so the digits are still stored
        // and checked below.
        if (bankCardInputHelper.isInvalid(s.toString())) {
          bankCardInputHelper.showError(getString(R.string.tt_cj_pay_add_new_bank_card_can_not_support_bank_card));
        }

        String newCardNumber = s.toString().replaceAll(" ", "");
        // When the digits differ from the last stored ones, the earlier bin acceptance and its
        // label are dropped, so a stale bank is never carried to the next step.
        if (!TextUtils.equals(newCardNumber, cardNumber)) {
          cardBinVerified = false;
          binInfo = null;
          bankCardInputHelper.setLabelShown(false);
        }
        cardNumber = newCardNumber;
        // 银行卡 bin 长度至少为 10 位时才有效
        if (cardNumber.length() >= 10) {
          if (!cardBinVerified) {
            queryCardBin(true, false);
          }
        } else {
          cardBinVerified = false;
          binInfo = null;
          bankCardInputHelper.setLabelShown(false);
          setNextEnabled(false);
          bankCardInputHelper.clearError();
        }
        // Next needs both 14 or more digits and an accepted bin. For example, 13 verified digits
        // keep it off and 16 turn it on. Because the bin answer arrives later, applyBinInfo can
        // also enable next after this line has disabled it.
        if (cardNumber.length() >= 14 && cardBinVerified) {
          setNextEnabled(true);
        } else {
          setNextEnabled(false);
        }
      }
    });
    // Focus and the custom keyboard are attached 300 ms after setup, and only if the activity is
    // still alive by then.
    rootView.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (getActivity() == null || getActivity().isFinishing()) {
          return;
        }

        // 输入框获取焦点，键盘弹出
        cardEdit.requestFocus();
        keyboardHelper.attach(getContext(), bankCardInputHelper.getEditText());
      }
    }, 300);
  }

  private String getBankCardHint() {
    // 若bindCardInfo数据为空，则默认显示添加银行卡
    if (bindCardInfo == null) {
      return getString(R.string.tt_cj_pay_add_bank_card_to_bind);
    }

    // allowTransCardType picks the hint: "1" debit, "2" credit, anything else the general add-card
    // text.
    String type = bindCardInfo.allowTransCardType;
    switch (type) {
      case "1": // 借记卡
        return getString(R.string.tt_cj_pay_add_debit_card);
      case "2": // 信用卡
        return getString(R.string.tt_cj_pay_add_credit_card);
      case "3": // 默认银行卡
      default:
        return getString(R.string.tt_cj_pay_add_bank_card_to_bind);
    }
  }

  private void handleBinResult(BankCardInfo newInfo, boolean shouldGoToNextStep) {
    // An answer is dropped, and the spinner hidden, when the bank list has not loaded yet or the
    // fragment is no longer attached.
    if (newInfo == null || bankCardList == null || !isAdded()) {
      setLoading(false);
      return;
    }

    // Only an answer whose code is CD0000 is checked against the bank list; any other code is
    // treated as a bin error.
    if (newInfo.isCode("CD0000")) {
      String errBankTypeMsg = getBankTypeError(newInfo.cardInfo.cardType);
      if (!TextUtils.isEmpty(errBankTypeMsg)) {
        setLoading(false);
        setNextEnabled(false);
        bankCardInputHelper.showError(errBankTypeMsg);
        BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_addbcard_first_page_error_info", buildTrackParams());
        return;
      }

      // Type "1" is looked up among the debit banks, and "2" or "3" among the credit banks, by
      // bank code. A match stores the bin and loads that bank's agreements. On the next-button
      // path it also opens ID verification and returns.
      switch (newInfo.cardInfo.cardType) {
        case "1":
          if (bankCardList.debitBanks != null) {
            for (BankListResponse.Bank temp : bankCardList.debitBanks) {
              if (temp.bankCode.equals(newInfo.cardInfo.bankCode)) {
                applyBinInfo(newInfo);
                loadAgreements(temp.bankCode);
                if (shouldGoToNextStep) {
                  goToVerifyId();
                  return;
                }
              }
            }
          }
          break;
        case "2":
        case "3":
          if (bankCardList.creditBanks != null) {
            for (BankListResponse.Bank temp : bankCardList.creditBanks) {
              if (temp.bankCode.equals(newInfo.cardInfo.bankCode)) {
                applyBinInfo(newInfo);
                loadAgreements(temp.bankCode);
                if (shouldGoToNextStep) {
                  goToVerifyId();
                  return;
                }
              }
            }
          }
        default:
          break;
      }
    } else {
      // Other codes on the next-button path show a dialog with the server's message, or a default
      // one, and stop. On the silent check path they fall through to the inline error below.
      if (shouldGoToNextStep) {
        String errMsg = getString(R.string.tt_cj_pay_confirm_bank_card_num_correct);
        showErrorDialog(!TextUtils.isEmpty(newInfo.msg) ? newInfo.msg : errMsg, newInfo.code);
        BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_addbcard_first_page_error_info", buildTrackParams());
        return;
      }
    }

    // Reached when no match led on to the next step. If no answer has been accepted, next stays
    // off and the field shows the server's message or the unsupported-card text. For example, a
    // type "1" card whose bank code is not among the debit banks ends here.
    setLoading(false);
    if (!cardBinVerified) {
      BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_addbcard_first_page_error_info", buildTrackParams());
      setNextEnabled(false);
      String errorMsg = getString(R.string.tt_cj_pay_add_new_bank_card_can_not_support_bank_card);
      String finalErrMsg = !TextUtils.isEmpty(newInfo.msg) ? newInfo.msg : errorMsg;
      bankCardInputHelper.showError(finalErrMsg);
    }
  }

  private void loadAgreements(String bankCode) {
    // Only the agreements of the current bank are kept. The defaults are used when none match, and
    // the list stays empty while bindCardInfo is null.
    agreements.clear();
    if (bindCardInfo != null && bindCardInfo.bankAgreements != null) {
      for (TTCJPayBankUserAgreementBean bankAgreement : bindCardInfo.bankAgreements) {
        if (TextUtils.equals(bankCode, bankAgreement.frontBankCode)) {
          agreements.addAll(bankAgreement.agreements);
        }
      }
      // 如果没有找到银行特定协议，使用默认协议
      if (agreements.isEmpty()) {
        agreements.addAll(bindCardInfo.getDefaultAgreements());
      }
    }
  }

  // 校验银行卡是否支持卡种
  private String getBankTypeError(String cardType) {
    // With either list missing, no card type is rejected.
    if (bankCardList.debitBanks == null || bankCardList.creditBanks == null) {
      return "";
    }

    // When exactly one list has entries, only that type is accepted. For example, with only debit
    // banks a type "2" card gets the debit-only message, and with only credit banks even type "3"
    // is rejected. When both lists are empty, every type passes.
    if (bankCardList.debitBanks.isEmpty() || bankCardList.creditBanks.isEmpty()) {
      if (!bankCardList.debitBanks.isEmpty()) {
        if (!cardType.equals("1")) {
          return getString(R.string.tt_cj_pay_debit_card_pls);
        }
      } else if (!bankCardList.creditBanks.isEmpty()) {
        if (!cardType.equals("2")) {
          return getString(R.string.tt_cj_pay_credit_card_pls);
        }
      }
    } else {
      // When both lists have entries, any type other than "1", "2" or "3" is rejected.
      if (!cardType.equals("1")
              && !cardType.equals("2")
              && !cardType.equals("3")) {
        return getString(R.string.tt_cj_pay_add_new_bank_card_can_not_support_bank_card);
      }
    }
    return "";
  }

  private void applyBinInfo(BankCardInfo newInfo) {
    if (!cardBinTracked) {
      cardBinTracked = true;
      BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_addbcard_first_page_cardbin_verif_info", buildTrackParams());
    }
    // Accepting the bin sets the flag that the watcher and goToVerifyId rely on. Next turns on
    // here only when 14 or more digits are already in.
    cardBinVerified = true;
    if (cardNumber.length() >= 14) {
      setNextEnabled(true);
    }
    binInfo = newInfo;
    // The label is the bank name followed by the card-type name, shown with the bank's icon.
    bankCardInputHelper.showLabelWithIcon(newInfo.cardInfo.bankName.concat(newInfo.getCardTypeName(getContext())), newInfo.cardInfo.iconUrl);
  }

  private void setNextEnabled(boolean enabled) {
    nextEnabled = enabled;
    nextButton.setEnabled(nextEnabled);
    // The button is always visible; only its enabled state changes.
    nextButton.setVisibility(View.VISIBLE);
  }

  public boolean hideKeyboard() {
    bankCardInputHelper.getEditText().clearFocus();
    return KeyboardHelper.hide(mContext, keyboardView);
  }

  public boolean hasCardNumberInput() {
    return bankCardInputHelper.getEditText().getText().length() != 0;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (bindCardApi != null) {
      // Pending requests are cancelled so their callbacks do not touch views after the page is
      // destroyed.
      bindCardApi.cancelAll();
    }
    unregisterConnectivityReceiver();
    setNextEnabled(false);
  }

  @Override
  protected void onConnectivityChanged(boolean isOnline) {
    if (isOnline) {
      // When the device comes back online, the bank list is reloaded only if no answer ever
      // arrived; the keyboard is hidden either way.
      if (bankCardList == null) {
        loadBankList();
      }
      KeyboardHelper.hide(mContext, keyboardView);
    }
  }

  public void showDialog(
          String title, String msg,
          String btn1Text, String btn2Text, String btn3Text,
          View.OnClickListener listener1,
          View.OnClickListener listener2,
          View.OnClickListener listener3) {
    if (getActivity() == null) {
      return;
    }
    // The spinner is hidden before the dialog shows, and the dialog is kept in a field so its
    // button can dismiss it.
    setLoading(false);
    dialog = PayUtils.showCommonDialog(
            getActivity(), title, msg,
            btn1Text, btn2Text, btn3Text,
            listener1, listener2, listener3,
            0, 0, getResources().getColor(R.color.tt_cj_pay_color_new_blue), false,
            getResources().getColor(R.color.tt_cj_pay_color_new_blue), false,
            getResources().getColor(R.color.tt_cj_pay_color_new_blue), false,
            R.style.TT_CJ_Pay_Dialog_With_Layer);
    dialog.show();
  }

  public void showErrorDialog(String title, String code) {
    String msg = "";
    // Only codes that PayUtils treats as special add a message that includes the code; others get
    // an empty message.
    if (PayUtils.isSpecialErrorCode(code)) {
      msg = getString(R.string.tt_cj_pay_ul_error_code_tips, code);
    }
    // Only the third button has a label; the first two get empty text and do nothing.
    showDialog(title, msg, "", "", getString(R.string.tt_cj_pay_add_new_bank_card_error_dialog_acknowledge),
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
              }
            },
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
              }
            },
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                dialog.dismiss();
                setLoading(false);
              }
            });
  }

  private void goToVerifyId() {
    // Nothing happens unless a bin was accepted. The bin answer then carries the full digit string
    // and, when known, the user's uid to the ID-verify page.
    if (cardBinVerified) {
      if (binInfo != null) {
        // The full digit string goes to the next screen in the cardNumber field.
        binInfo.cardNumber = cardNumber;
        if (userInfo != null) {
          binInfo.uid = userInfo.uid;
        }
      }
      startActivity(BindCardVerifyIDActivity.createIntent(getContext(), bindCardInfo, binInfo, bindCardInfo.agreementInfo, BindCardRouter.sourceType == BindCardRouter.FORGOT_PWD_PAGE, agreements));
      if (rootView != null) {
        // The spinner is hidden 300 ms after the activity starts, and only if this page is still
        // alive then.
        rootView.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (getActivity() != null && !getActivity().isFinishing()) {
              setLoading(false);
            }
          }
        }, 300);
      } else {
        setLoading(false);
      }
    }
  }

  private void setLoading(boolean isLoading) {
    try {
      // While loading, the button text is replaced by the spinner, and the field, the back icon,
      // the supported-bank link and the activity's back handling are all disabled.
      if (isLoading) {
        loadingView.setVisibility(View.VISIBLE);
        nextButton.setText("");
        setInputEnabled(false);
      } else {
        loadingView.setVisibility(View.GONE);
        nextButton.setText(getString(R.string.tt_cj_pay_next_btn_text));
        setInputEnabled(true);
      }
    } catch (Exception e) {}
  }

  private void setInputEnabled(boolean enabled) {
    bankCardInputHelper.getEditText().setFocusable(enabled);
    bankCardInputHelper.getEditText().setFocusableInTouchMode(enabled);
    backView.setClickable(enabled);
    supportedBankView.setClickable(enabled);
    if (getActivity() != null) {
      ((BindCardFirstStepActivity) getActivity()).setBackDisabled(!enabled);
    }
  }

  private HashMap<String, String> buildTrackParams() {
    HashMap<String, String> params = new HashMap<>();
    if (userInfo != null) {
      // needIdentify is "1" when authStatus is "0", and haspass is "1" unless pwdStatus is "0".
      // For example, authStatus "0" with pwdStatus "1" gives needIdentify=1 and haspass=1. Without
      // userInfo the map stays empty.
      params.put("needIdentify", android.text.TextUtils.equals(FLAG_NO, userInfo.authStatus) ? FLAG_YES : FLAG_NO);
      params.put("haspass", !android.text.TextUtils.equals(FLAG_NO, userInfo.pwdStatus) ? FLAG_YES : FLAG_NO);
    }
    if (activeInfo != null) {
      params.put("active_name", activeInfo.label);
      params.put("active_code", activeInfo.campaignNo);
    }
    return params;
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    // Clicks that UiHelper.isClickValid rejects are dropped before any branch runs.
    if (!UiHelper.isClickValid()) {
      return;
    }

    if (viewId == R.id.tv_supported_bank) {
      BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_addbcard_first_page_support_banklist_click", buildTrackParams());
      startActivity(BindCardSupportedBankListActivity.createIntent(getContext(), bankCardList));
    } else if (viewId == R.id.tv_next_step) {
      if (nextEnabled) {
        hideKeyboard();
        // The next-button path needs setup data with URL params, then a network connection. It
        // shows the spinner and sends a bin query that can open the next step, and the click event
        // is sent whether or not the device is online.
        if (bindCardInfo == null || bindCardInfo.urlParamsMap == null || bindCardInfo.urlParamsMap.isEmpty()) {
          UiUtils.showToast(getContext(), getString(R.string.tt_cj_pay_data_empty));
          return;
        }
        if (UiUtils.isNetworkAvailable(getContext())) {
          setLoading(true);
          queryCardBin(false, true);
        } else {
          UiUtils.showToast(getContext(), getString(R.string.tt_cj_pay_network_error));
        }
        BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_addbcard_first_page_next_click", buildTrackParams());
      }
    } else if (viewId == R.id.layout_root_view) {
      // A tap outside the field hides the keyboard and runs a silent bin check again; with fewer
      // than 10 digits no request is sent.
      this.hideKeyboard();
      queryCardBin(true, false);
    }
  }
}
