/*
 * Holds one domestic payment order as a PayInfo subtype. Each field is bound to a snake_case JSON
 * key through Gson's SerializedName, so the object can be read from or written to JSON under those
 * names, and the setters return this so an order can be built in one chained expression.
 * isLocalSharkBlock parses the exts JSON string and returns false only when its sdk_open_id and
 * device_id match the last unique id from GameSdkConfig and the server device id from
 * AppLogContext. Every other case yields true, including empty or malformed exts.
 */
package com.bytedance.ugame.module.pay.api;

import android.text.TextUtils;

import com.bytedance.ugame.framework.module.applog.AppLogContext;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CnPayInfo extends PayInfo {
    @SerializedName("out_order_no")
    private String outOrderNo;

    @SerializedName("uid")
    private String uid;

    @SerializedName("merchant_id")
    private String merchantId;

    @SerializedName("app_id")
    private String appId;

    /**
     * Kept as a long, so amounts beyond the int range still fit; this class does not fix the unit.
     */
    @SerializedName("total_amount")
    private long totalAmount;

    @SerializedName("currency")
    private String currency;

    @SerializedName("subject")
    private String subject;

    @SerializedName("body")
    private String body;

    @SerializedName("trade_time")
    private String tradeTime;

    @SerializedName("valid_time")
    private String validTime;

    @SerializedName("product_code")
    private String productCode;

    @SerializedName("product_id")
    private String productId;

    @SerializedName("payment_type")
    private String paymentType;

    @SerializedName("trade_type")
    private String tradeType;

    @SerializedName("version")
    private String version;

    @SerializedName("sign_type")
    private String signType;

    @SerializedName("sign")
    private String sign;

    @SerializedName("notify_url")
    private String notifyUrl;

    @SerializedName("risk_info")
    private String riskInfo;

    /**
     * Raw JSON text rather than a parsed object; isLocalSharkBlock parses it again on every call.
     */
    @SerializedName("exts")
    private String exts;

    public String getOutOrderNo() {
        return outOrderNo;
    }

    /**
     * Returns this so calls chain, for example new CnPayInfo().setOutOrderNo(no).setUid(uid).
     */
    public CnPayInfo setOutOrderNo(String outOrderNo) {
        this.outOrderNo = outOrderNo;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public CnPayInfo setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public CnPayInfo setMerchantId(String merchantId) {
        this.merchantId = merchantId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public CnPayInfo setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public CnPayInfo setTotalAmount(long totalAmount) {
        this.totalAmount = totalAmount;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public CnPayInfo setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public CnPayInfo setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getBody() {
        return body;
    }

    public CnPayInfo setBody(String body) {
        this.body = body;
        return this;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public CnPayInfo setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
        return this;
    }

    public String getValidTime() {
        return validTime;
    }

    public CnPayInfo setValidTime(String validTime) {
        this.validTime = validTime;
        return this;
    }

    public String getProductCode() {
        return productCode;
    }

    public CnPayInfo setProductCode(String productCode) {
        this.productCode = productCode;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public CnPayInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public CnPayInfo setPaymentType(String paymentType) {
        this.paymentType = paymentType;
        return this;
    }

    public String getTradeType() {
        return tradeType;
    }

    public CnPayInfo setTradeType(String tradeType) {
        this.tradeType = tradeType;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public CnPayInfo setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getSignType() {
        return signType;
    }

    public CnPayInfo setSignType(String signType) {
        this.signType = signType;
        return this;
    }

    public String getSign() {
        return sign;
    }

    public CnPayInfo setSign(String sign) {
        this.sign = sign;
        return this;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public CnPayInfo setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public String getRiskInfo() {
        return riskInfo;
    }

    public CnPayInfo setRiskInfo(String riskInfo) {
        this.riskInfo = riskInfo;
        return this;
    }

    public String getExts() {
        return exts;
    }

    public CnPayInfo setExts(String exts) {
        this.exts = exts;
        return this;
    }

    /**
     * Example: exts is {"sdk_open_id":"u1","device_id":"d1"}, the server device id is d1 and the
     * last unique id is u1. Both checks pass and the result is false; if either current id
     * differs, the result is true.
     */
    public boolean isLocalSharkBlock() {
        // Null and "" both count as empty, so an order without exts is treated as blocked.
        if (TextUtils.isEmpty(exts)) {
            return true;
        }

        // Starts as true, so a JSON object lacking either key still yields true.
        boolean isLocalSharkBlock = true;

        try {
            JSONObject jsonObject = new JSONObject(exts);
            // optString returns an empty string for a missing key, so an absent id is caught by
            // the emptiness check below instead of throwing.
            String openId = jsonObject.optString("sdk_open_id");
            String deviceId = jsonObject.optString("device_id");
            if (!TextUtils.isEmpty(openId)
                    && !TextUtils.isEmpty(deviceId)) {
                // TextUtils.equals accepts null on either side, so an unset current device id
                // simply fails to match.
                boolean isDeviceMatch = TextUtils.equals(AppLogContext.getInstance().getServerDeviceId(), deviceId);
                boolean isUserMatch = TextUtils.equals(GameSdkConfig.getsUniqueIdLast(), openId);
                // Both the device and the user must match; a single mismatch is enough to return
                // true.
                isLocalSharkBlock = !(isDeviceMatch && isUserMatch);
            }
        } catch (JSONException e) {
            // Text that is not a JSON object is logged together with its content and treated as
            // blocked.
            isLocalSharkBlock = true;
            Timber.tag("TTPayDelegate").e(exts + " parse to json error:" + e.getLocalizedMessage());
        }

        return isLocalSharkBlock;
    }
}
