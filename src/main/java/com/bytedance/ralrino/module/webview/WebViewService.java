package com.bytedance.ralrino.module.webview;

/**
 * Intent keys of ByteWebActivity: the page URL, its title, and whether the title bar shows.
 */
public class WebViewService {

    public static String getUrlKey() {
        return "web_url";
    }

    public static String getTitleKey() {
        return "web_title";
    }

    public static String getFlagKey() {
        return "web_show_title";
    }
}
