package com.ralrino;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.just.agentweb.IAgentWebSettings;

/**
 * Settings of the SDK's web pages: scripts and DOM storage on, pages fit to the screen.
 */
public class WebSettingsProvider {

    public static IAgentWebSettings createWebSettings() {
        return new IAgentWebSettings() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void toSetting(WebView webView) {
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
            }
        };
    }
}
