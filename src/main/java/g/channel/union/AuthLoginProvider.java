/*
 * Login provider that starts an authorization flow from an activity and reports the result through
 * an AuthCallback.
 */
package g.channel.union;

import android.app.Activity;

public interface AuthLoginProvider extends BaseLoginProvider {

    void start(Activity activity, AuthCallback callback);

}
