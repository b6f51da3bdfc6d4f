package com.android.ttcjpaysdk.ttcjpayapi;

import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * What the host hears from the wallet: the pay result codes, log events and monitor events.
 */
public interface TTCJPayObserver {
    void onPayCallback(TTCJPayResult result);

    void onEvent(String eventName, Map<String, String> params);

    void onMonitor(String service, int status, JSONObject extra);

    void onWebViewInit(WeakReference<WebView> webView);
}
