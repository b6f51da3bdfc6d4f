/*
 * Sets up pages that draw under the status bar: styleWindow makes the bar transparent and lets
 * content lay out behind it, and styleRootLayout pads the root by the height that
 * getStatusBarHeight reads from the platform dimen. setStatusBarStyle toggles only the light-bar
 * flag, so call it after styleWindow, which replaces the whole system UI flag set.
 */
package g.channel.union;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * The wallet pages draw under a transparent status bar: styleWindow makes the bar transparent,
 * styleRootLayout pads the page's root below it.
 */
public class ActivityStyler {

    public static void styleWindow(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Without this flag the window does not paint the status bar background, and the
        // transparent color set next has no effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public static void styleRootLayout(Activity activity, View rootView) {
        if (activity == null || rootView == null) {
            return;
        }
        // This replaces the top padding rather than adding to it, so any top padding from the
        // layout is lost: a 72 px bar gives exactly 72 px.
        rootView.setPadding(rootView.getPaddingLeft(), getStatusBarHeight(activity), rootView.getPaddingRight(), rootView.getPaddingBottom());
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * darkText: dark status bar icons (on a light page) or light ones.
     */
    public static void setStatusBarStyle(Activity activity, View view, boolean darkText) {
        if (activity == null || activity.getWindow() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = darkText ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
