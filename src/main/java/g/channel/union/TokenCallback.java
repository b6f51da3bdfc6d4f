/*
 * Logs the token response and reports code 1 with the response, or code 2 with an empty string
 * when the response is null or empty.
 */
package g.channel.union;

import android.text.TextUtils;

final class TokenCallback implements StringResultCallback {

    private AuthListener listener;

    TokenCallback(AuthManager owner, AuthListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResult(String result) {
        LogUtil.logInfo("getToken:" + result);

        if (TextUtils.isEmpty(result)) {
            listener.onResult(2, "");
        } else {
            listener.onResult(1, result);
        }
    }
}
