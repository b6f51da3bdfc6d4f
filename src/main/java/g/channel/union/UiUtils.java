package g.channel.union;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * View helpers of the wallet's pages: sizes and toasts.
 */
public class UiUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The style argument picks the wallet's toast look; every style shows a plain short toast here.
     */
    public static void showToast(Context context, String msg, int style) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }
}
