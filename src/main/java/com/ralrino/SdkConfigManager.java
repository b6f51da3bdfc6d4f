package com.ralrino;

import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's account settings: game type (0 online, 1 stand-alone, from the SDK config), the
 * identity check type, the game logo, the login ways the panel offers (empty: its defaults) and
 * the anti-addiction report interval in seconds (from the SDK config) and whether the
 * agreement box starts ticked.
 */
public class SdkConfigManager {
    private static final SdkConfigManager INSTANCE = new SdkConfigManager();

    private int identityType;
    private String logoUrl;
    private boolean protocolCheck;
    private final List<Integer> loginList = new ArrayList<>();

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

    public List<Integer> getLoginList() {
        return loginList;
    }

    public int getAntiAddiction() {
        return SdkCoreData.getInstance().getConfig() == null ? 0 : SdkCoreData.getInstance().getConfig().antiAddiction;
    }

    public boolean getProtocolCheck() {
        return protocolCheck;
    }
}
