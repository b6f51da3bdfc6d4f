// Stand-in for the AgentWeb library (com.just.agentweb, not served): loads pages into the web view, with the extra headers set for that URL.
package com.just.agentweb;

import android.webkit.WebView;

import java.util.Map;

public class UrlLoader {
    private final WebView webView;
    private final Map<String, Map<String, String>> headers;

    UrlLoader(WebView webView, Map<String, Map<String, String>> headers) {
        this.webView = webView;
        this.headers = headers;
    }

    public void loadUrl(String url) {
        Map<String, String> extra = headers.get(url);
        if (extra == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, extra);
        }
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
