/*
 * Decides how the cashier pay panel behaves, using the shared static CashierManager.cashierInfo
 * and the host activity, which is cast to PaymentView. It counts the pay options and compares that
 * count with the fold count, and it decides whether the pay panel shows and whether the confirm
 * button is enabled. It also checks the pay result for retry codes and reports how long
 * confirmation took. The volatile and atomic flags set elsewhere gate the confirm and fold checks.
 */
package g.channel.union;

import android.text.TextUtils;
import android.widget.TextView;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public class CashierFragment extends BaseIntentFragment {
    /**
     * The sentinel -1 means no confirm timing is running, and saveConfirmTime restores it after
     * reporting.
     */
    private static final long NO_START_TIME = -1;
    private volatile boolean isAcquiringSO;
    private volatile boolean isBoundWapPayWithAdequateBalance = false;
    /**
     * isConfirmEnabled reads this flag as one of two flags, and at least one of them must be set
     * for confirm to be enabled.
     */
    private AtomicBoolean mIsWeChatHandshakeFail = new AtomicBoolean(false);
    private volatile boolean mIsPayConfirmPage = false;
    /**
     * Start of the confirm interval in epoch milliseconds, which saveConfirmTime reads and then
     * resets.
     */
    private long mStartTime = NO_START_TIME;
    private TextView mTvConfirmPay;
    private TextView mTvRetryConfirmPay;
    private TextView mTvRetryContinue;

    /**
     * 统计计算支付方式个数
     *
     * @return 支付方式个数
     */
    private int countPayOptions() {
        if (CashierManager.cashierInfo != null && CashierManager.cashierInfo.payConfig != null
                && CashierManager.cashierInfo.payConfig.payTypes != null
                && CashierManager.cashierInfo.payConfig.payTypes.size() > 0) {
            int count = 0;
            // Example: with payTypes ["balance","quickpay","wx"], the manager not visible and one
            // card, balance counts and sets the flag, quickpay is skipped and wx counts, giving 2.
            // If the manager is visible, the result is 3.
            boolean isAccountAdded = false; // 余额与有卡的快捷支付合计只算一个

            for (int i = 0; i < CashierManager.cashierInfo.payConfig.payTypes.size(); i++) {
                String value = CashierManager.cashierInfo.payConfig.payTypes.get(i);
                if ("balance".equals(value)) {
                    // When the manager is visible, balance counts on its own and leaves the flag
                    // unset, so a later quickpay that has cards still counts.
                    if (CashierManager.getInstance().isVisible()) {
                        count++;
                    } else {
                        if (!isAccountAdded) {
                            count++;
                            isAccountAdded = true;
                        }
                    }
                } else if ("quickpay".equals(value)) {
                    // Quickpay counts only when it has at least one card and balance has not
                    // already taken the shared slot. If quickpay comes first in the list, a later
                    // invisible balance is skipped.
                    if (CashierManager.cashierInfo.payConfig.quickPay.cards.size() > 0 && !isAccountAdded) {
                        count++;
                        isAccountAdded = true;
                    }
                } else {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * 记录确认支付所用的时间
     *
     * @param bindType 绑卡类型
     */
    private void saveConfirmTime(String bindType) {
        long t1 = mStartTime;
        // Reports the interval from mStartTime to now under the confirm-time event, then resets
        // the start so the next report needs a fresh start.
        CashierUtils.reportEvent(getActivity(), t1, System.currentTimeMillis(), bindType, "wallet_cashier_confirm_time");
        mStartTime = NO_START_TIME;
    }

    /**
     * 是否可以显示支付面板
     *
     * @return true or false
     */
    private boolean canShowPayPanel() {
        if (getActivity() == null || CashierManager.cashierInfo == null) {
            return false;
        }
        // Both casts require the host activity to implement PaymentView.
        String bindType = ((PaymentView) getActivity()).getPayType();
        PayMethod method = ((PaymentView) getActivity()).getSelectedMethod();

        switch (bindType) {
            case "addcard":
                return true;
            case "balance":
                // A balance status of "1" hides the panel. Otherwise the panel shows only while
                // the manager is not visible.
                if ("1".equals(CashierManager.cashierInfo.payConfig.balanceInfo.status)) {
                    return false;
                }
                return !CashierManager.getInstance().isVisible();
            case "quickpay":
                // The && binds tighter than the ||, so the panel shows when there are no cards, or
                // when a selected method is neither enabled nor bound.
                if (CashierManager.cashierInfo.payConfig.quickPay.cards.size() == 0
                        || method != null && !method.isEnabled() && !method.isBound()) { // 没有可用的快捷卡
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * 判断当前返回的数据中是否需要重试
     *
     * @return 是否需要重试
     */
    private boolean needsRetry() {
        // Assumes payResult is non-null. Only result codes 3 and 4 ask for a retry.
        int resultCode = CashierManager.cashierInfo.payResult.resultCode;
        return resultCode == 3 || resultCode == 4;
    }

    /**
     * 确认按钮是否可点击
     *
     * @return true or false
     */
    private boolean isConfirmEnabled() {
        if (getActivity() == null) {
            return false;
        }
        String bindType = ((PaymentView) getActivity()).getPayType();
        PayMethod method = ((PaymentView) getActivity()).getSelectedMethod();

        boolean isEnabled = false; //有效方式
        // A null or empty pay type leaves the result false.
        if (!TextUtils.isEmpty(bindType)) {
            switch (bindType) {
                case "alipay":
                case "wx":
                    isEnabled = method != null && method.isEnabled();
                    break;
                case "balance":
                case "quickpay":
                    // Falls back to the default quickpay flag "1" only when the selected method is
                    // missing or neither enabled nor bound.
                    if (method != null && (method.isEnabled() || method.isBound())) {
                        isEnabled = true;
                    } else if (method == null || method != null && !method.isEnabled() && !method.isBound()) {
                        // 未选中可用方式时，按默认快捷支付判断
                        if (CashierManager.cashierInfo != null && CashierManager.cashierInfo.payConfig.payTypes.size() > 0
                                && CashierManager.cashierInfo.payConfig.payTypes.contains("quickpay")
                                && "1".equals(CashierManager.cashierInfo.payConfig.quickPay.defaultFlag)) {
                            isEnabled = true;
                        }
                    }
                    break;
                case "addcard":
                    isEnabled = true;
                    break;
                default:
                    isEnabled = false;
                    break;
            }
        }

        // Even a valid method gives true only if the handshake-fail flag or the adequate-balance
        // flag is set.
        return isEnabled && (mIsWeChatHandshakeFail.get() || isBoundWapPayWithAdequateBalance);
    }

    /**
     * 支付方式个数是否超过折叠个数
     *
     * @return true or false
     */
    private boolean isBelowOptionCount() {
        // Gives false while isAcquiringSO is set or the config is missing.
        if (CashierManager.cashierInfo != null && CashierManager.cashierInfo.payConfig != null && !isAcquiringSO) {
            int fold_count = CashierManager.cashierInfo.payConfig.foldCount; // 设定折叠个数
            int count = countPayOptions(); // 计算实际方式个数

            // True only when the real count exceeds the fold count: foldCount 2 with 3 options
            // gives true, and equal counts give false.
            return fold_count < count;
        }
        return false;
    }

}
