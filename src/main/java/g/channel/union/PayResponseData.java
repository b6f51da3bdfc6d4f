/*
 * Plain fields of a pay response; strings start null and expireTime, action and status start at
 * zero.
 */
package g.channel.union;

public class PayResponseData {

    public String merchantId;
    public String amount;
    public String notifyUrl;
    public String returnUrl;
    public String orderNo;
    public String tradeName;
    public String payType;
    public String sign;
    public int expireTime;
    public int action;
    public int status;

}
