// Stand-in for the host's API: whose goods a goods query asks for.
package com.bytedance.ugame.rocketapi.pay;

public class QueryGoodsParams {
    private String sdkOpenId;
    private String serverId;
    private String roleId;

    public String getSdkOpenId() {
        return sdkOpenId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }
}
