package g.channel.union;

/**
 * Receives a payment's result code and message; AlipayPayment sends codes 0, 1 or 2.
 */
public interface PayCallback {

    void onPayResult(int resultCode, String msg);
}
