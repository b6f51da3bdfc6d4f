// Stand-in for the maker's sign-in SDK: takes the client key once, then makes the open API for an activity.
package com.bytedance.sdk.open.aweme;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;

public class TikTokOpenApiFactory {
    private static TikTokOpenConfig config;

    /** False without a client key. */
    public static boolean init(TikTokOpenConfig openConfig) {
        if (openConfig == null || TextUtils.isEmpty(openConfig.clientKey)) {
            return false;
        }
        config = openConfig;
        return true;
    }

    /** Null before init. */
    public static TiktokOpenApi create(Context context, int target) {
        return config == null ? null : new TiktokOpenApi(context);
    }
}
