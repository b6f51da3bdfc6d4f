/*
 * Runs an Alipay payment for a pay session and turns its outcome into a SessionResult for the
 * shared session flow. The constructor picks the V1 (string result) or V2 (map result) call from
 * the A/B pay settings, and startWebPay runs the chosen call on the network IO executor. The
 * worker thread posts the raw result to a main-looper Handler, which parses it and hands it to
 * onResult. handleResult then reports cancel, success or failure and always passes the result code
 * to the error callback.
 */
package g.channel.union;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.bytedance.common.utility.Logger;
import com.bytedance.ugame.framework.module.network.AppExecutors;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.abtest.api.IABTestService;
import com.bytedance.ugame.module.pay.api.PayConfig;
import com.bytedance.ugame.module.paycore.pay.session.SessionResult;
import com.ralrino.AppLogHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 支付宝支付
 */
@Keep
public class AliPayProcessor extends BasePaySession {
    protected static final int STEP_INIT = 1;
    protected static final int STEP_REQUEST = 2;
    protected static final int STEP_PAYING = 3;
    protected static final int STEP_CHECK = 4;
    protected static final int STEP_SUCCESS = 5;
    protected static final int STEP_FAILED = 6;

    /**
     * Message "what" codes that tell the handler whether obj holds the V1 string result or the V2
     * map result.
     */
    public static final int MSG_STRING_RESULT = 0;
    public static final int MSG_MAP_RESULT = 1;

    public static final int PAY_MODE_V1 = 0;
    public static final int PAY_MODE_V2 = 1;

    private int payMethod = PAY_MODE_V1;

    /**
     * Bound to the main looper, so parsing and onResult run on the main thread even though PayTask
     * runs on a worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_MAP_RESULT) {
                Map result = (Map) msg.obj;
                SessionResult sr = new SessionResult();
                sr.parseAliPayResult(result);
                onResult(sr);
            } else if (msg.what == MSG_STRING_RESULT){
                String result = (String) msg.obj;
                AliPayResult parser = new AliPayResult(result);
                SessionResult sr = new SessionResult();
                sr.parseAliPayResult(parser);
                onResult(sr);
            }
        }
    };

    /**
     * Held weakly so a pending payment does not keep the activity alive; it may be null by the
     * time the worker runs.
     */
    private WeakReference<FragmentActivity> activityRef;

    public AliPayProcessor(FragmentActivity activity, PayInfo payInfo, PayErrorCallback callback) {
        super(payInfo, callback);
        activityRef = new WeakReference<>(activity);
        IABTestService service = ServiceManager.get().getService(IABTestService.class);
        if (service != null) {
            PayConfig payConfig = service.getPaySettings();
            // Any missing link in the settings chain, or a value other than 1, leaves the default
            // V1 mode.
            if (payConfig != null && payConfig.mPayConfigInner != null && payConfig.mPayConfigInner.alipayMethod == 1) {
                payMethod = PAY_MODE_V2;
            }
        }
    }

    private String getResultStatus(String response) {
        return extractBetween(response, "resultStatus={", "}");
    }

    /**
     * For "resultStatus={9000}" the start index is 0+14=14, the first "}" from there is at 18, and
     * the result is "9000". If start is absent, indexOf gives -1 and extraction begins at
     * start.length()-1. If end is absent, substring throws and the whole input is returned.
     */
    private String extractBetween(String str, String start, String end) {
        try {
            int startIndex = str.indexOf(start) + start.length();
            int endIndex = (end != null) ? str.indexOf(end, startIndex) : str.length();
            return str.substring(startIndex, endIndex);
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * AB 配置的 alipayMethod 是否为 1
     */
    private boolean isPayV2() {
        return payMethod == PAY_MODE_V2;
    }

    private void startAliPay() {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // When the activity is gone, only the event is reported and no message is posted,
                // so no result reaches onResult.
                if (null == activityRef.get()) {
                    PaySessionManager.getInstance().reportEvent(activityRef.get(), "pay_fail", "zfb_payment_error", 1);
                    return;
                }
                try {
                    PayTask payTask = new PayTask(activityRef.get());
                    String response = payTask.pay(payInfo.url, true);
                    if (Logger.debug()) {
                        Logger.d("AliPay", "result = " + response);
                    }
                    // An empty response is still posted; the handler parses it like any other
                    // string.
                    if (TextUtils.isEmpty(response)) {
                        PaySessionManager.getInstance().reportEvent(activityRef.get(), "pay_fail", "zfb_payment_error", 2);
                    }
                    Message message = Message.obtain(handler, MSG_STRING_RESULT, response);
                    message.sendToTarget();
                } catch (Exception e) {
                    // A failed pay call still posts an empty string so the session gets a result
                    // instead of waiting.
                    Message message = Message.obtain(handler, MSG_STRING_RESULT, "");
                    message.sendToTarget();
                }
            }
        });
    }

    private void startAliPayV2() {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                if (null == activityRef.get()) {
                    PaySessionManager.getInstance().reportEvent(activityRef.get(), "pay_fail", "zfb_payment_error", 1);
                    return;
                }
                try {
                    PayTask payTask = new PayTask(activityRef.get());
                    Map resultV2 = payTask.payV2(payInfo.url, true);
                    if (Logger.debug()) {
                        Logger.d("AliPay", "result = " + resultV2);
                    }
                    if (resultV2 == null || resultV2.size() == 0) {
                        PaySessionManager.getInstance().reportEvent(activityRef.get(), "pay_fail", "zfb_payment_error", 2);
                    }
                    Message message = Message.obtain(handler, MSG_MAP_RESULT, resultV2);
                    message.sendToTarget();
                } catch (Exception e) {
                    // Same fallback as V1, but with a null map as the payload.
                    Message message = Message.obtain(handler, MSG_MAP_RESULT, null);
                    message.sendToTarget();
                }
            }
        });
    }

    @Override
    public void onResult(SessionResult result) {
        super.onResult(result);
    }

    @Override
    protected void handleResult(SessionResult result, PayErrorCallback callback) {
        // A null result skips both event reporting and the callback.
        if (result == null) {
            return;
        }
        int resultCode = result.getResultCode();
        // Code 1 is treated as cancel, 0 as success, and any other value as failure.
        if (1 == resultCode) {
            //CANCEL
            PaySessionManager.getInstance().reportEvent(activityRef.get(), "pay_fail", "payment_canceled", 1);
        } else if (resultCode == 0){
            //SUCCESS
            AppLogHelper.onEvent("ali_pay_success");
        } else {
            //FAILED
            PaySessionManager.getInstance().reportEvent(activityRef.get(), "pay_fail", "zfb_payment_error", 5);
        }
        // Reached for success as well, so the callback receives every non-null outcome, including
        // code 0.
        callback.onError(resultCode, result.getResultMsg());
    }

    @Override
    protected void startWebPay() {
        // The mode is fixed in the constructor, so a change to the settings after construction
        // does not affect this session.
        if (isPayV2()) {
            startAliPayV2();
        } else {
            startAliPay();
        }
    }
}
