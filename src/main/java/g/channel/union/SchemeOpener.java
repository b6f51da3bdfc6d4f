/*
 * Routes a page request by a type string: "0" opens the scheme in the SDK's web view activity, and
 * "1" passes it to the host's scheme handler.
 */
package g.channel.union;

import android.app.Activity;
import android.content.Context;

import com.android.ttcjpaysdk.web.H5Activity;

public class SchemeOpener {
    // "0" opens the page in the SDK's own web view, "1" hands the scheme to the host app.
    public static void openPage(Context context, String sdkType, String scheme) {
        // sdkType must not be null, because switching on a null String throws
        // NullPointerException.
        switch (sdkType) {
            case "0":
                context.startActivity(H5Activity.createIntent(context, scheme, "", true, "0", "#ffffff"));
                // The animation helper takes an Activity, so a non-Activity context starts the
                // page without it.
                if (context instanceof Activity) {
                    PayUtils.setActivityAddAnimation((Activity)context);
                }
                break;
            case "1":
                // With no handler registered, type "1" does nothing, just like any unknown type.
                if (CashierManager.getInstance().getOpenSchemeHandler() != null) {
                    CashierManager.getInstance().getOpenSchemeHandler().openScheme(scheme);
                }
                break;
            default:
                break;
        }
    }
}
