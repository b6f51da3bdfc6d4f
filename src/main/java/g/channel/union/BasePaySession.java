/*
 * Runs the shared lifecycle of a payment session. start checks the pay info and its RSA signature,
 * then hands off to the subclass's startWebPay. onResult passes the outcome to the error callback,
 * posts a PayResultEvent on the default EventBus and removes the session from PaySessionManager. A
 * PayException thrown from start also removes the session.
 */
package g.channel.union;

import android.text.TextUtils;
import android.util.Base64;

import com.bytedance.common.utility.Logger;
import com.bytedance.ralrino.module.paycore.bean.PayResultEvent;
import com.bytedance.ugame.module.paycore.pay.session.SessionResult;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.greenrobot.eventbus.EventBus;

abstract class BasePaySession implements PaySession {

    /**
     * Base64 text of an X.509-encoded RSA public key, used by checkParams to verify ttSign.
     */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDOZZ7iAkS3oN970+yDONe5TPhPrLHoNOZOjJjackEtgbptdy4PYGBGdeAUAz75TO7YUGESCM+JbyOz1YzkMfKl2HwYdoePEe8qzfk5CPq6VAhYJjDFA/M+BAZ6gppWTjKnwMcHVK4l2qiepKmsw6bwf/kkLTV9l13r6Iq5U+vrmwIDAQAB";

    /**
     * May be null; onResult then only logs in debug builds and still posts the event.
     */
    private PayErrorCallback callback;
    protected PayInfo payInfo;

    BasePaySession(PayInfo payInfo, PayErrorCallback callback) {
        this.payInfo = payInfo;
        this.callback = callback;
    }

    @Override
    public final void start() throws PayException {
        try {
            if (!checkParams()) {
                // Code 113 marks a failed parameter or signature check; the catch below handles it
                // like any other PayException.
                PayException throwable = new PayException(113, "session request invalid");
                throw throwable;
            }
            startWebPay();
        } catch (PayException throwable) {
            // Removes the session before rethrowing so a failed start does not stay registered
            // with the manager.
            PaySessionManager.getInstance().clearSession(this);
            throw throwable;
        }
    }

    @Override
    public void onResult(SessionResult result) {
        if (callback != null) {
            handleResult(result, callback);
        } else if (Logger.debug()) {
            Logger.w("PaySession", "callback is null or destroyed");
        }
        // result must be non-null here because its code is read. The event is posted whether or
        // not a callback was present.
        EventBus.getDefault().post(
                new PayResultEvent(result.getResultCode(), payInfo.orderId)
        );
        PaySessionManager.getInstance().clearSession(this);
    }

    abstract void handleResult(SessionResult result, PayErrorCallback callback);

    protected abstract void startWebPay() throws PayException;

    /**
     * Returns false when payInfo is missing or sign or signContent is empty. Otherwise the result
     * depends on the ttSign signature over signContent.
     */
    protected boolean checkParams() {
        if (payInfo == null
                || TextUtils.isEmpty(payInfo.sign)
                || TextUtils.isEmpty(payInfo.signContent)) {
            return false;
        }
        return verifySignature(PUBLIC_KEY, payInfo.ttSign, payInfo.signContent);
    }

    /**
     * Decodes the Base64 key into an X.509 spec and builds an RSA public key. It then checks a
     * SHA1withRSA signature over the text's bytes in the default charset. Any exception, such as
     * bad Base64, a null sign or null text, returns false.
     */
    private boolean verifySignature(String publicKey, String sign, String text) {
        try {
            byte[] encodedKey = Base64.decode(publicKey.getBytes("utf-8"), Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
            PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(pubKey);
            signature.update(text.getBytes());
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
