package com.ralrino;

/**
 * Hears the page's loading progress from GChromeClient.
 */
public interface WebViewListener {

    default void onProgressChanged(int progress) {
    }
}
