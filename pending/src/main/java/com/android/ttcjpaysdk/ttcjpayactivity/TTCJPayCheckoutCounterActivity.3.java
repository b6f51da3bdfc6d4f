/*
 * Logic for the checkout counter screen. It picks the page and tab index for a requested payment
 * type from the shared CashierManager.cashDeskInfo, opens a web page to activate a card, sends the
 * trade-create request and closes the counter after a short delay. Most methods read the static
 * cashDeskInfo. The fields mCurrentTabIndex and currentFragment carry the state: handlePaymentType
 * sets the tab, and activateCard updates whichever page is current. Trade replies arrive in
 * handleTradeResponse, and dismissal ends in CashierManager's pay callback.
 */
package com.android.ttcjpaysdk.ttcjpayactivity;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.android.ttcjpaysdk.web.H5Activity;
import g.channel.union.AgreementDetailFragment;
import g.channel.union.BaseIntentFragment;
import g.channel.union.BaseInfoFragment;
import g.channel.union.BaseTradeActivity;
import g.channel.union.ApiCallback;
import g.channel.union.CardInfo;
import g.channel.union.PaymentConfirmFragment;
import g.channel.union.CashierManager;
import g.channel.union.CashierUtils;
import g.channel.union.EventSubscriber;
import g.channel.union.PasswordFragment;
import g.channel.union.PayCreateRequest;
import g.channel.union.PayDialog;
import g.channel.union.PaymentMethodFragment;
import g.channel.union.PaymentView;
import g.channel.union.QuickPayFragment;
import g.channel.union.RequestHandle;
import g.channel.union.RequestSender;
import g.channel.union.SmsVerificationFragment;
import g.channel.union.Keep2;
import org.json.JSONObject;

/**
 * Activity that hosts the payment pages and receives events and view callbacks as an
 * EventSubscriber and PaymentView.
 */
@Keep2
public class TTCJPayCheckoutCounterActivity extends BaseTradeActivity implements EventSubscriber, PaymentView {
    /**
     * Only this fragment has its timer stopped in dismissCounter, whichever page is current.
     */
    private PaymentConfirmFragment cashierFragment;
    private PaymentMethodFragment paymentMethodFragment;
    private QuickPayFragment quickPayFragment;
    private PayDialog payDialog;
    private PayDialog secondPayDialog;
    /**
     * requestStartTime and requestEndTime are read from the clock just before and just after
     * RequestSender.post returns in createTradeOrder.
     */
    private long requestEndTime;
    private long requestStartTime;
    private String tradeInfo;
    private RequestHandle requestHandle;
    private String payTypeName = "";
    private String payMode = "allPayment";
    /**
     * Tab index chosen by handlePaymentType: 2 when the chosen method has status "1", 4 when a
     * quick-pay card has subStatus "1", otherwise 0.
     */
    private int mCurrentTabIndex = 0;
    /**
     * Page now shown; activateCard checks its type to decide which update call to make.
     */
    private Fragment currentFragment = null;

    private void selectTab(int targetIndex) {
        // Negative indexes and the tab already selected are ignored, so a repeated tap causes no
        // redraw.
        if (targetIndex < 0 || this.mCurrentTabIndex == targetIndex) {
            return;
        }
        setTabChecked(targetIndex, false);
        setTabVisible(true);
        // Passes both the old and the new index, leaving the move between them to setStatus.
        setStatus(this.mCurrentTabIndex, targetIndex, false);
    }


    private void activateCard(String cardNo) {
        // Without a base URL, user or merchant there is nothing to build the link from, so the
        // call does nothing.
        if (CashierManager.cashDeskInfo == null
                || CashierManager.cashDeskInfo.userInfo == null
                || TextUtils.isEmpty(CashierManager.cashDeskInfo.userInfo.h5BaseUrl)
                || CashierManager.cashDeskInfo.merchantInfo == null) {
            return;
        }
        long time = System.currentTimeMillis();
        // The event id is plain string joining, so merchant id "M", uid "U" and time 123 give
        // "MU123".
        String event_id = CashierManager.cashDeskInfo.merchantInfo.merchant_id + CashierManager.cashDeskInfo.userInfo.uid + time;
        // The query string from buildPromoQuery comes first, and the service, card number and
        // event id are appended after it.
        startActivity(H5Activity.createIntent(this, CashierManager.cashDeskInfo.userInfo.h5BaseUrl + buildPromoQuery(false, null)
                + "&service=17&cardNo=" + cardNo + "&event_id=" + event_id, "", true, "0", "#ffffff"));
        CashierUtils.setActivityAddAnimation(this);
        // The payment page is switched to quick pay so it is already selected when the user
        // returns from the web page.
        if (this.currentFragment instanceof PaymentConfirmFragment) {
            ((PaymentConfirmFragment) this.currentFragment).updatePayType("quickpay");
        } else if (this.currentFragment instanceof PaymentMethodFragment) {
            ((PaymentMethodFragment) this.currentFragment).updatePaymentRank("quickpay");
        }
        // Reuses the same time and event_id as the URL, so the page-visit report matches the
        // opened page.
        reportPageVisit("cjpay_cashdesk_activecard", time, "sdk_cashdesk_active", event_id);
    }

    private void dismissCounter(final Fragment fragment) {
        if (this.cashierFragment != null) {
            // Stopping the timer first keeps it from firing while the counter is closing.
            this.cashierFragment.stopTimer(true);
        }
        // A non-null argument must be a BaseIntentFragment, or the cast below throws
        // ClassCastException.
        if (fragment != null) {
            ((BaseIntentFragment) fragment).onVisibilityChanged(true, false);
            reportResult("#4D000000", -1, getPayType(), 0);
        }
        // The 300 ms delay on the main looper runs finish and the pay callback after the
        // visibility change and the result report above.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The isFinishing check means finish and the pay callback run only while the
                // activity is not already finishing.
                if (TTCJPayCheckoutCounterActivity.this != null && !TTCJPayCheckoutCounterActivity.this.isFinishing()) {
                    TTCJPayCheckoutCounterActivity.this.finish();
                    CashierManager.getInstance().setAllowBack(false).notifyPayCallback();
                }
            }
        }, 300L);
    }

    private void createTradeOrder(String payAmount) {
        PayCreateRequest request = new PayCreateRequest();
        request.params = CashierManager.getInstance().getOrderParams();
        // An empty or null argument leaves the request's service field as PayCreateRequest sets
        // it.
        if (!TextUtils.isEmpty(payAmount)) {
            request.service = payAmount;
        }
        String url = CashierUtils.getGatewayUrl(true);
        // Success and failure both go to handleTradeResponse, which must tell them apart from the
        // JSON.
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                TTCJPayCheckoutCounterActivity.this.handleTradeResponse(response);
            }

            @Override
            public void onFailure(JSONObject response) {
                TTCJPayCheckoutCounterActivity.this.handleTradeResponse(response);
            }
        };
        this.requestStartTime = System.currentTimeMillis();
        // The handle is stored in requestHandle. RequestSender.post takes the trade_create method
        // name, the JSON body and headers built for the same URL.
        this.requestHandle = RequestSender.post(url,
                CashierUtils.buildPublicParams("tp.cashdesk.trade_create", request.toJsonString(), null),
                CashierUtils.buildHeaderParams(url, "tp.cashdesk.trade_create"), callback);
        this.requestEndTime = System.currentTimeMillis();
    }

    private void handlePaymentType(String payType) {
        // An empty type, a missing cashDeskInfo or an unlisted type leaves both page and tab
        // unchanged.
        if (!TextUtils.isEmpty(payType) && CashierManager.cashDeskInfo != null) {
            switch (payType) {
                case "alipay":
                    showFragment(openPage(CashierManager.cashDeskInfo.payTypeInfo, true));
                    if (CashierManager.cashDeskInfo.payTypeInfo != null
                        && CashierManager.cashDeskInfo.payTypeInfo.alipay != null
                        && "1".equals(CashierManager.cashDeskInfo.payTypeInfo.alipay.status)) {
                        CashierManager.getInstance().setBindCard(true);
                        this.mCurrentTabIndex = 2;
                    } else {
                        this.mCurrentTabIndex = 0;
                    }
                    return;

                case "wx":
                    showFragment(buildWxMethod(CashierManager.cashDeskInfo.payTypeInfo, true));
                    if (CashierManager.cashDeskInfo.payTypeInfo != null
                        && CashierManager.cashDeskInfo.payTypeInfo.wx != null
                        && "1".equals(CashierManager.cashDeskInfo.payTypeInfo.wx.status)) {
                        CashierManager.getInstance().setBindCard(true);
                        this.mCurrentTabIndex = 2;
                    } else {
                        this.mCurrentTabIndex = 0;
                    }
                    return;

                // Balance also depends on userInfo.balanceFlag; if that flag is not "1", reset()
                // runs instead of choosing a tab.
                case "balance":
                    showFragment(openPageForResult(CashierManager.cashDeskInfo.payTypeInfo, true, false));
                    if (CashierManager.cashDeskInfo.userInfo != null && ("1".equals(CashierManager.cashDeskInfo.userInfo.balanceFlag))) {
                        if (CashierManager.cashDeskInfo.payTypeInfo != null && CashierManager.cashDeskInfo.payTypeInfo.balance != null) {
                            if (("1".equals(CashierManager.cashDeskInfo.payTypeInfo.balance.status))) {
                                CashierManager.getInstance().setBindCard(true);
                                this.mCurrentTabIndex = 2;
                            } else {
                                this.mCurrentTabIndex = 0;
                            }
                        } else {
                            this.mCurrentTabIndex = 0;
                        }
                    } else {
                        reset();
                    }
                    return;

                case "quickpay":
                    // With no quick-pay cards, nothing is shown and the tab is not changed.
                    if (CashierManager.cashDeskInfo.payTypeInfo != null
                        && CashierManager.cashDeskInfo.payTypeInfo.quickPay != null
                        && CashierManager.cashDeskInfo.payTypeInfo.quickPay.cards.size() > 0) {
                        // No last-used card ends the flow: result code 112 is set and the back
                        // action runs.
                        CardInfo lastCardInfo = selectLastUsedMethod(false);
                        if (lastCardInfo == null) {
                            CashierManager.getInstance().setResultCode(112);
                            onBackPressed();
                            return;
                        } else if ("1".equals(lastCardInfo.status)) {
                            CashierManager.getInstance().setBindCard(true);
                            this.mCurrentTabIndex = 2;
                        } else if ("1".equals(lastCardInfo.subStatus)) {
                            this.mCurrentTabIndex = 4;
                        } else {
                            this.mCurrentTabIndex = 0;
                        }
                        return;
                    }
                    return;
            }
        }
    }

    /**
     * Returns true when the fragment is one of the six listed types and its own isProcessing
     * reports true; null or any other type gives false.
     */
    private boolean isFragmentReady(Fragment fragment) {
        if (fragment == null) {
            return false;
        }
        if ((fragment instanceof PasswordFragment) && ((PasswordFragment) fragment).isProcessing()) {
            return true;
        }
        if ((fragment instanceof QuickPayFragment) && ((QuickPayFragment) fragment).isProcessing()) {
            return true;
        }
        if ((fragment instanceof PaymentConfirmFragment) && ((PaymentConfirmFragment) fragment).isProcessing()) {
            return true;
        }
        if ((fragment instanceof SmsVerificationFragment) && ((SmsVerificationFragment) fragment).isProcessing()) {
            return true;
        }
        if ((fragment instanceof BaseInfoFragment) && ((BaseInfoFragment) fragment).isProcessing()) {
            return true;
        }
        return (fragment instanceof AgreementDetailFragment) && ((AgreementDetailFragment) fragment).isProcessing();
    }
}
