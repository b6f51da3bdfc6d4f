/*
 * Builds a single WebView in code and sets it up from the extras that createIntent writes:
 * background color, title and URL. Every resource request goes through the offline interceptor,
 * which receives this activity as its host. Through OfflineWebHost the activity also exposes a
 * per-page flag recording whether offline JS has been loaded.
 */
package com.android.ttcjpaysdk.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import g.channel.union.OfflineResourceInterceptor;
import g.channel.union.OfflineWebHost;

/**
 * The wallet's web page: shows the given URL (help, agreements, records, bind-card pages).
 */
public class H5Activity extends Activity implements OfflineWebHost {
    public static final String KEY_URL = "link";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SHOW_TITLE = "show_title";
    public static final String KEY_STATUS_BAR_STYLE = "status_bar_text_style";
    public static final String KEY_BACKGROUND = "background_color";

    /**
     * Starts false for each new activity and changes only through setOfflineJsLoaded.
     */
    private boolean offlineJsLoaded;

    /**
     * Each argument is stored under the matching KEY_ constant; onCreate reads back the URL, title
     * and background from these keys.
     */
    public static Intent createIntent(Context context, String url, String title, boolean showTitle, String statusBarTextStyle, String backgroundColor) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_SHOW_TITLE, showTitle);
        intent.putExtra(KEY_STATUS_BAR_STYLE, statusBarTextStyle);
        intent.putExtra(KEY_BACKGROUND, backgroundColor);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        String background = getIntent().getStringExtra(KEY_BACKGROUND);
        // A null or empty extra gives white, and so does an unparseable string, because
        // Color.parseColor throws IllegalArgumentException, which the catch handles.
        try {
            webView.setBackgroundColor(TextUtils.isEmpty(background) ? Color.WHITE : Color.parseColor(background));
        } catch (IllegalArgumentException e) {
            webView.setBackgroundColor(Color.WHITE);
        }
        webView.setWebViewClient(new WebViewClient() {
            // Pages and resources of the offline packages are served from the cache.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // When the interceptor returns null, WebView loads the request the normal way; a
                // non-null response is served in its place.
                return OfflineResourceInterceptor.getInstance().shouldInterceptRequest(H5Activity.this, request.getUrl().toString());
            }
        });
        setContentView(webView);
        String title = getIntent().getStringExtra(KEY_TITLE);
        // With no title extra, the activity keeps its default title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String url = getIntent().getStringExtra(KEY_URL);
        // With no URL, the WebView stays blank on its background color.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean isOfflineJsLoaded() {
        return offlineJsLoaded;
    }

    @Override
    public void setOfflineJsLoaded(boolean loaded) {
        offlineJsLoaded = loaded;
    }
}
