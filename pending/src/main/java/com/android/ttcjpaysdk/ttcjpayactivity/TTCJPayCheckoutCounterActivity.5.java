/*
 * Builds the payment-method rows for a checkout counter, switches pages, handles add-card clicks
 * and reports page visits. buildQuickPayInfo copies one bound-card channel into a fresh
 * PayTypeInfo, and buildBalancePayInfo does the same for the order's balance extra info. Each one
 * sets the row's checked state from its canSelect flag and the current pay type returned by
 * getPayType. setStatus takes a layout flag from the shared CashierManager.cashDeskInfo and passes
 * it to setStatusWithFlag, which removes the old page, stores the new index, refreshes fragments
 * and shows the page, in that order.
 */
package com.android.ttcjpaysdk.ttcjpayactivity;


import g.channel.union.R;
import android.app.Fragment;
import android.content.Context;
import android.text.TextUtils;

import g.channel.union.TradeCreateResponseBean;
import g.channel.union.PayTypeInfo;
import g.channel.union.BaseActivity;
import g.channel.union.CashierManager;
import g.channel.union.CashDeskInfo;
import g.channel.union.ChannelInfo;
import g.channel.union.CardModel;
import g.channel.union.CheckoutCallback;
import g.channel.union.PayFragment;
import g.channel.union.DialogPayFragment;
import g.channel.union.CheckoutPageListener;
import g.channel.union.CashierUtils;
import g.channel.union.ViewUtils;
import g.channel.union.KeepName;

import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity acting as both the checkout callback and the page listener, so the row builders and
 * page switching share selectedIndex and currentFragment.
 */
@KeepName
public class TTCJPayCheckoutCounterActivity extends BaseActivity implements CheckoutCallback, CheckoutPageListener {

    /**
     * Trade numbers collected by addCardId. It stays null until the first non-empty trade number
     * arrives.
     */
    private ArrayList<String> cardIds;

    private String paymentMode = "allPayment";
    private int selectedIndex = 0;
    private Fragment currentFragment = null;
    /**
     * Volatile, so a value written through setHasBalance on one thread is visible to readers on
     * another thread.
     */
    private volatile boolean hasBalance = false;

    /**
     * Returns a new row on every call and never reuses one. Card fields come from the channel,
     * while phone, cvv, idNo and signId come from the order info of the trade-create response.
     */
    @Override
    public PayTypeInfo buildQuickPayInfo(TradeCreateResponseBean tradeCreateResponseBean, ChannelInfo channel, boolean canSelect, boolean reBind, int num) {
        PayTypeInfo payTypeInfo = new PayTypeInfo();
        payTypeInfo.cardType = channel.cardType;
        payTypeInfo.bindState = channel.bindState;
        payTypeInfo.status = channel.status;
        payTypeInfo.title = "";
        // The title joins the channel name and description with no separator, skipping any part
        // that is null or empty.
        if (!TextUtils.isEmpty(channel.channelName)) payTypeInfo.title = payTypeInfo.title + channel.channelName;
        if (!TextUtils.isEmpty(channel.channelDesc)) payTypeInfo.title = payTypeInfo.title + channel.channelDesc;
        // Only a pay channel of four or more characters adds a suffix, made of its last four
        // characters in parentheses. For example, name "Bank", description "Debit" and payChannel
        // "6222021234" give the title "BankDebit(1234)".
        if(!TextUtils.isEmpty(channel.payChannel) && channel.payChannel.length() > 3){
            payTypeInfo.title = payTypeInfo.title + "("+ channel.payChannel.substring(channel.payChannel.length()-4, channel.payChannel.length()) +")";
        }
        payTypeInfo.cardNumber = channel.msg;
        payTypeInfo.tradeNo = channel.tradeNo;
        // When canSelect is true the row is always checked. In the rebind case isChecked changes
        // only while the pay type is "quickpay". It is then true when this row's tradeNo matches
        // the selected method's tradeNo and the row is enabled or bound.
        if (!canSelect) {
            if (reBind) {
                if ("quickpay".equals(getPayType())) {
                    if (getSelectedMethod() != null && payTypeInfo.tradeNo.equals(getSelectedMethod().tradeNo) && (payTypeInfo.isEnabled() || payTypeInfo.isBound())) {
                        payTypeInfo.isChecked = true;
                    } else {
                        payTypeInfo.isChecked = false;
                    }
                }
            } else if (CashierManager.getInstance().isVisible()) {
                // When the cashier reports itself visible, only the "quickpay" pay type checks the
                // row. Otherwise "balance" checks it as well.
                payTypeInfo.isChecked = "quickpay".equals(getPayType());
            } else {
                payTypeInfo.isChecked = "quickpay".equals(getPayType()) || "balance".equals(getPayType());
            }
        } else {
            payTypeInfo.isChecked = true;
        }
        payTypeInfo.paymentType = "quickpay";
        payTypeInfo.cardHolder = channel.cardHolder;
        payTypeInfo.bindId = channel.bindId;
        payTypeInfo.expireDate = channel.expireDate;

        payTypeInfo.phone = tradeCreateResponseBean.orderInfo.phone;
        payTypeInfo.cvv = tradeCreateResponseBean.orderInfo.cvv;
        payTypeInfo.idNo = tradeCreateResponseBean.orderInfo.idNo;
        payTypeInfo.signId = tradeCreateResponseBean.orderInfo.signId;
        // Two campaign lookups: one takes this channel and argument 2, the other takes no channel
        // and argument 1. Only a non-empty label from either lookup is used below.
        payTypeInfo.limitInfo = CashierUtils.findCampaign(channel, 2);
        payTypeInfo.extraLimit = CashierUtils.findCampaign(null, 1);
        // bind state 2: the card is not activated yet
        if (2 == channel.bindState) {
            payTypeInfo.iconUrl = getResources().getString(R.string.tt_cj_pay_bank_card_inactivated);
            if (payTypeInfo.limitInfo != null && !TextUtils.isEmpty(payTypeInfo.limitInfo.label)) {
                payTypeInfo.noteText = payTypeInfo.limitInfo.label;
            }
        } else {
            // For any bind state other than 2, the note is cleared. The icon field takes the
            // campaign label when there is one, and falls back to the channel's own icon URL.
            if (payTypeInfo.limitInfo != null && !TextUtils.isEmpty(payTypeInfo.limitInfo.label)) {
                payTypeInfo.iconUrl = payTypeInfo.limitInfo.label;
            } else if (!TextUtils.isEmpty(channel.iconUrl)) {
                payTypeInfo.iconUrl = channel.iconUrl;
            }
            payTypeInfo.noteText = "";
        }
        if (payTypeInfo.extraLimit != null && !TextUtils.isEmpty(payTypeInfo.extraLimit.label)) {
            payTypeInfo.hint = payTypeInfo.extraLimit.label;
        }
        payTypeInfo.channelInfo = channel;
        // The new row's agreement list is cleared and then refilled from the channel, so it holds
        // exactly the channel's agreements.
        payTypeInfo.agreements.clear();
        payTypeInfo.agreements.addAll(channel.agreements);
        payTypeInfo.channelName = channel.channelName;
        payTypeInfo.payChannel = channel.payChannel;
        return payTypeInfo;
    }

    @Override
    public PayTypeInfo buildBalancePayInfo(TradeCreateResponseBean tradeCreateResponseBean, boolean canSelect, boolean needExpand) {
        PayTypeInfo payTypeInfo = new PayTypeInfo();
        payTypeInfo.cardType = tradeCreateResponseBean.extraInfo.cardType;
        payTypeInfo.status = tradeCreateResponseBean.extraInfo.status;
        payTypeInfo.title = tradeCreateResponseBean.extraInfo.title;
        payTypeInfo.cardNumber = tradeCreateResponseBean.extraInfo.cardNumber;
        payTypeInfo.noteText = "";
        payTypeInfo.iconUrl = tradeCreateResponseBean.extraInfo.iconUrl;
        payTypeInfo.tradeNo = "balance";
        if (canSelect) {
            payTypeInfo.isChecked = true;
        } else {
            // needExpand narrows the match to the "balance" pay type only. Without it, "quickpay"
            // also checks the balance row.
            payTypeInfo.isChecked = needExpand ? "balance".equals(getPayType()) : ("quickpay".equals(getPayType()) || "balance".equals(getPayType()));
        }
        payTypeInfo.paymentType = "balance";
        payTypeInfo.cardHolder = tradeCreateResponseBean.extraInfo.cardHolder;
        payTypeInfo.bindId = "";
        payTypeInfo.expireDate = tradeCreateResponseBean.extraInfo.expireDate;
        payTypeInfo.cvv = tradeCreateResponseBean.extraInfo.cvv;
        payTypeInfo.phone = tradeCreateResponseBean.extraInfo.phone;
        payTypeInfo.idNo = tradeCreateResponseBean.extraInfo.idNo;
        payTypeInfo.signId = tradeCreateResponseBean.extraInfo.signId;
        payTypeInfo.extraLimit = CashierUtils.findCampaign(null, 1);
        if (payTypeInfo.extraLimit != null && !TextUtils.isEmpty(payTypeInfo.extraLimit.label)) {
            payTypeInfo.hint = payTypeInfo.extraLimit.label;
        }
        return payTypeInfo;
    }

    @Override
    public void setStatus(int fromPage, int toPage, boolean goBalance) {
        final int toPageStatus = toPage;
        // The flag is true when there is no cash-desk info yet, or when its showStyle is anything
        // but 1. The null test comes first, so showStyle is read only when the info exists.
        boolean isunion = CashierManager.cashDeskInfo == null || CashierManager.cashDeskInfo.cashierInfo.showStyle != 1;
        setStatusWithFlag(fromPage, toPageStatus, goBalance, isunion);
    }

    @Override
    public void setStatusWithFlag(int fromPage, int toPage, boolean goBalance, boolean goBalance2) {
        // Asking for the page that is already selected does nothing. Otherwise the four steps run
        // in a fixed order: remove the old page, store the index, refresh, then show.
        if (selectedIndex == toPage) {
            return;
        }
        removePage(fromPage, goBalance);
        setSelectedIndex(toPage);
        refreshFragments(goBalance, goBalance2);
        showCurrentPage(goBalance);
    }

    private String extraInfo = "";

    @Override
    public void onAddCardClick(int from, final CardModel cardModel) {
        // Rapid repeat taps are dropped before either branch runs, and dropped taps are not
        // reported.
        if (!ViewUtils.isClickValid()) {
            return;
        }
        // Binding starts only when the order's allowBindCard equals "1". Otherwise a toast shows
        // the server's limit message, or the bundled fallback string when that message is empty.
        // The toast style is -1 when no desk info exists.
        if (CashierManager.cashDeskInfo != null && "1".equals(CashierManager.cashDeskInfo.payChannels.orderInfo.allowBindCard)) {
            startQuickPay(cardModel);
        } else {
            ViewUtils.showToast(this, CashierManager.cashDeskInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.orderInfo.bindCardExceedMsg)
                    ? CashierManager.cashDeskInfo.payChannels.orderInfo.bindCardExceedMsg : getResources().getString(R.string.tt_cj_pay_add_bank_card_num_excess), CashierManager.cashDeskInfo != null ? CashierManager.cashDeskInfo.cashierInfo.showStyle : -1);
        }
        // The click is reported whether the bind started or the toast was shown.
        reportAddNewCardClick(from, cardModel);
    }

    public void addCardId(String tradeNo) {
        // Null or empty trade numbers are ignored. Duplicates are appended again, so a count taken
        // from this list includes them.
        if (!TextUtils.isEmpty(tradeNo)) {
            if (cardIds == null) {
                cardIds = new ArrayList<>();
            }
            cardIds.add(tradeNo);
        }
    }

    public void reportVisitPage(String eventName, long millis, String cur_page, String mFragmentStack) {
        // Nothing is sent when the event log cannot be built. A JSON failure is printed and the
        // event is dropped.
        JSONObject jsonObject = CashierUtils.buildEventLog(this, eventName, "page", millis, mFragmentStack);
        if (jsonObject != null) {
            try {
                jsonObject.put("cur_page", cur_page);
                // The next page is always recorded as "usercenter", whatever page is current.
                jsonObject.put("next_page", "usercenter");
                if (CashierManager.getInstance().getObserver() != null) {
                    // Sent under "cj_pay_visit_page" with 0 as the second argument, and only when
                    // an observer is registered.
                    CashierManager.getInstance().getObserver().onMonitor("cj_pay_visit_page", 0, jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    private String appName = "";

    @Override
    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Pay-panel fragments get the new orientation as a pay-state change, and dialog fragments
        // re-lay out their dialog. Any other fragment, or no fragment at all, is ignored.
        if (currentFragment != null && currentFragment instanceof PayFragment) {
            ((PayFragment) currentFragment).onPayStateChanged(orientation);
        } else if (currentFragment != null && currentFragment instanceof DialogPayFragment) {
            ((DialogPayFragment) currentFragment).refreshDialogLayout(orientation);
        }
    }

    @Override
    public void setHasBalance(boolean hasBalance) {
        this.hasBalance = hasBalance;
    }
}
