// Stand-in for the AgentWeb library (com.just.agentweb, not served): applies settings to a web view.
package com.just.agentweb;

import android.webkit.WebView;

public interface IAgentWebSettings {
    void toSetting(WebView webView);
}
