/*
 * Runs one game payment at a time. pay drops calls closer together than MIN_PAY_INTERVAL_MS, tags
 * each accepted attempt with a fresh request id and wraps the caller's callback in a
 * PayResultDispatcher. It then reads the pay settings from IABTestService to choose a path. The
 * new path hands everything to UnionPayProcessor. The old path creates an order through
 * OrderCreatorImpl; its CnOrderCallback checks the request id, parses the returned pay info and
 * calls payWithCnChannel, which runs the pay service and maps the result to RocketPayResult.
 * mContext, requestId and callback are shared across these steps, and clear() drops the context
 * and id when an order callback finishes.
 */
package g.channel.union;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.framework.module.network.AppExecutors;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.abtest.api.IABTestService;
import com.bytedance.ugame.module.pay.api.PayConfig;
import com.bytedance.ugame.module.pay.PayService;
import com.bytedance.ugame.module.pay.api.CnPayInfo;
import com.bytedance.ugame.module.pay.api.IPayService;
import com.bytedance.ugame.module.pay.api.PayResult;
import com.bytedance.ugame.rocketapi.pay.IPayCallback;
import com.bytedance.ugame.rocketapi.pay.RocketPayResult;
import com.bytedance.ugame.rocketapi.pay.UnionPayInfo;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.google.gson.Gson;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import java.util.UUID;

import timber.log.Timber;

public class PayDelegate {

    private static final String TAG = "{PayService}";
    /**
     * Calls to pay within this many milliseconds of the previous accepted call are dropped.
     */
    public static final long MIN_PAY_INTERVAL_MS = 1000L;

    private Context mContext;
    private static Gson gson = new Gson();
    private UnionPayProcessor payProcessor;
    private String requestId;
    /**
     * Time of the last accepted pay call. It starts at 0, so the first call always passes the
     * interval check.
     */
    private long lastPayTime;
    private CreateOrderMonitor orderTracker;
    private PayResultDispatcher callback;
    /**
     * Only passed to PayService on the old path; while it is null, setPayResId is skipped.
     */
    private int[] mPayResId = null;

    public void setPayResId(int[] payResId) {
        this.mPayResId = payResId;
    }

    public void pay(Activity activity, UnionPayInfo unionPayInfo, IPayCallback<RocketPayResult> callback) {

        long deltaTime = System.currentTimeMillis() - lastPayTime;
        // A rejected call returns without invoking the callback, so the caller gets no result for
        // it. For example, a second call 400 ms after the first is dropped.
        if (deltaTime < MIN_PAY_INTERVAL_MS) {
            Timber.tag(TAG).i("you are pay too frequently.");
            return;
        }

        Timber.tag(TAG).i("begin to pay, params: %s", gson.toJson(unionPayInfo));
        // The time is recorded only for accepted calls, so rejected calls do not push the window
        // forward.
        lastPayTime = System.currentTimeMillis();
        this.mContext = activity;
        // A new id per attempt lets the order callbacks ignore results from an earlier attempt
        // whose id no longer matches.
        requestId = UUID.randomUUID().toString();
        this.callback = new PayResultDispatcher(AppExecutors.getInstance(), callback);

        if (SdkCoreData.getInstance().isStandAlone()) {
            // In stand-alone mode, a missing sdkOpenId is filled in on the caller's own
            // UnionPayInfo before either path reads it.
            if (TextUtils.isEmpty(unionPayInfo.sdkOpenId)) {
                unionPayInfo.sdkOpenId = GameSdkConfig.getUniqueId();
            }
        }

        // The new path is the default. It switches to the old order path only when a config is
        // present and its inner useNewPay is not 1; a missing service, config or inner block keeps
        // the new path.
        boolean usePayNew = true;
        IABTestService iabTestService = ServiceManager.get().getService(IABTestService.class);
        if (iabTestService != null) {
            PayConfig payConfig = iabTestService.getPaySettings();
            if (payConfig != null) {
                PayConfig.PayConfigInner inner = payConfig.mPayConfigInner;
                if (inner != null && inner.useNewPay != 1) {
                    usePayNew = false;//1-新支付，其它老支付
                }
            }
        }

        if (usePayNew) {
            // A fresh processor is made per call, replacing any earlier one. It receives the same
            // dispatcher and request id.
            payProcessor = new UnionPayProcessor(activity, this.callback, requestId);
            payProcessor.startPay(unionPayInfo, requestId);
        } else {
            payWithUnionChannel(unionPayInfo);
        }
    }

    private void payWithUnionChannel(UnionPayInfo payParams) {

        OrderCreatorImpl impl = new OrderCreatorImpl();
        PayParams2 pam = new PayParams2(payParams);
        // Kept in a field so CnOrderCallback can later report success or error on it.
        orderTracker = new CreateOrderMonitor(pam.getProductId(), pam.getSdkOpenId());
        orderTracker.markStart();
        // The callback captures the current requestId. If pay runs again before the order returns,
        // the field changes and this callback's results are dropped.
        impl.startPay(mContext, pam, new CnOrderCallback(requestId, payParams));
    }


    /**
     * 使用创建订单成功后获取到的订单信息进行支付
     */
    private void payWithCnChannel(Context context, UnionPayInfo payParams, CnPayInfo cnPayInfo) {
        // Reached only after the order succeeded and the pay info parsed and was not blocked.
        IPayService service = SdkEngine.getInstance().getComponent(IPayService.class);
        // The dispatcher is captured now, so a later pay call that replaces this.callback does not
        // reroute this payment's result.
        final PayResultDispatcher payCallback = this.callback;
        final CjPayMonitor tracker = new CjPayMonitor(cnPayInfo.getProductId(), cnPayInfo.getOutOrderNo());
        tracker.markStart();
        PayLogReporter.reportPayRequest(cnPayInfo.getProductId(), payParams.productName, payParams.amount);

        // The cast to PayService is reached only when resource ids were set.
        if (null != mPayResId) {
            ((PayService) service).setPayResId(mPayResId);
        }

        service.pay(context, cnPayInfo, new ICallback<PayResult>() {
            @Override
            public void onFailed(@Nullable PayResult o) {
                handleFailure(o);
            }

            @Override
            public void onSuccess(@Nullable PayResult o) {
                handleSuccess(o);
            }

            public void handleSuccess(@Nullable PayResult response) {
                tracker.reportSuccess();
                RocketPayResult mPayResult = RocketPayResult.newSuccessPayResult();
                mPayResult.setGameOrderId(cnPayInfo.getOutOrderNo());
                // On success, pay_type comes from the response's extra info, or is empty when the
                // response is null. The literal 1, 0 and null sit where the failure report below
                // passes 0, the code and the message.
                PayLogReporter.reportPayResultSimple(cnPayInfo.getProductId(),
                        payParams.getProductName(),
                        payParams.amount,
                        cnPayInfo.getOutOrderNo(),
                        response == null ? "" : response.getExtraInfo().get("pay_type"),
                        1,
                        0,
                        null);
                payCallback.notifySuccess(mPayResult);
            }

            public void handleFailure(@Nullable PayResult response) {
                // A null response becomes code -1 with "pay failed". It still reaches the
                // dispatcher but skips the log report below.
                int code = response == null ? -1 : response.getCode();
                String msg = response == null ? "pay failed" : response.getMsg();

                if (response != null) {
                    PayLogReporter.reportPayResultSimple(cnPayInfo.getProductId(),
                            payParams.getProductName(),
                            payParams.amount,
                            cnPayInfo.getOutOrderNo(),
                            response.getExtraInfo().get("pay_type"),
                            0,
                            response.getCode(),
                            response.getMsg());
                }

                RocketPayResult mPayResult;
                mPayResult = RocketPayResult.newChannelErrorPayResult(code, msg);
                mPayResult.setGameOrderId(cnPayInfo.getOutOrderNo());
                // Code 104 is reported to the monitor as a cancel and every other code as an
                // error. The game receives a channel-error result either way.
                if (code == 104) {
                    tracker.reportCancel();
                } else {
                    tracker.reportError(code, msg);
                }
                // The code is also set as text; for example, -1 becomes "-1".
                mPayResult.setChannelCode(String.valueOf(code));
                mPayResult.setChannelMsg(msg);
                payCallback.notifyFailure(mPayResult);
            }
        });
    }


    /**
     * Nulls the context and request id. TextUtils.equals(null, id) is false for any non-null id,
     * so callbacks arriving after this are ignored.
     */
    private void clear() {
        Timber.tag(TAG).i("clear context.");
        this.mContext = null;
        this.requestId = null;
    }

    /**
     * Receives the order-creation result for one attempt, together with the request id and pay
     * info it was created with.
     */
    class CnOrderCallback implements ICallback<ApiResponse2> {

        private UnionPayInfo payInfo;
        private String requestId;

        CnOrderCallback(String requestId, UnionPayInfo payInfo) {
            this.requestId = requestId;
            this.payInfo = payInfo;
        }

        public void handleSuccess(@Nullable ApiResponse2 response) {
            // A result from a superseded or cleared attempt is dropped without notifying anyone.
            if (!TextUtils.equals(PayDelegate.this.requestId, requestId)) {
                return;
            }
            if (response == null) {
                // A null response is turned into a -1 failure. handleFailure runs clear(), and the
                // return skips the clear below.
                handleFailure(new ApiResponse2()
                        .setCode(-1).setMessage("success, but ApiResponse2 is null"));
                return;
            }
            CnPayInfo cnPayInfo = CnPayInfoParser.parsePayInfo(response.data);
            // Pay info that fails to parse, or that isLocalSharkBlock flags, fails with code
            // -40001 instead of starting payment.
            if (cnPayInfo == null || cnPayInfo.isLocalSharkBlock()) {
                ApiResponse2 mApiResponse2 = new ApiResponse2().setCode(-40001).setMessage("shark local blocking");
                Timber.tag("TTPayDelegate").e("shark local blocking");
                handleFailure(mApiResponse2);
            } else {
                if (orderTracker != null)
                    orderTracker.reportSuccess();
                // mContext is still set here because clear() only runs after this line.
                payWithCnChannel(mContext, payInfo, cnPayInfo);
            }
            // Also runs after the blocked branch, where handleFailure has already cleared, so on
            // that branch the fields are nulled twice.
            PayDelegate.this.clear();
        }

        public void handleFailure(@Nullable ApiResponse2 response) {
            // The tracker and dispatcher are notified, and clear() runs, only for a matching id.
            if (TextUtils.equals(PayDelegate.this.requestId, requestId)) {
                int code = response == null ? -1 : response.code;
                String msg = response == null ? "failed, ApiResponse2 is null" : response.msg;

                if (orderTracker != null)
                    orderTracker.reportError(code, msg);

                // Order-creation failures reach the game as internal errors, while payment
                // failures use the channel-error result.
                RocketPayResult mPayResult = RocketPayResult.newRocketErrorPayResult(code, msg);
                callback.notifyFailure(mPayResult);
                PayDelegate.this.clear();
            }
        }


        @Override
        public void onSuccess(@Nullable ApiResponse2 response) {
            handleSuccess(response);
        }

        @Override
        public void onFailed(@Nullable ApiResponse2 response) {
            handleFailure(response);
        }
    }

}
