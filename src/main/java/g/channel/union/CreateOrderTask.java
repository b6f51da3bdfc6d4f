/*
 * Creates an order off the main thread and then, on the main thread, either reports the failure or
 * starts a payment session with the returned data. doInBackground checks the single params object,
 * calls the subclass's requestOrder and wraps the outcome in a CreateOrderResult. onPostExecute
 * then has four outcomes: report a missing result as 103, report any error code, handle pay_status
 * 1 without the payment SDK, or open a payment session. The activity, dialog and callback are held
 * only weakly, so each use checks that they still exist. Subclasses supply only the network call.
 */
package g.channel.union;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.bytedance.common.utility.Logger;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ugame.module.paycore.bean.DirectPayResponse;
import com.bytedance.ralrino.module.paycore.bean.PayResultEvent;
import com.bytedance.ralrino.module.paycore.builder.BaseRequestParams;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an order in the background and starts the payment SDK with the result.
 */
abstract class CreateOrderTask extends AsyncTask<BaseRequestParams, Integer, CreateOrderResult> {
    /**
     * Weak references let the activity, dialog and callback be collected while the task runs;
     * every read checks get() for null before use.
     */
    private WeakReference<FragmentActivity> activityRef;
    private WeakReference<SafetyCheckDialog> dialogRef;
    private WeakReference<ResultCallback> callbackRef;
    private int amount;

    /**
     * Receives the code and message of each failure the task reports back to its caller.
     */
    public interface ResultCallback {
        void onPayError(int errCode, String message);
    }

    CreateOrderTask(FragmentActivity activity, ResultCallback callback, SafetyCheckDialog dialog) {
        this.activityRef = new WeakReference<>(activity);
        this.callbackRef = new WeakReference<>(callback);
        this.dialogRef = new WeakReference<>(dialog);
    }

    /**
     * create order.
     *
     * @param ignored exactly one request params object.
     * @return order, error info put in it; null if the params are missing.
     */
    @Override
    protected CreateOrderResult     doInBackground(BaseRequestParams... ignored) {
        // Anything other than exactly one non-null params object returns null, which onPostExecute
        // turns into 103 with "pay_result_param_empty".
        if (ignored == null || ignored.length != 1 || ignored[0] == null) {
            PaySessionManager.getInstance().trackEvent("pay_fail", "create_order_error", 103);
            return null;
        }
        PaySessionManager.getInstance().trackEvent("call_create_order", null, 0);
        BaseRequestParams params = ignored[0];
        CreateOrderResult order = new CreateOrderResult(params);
        this.amount = params.getAmount();
        // Starts from code 0 and an empty message, so only the checks below can mark the order as
        // failed.
        order.setErrCode(PayConstants.DEFAULT_ZERO);
        order.setErrMessage("");
        // Invalid channel or subway values stop here with 103 and no request is sent.
        if (!order.isParamsValid()) {
            //参数失败
            PaySessionManager.getInstance().trackEvent("pay_fail", "create_order_error", 103);
            order.setErrCode(103);
            return order;
        }
        try {
            // Runs synchronously on the background thread; subclasses block here until the reply
            // arrives.
            SsResponse<DirectPayResponse> res = requestOrder(params);

            // A null response also covers params the subclass does not handle. The order goes on
            // with 109, which onPostExecute reports as a creation error.
            if (res == null || !res.isSuccessful()) {
                //创建订单失败
                PaySessionManager.getInstance().trackEvent("pay_fail", "create_order_error", 109);
                order.setErrCode(109);
                return order;
            }

            // setResponse copies the server's own code, so a successful HTTP reply can still carry
            // a nonzero error code, or 108 when the body is null.
            order.setResponse(res.body());
        } catch (Exception e) {
            Logger.e("GameSdk", "result exception", e);
            reportCreateOrderTimeout(e);
            order.handleException(e);
        }
        return order;
    }

    @Override
    protected void onPostExecute(CreateOrderResult payResult) {
        super.onPostExecute(payResult);
        // A cancelled task does nothing, not even dismissing the dialog or calling the callback.
        if (isCancelled()) {
            return;
        }
        // A null result only comes from the argument check in doInBackground; unlike the error
        // path below, the activity is left open.
        if (payResult == null) {
            //payResult为null
            if (callbackRef != null) {
                ResultCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onPayError(103, "pay_result_param_empty");
                }
            }

            if (dialogRef != null && dialogRef.get() != null) {
                dialogRef.get().dismiss();
            }
            return;
        }

        // Any nonzero code notifies the callback, dismisses the dialog and finishes the activity.
        if (payResult.hasError()) {
            //创建订单出错
            if (callbackRef != null) {
                ResultCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onPayError(payResult.getErrCode(), payResult.getErrMessage());
                }
            }

            if (dialogRef != null && dialogRef.get() != null) {
                dialogRef.get().dismiss();
            }
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.finish();
                }

            }
            return;
        }

        // At this point the server code was 0.
        JSONObject data = payResult.getData();
        int payStatus = data.optInt("pay_status", 0);
        // pay_status 1 skips the payment SDK: a PayResultEvent with the reply's order_id is posted
        // on the EventBus and the session manager is told 0 with an empty message.
        if (payStatus == 1) {
            EventBus.getDefault().post(new PayResultEvent(payResult.getErrCode(), payResult.getData().optString("order_id")));
            PaySessionManager.getInstance().onError(PayConstants.DEFAULT_ZERO, "");
        } else {
            // A PayException passes its own code and message to the callback, and any other
            // throwable is reported as 122 with its toString text.
            try {
                // start the payment SDK
                startPaymentSdk(data);
            } catch (PayException e) {
                // payment SDK could not be started
                if (callbackRef != null) {
                    ResultCallback callback = callbackRef.get();
                    if (callback != null) {
                        callback.onPayError(e.getErrorCode(), e.getErrorMessage());
                    }
                }
            } catch (Throwable e) {
                if (callbackRef != null) {
                    ResultCallback callback = callbackRef.get();
                    if (callback != null) {
                        callback.onPayError(122, e.toString());
                    }
                }
            }
        }
        // On the success paths the dialog is dismissed and the activity stays open.
        if (dialogRef != null && dialogRef.get() != null) {
            dialogRef.get().dismiss();
        }
    }

    /**
     * Called from doInBackground with params that passed isParamsValid; the subclasses return null
     * for params types they do not handle.
     */
    abstract SsResponse<DirectPayResponse> requestOrder(BaseRequestParams params);

    private void reportCreateOrderTimeout(Exception e){
        JSONObject jsonForReport = new JSONObject();
        try {
            jsonForReport.put("event_type_value", "create_order_time_out");
            jsonForReport.put("error_mgs", e.getMessage());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Returns silently, with no callback, when the activity is gone, the data is null or the task
     * was cancelled.
     */
    private void startPaymentSdk(JSONObject data) throws PayException {
        FragmentActivity activity = null;
        if (activityRef != null && activityRef.get() != null) {
            activity = activityRef.get();
        }
        if (activity == null) {
            return;
        }
        if (data == null) {
            return;
        }
        if (isCancelled()) {
            return;
        }

        try {
            PaySessionManager.getInstance().trackEvent("call_payment_sdk", null, 0);
            // A null session means nothing is started and no error is reported.
            PaySession session = PaySessionManager.getInstance().createSession(activity, data);
            if (session != null) {
                PaySessionManager.getInstance().trackEvent("payment_session", null, 0);
                session.start();
            }
        } catch (UnsupportedPayException e) {
            PaySessionManager.getInstance().trackEvent("pay_fail", "not_supported_payment_method", 0);
            throw e;
        }
    }

}
