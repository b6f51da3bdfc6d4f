/*
 * Sends one withdrawal status query and routes the reply. query fills a WithdrawQueryRequest with
 * the cashier merchant id, the trade number, processInfo and base risk data. It posts the request
 * to the gateway as tp.cashdesk.withdraw_query and passes both success and failure replies to
 * dispatchResult. dispatchResult calls showResult first and the caller's QueryCallback second.
 * showResult turns the reply into a page, a toast or a close, and sets a cashier result code.
 */
package g.channel.union;

import android.app.Activity;
import android.text.TextUtils;

import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawResultActivity;

import org.json.JSONObject;

/**
 * Queries a withdrawal's status. Unless the caller is the result page already (fromResultPage), the
 * response then decides whether to open the result page, show a toast or close the pay flow; the
 * result page draws the answer itself from the callback.
 */
public class WithdrawQuery {

    public static void query(
            final Activity activity,
            final String tradeNo,
            final ProcessInfo processInfo,
            final boolean fromResultPage,
            final QueryCallback callback) {

        WithdrawQueryRequest request = new WithdrawQueryRequest();
        request.merchant_id = CashierManager.getInstance().getMerchantId();
        request.method = "cashdesk.sdk.withdraw.query_info";
        request.processInfo = processInfo;
        request.riskInfo = PayUtils.buildBaseRequest(activity, false);
        request.tradeNo = tradeNo;

        String apiUrl = PayUtils.getGatewayUrl(true);
        RequestSender.send(
                apiUrl,
                PayUtils.buildPublicParams(
                        "tp.cashdesk.withdraw_query",
                        request.toJsonString(),
                        CashierManager.getInstance().getAppId()),
                PayUtils.buildHeaderParams(apiUrl, "tp.cashdesk.withdraw_query"),
                new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        dispatchResult(activity, tradeNo, fromResultPage, callback, response);
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        // Failure replies take the same path, so showResult also receives error
                        // bodies.
                        dispatchResult(activity, tradeNo, fromResultPage, callback, response);
                    }
                });
    }

    private static void dispatchResult(
            Activity activity,
            String tradeNo,
            boolean fromResultPage,
            QueryCallback callback,
            JSONObject response) {

        // Navigation runs before the callback, so the callback runs with the next page already
        // started.
        if (!fromResultPage) {
            showResult(activity, response, tradeNo);
        }
        if (callback != null) {
            callback.onResult(response);
        }
    }

    private static void showResult(Activity activity, JSONObject response, String tradeNo) {
        if (activity == null) {
            return;
        }

        // A reply carrying error_code opens the result page with a null result and sets result
        // code 202.
        if (response.has("error_code")) {
            activity.startActivity(WithdrawResultActivity.createResultIntent(activity, null, tradeNo));
            activity.overridePendingTransition(R.anim.tt_cj_pay_activity_add_in_animation, 0);
            CashierManager.getInstance().setResultCode(202);
            return;
        }

        WithdrawQueryResponse result = WithdrawResponseParser.parseWithdrawQuery(response);
        // CD0000 opens the result page with needsVerification true and sets no result code.
        if ("CD0000".equals(result.code)) {
            result.needsVerification = true;
            activity.startActivity(WithdrawResultActivity.createResultIntent(activity, result, tradeNo));
            activity.overridePendingTransition(R.anim.tt_cj_pay_activity_add_in_animation, 0);
        } else {
            // CD0001 notifies the cashier callback with code 108 and closes all pay pages. Result
            // code 202 is then set below, after that notification.
            if ("CD0001".equals(result.code)) {
                if (CashierManager.getInstance() != null) {
                    CashierManager.getInstance()
                            .setResultCode(108)
                            .notifyPayCallback();
                }
                PayUtils.finishAllPages(activity);
            } else {
                // Any other code shows msg as a toast when it is non-empty and opens the result
                // page with needsVerification false.
                if (!TextUtils.isEmpty(result.msg)) {
                    UiUtils.showToast(activity, result.msg, 1);
                }
                result.needsVerification = false;
                activity.startActivity(WithdrawResultActivity.createResultIntent(activity, result, tradeNo));
                activity.overridePendingTransition(R.anim.tt_cj_pay_activity_add_in_animation, 0);
            }
            CashierManager.getInstance().setResultCode(202);
        }
    }

    public interface QueryCallback {
        void onResult(JSONObject response);
    }
}
