/*
 * Holds one international store order as a PayInfo subtype, built through chained setters.
 * goodType decides through isSubscription whether the order is a subscription. isLocalSharkBlock
 * uses that flag to choose which nested risk JSON inside bizContent to read, then compares its uid
 * and did with the last unique id and the current device id. Any missing, empty or unparsable data
 * leads to true; only a full match yields false.
 */
package com.bytedance.ugame.module.pay.api;

import android.text.TextUtils;

import com.bytedance.ugame.framework.module.applog.AppLogContext;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class I18nPayInfo extends PayInfo {
    /**
     * sdk签名串
     */
    private String sign;

    /**
     * 商户id
     */
    private String merchantId;
    /**
     * 请求时间
     */
    private long timestamp;
    /**
     * 谷歌商品id
     */
    private String productId;
    /**
     * bizContent
     */
    private String bizContent;
    /**
     * 订单id
     */
    private String orderId;
    /**
     * 价格，单位（分）
     */
    private int price;

    /**
     * Compared only with SUBSCRIPTION here; any other value is handled as a regular product.
     */
    private int goodType;

    /**
     * 订阅商品
     */
    public static final int SUBSCRIPTION = 3;

    public String getSign() {
        return sign;
    }

    public I18nPayInfo setSign(String sign) {
        this.sign = sign;
        return this;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public I18nPayInfo setMerchantId(String merchantId) {
        this.merchantId = merchantId;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public I18nPayInfo setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public I18nPayInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getBizContent() {
        return bizContent;
    }

    public I18nPayInfo setBizContent(String bizContent) {
        this.bizContent = bizContent;
        return this;
    }

    public String getOrderId() {
        return orderId;
    }

    public I18nPayInfo setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public int getPrice() {
        return price;
    }

    public I18nPayInfo setPrice(int price) {
        this.price = price;
        return this;
    }

    public int getGoodType() {
        return goodType;
    }

    public I18nPayInfo setGoodType(int goodType) {
        this.goodType = goodType;
        return this;
    }

    public boolean isSubscription() {
        return goodType == SUBSCRIPTION;
    }

    /**
     * Example: for a regular product with bizContent {"risk_info":{"uid":"u1","did":"d1"}},
     * optString returns the inner object's JSON text, which is parsed again; if the current ids
     * are u1 and d1 the result is false.
     */
    public boolean isLocalSharkBlock() {
        if (TextUtils.isEmpty(bizContent)) {
            return true;
        }

        boolean isLocalSharkBlock = true;

        try {
            JSONObject jsonObject = new JSONObject(bizContent);
            /**
             * 订阅商品 riskInfo jsonKey = "RiskInfo"
             */
            if (isSubscription()) {
                // The nested value is parsed as a second JSON object. If the key is absent,
                // optString gives an empty string, which fails to parse and lands in the catch as
                // true.
                jsonObject = new JSONObject(jsonObject.optString("RiskInfo"));
            } else {
                /**
                 * 普通商品 riskInfo jsonKey = "risk_info"
                 */
                jsonObject = new JSONObject(jsonObject.optString("risk_info"));
            }

            String uid = jsonObject.optString("uid");
            String did = jsonObject.optString("did");
            if (!TextUtils.isEmpty(uid)
                    && !TextUtils.isEmpty(did)) {
                boolean isDeviceMatch = TextUtils.equals(AppLogContext.getInstance().getServerDeviceId(), did);
                boolean isUserMatch = TextUtils.equals(GameSdkConfig.getsUniqueIdLast(), uid);
                // Device and user must both match for the result to be false.
                isLocalSharkBlock = !(isDeviceMatch && isUserMatch);
            }
        } catch (JSONException e) {
            isLocalSharkBlock = true;
            // A parse failure in either the outer or the nested JSON is logged with the whole
            // outer bizContent text.
            Timber.tag("TTPayDelegate").e(bizContent + " parse to json error:" + e.getLocalizedMessage());
        }

        return isLocalSharkBlock;
    }
}
