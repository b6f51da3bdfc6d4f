// Stand-in for the maker's sign-in SDK: the app's client key.
package com.bytedance.sdk.open.aweme;

public class TikTokOpenConfig {
    final String clientKey;

    public TikTokOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
