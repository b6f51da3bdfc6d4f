// Stand-in for the AgentWeb library (com.just.agentweb, not served): holds the web view and the frame it sits in.
package com.just.agentweb;

import android.webkit.WebView;
import android.widget.FrameLayout;

public class WebCreator {
    private final WebView webView;
    private final FrameLayout parentLayout;

    WebCreator(WebView webView, FrameLayout parentLayout) {
        this.webView = webView;
        this.parentLayout = parentLayout;
    }

    public WebView getWebView() {
        return webView;
    }

    public FrameLayout getWebParentLayout() {
        return parentLayout;
    }
}
