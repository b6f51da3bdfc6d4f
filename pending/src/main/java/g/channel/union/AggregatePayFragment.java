/*
 * Sends the result of a trade-confirm request to the payment screen and sizes the cashier dialog.
 * handleConfirmResponse reads the JSON reply, parses the "response" object into the shared adapter
 * field, and logs the outcome through reportResult. It then branches on the result code on the UI
 * thread. Most branches re-enable the confirm button and the password input so the user can retry.
 * adjustLayout picks a dialog width and uses the landscape or portrait layout for the current
 * configuration.
 */
package g.channel.union;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.ttcjpaysdk.web.H5Activity;

import java.lang.ref.WeakReference;
import java.util.Map;
import org.json.JSONObject;

@Keep2
public class AggregatePayFragment extends BaseIntentFragment {

    private TextView titleText;
    private volatile boolean finished;
    private ImageView iconView;
    private TextView aggregateDescView;
    private TextView confirmView;
    /**
     * Last parsed confirm result; the UI-thread runnable in handleConfirmResponse reads its code,
     * traceInfo, bindInfo, nickname and msg after parsing.
     */
    private TradeConfirmResult adapter;
    private RelativeLayout dialogTwoRootView;
    /**
     * Start of the confirm wait; reportResult subtracts it from the current time to get
     * loading_time, so it must be set before the reply arrives.
     */
    private long pollStartTime;
    private volatile boolean hasSend = false;
    private long deadline = -1L;

    /**
     * Non-static inner handler holding the fragment weakly, so a queued message does nothing once
     * the fragment has been collected.
     */
    class RefreshHandler extends Handler {

        WeakReference<BaseIntentFragment> activityRef;

        public RefreshHandler(BaseIntentFragment base) {
            activityRef = new WeakReference<>(base);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only an AggregatePayFragment is refreshed; any other BaseIntentFragment passed in is
            // ignored.
            BaseIntentFragment base = activityRef.get();
            if (base != null && base instanceof AggregatePayFragment) {
                ((AggregatePayFragment) base).refreshViews(true, true);
                // The payment type is re-selected only when the host activity is a PaymentView,
                // since getPayType exists only there.
                if (getActivity() != null && getActivity() instanceof PaymentView) {
                    selectPaymentMethod(((PaymentView) getActivity()).getPayType());
                }
            }
        }
    }

    /**
     * str is the chosen payment type ("wx", "alipay", "balance", "quickpay", ...). It decides what
     * a "CD0000" success does. Returns at once if the fragment is detached.
     */
    private void handleConfirmResponse(JSONObject jSONObject, final String str) {
        if (getActivity() == null) {
            return;
        }

        // A reply carrying "error_code" is a transport failure: the confirm time is reset to "0",
        // a network-error toast is shown, and the failure is logged with a null code.
        if (jSONObject.has("error_code")) {
            if (getActivity() != null) {
                saveConfirmTime("0");
                PayViewUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_network_error), (CashierManager.cashDeskInfo != null) ? CashierManager.cashDeskInfo.cashierInfo.toastType : -1);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Restores the confirm button; the last argument is 20 only when cashier
                        // info exists and needCountDown is set, otherwise 24.
                        PayViewUtils.updateButtonState(confirmView, hasTimecount, true, (CashierManager.cashDeskInfo != null && needCountDown) ? 20 : 24);
                        if (congViewInputPassword != null)
                            congViewInputPassword.setEnabled(true);
                    }
                });
            }
            reportResult(false, null);
        } else if (jSONObject.has("response")) {
            // optJSONObject returns null when "response" is not an object, and that case is
            // handled as a failure like the error branch but without a toast.
            JSONObject responseObject = jSONObject.optJSONObject("response");
            if (responseObject == null) {
                if (getActivity() != null) {
                    saveConfirmTime("0");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PayViewUtils.updateButtonState(confirmView, hasTimecount, true, (CashierManager.cashDeskInfo != null && needCountDown) ? 20 : 24);
                            if (congViewInputPassword != null)
                                congViewInputPassword.setEnabled(true);
                        }
                    });
                    reportResult(false, null);
                }
            } else {
                // Parsing and logging happen on the calling thread; everything that touches views
                // is posted to the UI thread below.
                adapter = AggregatePayParser.parsePayResult(responseObject);
                reportResult(true, adapter.code);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: code "CD0000" with str "alipay" shows the friendly tips for
                        // bindInfo, while str "quickpay" sets the PaymentView status and
                        // re-enables the button. In both cases the current pay type is saved as
                        // the pre-selected payment.
                        if ("CD0000".equals(adapter.code)) {
                            reportConfirmStatus("1");
                            if ("wx".equals(str) || "alipay".equals(str)) {
                                friendlyTipsText(adapter.bindInfo, str);
                            } else if ("balance".equals(str) || "quickpay".equals(str)) {
                                ((PaymentView) getActivity()).setStatusWithFlag(-1, 3, true, true);

                                PayViewUtils.updateButtonState(confirmView, hasTimecount, true, (CashierManager.cashDeskInfo != null && needCountDown) ? 20 : 24);

                                if (congViewInputPassword != null)
                                    congViewInputPassword.setEnabled(true);
                            }
                            if (getActivity()!=null && getActivity() instanceof PaymentView) {
                                WithdrawPrefs.putString2("tt_cj_pay_aggregate_payment_pre_selected_payment", ((PaymentView) getActivity()).getPayType());
                            }
                        } else if (!(adapter.traceInfo == null || !"1".equals(adapter.traceInfo.status))) {
                            reportConfirmStatus("0");
                            setHidden(false);

                            PayViewUtils.updateButtonState(confirmView, hasTimecount, true, (CashierManager.cashDeskInfo != null && needCountDown) ? 20 : 24);
                            if (congViewInputPassword != null)
                                congViewInputPassword.setEnabled(true);

                            if (getActivity()!=null && getActivity() instanceof PaymentView) {
                                ((PaymentView) getActivity()).selectCard(adapter.traceInfo);
                            }
                        } else {
                            reportConfirmStatus("0");
                            // "CD0002" shows an error built from the parsed nickname and sets
                            // status 4 on the PaymentView.
                            if ("CD0002".equals(adapter.code)) {
                                ((PaymentView) getActivity()).showError(adapter.nickname);
                                ((PaymentView) getActivity()).setStatus(-1, 4, true);

                                PayViewUtils.updateButtonState(confirmView, hasTimecount, true, (CashierManager.cashDeskInfo != null && needCountDown) ? 20 : 24);
                                if (congViewInputPassword != null)
                                    congViewInputPassword.setEnabled(true);
                            } else if ("CD0001".equals(adapter.code)) {
                                // "CD0001" reports result code 108 to the pay callback and closes
                                // the activity; the button restore that follows still runs on the
                                // closing view.
                                CashierManager.getInstance().setResultCode(108).notifyPayCallback();
                                PayCommonUtils.closeActivity(getActivity());

                                PayViewUtils.updateButtonState(confirmView, hasTimecount, true, (CashierManager.cashDeskInfo != null && needCountDown) ? 20 : 24);
                                if (congViewInputPassword != null)
                                    congViewInputPassword.setEnabled(true);
                            } else if ("CD2104".equals(adapter.code)) {
                                // "CD2104" opens the security URL in an H5Activity only when
                                // cashier info carries a non-empty security URL; otherwise it just
                                // restores the button.
                                if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.securityInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.securityInfo.url)) {
                                    Intent h5Intent = H5Activity.createIntent(getActivity(), CashierManager.cashDeskInfo.securityInfo.url, "", true, "0", "#ffffff");
                                    getActivity().startActivity(h5Intent);
                                    PayCommonUtils.playEnterAnimation(getActivity());
                                }

                                PayViewUtils.updateButtonState(confirmView, hasTimecount, true, (CashierManager.cashDeskInfo != null && needCountDown) ? 20 : 24);
                                if (congViewInputPassword != null)
                                    congViewInputPassword.setEnabled(true);
                            } else if ("TS6001".equals(adapter.code)) {
                                // "TS6001" opens the password dialog and, unlike the other
                                // branches, leaves the button and password input unchanged here.
                                showPwdDialog();
                            } else {
                                // Any other code shows the server message as a toast, if there is
                                // one.
                                if (!TextUtils.isEmpty(adapter.msg) && getActivity() != null) {
                                    PayViewUtils.showToast(getActivity(), adapter.msg, (CashierManager.cashDeskInfo != null) ? CashierManager.cashDeskInfo.cashierInfo.toastType : -1);
                                }

                                PayViewUtils.updateButtonState(confirmView, hasTimecount, true, (CashierManager.cashDeskInfo != null && needCountDown) ? 20 : 24);
                                if (congViewInputPassword != null)
                                    congViewInputPassword.setEnabled(true);
                            }
                        }
                    }
                });
            }
        } else if (getActivity() != null) {
            // A reply with neither "error_code" nor "response" is treated as empty data, with its
            // own toast message.
            saveConfirmTime("0");
            PayViewUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_data_empty), (CashierManager.cashDeskInfo != null) ? CashierManager.cashDeskInfo.cashierInfo.toastType : -1);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayViewUtils.updateButtonState(confirmView, hasTimecount, true, (CashierManager.cashDeskInfo != null && needCountDown) ? 20 : 24);
                    if (congViewInputPassword != null)
                        congViewInputPassword.setEnabled(true);
                }
            });
            reportResult(false, null);
        }
        // Runs on the calling thread for every reply, so it can run before the posted UI
        // runnables.
        setHidden(false);
    }

    /**
     * Sends one "wallet_cashier_trade_confirm" event per reply. Failure paths pass a null code, so
     * the map holds "code" with a null value.
     */
    private void reportResult(boolean isSuccess, String code) {
        Map<String, String> eventParams = PayCommonUtils.getCommonLogParams(getActivity(), null);
        eventParams.put("is_success", String.valueOf(isSuccess));
        eventParams.put("loading_time", String.valueOf(System.currentTimeMillis() - pollStartTime));
        eventParams.put("code", code);
        CashierManager.getInstance().onEvent("wallet_cashier_trade_confirm", eventParams);
    }

    /**
     * Portrait layout: width w, height 329dp, no margins, total-value section 96dp high, with the
     * half-corner background. The tag 0 is set on the root view.
     */
    private void layoutDialog(int w, RelativeLayout.LayoutParams mDialogLayoutParams) {
        mDialogLayoutParams.width = w;
        mDialogLayoutParams.height = PayViewUtils.dipToPx(getActivity(), 329.0f);
        mDialogLayoutParams.setMargins(0, 0, 0, 0);
        // Assumes the root view contains tt_cj_pay_total_value_layout inside a RelativeLayout; the
        // cast fails otherwise.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dialogTwoRootView.findViewById(R.id.tt_cj_pay_total_value_layout).getLayoutParams();
        layoutParams.height = PayViewUtils.dipToPx(getActivity(), 96.0f);
        dialogTwoRootView.setTag(0);
        dialogTwoRootView.setBackgroundResource(R.drawable.tt_cj_pay_bg_checkout_counter_dialog_two_half_corner);
    }

    private void adjustLayout(Configuration newConfig) {
        if (dialogTwoRootView == null || getActivity() == null) {
            return;
        }

        int actualPopupWidth;
        // A positive getTimeout2 value is used directly as the popup width in pixels.
        if (CashierManager.getInstance().getTimeout2() > 0) {
            actualPopupWidth = CashierManager.getInstance().getTimeout2();
        } else {
            // Otherwise the width is the shorter screen side. Example: a 1080x1920 screen gives
            // 1080 in either orientation.
            actualPopupWidth = PayViewUtils.getScreenWidth(getActivity()) > PayViewUtils.getScreenHeight(getActivity()) ? PayViewUtils.getScreenHeight(getActivity()) : PayViewUtils.getScreenWidth(getActivity());
        }
        RelativeLayout.LayoutParams mDialogLayoutParams = (RelativeLayout.LayoutParams) dialogTwoRootView.getLayoutParams();
        // Landscape uses applyTotalLayout with the same width and params; portrait uses
        // layoutDialog.
        if (PayCommonUtils.isLandscape(newConfig, getActivity())) {
            applyTotalLayout(actualPopupWidth, mDialogLayoutParams);
        } else {
            layoutDialog(actualPopupWidth, mDialogLayoutParams);
        }
    }
}
