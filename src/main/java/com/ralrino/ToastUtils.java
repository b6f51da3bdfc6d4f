/*
 * Short toasts shown on the application context. Every variant ends in showToast(Context, String),
 * which skips a null context or empty text. Resource variants resolve the string first, and format
 * variants pass their arguments to getString. show, showTips and showMessage are plain aliases.
 */
package com.ralrino;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts from a text, a string resource, or a format resource with its arguments.
 */
public class ToastUtils {

    public static void showToast(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }

    public static void show(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showTips(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showMessage(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showMessage(Context context, int resId, Object... args) {
        showToastWithArgs(context, resId, args);
    }

    public static void showFormatToast(Context context, int resId, Object... args) {
        showToastWithArgs(context, resId, args);
    }

    public static void showFormattedToast(Context context, int resId, Object... args) {
        showToastWithArgs(context, resId, args);
    }

    public static void showToastWithArgs(Context context, int resId, Object... args) {
        if (context != null) {
            // For example, a resource "%1$d left" with the argument 3 shows "3 left".
            showToast(context, context.getString(resId, args));
        }
    }
}
