package com.ralrino;

import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

/**
 * The game's account settings: game type (0 online, 1 stand-alone, from the SDK config), the
 * identity check type, the game logo and the anti-addiction report interval in seconds
 * (0: the health service's default).
 */
public class SdkConfigManager {
    private static final SdkConfigManager INSTANCE = new SdkConfigManager();

    private int identityType;
    private String logoUrl;
    private int antiAddiction;

    public static SdkConfigManager getInstance() {
        return INSTANCE;
    }

    public int getGameType() {
        return SdkCoreData.getInstance().isStandAlone() ? 1 : 0;
    }

    public int getIdentityType() {
        return identityType;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getAntiAddiction() {
        return antiAddiction;
    }
}
