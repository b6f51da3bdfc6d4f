/*
 * Starts a payment from a JSON parameter object and turns its outcome into cashier state, a JSON
 * result and an analytics event. startPay needs an Activity context, registers a WeChat API when
 * an app id is given, and asks PayProcessManager for a processor, which it then starts. The
 * processor's callback posts state updates and notifyResult to the main thread, then calls
 * reportResult on the calling thread. Setup failures become result codes 3 and 4, or a toast.
 */
package g.channel.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayLauncher {

    /**
     * Weak, so a pending payment does not keep the activity alive; each use checks for null.
     */
    private WeakReference<Context> contextRef;
    private PaymentService.Callback2 resultCallback;
    private String merchantId;
    private String wxAppId;
    private JSONObject payParams;
    private PayCallback payCallback;

    public PayLauncher(final Context context,
                String merchantId,
                String wxAppId,
                final JSONObject payParams,
                PaymentService.Callback2 resultCallback) {
        this.contextRef = new WeakReference<Context>(context);
        this.merchantId = merchantId;
        this.wxAppId = wxAppId;
        this.payParams = payParams;
        this.resultCallback = resultCallback;
    }

    public void startPay() {
        // A non-Activity or collected context ends the call silently, with no result reported.
        Activity activity = contextRef != null &&
                contextRef.get() != null &&
                contextRef.get() instanceof Activity ?
                (Activity) contextRef.get() : null;
        if (activity == null) {
            return;
        }

        // Missing parameters only show a toast; resultCallback is not called.
        if (payParams == null) {
            com.ralrino.ToastUtils.showToast(contextRef.get(), R.string.tt_cj_pay_params_error);
            return;
        }

        //init wx
        IWXAPI wxapi = createWxApi(contextRef.get(), wxAppId);
        if (wxapi != null) {
            wxapi.registerApp(wxAppId);
        }

        //init pay processor
        try {
            payCallback = new PayCallback() {
                @Override
                public void onPayResult(final int resultCode, final String result) {
                    // Codes other than 0, 1 and 2 skip the switch and are only reported, as
                    // "unknown".
                    switch (resultCode) {
                        case 0: {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // When the cashier was cancelled, the code is also sent out
                                    // through notifyPayCallback with back navigation allowed;
                                    // otherwise the code and callback info are only stored.
                                    if (CashierManager.getInstance().isCancelled()) {
                                        CashierManager.getInstance().setResultCode(0).setCallbackInfo(PayUtils.getCallbackParams(contextRef != null ? contextRef.get() : null)).setAllowBack(true).notifyPayCallback();
                                    } else {
                                        CashierManager.getInstance().setResultCode(0).setCallbackInfo(PayUtils.getCallbackParams(contextRef != null ? contextRef.get() : null));
                                    }

                                    // Only the success path sends the local broadcast, and only
                                    // when CashierManager holds an application context.
                                    if (CashierManager.getInstance().getApplicationContext() != null) {
                                        Intent refreshIntent = new Intent("com.android.ttcjpaysdk.ttcjpayactivity.hide.fragment.action");
                                        LocalBroadcastManager.getInstance(CashierManager.getInstance().getApplicationContext()).sendBroadcast(refreshIntent);
                                    }
                                    // msg is empty, so only code and raw_code appear in the JSON;
                                    // raw_code is the processor's result text.
                                    notifyResult(0, "", result);
                                }
                            });
                            break;
                        }
                        case 1: {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (CashierManager.getInstance().isCancelled()) {
                                        // A failure is stored as cashier code 102.
                                        CashierManager.getInstance().setResultCode(102).setCallbackInfo(PayUtils.getCallbackParams(contextRef != null ? contextRef.get() : null)).setAllowBack(true).notifyPayCallback();
                                    } else {
                                        CashierManager.getInstance().setResultCode(102).setCallbackInfo(PayUtils.getCallbackParams(contextRef != null ? contextRef.get() : null));
                                    }
                                    notifyResult(1, "", result);
                                }
                            });
                            break;
                        }
                        case 2: {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (CashierManager.getInstance().isCancelled()) {
                                        // A cancel is stored as cashier code 104.
                                        CashierManager.getInstance().setResultCode(104).setCallbackInfo(PayUtils.getCallbackParams(contextRef != null ? contextRef.get() : null)).setAllowBack(true).notifyPayCallback();
                                    } else {
                                        CashierManager.getInstance().setResultCode(104).setCallbackInfo(PayUtils.getCallbackParams(contextRef != null ? contextRef.get() : null));
                                    }
                                    notifyResult(2, "", result);
                                }
                            });
                            break;
                        }
                    }

                    // Runs at once on the callback's thread, before the posted main-thread work.
                    reportResult(resultCode);
                }
            };
            Payment processor = PayProcessManager.getInstance().createProcessor(
                    activity,
                    wxapi,
                    payParams.toString(),
                    payCallback
            );
            if (processor != null) {
                // A null processor means nothing starts and no result is reported.
                processor.start();
            }
        } catch (WeChatNotInstalledException e) {
            if (contextRef != null && contextRef.get() != null) {
                UiUtils.showToast(contextRef.get(), contextRef.get().getResources().getString(R.string.tt_cj_pay_wx_un_install), CashierManager.cashDeskInfo != null ? CashierManager.cashDeskInfo.cashierInfo.toastStyle : -1);
            }
            // No raw code is passed, so the JSON holds only code 3 and the message.
            notifyResult(3, "未安装微信", "");
            e.printStackTrace();
        } catch (UnsupportedPayTypeException e) {
            if (contextRef != null && contextRef.get() != null) {
                UiUtils.showToast(contextRef.get(), contextRef.get().getResources().getString(R.string.tt_cj_pay_wx_un_support), CashierManager.cashDeskInfo != null ? CashierManager.cashDeskInfo.cashierInfo.toastStyle : -1);
            }
            notifyResult(4, "App不兼容微信", "");
            e.printStackTrace();
        } catch (PayException e) {
            // Only positive codes are shown, as string resource ids; this path reports nothing to
            // resultCallback.
            if (e.getErrorCode() > 0) {
                com.ralrino.ToastUtils.showToast(contextRef.get(), e.getErrorCode());
            }
        }
    }

    /**
     * Builds {"code": code} and adds msg and raw_code only when they are non-empty; an exception
     * from building the JSON or from the callback is printed and swallowed.
     */
    private void notifyResult(int code, String msg, String raw_code) {
        if (resultCallback != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("code", code);
                if (!TextUtils.isEmpty(msg)) {
                    result.put("msg", msg);
                }
                if (!TextUtils.isEmpty(raw_code)) {
                    result.put("raw_code", raw_code);
                }
                resultCallback.onResult(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private IWXAPI createWxApi(final Context context, final String wxAppId) {
        // Returns null for an empty app id; the factory gets the application context, not the
        // activity.
        return TextUtils.isEmpty(wxAppId) ? null :
                WXAPIFactory.createWXAPI(context.getApplicationContext(), wxAppId, true);
    }

    private void reportResult(int resultCode) {
        // Example: resultCode 2 with data.pay_way 2 sends result=canceled and from=alipay.
        Map<String, String> params;
        if (contextRef != null && contextRef.get() != null) {
            params = PayUtils.buildAnalyticsParams(contextRef.get());
        } else {
            params = new HashMap<String, String>();
        }

        switch (resultCode) {
            case 0:
                params.put("result", "succeed");
                break;
            case 1:
                params.put("result", "failed");
                break;
            case 2:
                params.put("result", "canceled");
                break;
            default:
                params.put("result", "unknown");
                break;
        }

        // pay_way is read from data; a missing data object or key gives from=unknown, as does any
        // other number, including the 0 optInt returns for a value it cannot read as a number.
        if (payParams != null && payParams.has("data") && payParams.optJSONObject("data") != null && payParams.optJSONObject("data").has("pay_way")) {
            if (payParams.optJSONObject("data").optInt("pay_way") == 1) {
                params.put("from", "wx");
            } else if (payParams.optJSONObject("data").optInt("pay_way") == 2) {
                params.put("from", "alipay");
            } else {
                params.put("from", "unknown");
            }
        } else {
            params.put("from", "unknown");
        }

        // The event is dropped when no observer is set.
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_cashier_aggregate_payment_callback_code", params);
        }
    }
}
