package g.channel.union;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hands a confirmed trade to the third party's SDK: data.pay_way 1 pays with WeChat, 2 with
 * Alipay, data.sdk_info holds the pay params. Alipay's answer becomes the wallet's result: 9000
 * paid (0), 6001 cancelled (104), anything else failed (102).
 */
public class PaySdkLauncher {
    private final Context context;
    private final String appId;
    private final JSONObject orderParam;

    public PaySdkLauncher(Context context, String serviceId, String appId, JSONObject orderParam, Object callback) {
        this.context = context;
        this.appId = appId;
        this.orderParam = orderParam;
    }

    public void startPay() {
        JSONObject data = orderParam.optJSONObject("data");
        if (data == null) {
            return;
        }
        final JSONObject sdkInfo = data.optJSONObject("sdk_info");
        if (sdkInfo == null) {
            return;
        }
        if (data.optInt("pay_way") == 1) {
            IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = sdkInfo.optString("partnerid");
            req.prepayId = sdkInfo.optString("prepayid");
            req.packageValue = sdkInfo.optString("package");
            req.nonceStr = sdkInfo.optString("noncestr");
            req.timeStamp = sdkInfo.optString("timestamp");
            req.sign = sdkInfo.optString("sign");
            api.sendReq(req);
        } else if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> result = new PayTask(activity).payV2(sdkInfo.optString("data"), true);
                    final String status = result == null ? null : result.get("resultStatus");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            int code = "9000".equals(status) ? 0 : "6001".equals(status) ? 104 : 102;
                            CashierManager.getInstance().setResultCode(code)
                                    .setCallbackInfo(PayUtils.getCallbackParams(activity)).notifyPayCallback();
                        }
                    });
                }
            }).start();
        }
    }
}
