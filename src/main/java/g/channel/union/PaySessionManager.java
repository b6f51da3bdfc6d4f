/*
 * Coordinates payment and recharge flows for the whole process through one lazily created
 * instance. startPay validates the request, checks login and opens CashierActivity. launch and
 * startRecharge instead show a SafetyCheckDialog whose confirm runs an asynchronous order task,
 * with this manager as its result callback. createSession turns server order JSON into a WeChat or
 * Alipay PaySession, and for WeChat it needs orderId, which executeSafetyCheck, executeRecharge or
 * payWithExistedOrder set first. The outcome reaches the caller's OrderResultListener through
 * currentTracker, which is then dropped, and a successful result also records the channel used.
 */
package g.channel.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.pay.api.PayConfig;
import com.bytedance.ralrino.module.paycore.builder.BaseRequestParams;
import com.bytedance.ralrino.module.paycore.builder.PayRequestParams;
import com.bytedance.ralrino.module.paycore.builder.RechargeRequestParams;
import com.bytedance.ugame.module.paycore.ui.CashierActivity;
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.AsyncExecutor;
import com.ralrino.ToastUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付款流程管理类
 * <p>
 * 目前有三个子流程：
 * 1.付款安全确认.
 * 2.微信支付.
 * 3.支付宝支付.
 */
public final class PaySessionManager implements PayErrorCallback, PayLauncher2,
        CreateOrderTask.ResultCallback {

    /**
     * Window passed to FastClickUtil: a createSession call it judges rapid, made while a session
     * exists, returns null instead of starting a second payment.
     */
    private final static long SESSION_TIMEOUT_MS = 1000 * 5;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PaySessionManager instance = null;
    /**
     * Result holder for the flow in progress; replaced by each startPay or startRecharge and set
     * to null once a result is reported.
     */
    private CreateOrderResult currentTracker;
    /**
     * Set by createSession and cleared by clearSession or by the next createSession.
     */
    private PaySession currentSession;
    /**
     * Held weakly so the manager does not keep the dialog alive; the execute and cancel methods
     * read it, so launch or showRechargeWindow must have set it first.
     */
    private WeakReference<SafetyCheckDialog> dialogRef;
    /**
     * Latest order task, kept so that a cancel can stop it while it is still running.
     */
    private CreateOrderTask safetyCheckTask;
    /**
     * Order number needed to build a WeChat H5 session; set by payWithExistedOrder,
     * executeSafetyCheck or executeRecharge.
     */
    private String orderId;

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static PaySessionManager getInstance() {
        if (instance == null) {
            synchronized (PaySessionManager.class) {
                if (instance == null) {
                    instance = new PaySessionManager();
                }
            }
        }
        return instance;
    }

    private PaySessionManager() {

    }

    public String getAccessToken() {
        return GameSdkConfig.getAccessToken();
    }

    /**
     * Checks run in a fixed order and the first failure ends the flow with its code: 103 for
     * missing fields, then 104, 111 and 105 for lengths, then login; only a request that passes
     * all of them opens the cashier.
     */
    public void startPay(Activity activity,
                         final PayRequestParams requestParams,
                         OrderResultListener listener) {
        currentTracker = new CreateOrderResult(requestParams);
        currentTracker.setListener(listener);
        //检查下单参数
        if (!requestParams.isUnifiedOrderParamValid()) {
            trackEvent("pay_fail", "frontend_error", 103);
            String errMessage;
            // Names the first empty field in this order; for example, an empty product_id with a
            // valid cp_order_id gives "invalid product_id", and if no listed field is at fault the
            // generic pay_param_empty is used.
            if (TextUtils.isEmpty(requestParams.getCpOrderId())) {
                errMessage = "invalid cp_order_id";
            } else if (TextUtils.isEmpty(requestParams.getProductId())) {
                errMessage = "invalid product_id";
            } else if (TextUtils.isEmpty(requestParams.getProductName())) {
                errMessage = "invalid product_name";
            } else if (TextUtils.isEmpty(requestParams.getProductDesc())) {
                errMessage = "invalid product_desc";
            } else if (requestParams.getAmount() <= 0) {
                errMessage = "invalid amount";
            } else {
                errMessage = "pay_param_empty";
            }

            currentTracker.setError(103, errMessage);
            finishTracker(currentTracker);
            return;
        }
        //检查是不是参数超过长度限制
        if (requestParams.isCpOrderIdTooLong()) {
            currentTracker.setError(104, "pay_cp_order_id_too_long");
            finishTracker(currentTracker);
            return;
        }
        if (requestParams.isProductIdTooLong()) {
            currentTracker.setError(111, "pay_product_id_too_long");
            finishTracker(currentTracker);
            return;
        }
        if (requestParams.isProductNameTooLong()) {
            trackEvent("pay_fail", "frontend_error", 105);
            currentTracker.setError(105, "pay_product_name_too_long");
            finishTracker(currentTracker);
            return;
        }

        // checkLogin has already reported its failure to the tracker.
        if (!checkLogin(activity, currentTracker))
            return;

        startPayFlow(activity, requestParams);
    }

    /**
     * Skips validation and login and builds a session straight from server JSON; orderId is set
     * first because a WeChat H5 session needs it, and a null session (a rapid repeat or no
     * matching type) is not started.
     */
    public void payWithExistedOrder(FragmentActivity activity, JSONObject jsonObject, String orderId, String creditPayType, PayErrorCallback callback)
            throws PayException {
        this.orderId = orderId;
        PaySession session = createSession(activity, jsonObject, creditPayType, callback);
        if (session != null) {
            session.start();
        }
    }


    /**
     * Recharge has no parameter checks here, only the login check before the confirmation dialog.
     */
    public void startRecharge(final FragmentActivity activity, RechargeRequestParams requestParams, OrderResultListener listener) {
        currentTracker = new CreateOrderResult(requestParams);
        currentTracker.setListener(listener);

        if (!checkLogin(activity, currentTracker))
            return;
        showRechargeWindow(activity, requestParams);
    }

    /**
     * Returns false after reporting -101: "please login." when not standalone, or, in standalone
     * mode, "please try again." after starting a visitor login whose callbacks do nothing, so only
     * a later call can pass.
     */
    private boolean checkLogin(Activity activity, CreateOrderResult tracker) {
        //确保有账号登录
        ITTAccountService accountService = ServiceManager.get().getService(ITTAccountService.class);
        if (!accountService.isLogin() && !SdkCoreData.getInstance().isStandAlone()) {
            tracker.setError(-101, "please login.");
            finishTracker(tracker);
            return false;
        }
        if (!accountService.isLogin()) {
            accountService.standAloneVisitorLogin(activity, new ICallback<TTUserInfoResult>() {
                @Override
                public void onSuccess(@Nullable TTUserInfoResult userInfoResult) {
                }

                @Override
                public void onFailed(@Nullable TTUserInfoResult userInfoResult) {
                }
            });
            tracker.setError(-101, "please try again.");
            finishTracker(tracker);
            return false;
        }
        return true;
    }

    private void startPayFlow(Activity activity, PayRequestParams requestParams) {
        openCashier(activity, requestParams);
    }

    /**
     * Passes every outcome, success included, to the tracker's failWith and then drops the
     * tracker; code 0 also saves the last successful channel, using the first form for a WeChat
     * session and the second for any other session or none.
     */
    private void onSessionFinished(int code, String msg) {
        if (currentTracker != null) {
            currentTracker.failWith(code, msg);
            currentTracker = null;
        }
        if (code == 0) {
            if (currentSession instanceof WeChatPaySession) {
                PayChannelManager.INSTANCE.saveLastSuccessfulPayChannel(new PayConfig.PayChannel(1, 0));
            } else {
                PayChannelManager.INSTANCE.saveLastSuccessfulPayChannel(new PayConfig.PayChannel(0, 1));
            }
        }
    }

    /**
     * Reports the error stored by setError, and clears currentTracker only if it is this same
     * object, so the tracker of a newer flow survives.
     */
    private void finishTracker(CreateOrderResult createOrderResult) {
        if (createOrderResult != null) {
            createOrderResult.failWith(createOrderResult.getErrCode(), createOrderResult.getErrMessage());
        }
        if (createOrderResult == currentTracker) {
            currentTracker = null;
        }
    }

    @Override
    public void onError(int code, String errMessage) {
        onSessionFinished(code, errMessage);
    }

    /**
     * Uses this manager as the error callback, so session errors go to onPayError and end the
     * tracked flow.
     */
    PaySession createSession(FragmentActivity activity, JSONObject jsonObject) throws UnsupportedPayException {
        return createSession(activity, jsonObject, null, this);
    }

    /**
     * May return null: on a rapid repeat, for WeChat without mwebUrl or orderId, or for Alipay
     * without an activity.
     */
    public PaySession createSession(FragmentActivity activity, JSONObject jsonObject, String creditPayType, PayErrorCallback callback) throws UnsupportedPayException {
        boolean isRapidClick = FastClickUtil.isRapidClick(SESSION_TIMEOUT_MS);
        if (isRapidClick && currentSession != null) {
            return null;
        }

        // Cleared before parsing, so a failed or unsupported request leaves no stale session
        // behind.
        currentSession = null;

        PayInfo abstractPayParams = PayInfo.fromJson(jsonObject);

        // 只支持微信(1)和支付宝(2)
        if (abstractPayParams.type != 2 && abstractPayParams.type != 1) {
            throw new UnsupportedPayException();
        }

        if (abstractPayParams.type == 1) {
            if (!TextUtils.isEmpty(abstractPayParams.mwebUrl)) {
                // An empty orderId shows an error toast and leaves the session null.
                if (!TextUtils.isEmpty(orderId)) {
                    currentSession = new WeChatPaySession(activity, abstractPayParams, callback, orderId, creditPayType);
                    if (currentTracker != null) {
                        currentTracker.putExtra("pay_channel", "weixin_h5");
                    }
                } else {
                    ToastUtils.showToast(SdkCoreData.appContext, SdkCoreData.appContext.getString(R.string.union_sdk_pay_core_pay_error));
                }
            }
        } else if (abstractPayParams.type == 2 && activity != null) {
            currentSession = new AliPayProcessor(activity, abstractPayParams, callback);
            if (currentTracker != null) {
                currentTracker.putExtra("pay_channel", "alipay_app");
            }
        }

        // optString returns an empty string for a missing key, so these extras are written
        // whenever a tracker exists.
        String orderIdOut = jsonObject.optString("order_id_out");
        String localOrderId = jsonObject.optString("order_id");
        if (orderIdOut != null && currentTracker != null) {
            currentTracker.putExtra("order_id_out", orderIdOut);
        }
        if (localOrderId != null && currentTracker != null) {
            currentTracker.putExtra("order_id", localOrderId);
        }
        return currentSession;
    }

    public PaySession getCurrentSession() {
        return currentSession;
    }

    /**
     * Ignores a session that is no longer current, so an old session ending cannot clear a newer
     * one.
     */
    public void clearSession(PaySession session) {
        if (session == currentSession) {
            currentSession = null;
            Logger.d("PaySession", "end session");
        }
    }

    @Override
    public void onPayError(int code, String errorMessage) {
        onSessionFinished(code, errorMessage);
    }

    /**
     * Runs after the dialog is confirmed; cpOrderId becomes orderId for a later WeChat H5 session,
     * and the task receives the dialog through dialogRef, which must already be set.
     */
    public void executeSafetyCheck(FragmentActivity activity, PayRequestParams requestParams) {
        trackEvent("safety_check_success", null, 0);
        orderId = requestParams.getCpOrderId();
        safetyCheckTask = new PayOrderTask(activity, this, dialogRef.get());
        AsyncExecutor.executeAsyncTask(safetyCheckTask, new BaseRequestParams[]{requestParams});
    }

    /**
     * Recharge counterpart of executeSafetyCheck, using the request serial number as orderId.
     */
    public void executeRecharge(FragmentActivity activity, RechargeRequestParams requestParams) {
        orderId = requestParams.getRequestSn();
        safetyCheckTask = new RechargeOrderTask(activity, this, dialogRef.get());
        AsyncExecutor.executeAsyncTask(safetyCheckTask, new BaseRequestParams[]{requestParams});
    }

    /**
     * Stops an unfinished task with interruption; cancel code 1 is reported only if the dialog is
     * still reachable and an activity is given, otherwise the tracker stays open.
     */
    public void cancelSafetyCheck(FragmentActivity activity) {
        trackEvent("safety_check_canceled", null, 0);
        if (safetyCheckTask != null && safetyCheckTask.getStatus() != AsyncTask.Status.FINISHED) {
            safetyCheckTask.cancel(true);
        }
        if (dialogRef != null && dialogRef.get() != null && activity != null) {
            dialogRef.get().dismiss();
            onSessionFinished(1, "pay_result_cancle");
        }
    }

    /**
     * Same steps as cancelSafetyCheck, but reports the recharge cancel message.
     */
    public void cancelRecharge(FragmentActivity activity) {
        if (safetyCheckTask != null && safetyCheckTask.getStatus() != AsyncTask.Status.FINISHED) {
            safetyCheckTask.cancel(true);
        }
        if (dialogRef != null && dialogRef.get() != null && activity != null) {
            dialogRef.get().dismiss();
            onSessionFinished(1, "recharge_result_cancle");
        }
    }

    /**
     * Does nothing for a null request or activity; otherwise it hands the request to
     * CashierActivity as an intent extra and turns off the transition animation with 0, 0.
     */
    private void openCashier(Activity activity, PayRequestParams requestParams) {


        if (requestParams == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CashierActivity.class);
        intent.putExtra("pay_request_data", requestParams);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);

    }

    /**
     * Returns an empty string when context is null.
     */
    public static String getStringRes(Context context, int resId) {
        if (context != null) {
            return context.getResources().getString(resId);
        }
        return "";
    }

    public void trackEvent(String s, String s1, int i) {

    }

    /**
     * Builds a JSON object that omits event_type_value when eventType is empty and omits
     * error_code when errorType is 0.
     */
    public void reportEvent(Context context, String event, String eventType, int errorType) {
        if (context == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(eventType)) {
                jsonObject.put("event_type_value", eventType);
            }
            if (errorType != 0) {
                jsonObject.put("error_code", errorType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Shows the payment confirmation dialog; confirm runs executeSafetyCheck only for
     * PayRequestParams, and cancel runs cancelSafetyCheck.
     */
    @Override
    public void launch(FragmentActivity activity, PayRequestParams payRequestParams) {
        SafetyCheckDialog dialog = new SafetyCheckDialog(activity, payRequestParams, new SafetyCheckDialog.Callback() {
            @Override
            public void onConfirm(FragmentActivity activity, BaseRequestParams requestParams) {
                if (requestParams instanceof PayRequestParams) {
                    executeSafetyCheck(activity, (PayRequestParams) requestParams);
                }
            }

            @Override
            public void onCancel(FragmentActivity activity) {
                cancelSafetyCheck(activity);
            }
        });
        // Stored before show so that the confirm and cancel paths can reach the dialog.
        dialogRef = new WeakReference<>(dialog);
        trackEvent("safety_check_window", "window_show", 0);
        dialog.show();

    }

    /**
     * Recharge counterpart of launch; confirm runs executeRecharge only for RechargeRequestParams,
     * and no window-show event is tracked.
     */
    private void showRechargeWindow(FragmentActivity activity, RechargeRequestParams requestParams) {
        SafetyCheckDialog dialog = new SafetyCheckDialog(activity, requestParams, new SafetyCheckDialog.Callback() {
            @Override
            public void onConfirm(FragmentActivity activity, BaseRequestParams requestParams) {
                if (requestParams instanceof RechargeRequestParams) {
                    executeRecharge(activity, (RechargeRequestParams) requestParams);
                }
            }

            @Override
            public void onCancel(FragmentActivity activity) {
                cancelRecharge(activity);
            }
        });
        dialogRef = new WeakReference<>(dialog);
        dialog.show();
    }

    /**
     * True only for the type values 1 and 2, the same values that createSession accepts.
     */
    private boolean isPayChannelType(int iconType) {
        return (iconType == 2 || iconType == 1);
    }
}
