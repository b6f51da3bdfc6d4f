package g.channel.union;

import android.app.Activity;

/**
 * Runs a platform authorization for binding and hands the auth code (or the error) to the callback.
 */
public interface LoginStarter extends BaseLoginProvider {
    void startWithCallback(Activity activity, LoginPlatform.BindCallback callback);
}
