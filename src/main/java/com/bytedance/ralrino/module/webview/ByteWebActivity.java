/*
 * Uses a full-size FrameLayout as the content view, and AgentWeb builds its WebView inside it. The
 * URL comes from the intent extra keyed by WebViewService. The title is set only when the flag
 * extra is true, which showWebView sets whenever a title was passed. onDestroy forwards to
 * AgentWeb's lifecycle before the activity's own teardown runs.
 */
package com.bytedance.ralrino.module.webview;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.ugame.module.webview.GChromeClient;
import com.just.agentweb.AgentWeb;
import com.ralrino.WebSettingsProvider;

import android.webkit.WebViewClient;

/**
 * Plain web page opened from another SDK page: loads the URL of the intent, with its title shown
 * when the flag is set.
 */
public class ByteWebActivity extends FragmentActivity {

    /**
     * Assigned at the end of onCreate; onDestroy dereferences it without a null check.
     */
    private AgentWeb agentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        // When the flag extra is missing it reads as false, so the title stays at the activity
        // default.
        if (getIntent().getBooleanExtra(WebViewService.getFlagKey(), false)) {
            setTitle(getIntent().getStringExtra(WebViewService.getTitleKey()));
        }
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .setWebViewClient(new WebViewClient())
                .setWebChromeClient(new GChromeClient())
                .setAgentWebWebSettings(WebSettingsProvider.createWebSettings())
                .createAgentWeb()
                .ready()
                .go(getIntent().getStringExtra(WebViewService.getUrlKey()));
    }

    @Override
    protected void onDestroy() {
        // AgentWeb's web view is destroyed before super.onDestroy.
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }
}
