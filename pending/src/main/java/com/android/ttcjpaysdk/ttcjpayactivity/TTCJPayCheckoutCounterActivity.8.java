/*
 * Hosts the checkout counter. It stores merchant and user strings handed in by setters and returns
 * them through getters, builds the "wx" payment entry, and tracks the selected payment method. The
 * selection is mirrored into the shared CashierManager.cashDeskInfo, and its payment type is
 * passed to setPayType, which feeds getPayType for later wx entries. Two click-throttled methods
 * open web pages for password recovery and balance authorization, building their URLs from
 * cashDeskInfo. That data must already be loaded, or nothing opens.
 */
package com.android.ttcjpaysdk.ttcjpayactivity;

import android.text.TextUtils;
import com.android.ttcjpaysdk.web.H5Activity;

import g.channel.union.PayTypeInfo;
import g.channel.union.PaymentMethodInfo;
import g.channel.union.BaseTradeActivity;
import g.channel.union.CashierManager;
import g.channel.union.EventSubscriber;
import g.channel.union.DiscountHelper;
import g.channel.union.AgreementDetailFragment;
import g.channel.union.Event;
import g.channel.union.CounterEvent;
import g.channel.union.FragmentTypeEvent;
import g.channel.union.CheckoutEvent;
import g.channel.union.PaymentMethodFragment;
import g.channel.union.SmsVerificationFragment;
import g.channel.union.BalanceFragment;
import g.channel.union.PaymentConfirmFragment;
import g.channel.union.QuickPayFragment;
import g.channel.union.ResultFragment;
import g.channel.union.BalanceDetailFragment;
import g.channel.union.PaymentView;
import g.channel.union.ActivityAnimUtils;
import g.channel.union.ClickUtils;
import g.channel.union.Keep2;

@Keep2
public class TTCJPayCheckoutCounterActivity extends BaseTradeActivity implements EventSubscriber,
        PaymentView {
    /**
     * The fragment and helper references from here through discountHelper are the fields that
     * countPresenters checks for null.
     */
    private PaymentMethodFragment balanceFragment;
    private BalanceFragment balanceFragment2;
    private QuickPayFragment quickPayFragment;
    private SmsVerificationFragment cardListFragment;
    private BalanceDetailFragment balanceFragment3;
    private ResultFragment resultFragment;
    private PaymentConfirmFragment cashierFragment;
    private AgreementDetailFragment errorPresenter;
    private DiscountHelper discountHelper;
    private PaymentMethodInfo selectedMethod;
    private int selectedIndex = 0;
    private String merchantId;
    private String appId;
    /**
     * These strings start empty so getMid, getUid and getMobile return "" rather than null before
     * a value is set, while merchantId, appId and orderNo start null.
     */
    private String appName = "";
    /**
     * Stays "allPayment" until setPayMethodType replaces it.
     */
    private String payMethodType = "allPayment";
    private String extraInfo = "";
    private String mobile = "";
    private String orderNo;
    private String bizToken = "";
    /**
     * Volatile, so isLoading() and isFinished() read the latest value written by any thread.
     */
    private volatile boolean isLoading, isFinished;

    @Override
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    @Override
    public void setAuthUrl(String authUrl) {
        // The incoming value is kept in bizToken; no field named for it exists.
        bizToken = authUrl;
    }

    @Override
    public void setPayMethodType(String payMethodType) {
        this.payMethodType = payMethodType;
    }

    /**
     * Builds the "wx" payment entry from info.wxInfo, which must be non-null. It is checked when
     * selected is true; otherwise it is checked only when getPayType() returns "wx".
     */
    @Override
    public PaymentMethodInfo buildWxMethod(PayTypeInfo info, boolean selected) {
        PaymentMethodInfo b = new PaymentMethodInfo();
        // Every field is read from info.wxInfo, so a null wxInfo throws NullPointerException on
        // this first access.
        b.iconUrl = info.wxInfo.iconUrl;
        b.status = info.wxInfo.status;
        b.title = info.wxInfo.title;
        b.subTitle = info.wxInfo.subTitle;
        b.mark = info.wxInfo.mark;
        b.code = "wx";
        if (selected) {
            b.isChecked = true;
        } else {
            // For example, if getPayType() returns "alipay" the entry is unchecked, and if it
            // returns "wx" it is checked.
            b.isChecked = "wx".equals(getPayType());
        }
        b.paymentType = "wx";
        b.msg = info.wxInfo.msg;
        // A wx entry carries no card, so each card-related field is set to an empty string instead
        // of null.
        b.cardNo = "";
        b.bankCardId = "";
        b.bankName = "";
        b.cardType = "";
        b.cardTypeName = "";
        b.mobileMask = "";
        return b;
    }

    public String getTradeNo() {
        return appId;
    }

    @Override
    public Class<Event>[] getSubscribedEvents() {
        // Only these three event classes are delivered to this subscriber.
        return new Class[] { CheckoutEvent.class, FragmentTypeEvent.class, CounterEvent.class };
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public String getPageUrl() {
        return merchantId;
    }

    /**
     * Counts the non-null fragment and helper fields, from 0 to 9. For example, with only
     * cashierFragment and resultFragment set, it returns 2. selectedMethod is not counted.
     */
    public int countPresenters() {
        int c = 0;
        if (cashierFragment != null) {
            ++c;
        }
        if (balanceFragment != null) {
            ++c;
        }
        if (balanceFragment2 != null) {
            ++c;
        }
        if (quickPayFragment != null) {
            ++c;
        }
        if (cardListFragment != null) {
            ++c;
        }
        if (balanceFragment3 != null) {
            ++c;
        }
        if (discountHelper != null) {
            ++c;
        }
        if (errorPresenter != null) {
            ++c;
        }
        if (resultFragment != null) {
            ++c;
        }
        return c;
    }

    /**
     * The shared cashDeskInfo mirrors the selection even when method is null, so clearing the
     * selection clears it there too. setPayType runs only for a non-null method.
     */
    @Override
    public void setSelectedMethod(PaymentMethodInfo method) {
        selectedMethod = method;
        // If cashDeskInfo is null, only the local field is updated.
        if (CashierManager.cashDeskInfo != null)
            CashierManager.cashDeskInfo.selectedPaymentMethod = selectedMethod;
        if (method == null) {
            return;
        }
        // This payment type becomes what getPayType returns, so choosing a method of type "wx"
        // makes later buildWxMethod calls with selected false mark wx as checked.
        setPayType(method.paymentType);
    }

    public boolean isFinished() {
        return isFinished;
    }

    @Override
    public String getUid() {
        return extraInfo;
    }

    @Override
    public String getMid() {
        return appName;
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void openForgotPassword() {
        // A click rejected by ClickUtils.isClickValid, such as a rapid repeat, returns before
        // anything opens.
        if (!ClickUtils.isClickValid()) {
            return;
        }
        // Needs cashDeskInfo, its userInfo and a non-empty findPwdUrl; otherwise the click does
        // nothing.
        if (CashierManager.cashDeskInfo != null
                && CashierManager.cashDeskInfo.userInfo != null
                && !TextUtils.isEmpty(CashierManager.cashDeskInfo.userInfo.findPwdUrl )) {
            // One timestamp goes into both the event id and the report, so the two match.
            long downTime = System.currentTimeMillis();
            // Event id joins merchant, user and click time
            String secureEventId = CashierManager.cashDeskInfo.merchantInfo.merchant_id +
                    CashierManager.cashDeskInfo.userInfo.uid + downTime;
            // The URL adds its own "?", so findPwdUrl is expected to have no query part. For
            // example, merchant_id "m1", appId "a1", uid "u1" and time 1000 give
            // "...?merchant_id=m1&app_id=a1&service=21&event_id=m1u11000".
            String url = CashierManager.cashDeskInfo.userInfo.findPwdUrl +
                    "?merchant_id=" + CashierManager.cashDeskInfo.merchantInfo.merchant_id +
                    "&app_id=" + CashierManager.cashDeskInfo.merchantInfo.appId +
                    "&service=21&event_id=" + secureEventId;
            // The page is launched first, then the transition animation runs, then the visit is
            // reported.
            startActivity(H5Activity.buildIntent(this, url, "", true, "0", "#ffffff"));
            ActivityAnimUtils.setActivityAddAnimation(this);
            reportPageVisit("cjpay_cashdesk_forgetpass", downTime, "sdk_cashdesk_pwd", secureEventId);
        }
    }

    @Override
    public void openBalanceAuth() {
        if (!ClickUtils.isClickValid()) {
            return;
        }
        // Same checks as openForgotPassword, but on balanceAuthUrl.
        if (CashierManager.cashDeskInfo != null
                && CashierManager.cashDeskInfo.userInfo != null
                && !TextUtils.isEmpty(CashierManager.cashDeskInfo.userInfo.balanceAuthUrl)) {
            long downTime = System.currentTimeMillis();
            // The event id is built the same way as in openForgotPassword.
            String secureEventId = CashierManager.cashDeskInfo.merchantInfo.merchant_id +
                    CashierManager.cashDeskInfo.userInfo.uid + downTime;
            // Differs from the password flow only in the base URL and service=11.
            startActivity(H5Activity.buildIntent(this, CashierManager.cashDeskInfo.userInfo.balanceAuthUrl +
                    "?merchant_id=" + CashierManager.cashDeskInfo.merchantInfo.merchant_id +
                    "&app_id=" + CashierManager.cashDeskInfo.merchantInfo.appId +
                    "&service=11&event_id=" + secureEventId, "", true, "0", "#ffffff"));
            ActivityAnimUtils.setActivityAddAnimation(this);
            // The report uses balance-specific keys with the same timestamp and event id as the
            // URL.
            reportPageVisit("cjpay_cashdesk_auth", downTime, "sdk_cashdesk_balance", secureEventId);
        }
    }
}
