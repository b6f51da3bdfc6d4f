// Stand-in for the host's API: the pay request the host sends as JSON to unionPay.
package com.bytedance.ugame.rocketapi.pay;

public class UnionPayInfo {
    public String cpOrderId;
    public String sdkOpenId;
    public int amount;
    public String productId;
    public String productName;
    public String productDesc;
    public String callbackUrl;
    public String extraInfo;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getSdkOpenId() {
        return sdkOpenId;
    }

    public int getAmount() {
        return amount;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
