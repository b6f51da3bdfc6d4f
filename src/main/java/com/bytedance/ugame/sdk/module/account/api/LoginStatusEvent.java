package com.bytedance.ugame.sdk.module.account.api;

import java.io.Serializable;

/**
 * Posted on the EventBus when a login panel finishes; eventType names the panel (1 login,
 * 2 switch, 3 bind, 4 real name, 5 and 9 user centre, 6 without UI, 10 and 11 stand-alone).
 */
public class LoginStatusEvent implements Serializable {
    private final TTUserInfoResult userInfo;
    private final int eventType;

    public LoginStatusEvent(TTUserInfoResult userInfo, int eventType) {
        this.userInfo = userInfo;
        this.eventType = eventType;
    }

    public TTUserInfoResult getUserInfo() {
        return userInfo;
    }

    public int getEventType() {
        return eventType;
    }
}
