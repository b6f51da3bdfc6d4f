/*
 * Hosts the checkout flow's fragments in one activity, keeping each page in its own field so that
 * a numeric code can remove it and a later request builds it anew. Bus events become page changes:
 * PageRequestEvent and QuickPayEvent go through setStatusWithFlag, FragmentTypeEvent through
 * showMethodList. onFragmentAdded records the latest page in currentFragment, which the inner
 * receiver reads when the create-done broadcast arrives. showBackendDialog and its click callback
 * share the payDialog field, so at most one dialog is held at a time. getCurrentFragment copies
 * the default pay type from the shared CashierManager response bean before building the first
 * page.
 */
package com.android.ttcjpaysdk.ttcjpayactivity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import g.channel.union.AgreementDetailFragment;
import g.channel.union.BaseTradeActivity;
import g.channel.union.CashierManager;
import g.channel.union.DialogHelper;
import g.channel.union.DiscountFragment;
import g.channel.union.Event;
import g.channel.union.EventSubscriber;
import g.channel.union.FragmentTypeEvent;
import g.channel.union.Keep2;
import g.channel.union.PageRequestEvent;
import g.channel.union.PasswordFragment;
import g.channel.union.PayDialog;
import g.channel.union.PaymentConfirmFragment;
import g.channel.union.PaymentMethodFragment;
import g.channel.union.PaymentView;
import g.channel.union.QuickPayEvent;
import g.channel.union.QuickPayFragment;
import g.channel.union.R;
import g.channel.union.ResultFragment;
import g.channel.union.SmsVerificationFragment;
import g.channel.union.BackButtonFragment;
import g.channel.union.TradeResult;
import g.channel.union.UiHelper;

import java.util.ArrayList;

@Keep2
public class TTCJPayCheckoutCounterActivity extends BaseTradeActivity implements EventSubscriber, PaymentView {
    private String orderNo;
    private PaymentConfirmFragment cashierFragment;
    private PaymentMethodFragment balanceFragment;
    private QuickPayFragment balanceFragment2;
    private PasswordFragment quickPayFragment;
    private SmsVerificationFragment cardListFragment;
    private ResultFragment balanceFragment3;
    private AgreementDetailFragment agreementDetailFragment;
    private DiscountFragment errorPresenter;
    private BackButtonFragment resultFragment;
    /**
     * Holds the dialog from the latest showBackendDialog call; a new call dismisses the old one
     * before replacing it.
     */
    private PayDialog payDialog;
    /**
     * Searched by indexOfCard, which returns -1 while this is null or empty.
     */
    private ArrayList<String> appId;
    /**
     * Set from the response bean's default pay type each time getCurrentFragment runs with a bean
     * present.
     */
    private String selectedPaymentType;
    private String extraInfo = "";
    private String payMethodType = "allPayment";
    /**
     * Reset to 0 by getCurrentFragment whenever the cashier is not closed.
     */
    private int selectedIndex = 0;
    /**
     * Stays null until the first onFragmentAdded call, and until then the receiver does nothing.
     */
    private Fragment currentFragment = null;

    // Lets the pay panel know that the create request has finished.
    class CreateDoneReceiver extends BroadcastReceiver {
        /**
         * As an inner class it reads currentFragment of the activity that created it, and the
         * private constructor leaves creation to that activity.
         */
        private CreateDoneReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string must match exactly, and the current page must be a
            // PaymentConfirmFragment, or the broadcast is ignored.
            if ("com.android.ttcjpaysdk.ttcjpayactivity.notify.create.interface.execute.done.action"
                    .equals(intent.getAction())
                    && currentFragment != null
                    && currentFragment instanceof PaymentConfirmFragment) {
                ((PaymentConfirmFragment) currentFragment).onCreateInterfaceDone();
            }
        }
    }

    @Override
    public void onFinishRequested() {
        finish();
    }

    @Override
    public void removePage(int switchRate, boolean hasDockBar) {
        // Codes 0 to 8 each pick one fragment field. The field is cleared after removal, so a
        // later request builds a new fragment. Any other code does nothing.
        switch (switchRate) {
            case 0:
                removeFragment((Fragment) this.cashierFragment, hasDockBar);
                this.cashierFragment = null;
                break;
            case 1:
                removeFragment((Fragment) this.balanceFragment, hasDockBar);
                this.balanceFragment = null;
                break;
            case 2:
                removeFragment((Fragment) this.balanceFragment2, hasDockBar);
                this.balanceFragment2 = null;
                break;
            case 3:
                removeFragment((Fragment) this.quickPayFragment, hasDockBar);
                this.quickPayFragment = null;
                break;
            case 4:
                removeFragment((Fragment) this.cardListFragment, hasDockBar);
                this.cardListFragment = null;
                break;
            case 5:
                removeFragment((Fragment) this.balanceFragment3, hasDockBar);
                this.balanceFragment3 = null;
                break;
            case 6:
                removeFragment(this.agreementDetailFragment, hasDockBar);
                this.agreementDetailFragment = null;
                break;
            case 7:
                removeFragment(this.errorPresenter, hasDockBar);
                this.errorPresenter = null;
                break;
            case 8:
                removeFragment(this.resultFragment, hasDockBar);
                this.resultFragment = null;
                break;
            default:
                return;
        }
    }

    @Override
    public void onFragmentAdded(Fragment fragment) {
        // Each call replaces the previous value, so only the most recently added page gets the
        // create-done signal.
        this.currentFragment = fragment;
    }

    @Override
    public void showBackendDialog(TradeResult tradeResult) {

        // A null result leaves any dialog already on screen untouched.
        if (tradeResult == null) {
            return;
        }

        String totalAmount = tradeResult.amount;
        String merchantName = tradeResult.tradeName;
        String merchantId = tradeResult.merchantId;
        // payType must be non-null, since a switch on a null String throws NullPointerException.
        String paymentProvider = tradeResult.payType;

        // "2" shows two buttons, any other value a single one.
        switch (paymentProvider) {
            // For example, payType "2" keeps the amount and merchant name and blanks the merchant
            // id; payType "3" blanks the amount and name and keeps the merchant id.
            case "2":
                merchantId = "";
                break;
            default: {
                totalAmount = "";
                merchantName = "";
                break;
            }
        }

        UiHelper.UiHelperCallback clickCallback = new UiHelper.UiHelperCallback() {
            // Reads the payDialog field when clicked, not when created, so it dismisses the dialog
            // assigned below.
            @Override
            public void onClick() {
                if (payDialog != null) {
                    payDialog.dismiss();
                }
            }
        };

        // The three listeners below receive this older payDialog value, because arguments are
        // evaluated before the assignment; only clickCallback sees the new dialog.
        if (payDialog != null) {
            payDialog.dismiss();
        }
        // Without a checkout response, the app id and merchant id passed to each listener fall
        // back to "".
        payDialog = DialogHelper.createDialog(this, tradeResult.title, "", totalAmount,
                merchantName, merchantId,
                UiHelper.createListener(tradeResult.orderNo, payDialog, this, tradeResult.notifyUrl,
                        (CashierManager.checkoutResponseBean == null) ? "" : CashierManager.checkoutResponseBean.merchantInfo.appId,
                        (CashierManager.checkoutResponseBean == null) ? "" : CashierManager.checkoutResponseBean.merchantInfo.merchant_id,
                        clickCallback),
                UiHelper.createListener(tradeResult.expireTime, payDialog, this, tradeResult.notifyUrl,
                        (CashierManager.checkoutResponseBean == null) ? "" : CashierManager.checkoutResponseBean.merchantInfo.appId,
                        (CashierManager.checkoutResponseBean == null) ? "" : CashierManager.checkoutResponseBean.merchantInfo.merchant_id,
                        clickCallback),
                UiHelper.createListener(tradeResult.action, payDialog, this, tradeResult.notifyUrl,
                        (CashierManager.checkoutResponseBean == null) ? "" : CashierManager.checkoutResponseBean.merchantInfo.appId,
                        (CashierManager.checkoutResponseBean == null) ? "" : CashierManager.checkoutResponseBean.merchantInfo.merchant_id,
                        clickCallback),
                0, 0, getResources().getColor(R.color.tt_cj_pay_color_blue),
                false, getResources().getColor(R.color.tt_cj_pay_color_blue),
                false, getResources().getColor(R.color.tt_cj_pay_color_blue),
                false, R.style.TT_CJ_Pay_Dialog_With_Layer);

        // A finishing activity may no longer have a window to attach the dialog to, so it is not
        // shown.
        if (!isFinishing()) {
            // The dialog is still assigned to payDialog even when not shown, so a later call or
            // click dismisses it.
            payDialog.show();
        }
    }

    @Override
    public void onEvent(Event event) {
        // Any other event type is ignored.
        if (event instanceof PageRequestEvent) {
            PageRequestEvent event2 = (PageRequestEvent) event;
            // Origin page, target page, animation flag and whether to hide the confirm page are
            // passed through unchanged.
            setStatusWithFlag(event2.getOriginType(), event2.getRespectType(), event2.isNeedAnimation(), event2.isHideConfirmFragment());
        } else if (event instanceof FragmentTypeEvent) {
            showMethodList(((FragmentTypeEvent) event).getFragmentType());
        } else if (event instanceof QuickPayEvent) {
            // The pay type is set before the callback info is built, so the result carries
            // "quickpay".
            setPayType("quickpay");
            // Result code 0 and the callback params are stored on the shared CashierManager before
            // the page switch.
            CashierManager.getInstance().setResultCode(0).setCallbackInfo(DialogHelper.getCallbackParams(this));
            // Switches to page 3 with origin -1, no animation, hiding the confirm page.
            setStatusWithFlag(-1, 3, false, true);
        }
    }

    @Override
    public Fragment getCurrentFragment() {
        // The default pay type is copied into the response bean as its current type. Without a
        // response bean, the page is built from whatever selection state is already held.
        if (CashierManager.checkoutResponseBean != null) {
            // When a response bean exists its payTypeInfo must be non-null, since it is read
            // without a check.
            selectedPaymentType = CashierManager.checkoutResponseBean.payTypeInfo.defaultPayType;
            CashierManager.checkoutResponseBean.currentPayType = selectedPaymentType;
            if (CashierManager.getInstance().isClosed()) {
                // Only a closed cashier applies the default pay type here; otherwise the type is
                // stored but not handled.
                handlePaymentType(selectedPaymentType);
            } else {
                // When the cashier is not closed, the selection goes back to the first entry.
                selectedIndex = 0;
            }
        }
        // The page comes from createPage in both cases, after any selection update above.
        return (Fragment) createPage();
    }

    @Override
    public void setToken(String uid) {
        // Does nothing for an empty uid or while UiHelper is not ready.
        if (!TextUtils.isEmpty(uid) && UiHelper.isReady()) {
            // Called only when both checks pass, so activateCard never receives an empty uid.
            activateCard(uid);
        }
    }

    @Override
    public int indexOfCard(String cardId) {
        // Returns -1 for an empty id, a null or empty list, or an id not in the list. With
        // duplicates, the first position is returned.
        if (!TextUtils.isEmpty(cardId) && appId != null && appId.size() != 0 && appId.contains(cardId)) {
            return appId.indexOf(cardId);
        }
        return -1;
    }

    @Override
    public void setUid(String orderNo) {
        // The value passed as uid is kept in orderNo.
        this.orderNo = orderNo;
    }
}
