/*
 * Login provider started from an activity that reports its result through a
 * LoginPlatform.BindCallback.
 */
package g.channel.union;

import android.app.Activity;

public interface BindLoginProvider extends BaseLoginProvider {

    void startWithCallback(Activity activity, LoginPlatform.BindCallback callback);

}
