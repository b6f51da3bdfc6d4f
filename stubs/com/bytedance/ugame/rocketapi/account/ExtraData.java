// Stand-in for the host's API: the channel's details of a logged-in user.
package com.bytedance.ugame.rocketapi.account;

public class ExtraData {
    private boolean verified;
    private int identityType;
    private int ageType;
    private boolean guest;
    private int userType;
    private String channel;
    private boolean guestEntrance;
    private Long userId;
    private String nickname;
    private String avatarUrl;
    private String token;
    private Boolean bound;
    private Long loginTime;
    private Boolean hasPwd;
    private String mobile;
    private String channelId;

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }

    public void setAgeType(int ageType) {
        this.ageType = ageType;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setGuestEntrance(boolean guestEntrance) {
        this.guestEntrance = guestEntrance;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setBound(Boolean bound) {
        this.bound = bound;
    }

    public void setLoginTime(Long loginTime) {
        this.loginTime = loginTime;
    }

    public void setHasPwd(Boolean hasPwd) {
        this.hasPwd = hasPwd;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
