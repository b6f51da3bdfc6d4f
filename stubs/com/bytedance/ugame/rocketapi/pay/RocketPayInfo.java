// Stand-in for the host's API: the host's order request with the game role's details.
package com.bytedance.ugame.rocketapi.pay;

public class RocketPayInfo {
    private String sdkOpenId;
    private String productId;
    private String serverId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private int roleVipLevel;
    private String extraInfo;
    private String appRegion;
    private String appLanguage;
    private String activity;

    public String getSdkOpenId() {
        return sdkOpenId;
    }

    public String getProductId() {
        return productId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public int getRoleVipLevel() {
        return roleVipLevel;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getAppRegion() {
        return appRegion;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public String getActivity() {
        return activity;
    }
}
