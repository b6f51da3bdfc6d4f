/*
 * Builds the intent for ByteWebActivity and supplies the extra keys that the activity reads. The
 * caller's extras go in first, then the URL, title and flag, so these three override any
 * same-named keys in extras.
 */
package com.bytedance.ralrino.module.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.ugame.module.webview.api.IWebViewService;

/**
 * Intent keys of ByteWebActivity: the page URL, its title, and whether the title bar shows.
 */
public class WebViewService implements IWebViewService {

    public static String getUrlKey() {
        return "web_url";
    }

    public static String getTitleKey() {
        return "web_title";
    }

    public static String getFlagKey() {
        return "web_show_title";
    }

    @Override
    public void showWebView(Context context, String title, String url, Bundle extras) {
        Intent intent = new Intent(context, ByteWebActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The flag is true for any non-null title, even an empty one, so an empty string still
        // replaces the activity's default title.
        intent.putExtra(getUrlKey(), url).putExtra(getTitleKey(), title).putExtra(getFlagKey(), title != null);
        // Starting an activity from a non-activity context such as the application context
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
