/*
 * Activity variant that holds the checkout state for the payment flow: the stored pay type, the
 * selected method and three volatile flags. It builds the add-card row and the dialogs for a
 * rejected payment and for leaving. A broadcast receiver listens for one action and stops the
 * confirm fragment's loading state when that fragment is current. The exit dialog is created on
 * first use and reused after that, and its confirm button reports result code 104 before closing
 * the counter.
 */
package com.android.ttcjpaysdk.ttcjpayactivity;


import g.channel.union.R;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import g.channel.union.ActivityMarker;
import g.channel.union.BasePayActivity;
import g.channel.union.CheckoutHost;
import g.channel.union.CommonDialog;
import g.channel.union.DialogInfo;
import g.channel.union.PayFlowHost;
import g.channel.union.PayManager;
import g.channel.union.PaymentConfirmFragment;
import g.channel.union.PayUtils;
import g.channel.union.PaymentMethodInfo;

import java.util.ArrayList;

/**
 * Implements both host interfaces, so the getters below answer the checkout pages from this
 * activity's fields.
 */
@ActivityMarker
public class TTCJPayCheckoutCounterActivity extends BasePayActivity implements
    CheckoutHost, PayFlowHost {

    /**
     * The only action ExecuteDoneReceiver reacts to. Broadcasts with any other action are ignored.
     */
    private static final String ACTION_EXECUTE_DONE = "com.android.ttcjpaysdk.ttcjpayactivity.notify.create.interface.execute.done.action";

    /**
     * Inner receiver, so it reads the activity's currentFragment at the moment the broadcast
     * arrives.
     */
    class ExecuteDoneReceiver extends BroadcastReceiver {
        private ExecuteDoneReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_EXECUTE_DONE.equals(action)) {
                // Loading is dismissed only when the current fragment is a PaymentConfirmFragment.
                // With any other page in front the broadcast has no effect.
                if (null != currentFragment && currentFragment instanceof PaymentConfirmFragment) {
                    ((PaymentConfirmFragment) currentFragment).dismissLoading();
                }
            }
        }
    }

    /**
     * Never filled in this class, so getCardIdCount reports 0 while the list stays null.
     */
    private ArrayList<String> cardIds;
    private String orderNo;
    private String bizToken = "";
    private String payMethodType = "allPayment";
    private int selectedIndex = 0;
    private CommonDialog exitDialog;
    private Fragment currentFragment = null;

    private volatile boolean hasBalance = false;

    private volatile boolean hasQuickPay = false;

    private volatile boolean hasAddCard = false;

    private PaymentMethodInfo selectedMethod;
    /**
     * Volatile flag read by isPaying.
     */
    private volatile boolean inForeground;

    public boolean isPaying() {
        return inForeground;
    }

    @Override
    public void showBalanceNotEnoughDialog() {
        // A two-button dialog with buttonType "2". The left and right buttons carry actions 1 and
        // 2, and showBackendDialog interprets them.
        DialogInfo tTCJPayOnSelected = new DialogInfo();
        tTCJPayOnSelected.message = "银行卡余额不足，请使用其他银行卡或添加新卡支付";
        tTCJPayOnSelected.buttonType = "2";
        tTCJPayOnSelected.leftButtonText = "放弃支付";
        tTCJPayOnSelected.leftButtonAction = 1;
        tTCJPayOnSelected.rightButtonText = "使用其他卡";
        tTCJPayOnSelected.rightButtonAction = 2;
        showBackendDialog(tTCJPayOnSelected);
    }

    /**
     * The value is stored in orderNo, which getPayType returns. When checkoutInfo is null the call
     * returns early and orderNo keeps its old value.
     */
    public void setPayType(String paramString) {
        if (PayManager.checkoutInfo == null) return;
        this.orderNo = paramString;
        String tag = this.orderNo;
        String assertText = "其它";

        // "quickpay", "balance" and "addcard" each map to their own display name. Any other value
        // keeps the default label assigned above.
        switch (tag) {
            case "quickpay":
                assertText = "协议支付";
                break;
            case "balance":
                assertText = "余额支付";
                break;
            case "addcard":
                assertText = "签约并支付";
        }
        PayManager.checkoutInfo.payTypeName = assertText;
    }

    @Override
    public PaymentMethodInfo buildAddCardMethod() {
        PaymentMethodInfo tTCJPayAddCardParams = new PaymentMethodInfo();
        tTCJPayAddCardParams.status = "1";
        tTCJPayAddCardParams.title = getResources().getString(R.string.tt_cj_pay_add_bank_card);
        if (PayManager.checkoutInfo != null) {
            tTCJPayAddCardParams.tips = PayManager.checkoutInfo.payConfig.cardConfig.addCardTips;
        }

        tTCJPayAddCardParams.campaignInfo = PayUtils.findCampaign(null, 3);
        if (tTCJPayAddCardParams.campaignInfo != null
                && !TextUtils.isEmpty(tTCJPayAddCardParams.campaignInfo.label)) {
            tTCJPayAddCardParams.campaignLabel = tTCJPayAddCardParams.campaignInfo.label;
        }
        tTCJPayAddCardParams.isChecked = false;
        tTCJPayAddCardParams.paymentType = "addnormalcard";
        return tTCJPayAddCardParams;
    }

    @Override
    public void finishFlow() {
        // Closes the counter through the current fragment. When no fragment is set, nothing
        // happens.
        Fragment tTCJPayBasePage = getCurrentFragment2();
        if (tTCJPayBasePage != null)
            dismissCounter(tTCJPayBasePage);
    }

    @Override
    public int getPageState() {
        return selectedIndex;
    }

    @Override
    public int getCardIdCount() {
        if (this.cardIds == null)
            return 0;
        return this.cardIds.size();
    }

    @Override
    public boolean isVerified() {
        return hasBalance;
    }

    @Override
    public boolean isBound() {
        return hasAddCard;
    }

    @Override
    public boolean isLocked() {
        return hasQuickPay;
    }

    @Override
    public String getUidType() {
        return bizToken;
    }

    @Override
    public String getPayMethodType() {
        return payMethodType;
    }

    @Override
    public String getPayType() {
        return orderNo;
    }

    @Override
    public PaymentMethodInfo getSelectedMethod() {
        return selectedMethod;
    }

    @Override
    public void showExitDialog() {
        // The dialog and its two listeners are built only on the first call, and later calls show
        // the same instance again.
        if (exitDialog == null) {
            View.OnClickListener localOnClickListener1 = new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    if (exitDialog != null)
                        exitDialog.dismiss();
                }
            };
            View.OnClickListener localOnClickListener2 = new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    // Confirming sets result code 104 and sends the callback parameters first. It
                    // then dismisses the dialog and passes (true, false) to onVisibilityChanged on
                    // each page fragment that exists, and finally closes the counter from
                    // payPanelFragment.
                    PayManager.getInstance().setResultCode(104).notifyResult(PayUtils.getCallbackParams(TTCJPayCheckoutCounterActivity.this));
                    if (exitDialog != null)
                        exitDialog.dismiss();
                    if (cardFragment != null)
                        cardFragment.onVisibilityChanged(true, false);
                    if (confirmFragment != null)
                        confirmFragment.onVisibilityChanged(true, false);
                    if (quickPayFragment != null)
                        quickPayFragment.onVisibilityChanged(true, false);
                    if (balanceFragment != null)
                        balanceFragment.onVisibilityChanged(true, false);
                    if (smsFragment != null)
                        smsFragment.onVisibilityChanged(true, false);
                    if (pwdFragment != null)
                        pwdFragment.onVisibilityChanged(true, false);
                    if (liveFragment != null)
                        liveFragment.onVisibilityChanged(true, false);
                    if (addCardFragment != null)
                        addCardFragment.onVisibilityChanged(true, false);
                    dismissCounter(payPanelFragment);
                }
            };

            // blue and blue2 read the same color resource, so both buttons share one color.
            final int gray = getResources().getColor(R.color.tt_cj_pay_color_gray_202);
            final int blue = getResources().getColor(R.color.tt_cj_pay_color_blue);
            final int blue2 = getResources().getColor(R.color.tt_cj_pay_color_blue);
            exitDialog = PayUtils.showCommonDialog(this, "确定要退出吗？",
                    "", "取消", "确定",
                    "", localOnClickListener1,
                    localOnClickListener2, null, 0, 0,
                    gray,
                    false, blue, false,
                    blue2, false,
                    R.style.TT_CJ_Pay_Dialog_With_Layer);
        }
        // The dialog is not shown while the activity is finishing, and it is not shown twice when
        // a tap arrives while it is already visible.
        if ((isFinishing()) || (exitDialog.isShowing())) {
            return;
        }
        exitDialog.show();
    }

    public Fragment getCurrentFragment2() {
        return currentFragment;
    }
}
