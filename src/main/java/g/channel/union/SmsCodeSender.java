package g.channel.union;

import android.app.Activity;

/**
 * Sends the SMS code of the given type (the callback's getCodeType) to a mobile number and reports
 * the outcome to the callback.
 */
public class SmsCodeSender {

    public interface SendCodeCallback {
        void onSuccess();

        void onError(int errorCode, String errorMsg);

        int getCodeType();

        default void onCodeResult(String ticket, int code) {
        }

        default void onMessage(String message, int code) {
        }
    }

    public static void sendCode(Activity activity, String mobile, final SendCodeCallback callback, boolean checkCode) {
        if (activity == null || callback == null) {
            return;
        }
        SendCodeTask.create(activity, mobile, callback.getCodeType(), null, new ApiCallback() {
            @Override
            public void onSuccess(BaseResponse3 response) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(BaseResponse3 response, int errorCode) {
                callback.onError(errorCode, response != null ? response.errorMsg : "");
            }
        }).start();
    }
}
