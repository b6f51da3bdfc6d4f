/*
 * Builds and posts the cashier gateway's password requests: verifying the user, setting a password
 * and resetting one. Each method fills a PayRequest with the merchant id, risk info and secure
 * params that list the protected fields. It then posts to the gateway URL with public and header
 * params named for its method and passes the reply to the caller's callback. Each kind of request
 * keeps its latest in-flight call, so a new request cancels the pending one. setPassword and
 * resetPassword share one slot, so they cancel each other.
 */
package g.channel.union;

import android.app.Activity;

import com.android.ttcjpaysdk.paymanager.password.data.TTCJPayUlParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordManager {

    public static final int MODE_SET_PWD = 0;
    public static final int MODE_RESET_PWD = 1;

    private int mType;
    private Activity activity;
    /**
     * Latest set or reset call; the two share this slot.
     */
    private RequestCall setPwdCall;
    private RequestCall verifyCall;

    public PasswordManager(Activity activity, int type) {
        this.activity = activity;
        mType = type;
    }

    /**
     * 验证用户信息
     */
    public void verifyUser(RequestCallback TTCJPayEngineCallback,
                           TTCJPayUlParams ulParams,
                           String serviceType) {
        // A null activity sends nothing, and the callback is never called.
        if(activity == null) {
            return;
        }

        PayRequest requestParams = new PayRequest();
        requestParams.merchant_id = CashierManager.getInstance().getMerchantId();
        requestParams.riskInfo = PayUtils.buildBaseRequest(activity, false);
        requestParams.secureParams = new SecureRequestParams();
        requestParams.secureParams.version = 1;
        requestParams.secureParams.primaryType = 2;
        requestParams.secureParams.secondaryType = 1;
        // Verification lists only "pwd" as a protected field.
        requestParams.secureParams.fieldNames.add("pwd");
        requestParams.method = "cashdesk.wap.user.userverify";
        requestParams.service = serviceType;
        requestParams.ulpayVersion = "2.0";
        requestParams.pwdLevel = "2";
        if (ulParams != null) {
            requestParams.ulParams = ulParams.getUlParams();
        }

        String url = PayUtils.getGatewayUrl(true);
        // Cancels the pending verify so that only the newest reply reaches a callback.
        if (verifyCall != null) {
            verifyCall.cancel();
        }
        verifyCall = RequestSender.post(url, PayUtils.buildPublicParams("tp.cashdesk.user_verify", requestParams.toJsonString(), CashierManager.getInstance().getAppId()), PayUtils.buildHeaderParams(url, "tp.cashdesk.user_verify"), TTCJPayEngineCallback);
    }

    /**
     * 设置密码
     */
    public void setPassword(RequestCallback TTCJPayEngineCallback,
                            String smCode,
                            String token,
                            String passwordString) {
        if(activity == null) {
            return;
        }

        PayRequest requestModel = new PayRequest();
        requestModel.method = "cashdesk.wap.user.setpwd";
        requestModel.service = "set_and_pay";
        requestModel.sms = smCode;
        // Without cash-desk info, processInfo and the discount fields stay unset.
        if (CashierManager.cashDeskInfo != null) {
            requestModel.processInfo = CashierManager.cashDeskInfo.processInfo;
            requestModel.discount = CashierManager.cashDeskInfo.toDiscountJson();
            requestModel.discountV2 = CashierManager.cashDeskInfo.toCampaignJson();

        }
        requestModel.channelOrderInfo = token;
        try {
            // token is the channel order JSON; for {"bizOrderNo":"A1"} this yields "A1", a missing
            // key yields "", and malformed JSON leaves the field unset while the request still
            // goes out.
            requestModel.bizOrderNo = new JSONObject(token).optString("bizOrderNo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestModel.ulpayVersion = "2.0";
        requestModel.pwdLevel = "2";

        // The password is sent encrypted; the confirmation is signed with the uid, and both fields
        // are listed below.
        requestModel.pwd = ParamEncryptor.encryptParam(activity, passwordString);
        requestModel.pwdConfirm = ParamEncryptor.signParams(activity, passwordString, CashierManager.getInstance().getUid());
        requestModel.merchant_id = CashierManager.getInstance().getMerchantId();
        requestModel.riskInfo = PayUtils.buildBaseRequest(activity, false);

        requestModel.secureParams = new SecureRequestParams();
        requestModel.secureParams.version = 1;
        requestModel.secureParams.primaryType = 2;
        requestModel.secureParams.secondaryType = 1;
        requestModel.secureParams.fieldNames.add("pwd");
        requestModel.secureParams.fieldNames.add("pwd_confirm");

        String url = PayUtils.getGatewayUrl(true);
        // Cancels a pending set or reset, since both share setPwdCall.
        if (setPwdCall != null) {
            setPwdCall.cancel();
        }
        setPwdCall = RequestSender.post(url, PayUtils.buildPublicParams("tp.cashdesk.set_pwd",
                requestModel.toJsonString(), CashierManager.getInstance().getAppId()), PayUtils.buildHeaderParams(url, "tp.cashdesk.set_pwd"), TTCJPayEngineCallback);
    }

    /**
     * 重置密码
     */
    public void resetPassword(RequestCallback TTCJPayEngineCallback,
                              String smsCode,
                              TTCJPayUlParams resetPayTokenRequestModel,
                              String passwordString) {
        if(activity == null) {
            return;
        }

        PayRequest requestModel = new PayRequest();
        requestModel.merchant_id = CashierManager.getInstance().getMerchantId();
        requestModel.riskInfo = PayUtils.buildBaseRequest(activity, false);
        requestModel.secureParams = new SecureRequestParams();
        requestModel.secureParams.version = 1;
        requestModel.secureParams.primaryType = 2;
        requestModel.secureParams.secondaryType = 1;
        requestModel.method = "cashdesk.wap.user.resetpwd";
        requestModel.service = "reset_pwd";
        requestModel.pwdLevel = "2";
        requestModel.pwd = ParamEncryptor.encryptParam(activity, passwordString);
        requestModel.pwdConfirm = ParamEncryptor.signParams(activity, passwordString, CashierManager.getInstance().getUid());
        requestModel.sms = smsCode;
        if (resetPayTokenRequestModel != null) {
            requestModel.ulParams = resetPayTokenRequestModel.getUlParams();
        }
        // Both fields are listed before toJsonString, so adding them after the rest of the body is
        // fine.
        requestModel.secureParams.fieldNames.add("pwd");
        requestModel.secureParams.fieldNames.add("pwd_confirm");

        String url = PayUtils.getGatewayUrl(true);
        if (setPwdCall != null) {
            setPwdCall.cancel();
        }
        setPwdCall = RequestSender.post(url, PayUtils.buildPublicParams("tp.cashdesk.reset_pwd",
                requestModel.toJsonString(), CashierManager.getInstance().getAppId())
                , PayUtils.buildHeaderParams(url, "tp.cashdesk.reset_pwd"), TTCJPayEngineCallback);
    }

    /**
     * Cancels any pending verify and set/reset call; the fields are not cleared, so later requests
     * still work.
     */
    public void release() {
        if (verifyCall != null){
            verifyCall.cancel();
        }
        if (setPwdCall != null) {
            setPwdCall.cancel();
        }
    }
}
