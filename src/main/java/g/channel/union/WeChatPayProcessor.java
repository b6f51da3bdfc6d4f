/*
 * Runs WeChat app pay. doPay builds a PayReq from the parsed prepay params and sends it through
 * IWXAPI on a BackgroundTask. handleResult maps WeChat's result code to the callback's status.
 * PayProcessManager looks the processor up by the prepay id from getPrepayId.
 */
package g.channel.union;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WeChatPayProcessor extends BasePayment {
    private IWXAPI wxApi;

    private boolean finished = false;
    private String orderNo = null;

    WeChatPayProcessor(IWXAPI wxApi, PayParams payParams, PayCallback callback) {
        super(payParams, callback);
        this.wxApi = wxApi;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public IWXAPI getWxApi() {
        return this.wxApi;
    }

    /**
     * Returns null when there are no params; otherwise this is the key under which
     * PayProcessManager stores this processor.
     */
    public String getPrepayId() {
        return payParams != null ? payParams.prepayId : null;
    }

    @Override
    protected void doPay() {
        BackgroundTask payTask = new BackgroundTask() {
            @Override
            public void run() {
                PayReq req = new PayReq();
                req.appId = payParams.appId;
                req.partnerId = payParams.partnerId;
                req.prepayId = payParams.prepayId;
                req.nonceStr = payParams.nonceStr;
                req.timeStamp = payParams.timestamp;
                // WeChat's app-pay request uses the fixed package value "Sign=WXPay".
                req.packageValue = "Sign=WXPay";
                req.sign = payParams.sign;
                // When sendReq returns false, the PayException is only printed to the log.
                if (!wxApi.sendReq(req)) {
                    try {
                        throw new PayException(R.string.tt_cj_pay_failed);
                    } catch (PayException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        payTask.execute();
    }

    // WeChat result codes: "0" success, "-2" cancelled, anything else failed
    @Override
    protected void handleResult(String code, PayCallback callback) {
        // Callback status 0 means success, 2 means cancel, and 1 covers every other code; for
        // example "-1" gives 1.
        if ("0".equals(code)) {
            callback.onPayResult(0, code);
        } else if ("-2".equals(code)) {
            callback.onPayResult(2, code);
        } else {
            callback.onPayResult(1, code);
        }
    }

}
