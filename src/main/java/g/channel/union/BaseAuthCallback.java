/*
 * Reports every OAuth callback as an analytics event, then hands the outcome to the subclass's
 * handleSuccess or handleFailure.
 */
package g.channel.union;

import android.os.Bundle;

public abstract class BaseAuthCallback implements AuthCallback{
    private String platformName;
    public BaseAuthCallback(String platformName) {
        this.platformName = platformName;
    }

    @Override
    public void onAuthSuccess(Bundle data) {
        // Result 1 with scene "auth" and no error fields; the event is sent before handleSuccess
        // runs.
        AccountEventReporter.reportOauthCallbackWithScene(platformName, "auth",
                1, null, null, false, null);

        this.handleSuccess(data);
    }

    @Override
    public void onAuthFailed(LoginErrorInfo errorInfo) {
        // errorInfo must not be null. With result 0, a true cancelled flag also adds errorCancel
        // to the event.
        AccountEventReporter.reportOauthCallbackWithScene(platformName, "auth",
                0, errorInfo.errorCode, errorInfo.errorMsg, errorInfo.cancelled, null);

        this.handleFailure(errorInfo);
    }

    public abstract void handleSuccess(Bundle data);

    public abstract void handleFailure(LoginErrorInfo errorInfo);
}
