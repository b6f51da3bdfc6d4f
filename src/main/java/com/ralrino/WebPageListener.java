package com.ralrino;

import android.webkit.WebView;

/**
 * Hears a page start and finish loading.
 */
public interface WebPageListener {

    default void onPageStarted(WebView view, String url) {
    }

    default void onPageFinished(WebView view, String url) {
    }
}
