/*
 * Runs a checkout activity that shows one payment page at a time, picked by selectedIndex.
 * createPage builds the page for that index, reports it through reportResult and keeps it in a
 * field of the matching type. currentFragment is the shared hook: the broadcast receiver and the
 * reset and callback helpers act on it only when it is a PaymentConfirmFragment. The callback and
 * reset helpers read CashierManager's singleton result and its static cashDeskInfo, set result
 * codes and return to the first page. A single lazily built dialog, firstSubscription, asks
 * whether to leave, and several helpers dismiss it.
 */
package com.android.ttcjpaysdk.ttcjpayactivity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import g.channel.union.AgreementDetailFragment;
import g.channel.union.AgreementListFragment;
import g.channel.union.BalanceFragment;
import g.channel.union.BaseIntentFragment;
import g.channel.union.BaseTradeActivity;
import g.channel.union.CashierManager;
import g.channel.union.EventSubscriber;
import g.channel.union.Keep2;
import g.channel.union.PassWordFragment;
import g.channel.union.PayDialog;
import g.channel.union.PaymentConfirmFragment;
import g.channel.union.PayProcessManager;
import g.channel.union.PayUtils;
import g.channel.union.PaymentMethodFragment;
import g.channel.union.PaymentView;
import g.channel.union.QuickPayFragment;
import g.channel.union.R;
import g.channel.union.ResultFragment;
import g.channel.union.SmsVerificationFragment;
import java.util.Map;

@Keep2
public class TTCJPayCheckoutCounterActivity extends BaseTradeActivity
  implements EventSubscriber, PaymentView
{
  private volatile boolean hasQuickPay = false;
  /**
   * Cleared by resetState2; nothing shown here sets it to true.
   */
  private volatile boolean isLoaded;
  private PaymentConfirmFragment cashierFragment;
  /**
   * Field names do not match the types: this one holds a PaymentMethodFragment, and the next holds
   * a PassWordFragment. Each page field keeps the latest page of its type and is replaced whenever
   * createPage runs for that index.
   */
  private PaymentMethodFragment balanceFragment;
  private PassWordFragment balanceFragment2;
  private QuickPayFragment quickPayFragment;
  private SmsVerificationFragment cardListFragment;
  private BalanceFragment balanceFragment3;
  private AgreementListFragment discountHelper;
  private AgreementDetailFragment errorPresenter;
  private ResultFragment resultFragment;
  /**
   * The return-confirmation dialog, built once in showReturnDialog and reused. resetPayView and
   * resetState2 dismiss it, but it is never cleared to null.
   */
  private PayDialog firstSubscription;
  private PayDialog secondDialog;
  private String payInfo;
  /**
   * Passed to each new PaymentMethodFragment in case 1 of createPage.
   */
  private String payMethodType = "allPayment";
  private int selectedIndex = 0;
  /**
   * Read by the receiver, resetPayView and handleCallbackResult, which cast it only after an
   * instanceof check.
   */
  private Fragment currentFragment = null;

  class ExecuteDoneReceiver extends BroadcastReceiver
  {
    private ExecuteDoneReceiver()
    {
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      // Loading is dismissed only when this action arrives while the current page is a
      // PaymentConfirmFragment; anything else is ignored.
      if (("com.android.ttcjpaysdk.ttcjpayactivity.notify.create.interface.execute.done.action".equals(paramIntent.getAction())) && (TTCJPayCheckoutCounterActivity.this.currentFragment != null) && ((TTCJPayCheckoutCounterActivity.this.currentFragment instanceof PaymentConfirmFragment)))
        ((PaymentConfirmFragment)TTCJPayCheckoutCounterActivity.this.currentFragment).dismissLoading();
    }
  }

  private BaseIntentFragment createPage()
  {
    switch (this.selectedIndex)
    {
    default:
      return null;
    case 0:
      // Case 0 is the only page that passes 300 as the last argument; every other case passes 0.
      reportResult("#4D000000", 0, getPayType(), 300);
      this.cashierFragment = new PaymentConfirmFragment();
      return this.cashierFragment;
    case 1:
      reportResult("#4D000000", 1, getPayType(), 0);
      this.balanceFragment = new PaymentMethodFragment();
      this.balanceFragment.setPayType(this.payMethodType);
      return this.balanceFragment;
    case 2:
      reportResult("#4D000000", 2, getPayType(), 0);
      this.balanceFragment2 = new PassWordFragment();
      return this.balanceFragment2;
    case 3:
      reportResult("#4D000000", 3, getPayType(), 0);
      this.quickPayFragment = new QuickPayFragment();
      return this.quickPayFragment;
    case 4:
      reportResult("#4D000000", 4, getPayType(), 0);
      this.cardListFragment = new SmsVerificationFragment();
      return this.cardListFragment;
    case 5:
      reportResult("#4D000000", 5, getPayType(), 0);
      this.balanceFragment3 = new BalanceFragment();
      return this.balanceFragment3;
    case 6:
      reportResult("#4D000000", 6, getPayType(), 0);
      this.discountHelper = new AgreementListFragment();
      return this.discountHelper;
    case 7:
      reportResult("#4D000000", 7, getPayType(), 0);
      this.errorPresenter = new AgreementDetailFragment();
      // The agreement detail page gets the activity's page URL and trade number before it is
      // returned.
      this.errorPresenter.setUrlAndTitle(getPageUrl(), getTradeNo());
      return this.errorPresenter;
    // Case 8 has no body, so it falls out of the switch into the code below. For example, index 8
    // yields a ResultFragment, while 9 or -1 hits default and returns null.
    case 8:
    }
    reportResult("#4D000000", 8, getPayType(), 0);
    this.resultFragment = new ResultFragment();
    return this.resultFragment;
  }

  private void reportCloseClick()
  {
    // All three links are checked so the nested bankCardInfo reads cannot throw; if any is
    // missing, no event is sent.
    if ((CashierManager.getInstance().getObserver() != null) && (CashierManager.cashDeskInfo != null) && (CashierManager.cashDeskInfo.bankCardInfo != null))
    {
      Map<String, String> localMap = PayUtils.buildBaseParams(this, "", getPayType(), CashierManager.cashDeskInfo.bankCardInfo.appId, CashierManager.cashDeskInfo.bankCardInfo.merchant_id);
      // Adds a fixed button_name label to the base parameters built from the pay type, app id and
      // merchant id.
      localMap.put("button_name", "关闭");
      CashierManager.getInstance().getObserver().onEvent("wallet_sms_check_halfscreen_page_click", localMap);
    }
  }

  private void resetPayView()
  {
    if (this.firstSubscription != null)
      this.firstSubscription.dismiss();
    setSelected(false);
    setCheckable(false);
    if ((this.currentFragment != null) && ((this.currentFragment instanceof PaymentConfirmFragment)))
      ((PaymentConfirmFragment)this.currentFragment).resetPayState();
  }

  private void handleCallbackResult()
  {
    setSelected(false);
    setCheckable(false);
    // The constant is on the left of each equals below, so a missing service or code value just
    // fails the match.
    String str1 = (String)CashierManager.getInstance().getResult().getCallBackInfo().get("service");
    String str2 = (String)CashierManager.getInstance().getResult().getCallBackInfo().get("code");
    // Example: service "12" with code "1" sets result code 104 and goes back to page 1. Service
    // "17" with any code takes the longer path below. Any other service only clears the selected
    // and checkable flags.
    if (("12".equals(str1)) && ("1".equals(str2)))
    {
      CashierManager.getInstance().setResultCode(104).setCallbackInfo(PayUtils.getCallbackParams(this));
      backToFirstPage(1);
      return;
    }
    if (!"17".equals(str1))
      return;
    CashierManager.getInstance().setResultCode(104).setCallbackInfo(PayUtils.getCallbackParams(this));
    // Falls back to "quickpay" when cashDeskInfo, payChannels or defaultPayType is null or empty.
    String str3 = ((CashierManager.cashDeskInfo != null) && (CashierManager.cashDeskInfo.payChannels != null) && (!TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.defaultPayType))) ? CashierManager.cashDeskInfo.payChannels.defaultPayType : "quickpay";
    setPayType(str3);
    // Only a confirm page reloads its pay items, with the flag set to true, before the jump back.
    if ((this.currentFragment != null) && ((this.currentFragment instanceof PaymentConfirmFragment)) && (CashierManager.cashDeskInfo != null))
    {
      ((PaymentConfirmFragment)this.currentFragment).getSelectedPayment();
      ((PaymentConfirmFragment)this.currentFragment).loadPayItems(CashierManager.cashDeskInfo.payChannels, true);
    }
    backToFirstPage(1);
  }

  private void resetState2()
  {
    if (this.firstSubscription != null)
      this.firstSubscription.dismiss();
    setSelected(false);
    setCheckable(false);
    // Also resets the status and marks the activity as not loaded, unlike resetPayView, which
    // instead resets the confirm page's pay state.
    setStatusWithFlag(-1, 3, false, true);
    this.isLoaded = false;
  }

  /**
   * Despite its name, it reports no event. It disables checking and stores result code 104 with
   * the current callback parameters.
   */
  private void reportPayEvent()
  {
    setCheckable(false);
    CashierManager.getInstance().setResultCode(104).setCallbackInfo(PayUtils.getCallbackParams(this));
  }

  private void showReturnPage()
  {
    setSelected(false);
    setCheckable(false);
    showReturnDialog();
  }

  private void showReturnDialog()
  {
    // The dialog is built only on the first call. Later calls reuse it with the same listeners and
    // texts.
    if (this.firstSubscription == null)
    {
      String str1 = getResources().getString(R.string.tt_cj_pay_is_return);
      String str2 = getResources().getString(R.string.tt_cj_pay_retry);
      String str3 = getResources().getString(R.string.tt_cj_pay_return);
      View.OnClickListener local1 = new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          // This listener only drops the current pay processor and closes the dialog, so the user
          // stays on the counter.
          PayProcessManager.getInstance().removeProcessor(PayProcessManager.getInstance().getCurrentProcessor());
          if (TTCJPayCheckoutCounterActivity.this.firstSubscription != null)
            TTCJPayCheckoutCounterActivity.this.firstSubscription.dismiss();
        }
      };
      View.OnClickListener local2 = new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          PayProcessManager.getInstance().removeProcessor(PayProcessManager.getInstance().getCurrentProcessor());
          if (TTCJPayCheckoutCounterActivity.this.firstSubscription != null)
            TTCJPayCheckoutCounterActivity.this.firstSubscription.dismiss();
          // This listener also records result code 101 with the callback parameters, then leaves
          // through onBackPressed.
          CashierManager.getInstance().setResultCode(101).setCallbackInfo(PayUtils.getCallbackParams(TTCJPayCheckoutCounterActivity.this));
          TTCJPayCheckoutCounterActivity.this.onBackPressed();
        }
      };
      // The same blue color is read three times, once for each of the dialog's three color
      // arguments.
      int i = getResources().getColor(R.color.tt_cj_pay_color_blue);
      Activity localActivity = this;
      int j = getResources().getColor(R.color.tt_cj_pay_color_blue);
      int k = getResources().getColor(R.color.tt_cj_pay_color_blue);
      this.firstSubscription = PayUtils.showCommonDialog(localActivity, str1, "", str2, str3, "", local1, local2, null, 270, 107, i, false, j, false, k, false, R.style.TT_CJ_Pay_Dialog_With_Layer);
    }
    // Showing is skipped when the dialog is already up or the activity is finishing, because a
    // dialog cannot be attached to a window that is going away.
    if ((!this.firstSubscription.isShowing()) && (!isFinishing()))
      this.firstSubscription.show();
  }
}
