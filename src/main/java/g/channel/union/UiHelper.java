package g.channel.union;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.View;

import com.android.ttcjpaysdk.web.H5Activity;

import java.util.Locale;

/**
 * Page helpers of the wallet activities: language, click debounce and the actions of a server
 * dialog's buttons.
 */
public class UiHelper {
    /** A button whose action is this closes the dialog; ACTION_FIND_PWD opens the find-password page. */
    public static final int ACTION_CLOSE = 1;
    public static final int ACTION_FIND_PWD = 2;
    private static final long CLICK_INTERVAL_MS = 500;
    private static long lastClickTime;

    public interface UiHelperCallback {
        void dismissDialog();
    }

    /** Shows the page in the cashier's language ("en" English, otherwise Chinese). */
    public static void initActivity(Activity activity) {
        Locale locale = "en".equals(CashierManager.getInstance().getLanguage()) ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        Configuration config = activity.getResources().getConfiguration();
        config.setLocale(locale);
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    /** False for a second click within half a second of the last accepted one. */
    public static boolean isClickValid() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static View.OnClickListener createClickListener(final int action, final PayDialog dialog, final Activity activity,
                                                           final String findPwdUrl, final String appId, final String merchantId,
                                                           final UiHelperCallback callback) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                if (action == ACTION_FIND_PWD && activity != null && findPwdUrl != null && !findPwdUrl.isEmpty()) {
                    String url = findPwdUrl + (findPwdUrl.contains("?") ? "&" : "?") + "app_id=" + appId + "&merchant_id=" + merchantId;
                    activity.startActivity(H5Activity.createIntent(activity, url, "", true, "0", "#ffffff"));
                }
            }
        };
    }
}
