package g.channel.union;

/**
 * The texts of a wallet dialog: orderNo the message, sign the error code, merchantId the single
 * button, amount and tradeName the left and right buttons, payType "2" for the two-button layout.
 */
public class DialogParams {
    public String orderNo;
    public String payType;
    public String sign;
    public String merchantId;
    public String amount;
    public String tradeName;
    public int status;
    public int expireTime;
}
