/*
 * Drives the checkout activity's page flow from the checkout response shared in
 * CashierManager.checkoutResponse. The value of selectedIndex picks one of nine fragment slots: an
 * empty slot is filled with a page from createPage, and a filled one is reported and shown again.
 * A trade-create response can arrive on any thread and is handled on the main looper. There, code
 * CD0000 replaces the shared response and rebinds the confirm page, and CD0001 notifies the pay
 * client and closes the cashier. A broadcast receiver reapplies the last used card, and quick pay
 * opens an H5 page; several paths also send analytics events through the pay client.
 */
package com.android.ttcjpaysdk.ttcjpayactivity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;
import com.android.ttcjpaysdk.web.H5Activity;
import g.channel.union.ActiveInfo;
import g.channel.union.AgreementDetailFragment;
import g.channel.union.AggregatePayParser;
import g.channel.union.BalanceFragment;
import g.channel.union.BaseTradeActivity;
import g.channel.union.CardInfo;
import g.channel.union.PaymentConfirmFragment;
import g.channel.union.CashierManager;
import g.channel.union.DiscountFragment;
import g.channel.union.EventSubscriber;
import g.channel.union.Keep2;
import g.channel.union.PasswordConfirmFragment;
import g.channel.union.PaymentMethodFragment;
import g.channel.union.PaymentView;
import g.channel.union.PayUtils;
import g.channel.union.QuickPayFragment;
import g.channel.union.ResultFragment;
import g.channel.union.SmsVerificationFragment;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

@Keep2
public class TTCJPayCheckoutCounterActivity extends BaseTradeActivity implements EventSubscriber, PaymentView {
  private PaymentConfirmFragment cashierFragment;
  private PaymentMethodFragment balanceFragment;
  private PasswordConfirmFragment balanceFragment2;
  private QuickPayFragment quickPayFragment;
  private SmsVerificationFragment cardListFragment;
  private BalanceFragment balanceFragment3;
  private DiscountFragment discountHelper;
  private AgreementDetailFragment errorPresenter;
  private ResultFragment resultFragment;
  /**
   * Start point for the loading_time value in reportTradeCreate, which subtracts it from the
   * current time.
   */
  private long endTime;
  private String orderNo;
  private String extraInfo = "";
  /**
   * Passed to balanceFragment each time slot 1 is shown again.
   */
  private String payMethodType = "allPayment";
  /**
   * Read by showCurrentPage; values 0 to 8 pick a page and any other value shows nothing.
   */
  private int selectedIndex = 0;
  /**
   * startQuickPay and handleTradeResponse inspect its runtime type to decide which fragment to
   * update.
   */
  private Fragment currentFragment = null;
  private volatile boolean hasQuickPay = false;

  class CardNoUpdateReceiver extends BroadcastReceiver {
    /**
     * The private constructor means only code inside the activity can create this receiver.
     */
    private CardNoUpdateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // Broadcasts with any other action are ignored.
      if ("com.android.ttcjpaysdk.ttcjpayactivity.front.cashier.card.no.update.action".equals(intent.getAction())) {
        boolean isSwitchSilently = false;
        // A missing extra leaves isSwitchSilently false, so the last card is selected without
        // switching tabs.
        if (intent.hasExtra("tt_cj_pay_is_switch_silently")) {
          isSwitchSilently = intent.getBooleanExtra("tt_cj_pay_is_switch_silently", false);
        }
        selectLastUsedMethod(isSwitchSilently);
      }
    }
  }

  private void startQuickPay(ActiveInfo activeInfo) {
    // With no quick-pay URL nothing opens, nothing is updated and nothing is reported.
    if (TextUtils.isEmpty(CashierManager.checkoutResponse.userInfo.quickPayUrl)) {
      return;
    }
    long beginTime = System.currentTimeMillis();
    // The id joins merchant id, uid and the millisecond time with no separator, e.g. "M" + "U" +
    // 123 gives "MU123". The same id goes into the URL and into the page-visit report, which links
    // the two.
    String eventId = CashierManager.checkoutResponse.merchantInfo.merchant_id
        + CashierManager.checkoutResponse.userInfo.uid + beginTime;
    StringBuilder builder = new StringBuilder();
    builder.append(CashierManager.checkoutResponse.userInfo.quickPayUrl);
    builder.append(buildPromoQuery(true, activeInfo));
    // This fixed part starts with an ampersand, so it joins onto whatever query the URL and the
    // promo part already hold.
    builder.append("&service=12&event_id=");
    builder.append(eventId);
    Intent intent = H5Activity.createIntent(this, builder.toString(), "", true, "0", "#ffffff");
    startActivity(intent);
    PayUtils.applyActivityTransition(this);
    // The visible page is told the method is now quickpay only if it is the confirm or method
    // fragment; any other page is left unchanged.
    Fragment lastFragment = this.currentFragment;
    if (lastFragment instanceof PaymentConfirmFragment) {
      ((PaymentConfirmFragment) lastFragment).updatePayMethod("quickpay");
    } else if (lastFragment instanceof PaymentMethodFragment) {
      ((PaymentMethodFragment) lastFragment).updatePayType("quickpay");
    }
    // An authStatus of 3 reports under the card-list page names; any other status reports the
    // new-sign event under the cashdesk page.
    if (CashierManager.checkoutResponse.userInfo.authStatus == 3) {
      reportPageVisit("cjpay_cashdesk_signpay", beginTime, "sdk_cashdesk_cardlist", eventId);
      return;
    }
    reportPageVisit("cjpay_cashdesk_signpay_new", beginTime, "sdk_cashdesk", eventId);
  }

  private void handleTradeResponse(final JSONObject tradeResponse) {
    if (TTCJPayUtils.getInstance() != null) {
      // The flag is set before posting, so it is set even when the activity later turns out to be
      // finishing.
      TTCJPayUtils.getInstance().setIsCreateInterfaceExecuteDone(true);
    }
    // The work is posted to the main looper because it touches fragments and may close the
    // activity.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        // If the activity is finishing, the response is dropped without any report.
        if (isFinishing()) {
          return;
        }
        // An error_code key wins over any response body and is reported as a failure with a null
        // code.
        if (tradeResponse.has("error_code")) {
          reportTradeCreate(false, null);
          return;
        }
        if (tradeResponse.has("response")) {
          JSONObject response = tradeResponse.optJSONObject("response");
          if (response != null) {
            String code = response.optString("code");
            reportTradeCreate(true, code);
            // Only CD0000 replaces the shared response. If parsing yields null, the old response
            // is already overwritten and no page is rebound.
            if ("CD0000".equals(code)) {
              CashierManager.checkoutResponse = AggregatePayParser.parse(response);
              if (CashierManager.checkoutResponse != null) {
                if (currentFragment != null) {
                  // Only the confirm fragment is rebound. The default pay type is set first, so
                  // getSelectedPayment and bindData see the new data.
                  if (currentFragment instanceof PaymentConfirmFragment) {
                    setPayType(CashierManager.checkoutResponse.payTypeInfo
                        .defaultPayType);
                    ((PaymentConfirmFragment) currentFragment)
                        .getSelectedPayment();
                    ((PaymentConfirmFragment) currentFragment)
                        .bindData(CashierManager.checkoutResponse.payTypeInfo, true);
                  }
                }
              }
            } else {
              // Codes other than CD0000 and CD0001 are only reported.
              if ("CD0001".equals(code)) {
                if (CashierManager.getPayClient() != null)
                  CashierManager.getPayClient().safeJump(108)
                      .notifyPayCallback();
                PayUtils.closeCashier(TTCJPayCheckoutCounterActivity.this);
              }
            }
          } else {
            reportTradeCreate(false, null);
          }
        } else {
          reportTradeCreate(false, null);
        }
      }
    });
  }

  private void showCurrentPage(boolean shouldAdjust) {
    switch (selectedIndex) {
      case 0:
        // The first visit to a slot builds it through createPage and adds it. Later visits report
        // the index and reveal the cached fragment.
        if (cashierFragment == null) {
          addFragment((Fragment) createPage(), shouldAdjust);
          return;
        }
        reportResult("#4D000000", 0, getPayType(), 0);
        showFragment(cashierFragment, shouldAdjust);
        return;
      case 1:
        // Show style 1 brings up the countdown on the cashier page and turns off adjustment for a
        // newly added page.
        if (CashierManager.checkoutResponse != null && CashierManager.checkoutResponse.showConfig.showStyle == 1) {
          if (cashierFragment != null)
            cashierFragment.showCountdownView();
          shouldAdjust = false;
        }
        if (balanceFragment == null) {
          addFragment((Fragment) createPage(), shouldAdjust);
          return;
        }
        reportResult("#4D000000", 1, getPayType(), 0);
        balanceFragment.setPayMethodType(payMethodType);
        // An existing page in slots 1, 2 and 4 is always shown with true, so the shouldAdjust
        // change above only affects a first-time add.
        showFragment(balanceFragment, true);
        return;
      case 2:
        if (CashierManager.checkoutResponse != null && CashierManager.checkoutResponse.showConfig.showStyle == 1) {
          if (cashierFragment != null)
            cashierFragment.showCountdownView();
          shouldAdjust = false;
        }
        if (balanceFragment2 == null) {
          addFragment((Fragment) createPage(), shouldAdjust);
          return;
        }
        reportResult("#4D000000", 2, getPayType(), 0);
        showFragment(balanceFragment2, true);
        return;
      case 3:
        if (quickPayFragment == null) {
          addFragment((Fragment) createPage(), shouldAdjust);
          return;
        }
        reportResult("#4D000000", 3, getPayType(), 0);
        showFragment(quickPayFragment, shouldAdjust);
        return;
      case 4:
        if (CashierManager.checkoutResponse != null && CashierManager.checkoutResponse.showConfig.showStyle == 1) {
          // For slot 4 the style-1 handling applies only when no uid is present.
          if (TextUtils.isEmpty(getUid())) {
            if (cashierFragment != null)
              cashierFragment.showCountdownView();
            shouldAdjust = false;
          }
        }
        if (cardListFragment == null) {
          addFragment((Fragment) createPage(), shouldAdjust);
          return;
        }
        reportResult("#4D000000", 4, getPayType(), 0);
        showFragment(cardListFragment, true);
        return;
      case 5:
        if (balanceFragment3 == null) {
          addFragment((Fragment) createPage(), shouldAdjust);
          return;
        }
        reportResult("#4D000000", 5, getPayType(), 0);
        showFragment(balanceFragment3, shouldAdjust);
        return;
      case 6:
        if (discountHelper == null) {
          addFragment((Fragment) createPage(), shouldAdjust);
          return;
        }
        reportResult("#4D000000", 6, getPayType(), 0);
        showFragment(discountHelper, shouldAdjust);
        return;
      case 7:
        if (errorPresenter == null) {
          addFragment((Fragment) createPage(), shouldAdjust);
          return;
        }
        reportResult("#4D000000", 7, getPayType(), 0);
        // The agreement title and content are pushed before every reshow, so the page reflects the
        // current values.
        errorPresenter.setAgreementInfo(getAgreementTitle(), getAgreementContent());
        showFragment(errorPresenter, shouldAdjust);
        return;
      case 8:
        if (resultFragment == null) {
          addFragment((Fragment) createPage(), shouldAdjust);
          return;
        }
        reportResult("#4D000000", 8, getPayType(), 0);
        showFragment(resultFragment, shouldAdjust);
        return;
      // Indexes outside 0 to 8 leave the screen unchanged.
      default:
        return;
    }
  }

  private void reportTradeCreate(boolean tradeCreate, String tradeCode) {
    // The cast requires getCommonLogParams to return a HashMap instance, or a ClassCastException
    // is thrown.
    HashMap<String, String> reportParams = (HashMap<String, String>) PayUtils.getCommonLogParams(
        CashierManager.getPayClient().getApplicationContext(), "");
    reportParams.put("is_success", String.valueOf(tradeCreate));
    // For example, an endTime of 1000 and a current time of 1450 report "450".
    reportParams.put("loading_time", String.valueOf((System.currentTimeMillis() - this.endTime)));
    // On failure paths tradeCode is null, so the map stores a null code.
    reportParams.put("code", tradeCode);
    CashierManager.getPayClient().onEvent("wallet_cashier_trade_create", reportParams);
  }

  // The cashier fragment is only hidden when includeCashier is set.
  private void hideAllFragments(boolean animation, boolean includeCashier) {
    if (cashierFragment != null && includeCashier) {
      hideFragment(cashierFragment, animation);
    }
    if (balanceFragment != null) {
      hideFragment(balanceFragment, animation);
    }
    if (balanceFragment2 != null) {
      hideFragment(balanceFragment2, animation);
    }
    if (quickPayFragment != null) {
      hideFragment(quickPayFragment, animation);
    }
    if (cardListFragment != null) {
      hideFragment(cardListFragment, animation);
    }
    if (balanceFragment3 != null) {
      hideFragment(balanceFragment3, animation);
    }
    if (discountHelper != null) {
      hideFragment(discountHelper, animation);
    }
    if (errorPresenter != null) {
      hideFragment(errorPresenter, animation);
    }
    if (resultFragment != null) {
      hideFragment(resultFragment, animation);
    }
  }

  private CardInfo selectLastUsedMethod(boolean switchToItem) {
    // Returns null with no selection change when there is no response, the card list is empty or
    // no last card id is stored.
    if (CashierManager.checkoutResponse == null || CashierManager.checkoutResponse.payTypeInfo.quickPay.cards
        .size() == 0)
      return null;
    if (TextUtils.isEmpty(CashierManager.getPayClient().getLastCardId())) {
      return null;
    }
    for (int i = 0; i < CashierManager.checkoutResponse.payTypeInfo.quickPay.cards
        .size(); i++) {
      CardInfo cardInfo = CashierManager.checkoutResponse.payTypeInfo.quickPay.cards
          .get(i);
      if (CashierManager.getPayClient().getLastCardId()
          .equals(cardInfo.cardId)) {
        // The matching card is made the selected method even when switchToItem is false; only the
        // tab switch depends on the flag.
        setSelectedMethod(buildQuickPayMethod(CashierManager.checkoutResponse.payTypeInfo,
            cardInfo, true, false, -1));
        // needBindCard "1" wins over needSmsVerify and also marks the client as binding. It goes
        // to tab 2, SMS verification goes to tab 4, and any other card goes to tab 0.
        if ("1".equals(cardInfo.needBindCard)) {
          CashierManager.getPayClient().setBindCard(true);
          if (switchToItem) {
            selectTab(2);
          }
        } else if ("1".equals(cardInfo.needSmsVerify)) {
          if (switchToItem) {
            selectTab(4);
          }
        } else if (switchToItem) {
          selectTab(0);
        }
        return cardInfo;
      }
    }
    // If no card id matches the stored one, nothing is selected.
    return null;
  }

  private void reportAddNewCardClick(int styleCode, ActiveInfo activeInfo) {
    Map<String, String> eventParams = PayUtils.getBaseEventParams(this);
    String styleLabel = "";
    if (CashierManager.checkoutResponse != null) {
      String value = "";
      // The pay types are joined with commas and no trailing comma, e.g. ["a","b"] gives "a,b". An
      // empty list puts an empty string in method_list.
      for (int i = 0; i < CashierManager.checkoutResponse.payTypeInfo
          .payTypeList.size(); i++) {
        value += CashierManager.checkoutResponse.payTypeInfo.payTypeList
            .get(i);
        if (i != CashierManager.checkoutResponse.payTypeInfo
            .payTypeList.size() - 1) {
          value += ",";
        }
      }
      eventParams.put("method_list", value);
    }
    // Style codes other than 0, 1 and 2 leave the from label empty.
    if (styleCode == 0) {
      styleLabel = "收银台一级页";
    } else if (styleCode == 1) {
      styleLabel = "收银台一级页确认按钮";
    } else if (styleCode == 2) {
      styleLabel = "收银台二级页";
    }
    eventParams.put("from", styleLabel);
    if (activeInfo == null) {
      // With no campaign given, the code falls back to the one returned by findActiveInfo(null,
      // 3).
      activeInfo = PayUtils.findActiveInfo(null, 3);
    }
    if (activeInfo != null) {
      try {
        JSONObject json = new JSONObject();
        json.put("campaign_no", activeInfo.campaignNo);
        json.put("campaign_type", activeInfo.campaignType);
        eventParams.put("activity_info", json.toString());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Unlike reportTradeCreate, this event goes through the event observer and is dropped when no
    // observer is set.
    if (CashierManager.getPayClient().getEventObserver() != null) {
      CashierManager.getPayClient().getEventObserver().onEvent("wallet_cashier_add_newcard_click", eventParams);
    }
  }
}
