// Stand-in for the host's API: the user part of a UserInfoResult.
package com.bytedance.ugame.rocketapi.account;

public class UserInfo {
    private String token;
    private ExtraData extraData;

    public void setToken(String token) {
        this.token = token;
    }

    public void setExtraData(ExtraData extraData) {
        this.extraData = extraData;
    }
}
