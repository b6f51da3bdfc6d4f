/*
 * Checkout activity that records display and state flags pushed through the interface setters,
 * keeps references to its payment page fragments, and switches between them. backToFirstPage
 * returns to the first page and then drops every stored fragment reference, either at once or 300
 * ms later when the cashier pay style is 1. showMethodList adds a new PayMethodFragment and, for
 * type 4, later swaps in balanceFragment2. The two builder methods turn a PayTypeInfo or CardInfo
 * into a PaymentMethodInfo entry for the method list.
 */
package com.android.ttcjpaysdk.ttcjpayactivity;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;

import g.channel.union.BalancePayFragment;
import g.channel.union.BaseIntentFragment;
import g.channel.union.BaseTradeActivity;
import g.channel.union.CampaignUtils;
import g.channel.union.CardInfo;
import g.channel.union.CardListFragment;
import g.channel.union.CashierManager;
import g.channel.union.ConfirmFragment;
import g.channel.union.PaymentConfirmFragment;
import g.channel.union.DiscountHelper;
import g.channel.union.ErrorPresenter;
import g.channel.union.EventSubscriber;
import g.channel.union.Keep2;
import g.channel.union.PayMethodFragment;
import g.channel.union.PayTypeInfo;
import g.channel.union.PaymentMethodInfo;
import g.channel.union.PaymentView;
import g.channel.union.QuickPayFragment;
import g.channel.union.ResultFragment;

@Keep2
public class TTCJPayCheckoutCounterActivity extends BaseTradeActivity implements EventSubscriber, PaymentView {
    //初始数据
    private volatile boolean isLoading;
    private volatile boolean inForeground;
    private ConfirmFragment balanceFragment2;
    private PayMethodFragment balanceFragment;
    private BalancePayFragment balanceFragment3;
    private PaymentConfirmFragment cashierFragment;
    private String orderNo;
    /**
     * Written only by setQuickPay; volatile makes a write from any thread visible to readers on
     * other threads.
     */
    private volatile boolean hasQuickPay = false;
    /**
     * Written only by setEnabled.
     */
    private volatile boolean hasAddCard = false;
    private QuickPayFragment quickPayFragment;
    private CardListFragment cardListFragment;
    private ResultFragment resultFragment;
    private ErrorPresenter errorPresenter;
    private DiscountHelper discountHelper;

    /**
     * Pay type handed to each new PayMethodFragment in showMethodList.
     */
    private String payMethodType = "allPayment";

    @Override
    public void setQuickPay(boolean visible) {
        hasQuickPay = visible;
    }

    @Override
    public void setEnabled(boolean enabled) {
        hasAddCard = enabled;
    }

    @Override
    public void backToFirstPage(final int fromPage) {

        // Pay style 1 keeps the current page up while the target fragment is told it is visible,
        // and resets 300 ms later; any other style, or a null cashDeskInfo, resets immediately.
        if(CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.payStyle == 1) {
            if (cashierFragment != null) {
                cashierFragment.hideLoading(true);
                cashierFragment.hideOverlay();
            }
            BaseIntentFragment fragment = null;
            // Page numbers map to fragments as 1 to balanceFragment, 2 to balanceFragment2 and 4
            // to cardListFragment; any other value, such as 3, leaves fragment null and skips the
            // visibility call.
            if (fromPage == 1) {
                fragment = balanceFragment;
            } else if (fromPage == 2) {
                fragment = balanceFragment2;
            } else if (fromPage == 4) {
                fragment = cardListFragment;
            }

            if (fragment != null) {
                fragment.onVisibilityChanged(true, false);
            }

            //非活跃fragment销毁控件
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The isFinishing check stops the delayed reset from touching an activity that
                    // is already closing.
                    if (TTCJPayCheckoutCounterActivity.this != null && !isFinishing()) {
                        // Passes false as the last argument here, while the immediate branch
                        // passes true.
                        setStatus(fromPage, 0, false);
                        // Clearing these lets later calls see null and build fresh pages.
                        balanceFragment = null;
                        balanceFragment2 = null;
                        quickPayFragment = null;
                        cardListFragment = null;
                        balanceFragment3 = null;
                        discountHelper = null;
                        errorPresenter = null;
                        resultFragment = null;
                    }
                }
            },300);
        }else {
            setStatus(fromPage, 0, true);
            balanceFragment = null;
            balanceFragment2 = null;
            quickPayFragment = null;
            cardListFragment = null;
            balanceFragment3 = null;
            discountHelper = null;
            errorPresenter = null;
            resultFragment = null;
        }
    }

    @Override
    public void setCheckable(boolean checkable) {
        // The checkable flag is stored into isLoading.
        isLoading = checkable;
    }

    @Override
    public void setIndex(int index) {
        // Removes page 1, selects index 2 and reports balanceFragment2 as the added fragment; this
        // can be null after a backToFirstPage reset.
        removePage(1, true);
        setSelectedIndex(2);
        onFragmentAdded(balanceFragment2);
    }


    @Override
    public void setSelected(boolean selected) {
        inForeground = selected;
    }

    @Override
    public void showMethodList(final int fragmentType) {
        if(getSelectedMethod() != null) {
            reportCreateDuration(getSelectedMethod().tradeNo);
        }
        // A null TTCJPayUtils instance gives "balanceAndBankCard"; otherwise a visible
        // CashierManager gives "bankCard" and a hidden one gives "balanceAndBankCard".
        setPayMethodType(TTCJPayUtils.getInstance() == null ? "balanceAndBankCard" : CashierManager.getInstance().isVisible() ? "bankCard" : "balanceAndBankCard");
        this.balanceFragment = new PayMethodFragment();
        balanceFragment.setPayType(payMethodType);
        // The same fragmentType also decides below whether the delayed switch to balanceFragment2
        // happens.
        balanceFragment.setSortPosition(fragmentType);
        addFragment(balanceFragment, true);
        setSelectedIndex(2);
        onFragmentAdded(balanceFragment);
        // Only when fragmentType is 4 does this switch to balanceFragment2, 300 ms after the pay method
        // page was added.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TTCJPayCheckoutCounterActivity.this != null && !isFinishing()) {
                    if (fragmentType == 4) {
                        // Page 4 is removed without the flag set before balanceFragment2 is shown.
                        removePage(4, false);
                        showFragment(balanceFragment2,true);
                    }
                }
            }
        },300);
    }

    @Override
    public PaymentMethodInfo buildAlipayMethod(PayTypeInfo method, boolean auth) {
        PayTypeInfo payType = method;

        PaymentMethodInfo checkoutResponseBean;

        checkoutResponseBean = new PaymentMethodInfo();
        // The display fields are copied from method.config, so both method and config must be
        // non-null.
        checkoutResponseBean.cardType = payType.config.cardType;
        checkoutResponseBean.status = payType.config.status;
        checkoutResponseBean.title = payType.config.title;
        checkoutResponseBean.cardNumber = payType.config.cardNumber;
        checkoutResponseBean.iconUrl = payType.config.iconUrl;
        checkoutResponseBean.tradeNo = "alipay";
        // With auth the entry is always checked; otherwise it is checked only when getPayType() is
        // "alipay", and comparing from the literal side gives false for a null pay type.
        if (auth) {
            checkoutResponseBean.isChecked = true;
        } else {
            checkoutResponseBean.isChecked = "alipay".equals(getPayType());
        }
        checkoutResponseBean.paymentType = "alipay";
        checkoutResponseBean.cardHolder = payType.config.cardHolder;
        // The card identity fields are set to empty strings, so readers see "" rather than null.
        checkoutResponseBean.bindId = "";
        checkoutResponseBean.expireDate = "";
        checkoutResponseBean.cvv = "";
        checkoutResponseBean.phone = "";
        checkoutResponseBean.idNo = "";
        checkoutResponseBean.signId = "";

        return checkoutResponseBean;
    }

    @Override
    public PaymentMethodInfo buildSpecificCardMethod(CardInfo response) {
        PaymentMethodInfo checkoutResponseBean;

        checkoutResponseBean = new PaymentMethodInfo();
        checkoutResponseBean.cardType = response.cardType;
        checkoutResponseBean.status = response.status;
        // The title starts empty and appends bankName, then cardTypeName, skipping null or empty
        // parts; for example, a bankName "X" and a null cardTypeName give "X", and two empty parts
        // give "".
        checkoutResponseBean.title = "";
        if (!TextUtils.isEmpty(response.bankName)) {
            checkoutResponseBean.title += response.bankName;
        }
        if (!TextUtils.isEmpty(response.cardTypeName)) {
            checkoutResponseBean.title += response.cardTypeName;
        }
        checkoutResponseBean.cardNumber = response.msg;
        // Campaign lookup uses type 4, and its label becomes the note only when a campaign is
        // found and its label is non-empty; otherwise noteText keeps its default.
        checkoutResponseBean.limitInfo = CampaignUtils.findCampaign(response, 4);
        if (checkoutResponseBean.limitInfo != null && !TextUtils.isEmpty(checkoutResponseBean.limitInfo.label)) {
            checkoutResponseBean.noteText = checkoutResponseBean.limitInfo.label;
        }
        // These entries are never preselected, and they keep the source CardInfo in channelInfo
        // for later use.
        checkoutResponseBean.isChecked = false;
        checkoutResponseBean.paymentType = "addspecificcard";
        checkoutResponseBean.channelInfo = response;
        return checkoutResponseBean;
    }
}
