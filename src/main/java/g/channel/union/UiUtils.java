package g.channel.union;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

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

    /**
     * Shows a page's panel, sliding it up from height pixels below when animate is set.
     */
    public static void showPanel(View panel, boolean animate, Activity activity, int height) {
        if (panel == null) {
            return;
        }
        panel.setVisibility(View.VISIBLE);
        if (animate) {
            ObjectAnimator.ofFloat(panel, "translationY", height, 0).setDuration(300).start();
        }
    }

    /**
     * Gives the counter the background of the page with this index.
     */
    public static void applyWindowMode(int page, Activity activity) {
        if (activity instanceof PaymentView) {
            PaymentView view = (PaymentView) activity;
            view.reportResult("#4D000000", page, view.getPayType(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, context.getString(resId), 0);
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, 0);
    }

    /** An amount in fen as yuan with two decimals: 12345 gives "123.45". */
    public static String formatAmount(long fen) {
        return String.format(Locale.CHINA, "%.2f", fen / 100.0);
    }

    /**
     * Slides a wallet page in from the right (show) or out to the right; the loading is shown
     * while the page moves.
     */
    public static void animateView(final View view, final boolean show, Activity activity, final AppUtils.Loading loading) {
        if (view == null || activity == null) {
            return;
        }
        float width = getScreenWidth(activity);
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", show ? width : 0, show ? 0 : width);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (loading != null) {
                    loading.show();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    view.setVisibility(View.GONE);
                }
                if (loading != null) {
                    loading.hide();
                }
            }
        });
        animator.start();
    }

    /**
     * The status bar for a page type: -1 (a full-screen page) white with dark icons, any panel
     * type transparent over the dimmed page behind.
     */
    public static void setPageFlag(int pageType, Activity activity) {
        if (activity == null) {
            return;
        }
        if (pageType == -1) {
            StatusBarUtils.setStatusBarColor(activity, Color.WHITE);
            ActivityStyler.setStatusBarStyle(activity, null, true);
        } else {
            StatusBarUtils.setStatusBarColor(activity, Color.TRANSPARENT);
            ActivityStyler.setStatusBarStyle(activity, null, false);
        }
    }

    /** The web page's reload button: tappable or not, with rounded corners of radius dp. */
    public static void setReconnectStyle(TextView button, boolean enabled, boolean rounded, int radius) {
        if (button == null) {
            return;
        }
        button.setEnabled(enabled);
        GradientDrawable background = new GradientDrawable();
        background.setColor(button.getContext().getResources().getColor(R.color.tt_cj_pay_color_new_blue));
        background.setAlpha(enabled ? 255 : 128);
        background.setCornerRadius(rounded ? dpToPx(button.getContext(), radius) : 0);
        button.setBackground(background);
    }

    /** The drawable drawn in one colour at width x height px; null if it cannot be loaded. */
    public static Bitmap createTintedIcon(Context context, int drawableId, int color, int width, int height) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        if (drawable == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable = drawable.mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** A pay method's tag: a rounded outline, red while the method can be used, grey otherwise. */
    public static void setLabelStyle(TextView label, Context context, boolean enabled, int radius) {
        if (label == null) {
            return;
        }
        int color = context.getResources().getColor(enabled ? R.color.tt_cj_pay_color_red : R.color.tt_cj_pay_color_gray_153);
        GradientDrawable background = new GradientDrawable();
        background.setStroke(1, color);
        background.setCornerRadius(dpToPx(context, radius));
        label.setTextColor(color);
        label.setBackground(background);
    }

    /** The checked row's check box sits on the wallet's blue. */
    public static void setCheckedBackground(View checkboxLayout) {
        if (checkboxLayout != null) {
            checkboxLayout.setBackgroundColor(checkboxLayout.getResources().getColor(R.color.tt_cj_pay_color_new_blue));
        }
    }
}
