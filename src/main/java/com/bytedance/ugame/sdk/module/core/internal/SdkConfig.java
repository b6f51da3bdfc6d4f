package com.bytedance.ugame.sdk.module.core.internal;

/**
 * The SDK configuration the host starts the core with.
 */
public class SdkConfig {
    public String appId;
    public String channel;
    public String channelId;
    public String channelOp;
    public String payChannelOp;
    public String logoUrl;
    public String adAppId;
    public boolean mIsDebug;
    public boolean mIsBoe;
    public boolean isApplyVersion;
    public boolean isPluginSdk;
    public boolean isMSdk;
    public boolean isStandAlone;
    public boolean healthService = true;
    /** Seconds between two play-time reports of the health service (0: no report). */
    public int antiAddiction;
    public String screenOrientation;

    public String getAppId() {
        return appId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelOp() {
        return channelOp;
    }

    public String getPayChannelOp() {
        return payChannelOp;
    }
}
