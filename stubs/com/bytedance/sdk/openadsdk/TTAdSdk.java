// Stand-in for the maker's ad SDK: set up once with the app's config, then makes ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private final TTAdConfig config;

    private TTAdSdk(TTAdConfig config) {
        this.config = config;
    }

    public static TTAdSdk init(Context context, TTAdConfig config) {
        return new TTAdSdk(config);
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
