/*
 * Runs the new payment path for one request. startPay asks PayChecker to check the pay, and
 * OrderCallback receives the BenefitsResponse. If the request id still matches, payWithBenefits
 * builds PayRequestParams with the returned benefits data and calls the pay-core service.
 * onPayResult maps the outcome to a RocketPayResult, logs it, notifies the shared
 * PayResultDispatcher and clears the activity and request id, after which late callbacks are
 * ignored. Separate monitors track the check and the payment.
 */
package g.channel.union;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.ugame.channel.account.StandAloneVisitorLoginManager;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ralrino.module.paycore.BenefitsData;
import com.bytedance.ugame.module.paycore.IPayCoreService;
import com.bytedance.ralrino.module.paycore.PayResult;
import com.bytedance.ralrino.module.paycore.builder.PayRequestParams;
import com.bytedance.ugame.rocketapi.pay.RocketPayResult;
import com.bytedance.ugame.rocketapi.pay.UnionPayInfo;
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.ToastUtils;

public class UnionPayProcessor {

    private Activity activity;
    private UnionPayCheckMonitor orderTracker;
    /**
     * Supplied by the caller and used for every success or failure notification of this request.
     */
    private PayResultDispatcher callback;
    /**
     * Compared with each OrderCallback's own id; it becomes null after clear().
     */
    private String requestId;

    public UnionPayProcessor(Activity activity, PayResultDispatcher callback, String requestId) {
        this.callback = callback;
        this.activity = activity;
        this.requestId = requestId;
    }

    /**
     * This argument goes into the OrderCallback, while the constructor's id is the one it is
     * compared against. PayDelegate passes the same value to both.
     */
    public void startPay(UnionPayInfo unionPayInfo, String requestId) {
        OrderCallback intent = new OrderCallback(requestId, unionPayInfo);
        PayChecker creator = new PayChecker();
        PayParams2 params = new PayParams2(unionPayInfo);
        orderTracker = new UnionPayCheckMonitor(params.getProductId(), params.getSdkOpenId());
        // Kept in a field so OrderCallback can report the check result on it.
        orderTracker.markStart();
        creator.checkPay(this.activity, params, intent);
    }

    private void payWithBenefits(final UnionPayInfo payParams, BenefitsData data) {
        String phoneToken = null;
        // A phone login token is attached only in stand-alone mode and only when non-empty;
        // otherwise phoneToken stays null.
        if (SdkCoreData.getInstance().isStandAlone()) {
            if (!TextUtils.isEmpty(StandAloneVisitorLoginManager.getInstance().getStandAlonePhoneLoginToken())) {
                phoneToken = StandAloneVisitorLoginManager.getInstance().getStandAlonePhoneLoginToken();
            }
        }
        final UnionPayMonitor tracker = new UnionPayMonitor(payParams.getProductId());
        tracker.markStart();
        IPayCoreService service = (IPayCoreService) ServiceManager.get().getService(IPayCoreService.class);
        // When the pay-core service is missing, nothing is requested and no result callback fires.
        // Neither the dispatcher nor the monitor hears about this attempt.
        if (null != service) {
            PayLogReporter.reportPayRequest(payParams.getProductId(), payParams.productName, payParams.amount);
            PayRequestParams requestParams = new PayRequestParams(payParams.cpOrderId,
                    payParams.amount,
                    payParams.productId,
                    payParams.productName,
                    payParams.productDesc,
                    payParams.callbackUrl,
                    payParams.extraInfo,
                    payParams.sdkOpenId,
                    phoneToken, data);
            service.payWithPayRequestParams(activity,
                    requestParams,
                    new PayResultCallback() {
                        @Override
                        public void onPayResult(final PayResult payResult, PayRequestParams dump) {
                            UnionPayProcessor.this.onPayResult(payResult, payParams, tracker, dump);
                        }
                    });
        }
    }

    private void onPayResult(PayResult payResult,
                             UnionPayInfo payParams,
                             UnionPayMonitor tracker,
                             PayRequestParams dump) {

        // order_id from the result's extra info, or null without a result. It is set on the
        // monitor for both outcomes.
        String gameOrderId = payResult == null ? null : ((String) payResult.getExtraInfo().get("order_id"));
        tracker.setOrderId(gameOrderId);
        // Result code 0 is the only success. A null result counts as a failure with code -1.
        if (payResult != null && payResult.getResultCode() == 0) {
            //充值成功
            tracker.reportSuccess();
            RocketPayResult mResult = RocketPayResult.newSuccessPayResult();
            mResult.setGameOrderId(gameOrderId);
            PayLogReporter.reportPayResultWithCoupon(payParams.getProductId(), payParams.getProductName(),
                    payParams.amount,
                    (String) payResult.getExtraInfo().get("order_id"),
                    (String) payResult.getExtraInfo().get("pay_channel"),
                    1, 0, null, dump);

            callback.notifySuccess(mResult);
        } else {
            //充值失败
            int code = payResult == null ? -1 : payResult.getResultCode();
            String msg = payResult == null ? "pay failed" : payResult.getResultMsg();
            // -2026 sends the message to the account service's healthWarning, and -2025 or -2027
            // shows it as a toast. Other codes show nothing here.
            if ((code == -2026)) {
                ITTAccountService ttAccountService = (ITTAccountService) SdkEngine.getInstance().getComponent(ITTAccountService.class);
                if (ttAccountService != null) {
                    ttAccountService.healthWarning(activity, msg);
                }
            } else if (code == -2025 || code == -2027) {
                ToastUtils.showTips(activity, msg);
            }

            if (payResult != null) {
                PayLogReporter.reportPayResultWithCoupon(payParams.getProductId(),
                        payParams.getProductName(),
                        payParams.amount,
                        (String) payResult.getExtraInfo().get("order_id"),
                        (String) payResult.getExtraInfo().get("pay_channel"),
                        0,
                        payResult.getResultCode(),
                        payResult.getResultMsg(),
                        dump);
            }
            RocketPayResult mResult;
            // Positive codes become channel errors and all others internal errors. For example, -1
            // from a null result gives an internal error, and 104 gives a channel error.
            if (code > 0) {
                //渠道错误
                mResult = RocketPayResult.newChannelErrorPayResult(code, msg);
            } else {
                //Rocket 内部错误
                mResult = RocketPayResult.newRocketErrorPayResult(code, msg);
            }
            // Without a result there is no order id to set.
            if (payResult != null) {
                mResult.setGameOrderId(gameOrderId);
            }
            // 104 is reported to the monitor as a cancel rather than an error, as on PayDelegate's
            // old path.
            if (code == 104) {
                tracker.reportCancel();
            } else {
                tracker.reportError(code, msg);
            }
            mResult.setChannelCode(String.valueOf(code));
            mResult.setChannelMsg(msg);
            callback.notifyFailure(mResult);
        }
        // Runs for both outcomes. Afterwards, no OrderCallback id matches any more.
        clear();
    }

    private void clear() {
        this.activity = null;
        this.requestId = null;
    }


    /**
     * Receives the pay-check result. Success continues to payWithBenefits, and failure ends the
     * request.
     */
    public class OrderCallback implements ICallback<BenefitsResponse> {


        private UnionPayInfo payInfo;

        private String requestId;

        OrderCallback(String requestId, UnionPayInfo payInfo) {
            this.requestId = requestId;
            this.payInfo = payInfo;
        }

        public void handleOrderSuccess(@Nullable BenefitsResponse response) {
            // A stale result is dropped without clear(), unlike handleOrderFailure, which clears
            // even on a mismatch.
            if (!TextUtils.equals(UnionPayProcessor.this.requestId, requestId)) {
                return;
            }
            if (response == null) {
                // A null success response becomes a -1 failure, which notifies the dispatcher and
                // clears.
                handleOrderFailure(new BenefitsResponse()
                        .setCode(-1).setMsg("success, but OrderResponse is null"));
                return;
            }
            if (orderTracker != null)
                orderTracker.reportSuccess();
            // The response's benefits data becomes the last argument of the pay request.
            payWithBenefits(payInfo, response.data);
        }

        public void handleOrderFailure(@Nullable BenefitsResponse response) {
            if (TextUtils.equals(UnionPayProcessor.this.requestId, requestId)) {
                int code = response == null ? -1 : response.code;
                String msg = response == null ? "failed, OrderResponse is null" : response.msg;
                // The game always receives check failures as internal errors.
                RocketPayResult mPayResult = RocketPayResult.newRocketErrorPayResult(code, msg);
                callback.notifyFailure(mPayResult);
                if (orderTracker != null)
                    orderTracker.reportError(code, msg);
            }
            // Runs for matching and non-matching ids alike.
            clear();
        }

        @Override
        public void onSuccess(@Nullable BenefitsResponse response) {
            handleOrderSuccess(response);
        }

        @Override
        public void onFailed(@Nullable BenefitsResponse response) {
            handleOrderFailure(response);
        }
    }
}
