/*
 * Logs the precheck response, releases the shared network helper, then reports code 1 with the
 * response or code 2 when it is empty or null.
 */
package g.channel.union;

import android.text.TextUtils;

final class PrecheckCallback implements StringResultCallback {

    private AuthListener listener;

    PrecheckCallback(AuthManager owner, AuthListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResult(String result) {
        LogUtil.logInfo("precheck:" + result);
        // Release happens before the listener runs, whatever the outcome.
        NetworkRequestHelper.getInstance().release();
        if (TextUtils.isEmpty(result)) {
            listener.onResult(2, "");
        } else {
            listener.onResult(1, result);
        }
    }
}
