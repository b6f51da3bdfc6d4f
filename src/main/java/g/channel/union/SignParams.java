/*
 * Plain holder of signing fields; nothing here computes or checks sign.
 */
package g.channel.union;

public class SignParams {

    public String merchantId;
    public String orderId;
    public String timestamp;
    public String nonce;
    public String sign;

}
