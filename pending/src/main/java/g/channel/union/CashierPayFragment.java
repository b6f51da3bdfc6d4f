/*
 * Backs a cashier payment screen: it fills a customer-service block from a cashier result, reacts
 * to the user's choice of payment method, and keeps the pay channel that a payment response
 * returns. Channel data for alipay and wx is read from the shared CashierManager.cashierData and
 * from two fields of this fragment. handlePayResponse fills those fields, and onMethodsSelected
 * checks them before it asks for channel data again. bindPageData and handlePayResponse do nothing
 * once the fragment has no activity.
 */
package g.channel.union;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.List;
import org.json.JSONObject;

@Keep2
public class CashierPayFragment extends BaseIntentFragment {
    private ImageView iconView;
    private TextView confirmView;
    private CustomerServiceHolder customerServiceHolder;
    /**
     * Marked volatile so that a write on one thread is seen by reads on any other thread.
     */
    private volatile boolean loading = false;
    /**
     * Alipay channel data taken from a pay response whose bankCode is "alipay". It stays null
     * until handlePayResponse stores one.
     */
    private PayChannelData alipayChannelData = null;
    /**
     * Same as the alipay field, but filled from responses whose bankCode is "wx".
     */
    private PayChannelData wxChannelData = null;

    /**
     * Nothing changes unless the holder, the icon and the activity all exist. A null result or a
     * false show flag hides both the icon and the holder.
     */
    private void bindPageData(CashierResult cashierResult) {
        if (customerServiceHolder != null && iconView != null && getActivity() != null) {
            if (cashierResult == null || !cashierResult.cashierInfo.customerService.show) {
                iconView.setVisibility(View.GONE);
                customerServiceHolder.hide();
                return;
            }

            iconView.setVisibility(View.VISIBLE);
            if (customerServiceHolder.titleView != null) {
                customerServiceHolder.titleView.setText(cashierResult.cashierInfo.customerService.title);
                // TextUtils.isEmpty treats null and "" alike, so the title is hidden in both
                // cases.
                customerServiceHolder.titleView.setVisibility(TextUtils.isEmpty(cashierResult.cashierInfo.customerService.title) ? View.GONE : View.VISIBLE);
            }
            if (customerServiceHolder.primaryRow != null && customerServiceHolder.primaryTextView != null) {
                // A null primaryText would be set as "null  ", but the row is hidden anyway
                // because the visibility check reads the raw text.
                customerServiceHolder.primaryTextView.setText(cashierResult.cashierInfo.customerService.primaryText + "  ");
                customerServiceHolder.primaryRow.setVisibility(TextUtils.isEmpty(cashierResult.cashierInfo.customerService.primaryText) ? View.GONE : View.VISIBLE);
            }
            if (customerServiceHolder.secondaryRow != null) {
                // The secondary row's visibility is updated only when its text view exists.
                if (customerServiceHolder.secondaryTextView != null) {
                    customerServiceHolder.secondaryTextView.setText(cashierResult.cashierInfo.customerService.secondaryText + "  ");
                    customerServiceHolder.secondaryRow.setVisibility(TextUtils.isEmpty(cashierResult.cashierInfo.customerService.secondaryText) ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Only the first checked method is handled, since unchecked items are skipped and the loop
     * breaks after one. A null or empty list changes nothing.
     */
    private void onMethodsSelected(List<PaymentMethod> methods) {

        if (methods == null || methods.size() <= 0) {
            return;
        }
        for (PaymentMethod payItem : methods) {
            if (!payItem.isChecked) {
                continue;
            }
            // The parent activity is told about the selection before any channel data is
            // requested.
            Object parentActivity = this.getActivity();
            ((BasePaymentView) parentActivity).onPaymentSelected(payItem);
            // Channel data is requested only when neither the cashier nor an earlier response supplied it
            if ("alipay".equals(payItem.paymentType)) {
                // Example: if cashierData has no alipay channel_data but an earlier response
                // filled alipayChannelData, no request is sent.
                if ((CashierManager.cashierData == null || CashierManager.cashierData.payChannels == null || CashierManager.cashierData.payChannels.alipay == null || CashierManager.cashierData.payChannels.alipay.channelInfo == null || TextUtils.isEmpty(CashierManager.cashierData.payChannels.alipay.channelInfo.channel_data)) && (alipayChannelData == null || TextUtils.isEmpty(alipayChannelData.channel_data))) {
                    requestChannelData(payItem.paymentType);
                }
            } else if ("wx".equals(payItem.paymentType)) {
                if ((CashierManager.cashierData == null || CashierManager.cashierData.payChannels == null || CashierManager.cashierData.payChannels.wechat == null || CashierManager.cashierData.payChannels.wechat.channelInfo == null || TextUtils.isEmpty(CashierManager.cashierData.payChannels.wechat.channelInfo.channel_data)) && (wxChannelData == null || TextUtils.isEmpty(wxChannelData.channel_data))) {
                    requestChannelData(payItem.paymentType);
                }
            }
            refreshPayInfo();
            // The last argument is 20 when cashier data exists and compact style applies, and 24
            // otherwise.
            ButtonStyleUtils.applyState(confirmView, canPay(), true, CashierManager.cashierData != null && isCompactStyle() ? 20 : 24);
            break;
        }


    }

    private void handlePayResponse(JSONObject json) {
        if (getActivity() == null) {
            return;
        }
        // A response carrying error_code, or lacking response, saves confirm time "0" and reports
        // failure.
        if (json.has("error_code") || !json.has("response")) {
            saveConfirmTime("0");
            reportResult(false, null);
            return;
        }
        // optJSONObject returns null when the value is not an object, which the next check
        // handles.
        JSONObject response = json.optJSONObject("response");

        if (response == null) {
            saveConfirmTime("0");
            reportResult(false, null);
            return;
        }

        BindInfo payResult = AggregatePayParser.parsePayResult(response);
        // Success is reported even when parsing yields null, in which case the code passed is
        // null.
        reportResult(true, payResult != null ? payResult.code : null);
        if (payResult != null && payResult.payChannel != null) {
            // Only "wx" and "alipay" bank codes are kept; any other code leaves both fields as
            // they were.
            if ("wx".equals(payResult.payChannel.bankCode)) {
                wxChannelData = new PayChannelData();
                wxChannelData.bankCode = payResult.payChannel.bankCode;
                wxChannelData.channel_data = payResult.payChannel.channel_data;
                wxChannelData.bankName = payResult.payChannel.bankName;
            } else if ("alipay".equals(payResult.payChannel.bankCode)) {
                alipayChannelData = new PayChannelData();
                alipayChannelData.bankCode = payResult.payChannel.bankCode;
                alipayChannelData.channel_data = payResult.payChannel.channel_data;
                alipayChannelData.bankName = payResult.payChannel.bankName;
            }
        }
        // "1" is saved on every path that reaches parsing, after any channel data has been kept.
        saveConfirmTime("1");
    }

}
