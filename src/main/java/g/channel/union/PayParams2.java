/*
 * Read-only copy of the union pay fields used to build the order form. The constructor reads each
 * value from the pay info once, and there are no setters, so every getter returns what was
 * captured at construction.
 */
package g.channel.union;

import com.bytedance.ugame.rocketapi.pay.UnionPayInfo;

public class PayParams2 {

    private String cpOrderId;
    private String sdkOpenId;
    /**
     * Copied as an int. OrderCreatorImpl sends it as decimal text and passes the same number to
     * the log reports as the total amount.
     */
    private int amount;
    private String productId;
    private String productName;
    private String productDesc;
    private String callbackUrl;
    private String extraInfo;

    public PayParams2(UnionPayInfo payParam) {
        this.cpOrderId = payParam.getCpOrderId();
        this.sdkOpenId = payParam.getSdkOpenId();
        this.amount = payParam.getAmount();
        this.productId = payParam.getProductId();
        this.productName = payParam.getProductName();
        this.productDesc = payParam.getProductDesc();
        this.callbackUrl = payParam.getCallbackUrl();
        this.extraInfo = payParam.getExtraInfo();
    }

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
