package g.channel.union;

import android.app.Activity;

/**
 * The login pages' name for SendCodeHelper: sends the SMS code of the given type (the callback's
 * getCodeType) to a mobile number and reports the outcome to the callback.
 */
public class SmsCodeSender {

    public interface SendCodeCallback extends SendCodeHelper.SendCodeCallback {
        @Override
        default void onCodeResult(String ticket, int code) {
        }

        default void onMessage(String message, int code) {
        }
    }

    public static void sendCode(Activity activity, String mobile, final SendCodeCallback callback, boolean checkCode) {
        if (activity == null || callback == null) {
            return;
        }
        SendCodeHelper.sendCode(activity, mobile, callback, checkCode);
    }
}
