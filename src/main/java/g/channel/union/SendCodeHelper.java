/*
 * Asks the server to send a verification code to a phone number, then routes the reply to a
 * SendCodeCallback and reports each success or error. When the server asks for an extra check,
 * CheckCodeHelper shows a dialog. A confirmed result re-sends the same request with the same
 * response callback, reached through selfRef. Each request takes its code type from
 * callback.getCodeType().
 */
package g.channel.union;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import timber.log.Timber;

public class SendCodeHelper {
    public static void sendCode(Activity activity, String phone, final SendCodeCallback callback) {
        // The short form always checks that the phone is digits only.
        sendCode(activity, phone, callback, true);
    }

    public static void sendCode(final Activity context, final String phone, final SendCodeCallback callback, boolean chkPhone) {
        // A new request service is made per call and captured, so the retry in the confirm dialog
        // reuses it.
        final ApiClient apiService = ServiceFactory.createRequestService(context);

        SendCodeResponseCallback cb = new SendCodeResponseCallback() {
            @Override
            public void onNeedConfirm(BaseResponse3 response) {
                showConfirmDialog((PayloadResponse<SendCodeParams>)response);
            }

            @Override
            public void onSuccess(BaseResponse3 response) {
                onSendSuccess((PayloadResponse<SendCodeParams>)response);
            }

            @Override
            public void onSendSuccess(PayloadResponse<SendCodeParams> response) {
                // callback is used without a null check here and in onSendError, so callers must
                // pass one.
                callback.onSuccess();
                LoginEventReporter.reportSendAuthcode(1, 0, "success");
            }


            @Override
            public void onSendError(PayloadResponse<SendCodeParams> response, int code) {
                // A null error response is dropped: callback is not told and nothing is reported.
                if (response == null) {
                    return;
                }
                Timber.tag("sendcode").d("response error raw:" + response.errorMsg);
                callback.onError(code, response.errorMsg);
                LoginEventReporter.reportSendAuthcode(0, code, response.errorMsg);
            }


            public void showConfirmDialog(final PayloadResponse<SendCodeParams> response) {
                if (response == null) {
                    return;
                }
                // The server's errorCode is passed to the check dialog as it is.
                CheckCodeHelper.showCheckCode(context, response.errorCode, new CheckCodeHelper.CheckCodeResultListener() {
                    @Override public void dialogOnResult(boolean isConfirm, String code) {
                        // Re-sends with the same phone and code type only when the check was
                        // passed. It goes through selfRef so the retry reports to this same
                        // callback.
                        if (isConfirm) {
                            apiService.postWithProgress(phone, callback.getCodeType(), null, selfRef);
                        }
                    }
                });
            }

        };
        // An anonymous class has no name by which the nested listener could reach its instance, so
        // cb stores itself here before the first request goes out.
        cb.selfRef = cb;
        // 需要校验时只接受纯数字手机号
        if (chkPhone) {
            // A number with a space or plus sign is rejected with a toast; no request is sent and
            // callback is not called.
            if (TextUtils.isDigitsOnly(phone)) {
                apiService.postWithProgress(phone, callback.getCodeType(), null, cb);
            } else {
                Toast.makeText(context, "手机号不正确", Toast.LENGTH_SHORT).show();
            }
        } else {
            apiService.postWithProgress(phone, callback.getCodeType(), null, cb);
        }

    }

    static class SendCodeResponseCallback extends PhoneCodeCallback {
        /**
         * Holds the callback itself so that a confirmed retry reports to the same object.
         */
        PhoneCodeCallback selfRef;
    }

    public interface SendCodeCallback {
        void onSuccess();

        void onError(int code, String msg);

        void onCodeResult(String phone, int codeType);

        int getCodeType();
    }

}
