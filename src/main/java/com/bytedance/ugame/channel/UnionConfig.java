package com.bytedance.ugame.channel;

/**
 * The channel's config, parsed with Gson from the JSON the host passes to init: the sign-in
 * platforms' ids and keys (the ...M variants for M-SDK builds) and the carriers' one-click login
 * credentials.
 */
public class UnionConfig {
    public String awemePlatfromId;
    public String awemePlatformKey;
    public String toutiaoPlatformId;
    public String toutiaoPlatformKey;
    public String awemePlatfromIdM;
    public String awemePlatformKeyM;
    public String toutiaoPlatformIdM;
    public String toutiaoPlatformKeyM;
    public boolean customUI;
    public String cmAppId;
    public String cmAppKey;
    public String cuAppId;
    public String cuAppKey;
    public String ctAppId;
    public String ctAppKey;
}
