/*
 * Manages a cashier screen's pay-method step: it starts a payment, picks how to pay and updates
 * the hosting activity, which is cast to PaymentView, once a result or error comes back. Alipay
 * and WeChat ("alipay" and "wx") bind channel data lives in two places, the static
 * CashierManager.cashDeskInfo and this fragment's own cache fields. payWithChannel reads both and
 * clearChannelData empties both. startPayment disables the bottom bar and confirm button, and
 * handlePayResult or handlePayError enables them again, so a finished payment must reach one of
 * those two handlers.
 */
package g.channel.union;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ttcjpaysdk.data.TTCJPayDiscount;
import com.android.ttcjpaysdk.view.TTCJPayLoadingView;

@Keep2
public class PayMethodFragment extends BaseIntentFragment {

    private ChannelInfo adapter;
    private CustomerServiceHolder customerServiceHolder;
    private TextView amountView;
    private PaymentMethodAdapter bottomBar;
    private ImageView iconView;
    private TextView titleText;
    private TextView amountDetailText;
    private TextView confirmView;
    private TTCJPayLoadingView loadingView;
    private volatile boolean loading = false;
    /**
     * Fallback channel data for Alipay, used by payWithChannel only when the shared cashDeskInfo
     * bind info has no channel_data; clearChannelData nulls it.
     */
    private ChannelData alipayChannelData = null;
    /**
     * Fallback channel data for WeChat, with the same priority and clearing rules as
     * alipayChannelData.
     */
    private ChannelData wxChannelData = null;

    /**
     * Takes a pay type key, not a URL: "wx" or "alipay". Null, empty or any other value changes
     * nothing. The local cache is nulled before the shared bind info is checked, so it is cleared
     * even when cashDeskInfo is missing.
     */
    private void clearChannelData(final String bindUrl) {
        if (TextUtils.isEmpty(bindUrl)) {
            return;
        }
        if ("wx".equals(bindUrl)) {
            wxChannelData = null;
            if (CashierManager.cashDeskInfo == null || CashierManager.cashDeskInfo.payTypeInfo == null
                    || CashierManager.cashDeskInfo.payTypeInfo.wxInfo == null
                    || CashierManager.cashDeskInfo.payTypeInfo.wxInfo.bindInfo == null) {
                return;
            }
            if (TextUtils.isEmpty(CashierManager.cashDeskInfo.payTypeInfo.wxInfo.bindInfo.channel_data)) {
                return;
            }
            // Setting an empty string makes the TextUtils.isEmpty check in payWithChannel fail, so
            // the next WeChat payment falls through to the local cache or startTradeConfirm.
            CashierManager.cashDeskInfo.payTypeInfo.wxInfo.bindInfo.channel_data = "";
        } else if ("alipay".equals(bindUrl)) {
            alipayChannelData = null;
            if (CashierManager.cashDeskInfo == null || CashierManager.cashDeskInfo.payTypeInfo == null
                    || CashierManager.cashDeskInfo.payTypeInfo.alipayInfo == null
                    || CashierManager.cashDeskInfo.payTypeInfo.alipayInfo.bindInfo == null) {
                return;
            }
            if (TextUtils.isEmpty(CashierManager.cashDeskInfo.payTypeInfo.alipayInfo.bindInfo.channel_data)) {
                return;
            }
            CashierManager.cashDeskInfo.payTypeInfo.alipayInfo.bindInfo.channel_data = "";
        }
    }

    /**
     * Slides the customer service panel in or out, and does nothing once the activity is
     * finishing.
     */
    private void animatePanel(boolean visible) {
        if (customerServiceHolder != null && getActivity() != null && !getActivity().isFinishing()) {
            // Half of the screen height plus 319dp. For example, a 1920px screen at density 3
            // (319dp = 957px) gives about (1920 + 957) / 2 ≈ 1438.
            float toY = (UiUtils.getScreenHeight(getActivity())
                    + UiUtils.dipToPx(getActivity(), 319.0F)) / 2;
            UiUtils.slideView(customerServiceHolder.getRootView(), visible, getActivity(), toY, 0f,
                    null);
        }
    }

    /**
     * Returns without re-enabling any controls when there is no cashDeskInfo, no result page info
     * or no activity.
     */
    private void handlePayResult(String payType) {
        if (CashierManager.cashDeskInfo == null || CashierManager.cashDeskInfo.resultPageInfo == null
                || getActivity() == null) {
            return;
        }
        // A showStyle of "0" opens the balance authorization page. Any other style moves to status
        // 2 and records the pay type.
        if ("0".equals(CashierManager.cashDeskInfo.resultPageInfo.showStyle)) {
            ((PaymentView) getActivity()).openBalanceAuth();
        } else {
            ((PaymentView) getActivity()).setStatus(-1, 2, true);
            updatePayType(payType);
        }
        // The last argument is 20 when needsRetry() is true and 24 otherwise, and also 24 when
        // cashDeskInfo is null. The same rule is repeated in every call below.
        UiUtils
                .updateConfirmButton(confirmView,
                        isConfirmEnabled(), true, CashierManager.cashDeskInfo == null ? 24
                                : (needsRetry() ? 20 : 24));
        if (bottomBar == null) {
            return;
        }
        // Undoes the bottomBar.setEnabled(false) from startPayment.
        bottomBar.setEnabled(true);
    }

    /**
     * Passes the switch state on according to the activity's current pay type: setSelected for
     * "wx", setCheckable for "alipay". Other pay types are ignored.
     */
    private void dispatchSwitchState(boolean checked) {
        if (getActivity() == null) {
            return;
        }
        if (!(getActivity() instanceof PaymentView)) {
            return;
        }

        if ("wx".equals(((PaymentView) getActivity()).getPayType())) {
            ((PaymentView) getActivity()).setSelected(checked);
        } else if ("alipay"
                                   .equals(((PaymentView) getActivity()).getPayType())) {
            ((PaymentView) getActivity()).setCheckable(checked);
        }
    }

    /**
     * Works like handlePayResult but always sets status 4 and has no balance-auth branch.
     */
    private void handlePayError(String payType) {
        if (CashierManager.cashDeskInfo == null || getActivity() == null) {
            return;
        }

        ((PaymentView) getActivity()).setStatus(-1, 4, true);
        updatePayType(payType);
        UiUtils
                .updateConfirmButton(confirmView,
                        isConfirmEnabled(), true, CashierManager.cashDeskInfo == null ? 24
                                : (needsRetry() ? 20 : 24));
        if (bottomBar == null) {
            return;
        }
        bottomBar.setEnabled(true);
    }

    /**
     * The network check comes first, so an offline tap only shows a toast and leaves the controls
     * enabled. The toast style is -1 when cashDeskInfo is null.
     */
    private void startPayment() {
        if (getActivity() != null && !UiUtils.isNetworkAvailable(getActivity())) {
            UiUtils.showToast(getActivity(), getActivity().getResources()
                                                  .getString(R.string.tt_cj_pay_network_error), (CashierManager.cashDeskInfo == null ? -1
                    : CashierManager.cashDeskInfo.cashierInfo.toastStyle));
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // When the manager is not paused, the controls are disabled and the loading view is shown,
        // but no payment is started here.
        if (!CashierManager.getInstance().isPaused()) {
            if (bottomBar != null) {
                bottomBar.setEnabled(false);
            }
            UiUtils
                    .updateConfirmButton(confirmView, false, true,
                            CashierManager.cashDeskInfo == null ? 24
                                    : (needsRetry() ? 20 : 24));
            loadingView.show();
        } else {
            if (bottomBar != null) {
                bottomBar.setEnabled(false);
            }
            UiUtils
                    .updateConfirmButton(confirmView, false, true,
                            CashierManager.cashDeskInfo == null ? 24
                                    : (needsRetry() ? 20 : 24));
            if (getActivity() != null) {
                PaymentItem item = ((PaymentView) getActivity()).getSelectedMethod();
                // When the pay panel can be shown and quick-pay cards exist, the activity switches
                // to status 1. The method type is "bankCard" when the manager is visible and
                // "balanceAndBankCard" otherwise. With no cards it jumps straight to showResult(1,
                // null).
                if (canShowPayPanel()) {
                    if (CashierManager.cashDeskInfo != null
                                && CashierManager.cashDeskInfo.payTypeInfo.quickPayInfo.cards.size() > 0) {
                        ((PaymentView) getActivity()).setPayMethodType(
                                CashierManager.getInstance().isVisible()
                                        ? "bankCard"
                                        : "balanceAndBankCard");
                        ((PaymentView) getActivity())
                                .setStatus(-1, 1, true);
                    } else {
                        ((PaymentView) getActivity()).showResult(1, null);
                    }
                    reportCashierClick(1);
                    return;
                } else if (item != null &&
                                   "quickpay".equals(item.paymentType) &&
                                   item.isBound()) {
                    ((PaymentView) getActivity()).setToken(item.tradeNo);
                    reportCashierClick(2);
                    return;
                }
            }
            // Default path. The click report code is 0 here, 1 for the panel and 2 for a bound
            // card.
            doPayment();
            reportCashierClick(0);
        }
    }

    /**
     * A selected discount always forces startTradeConfirm. Without one, the order is: shared bind
     * info channel_data, then this fragment's cached data, then startTradeConfirm. Types other
     * than "alipay" and "wx" do nothing when there is no discount.
     */
    private void payWithChannel(String type) {
        TTCJPayDiscount discount = getSelectedDiscount();
        if (discount == null) {
            if ("alipay".equals(type)) {
                if (CashierManager.cashDeskInfo != null
                        && CashierManager.cashDeskInfo.payTypeInfo != null
                        && CashierManager.cashDeskInfo.payTypeInfo.alipayInfo != null
                        && CashierManager.cashDeskInfo.payTypeInfo.alipayInfo.bindInfo != null
                        && !TextUtils.isEmpty(CashierManager.cashDeskInfo
                                                     .payTypeInfo.alipayInfo.bindInfo.channel_data)) {
                    invokePayChannel(CashierManager.cashDeskInfo.payTypeInfo.alipayInfo.bindInfo, type);
                    // The pay type is recorded only when a channel is invoked directly. The
                    // startTradeConfirm branches do not record it here.
                    updatePayType(type);
                } else if (alipayChannelData != null &&
                                   !TextUtils.isEmpty(alipayChannelData.channel_data)) {
                    invokePayChannel(alipayChannelData, type);
                    updatePayType(type);
                } else {
                    startTradeConfirm(type);
                }
            } else if ("wx".equals(type)) {
                if (CashierManager.cashDeskInfo != null
                        && CashierManager.cashDeskInfo.payTypeInfo != null
                        && CashierManager.cashDeskInfo.payTypeInfo.wxInfo != null
                        && CashierManager.cashDeskInfo.payTypeInfo.wxInfo.bindInfo != null
                        && !TextUtils.isEmpty(CashierManager.cashDeskInfo
                                                     .payTypeInfo.wxInfo.bindInfo.channel_data)) {
                    invokePayChannel(CashierManager.cashDeskInfo.payTypeInfo.wxInfo.bindInfo, type);
                    updatePayType(type);
                } else if (wxChannelData != null && !TextUtils
                                                            .isEmpty(wxChannelData.channel_data)) {
                    invokePayChannel(wxChannelData, type);
                    updatePayType(type);
                } else {
                    startTradeConfirm(type);
                }
            }
        } else {
            startTradeConfirm(type);
        }
    }

}
