/*
 * Extends the base login provider contract with platform login and binding, each reporting through
 * its own callback.
 */
package g.channel.union;

import android.app.Activity;

public interface PlatformLoginProvider extends BaseLoginProvider {

    void loginPlatform(Activity activity, LoginPlatform.LoginCallback listener);

    void bindPlatform(Activity activity, LoginPlatform.BindCallback listener);
}
