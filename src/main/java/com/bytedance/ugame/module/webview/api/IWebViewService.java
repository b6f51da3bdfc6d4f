package com.bytedance.ugame.module.webview.api;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.ugame.framework.module.spi.IService;

public interface IWebViewService extends IService {

    /**
     * Opens the page in the SDK's web activity under the title; extras go along with it.
     */
    void showWebView(Context context, String title, String url, Bundle extras);
}
