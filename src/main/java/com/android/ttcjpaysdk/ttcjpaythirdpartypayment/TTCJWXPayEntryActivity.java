/*
 * Receives WeChat callbacks after a payment and routes them to the matching pay processor. Each
 * incoming Intent, at creation or through onNewIntent, is passed to the IWXAPI of the current
 * WeChatPayProcessor, which calls back onResp, and then the activity finishes. handleResp finds
 * the processor by the response's prepayId and hands it the error code as a string. When a WeChat
 * processor reports it is finished, handleResp parses that processor's order-number string as an
 * intent URI and starts it as a browsable activity in a new task.
 */
package com.android.ttcjpaysdk.ttcjpaythirdpartypayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import g.channel.union.PayProcessManager;
import g.channel.union.Payment;
import g.channel.union.WeChatPayProcessor;

public class TTCJWXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public TTCJWXPayEntryActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handleIntent(this.getIntent());
        // Finishes at once, because the activity exists only to pass the intent on.
        this.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntent(intent);
        this.finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        this.handleResp(resp);
    }

    public void handleResp(BaseResp resp) {
        // 5 is the WeChat pay response type
        if (resp.getType() == 5) {
            // Uses the current processor unless the response is a PayResp; in that case the
            // processor registered for its prepayId replaces it, even if that lookup returns null.
            Payment payment = PayProcessManager.getInstance().getCurrentProcessor();
            if (resp instanceof PayResp) {
                PayResp payResp = (PayResp) resp;
                payment = PayProcessManager.getInstance().getProcessor(payResp.prepayId);
            }

            if (payment != null) {
                // The error code is passed as text; for example, 0 becomes "0".
                payment.onResult(String.valueOf(resp.errCode));
                if (payment instanceof WeChatPayProcessor) {
                    WeChatPayProcessor wxPayProcessor = (WeChatPayProcessor) payment;
                    if (wxPayProcessor.isFinished()) {
                        // A failure to parse the URI or to start the activity is ignored, and the
                        // payment result has already been delivered.
                        try {
                            String bizResult = wxPayProcessor.getOrderNo();
                            if (!TextUtils.isEmpty(bizResult)) {
                                // Flag 1 is Intent.URI_INTENT_SCHEME, so the string is read as an
                                // intent: URI.
                                Intent intent = Intent.parseUri(bizResult, 1);
                                // The browsable category, together with the cleared component and
                                // selector, limits the launch to activities that accept browsable
                                // implicit intents; removing the grant flags means the launch
                                // passes on no URI permissions.
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which lets the
                                // activity start from a page that is about to finish.
                                intent.addFlags(268435456);
                                this.startActivity(intent);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

    }

    public void handleIntent(Intent intent) {
        Payment payment = PayProcessManager.getInstance().getCurrentProcessor();
        // Only a WeChatPayProcessor carries an IWXAPI; with any other processor, or none, the
        // intent is dropped.
        if (payment != null && payment instanceof WeChatPayProcessor) {
            IWXAPI wxApi = ((WeChatPayProcessor) payment).getWxApi();
            if (wxApi != null) {
                wxApi.handleIntent(intent, this);
            }
        }

    }

    public boolean isFromTTCJPay() {
        // Returns true whenever any processor is current, not only a WeChat one.
        return PayProcessManager.getInstance().getCurrentProcessor() != null;
    }
}
