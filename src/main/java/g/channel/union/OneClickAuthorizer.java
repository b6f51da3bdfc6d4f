/*
 * Sits between the carrier login and the next callback. A successful carrier step delivers a token
 * bundle. Its "access_token" and "net_type" go in a request to the backend. When the answer is a
 * success, only the returned code is passed on, under the key "code". When the request fails, the
 * error code and the response's message go on as a LoginErrorInfo. A carrier-side failure is
 * forwarded unchanged. next therefore hears exactly one result per onAuthSuccess, and only after
 * the request has answered.
 */
package g.channel.union;

import android.content.Context;
import android.os.Bundle;

/**
 * Trades a carrier's one-click token for the passport's authorization code (one_authorize) and
 * hands the code on to the login callback, as the platforms' sign-ins hand theirs.
 */
class OneClickAuthorizer implements AuthCallback {
    private final Context context;
    private final AuthCallback next;

    OneClickAuthorizer(Context context, AuthCallback next) {
        this.context = context;
        this.next = next;
    }

    @Override
    public void onAuthSuccess(Bundle token) {
        ServiceFactory.createRequestService(context).put(LoginConstants.LoginSource.SOURCE_LOGIN, token.getString("access_token"),
                token.getString("net_type"), "user_info", null, new ApiCallback<CodeResponse>() {
                    @Override
                    public void onSuccess(CodeResponse response) {
                        // A fresh bundle holding only the code, so the token bundle's other values
                        // do not reach next.
                        Bundle bundle = new Bundle();
                        bundle.putString("code", response.code);
                        next.onAuthSuccess(bundle);
                    }

                    @Override
                    public void onFailure(CodeResponse response, int errorCode) {
                        LoginErrorInfo info = new LoginErrorInfo();
                        // The numeric error code becomes a string to fit LoginErrorInfo; the
                        // carrier and network fields stay unset.
                        info.errorCode = String.valueOf(errorCode);
                        info.errorMsg = response.errorMsg;
                        next.onAuthFailed(info);
                    }
                });
    }

    @Override
    public void onAuthFailed(LoginErrorInfo info) {
        next.onAuthFailed(info);
    }
}
