/*
 * Turns a numeric step into a login action on the given activity. Step 1 starts a quiet visitor
 * login, step 2 opens the main login page, and steps 3 and 4 call two LoginPageHelper tracking
 * methods. Any other value does nothing.
 */
package g.channel.union;

import android.app.Activity;
import android.os.Bundle;

public class LoginStepNavigator {
    public static void navigateByStep(final Activity activity, final int step) {
        // A null or finishing activity is ignored, so no UI work starts on a closing screen.
        if (activity == null || activity.isFinishing())
            return;

        switch (step) {
            case 1:
                LoginPageHelper.loginVisitorQuietly(activity);
                break;
            case 2:
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_need_shou_back", true);
                LoginMainFragment loginMainFragment = new LoginMainFragment();
                loginMainFragment.setArguments(bundle);
                // Navigation happens only if a Navigator is registered for the nav host id;
                // otherwise the new fragment is simply dropped.
                Navigator controller = NavigatorRegistry.get(R.id.my_nav_host_fragment);
                if (controller != null)
                    controller.navigate(loginMainFragment, "LoginMainFragment");
                break;
            case 3:
                LoginPageHelper.trackToutiaoLogin(activity);
                break;
            case 4:
                LoginPageHelper.trackDouyinLogin(activity);
                break;
            default:
                break;
        }
    }
}
