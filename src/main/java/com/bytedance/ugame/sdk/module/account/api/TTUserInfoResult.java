package com.bytedance.ugame.sdk.module.account.api;

import java.io.Serializable;

import android.support.annotation.Keep;

/**
 * Result handed to account callbacks: code 0 with the user in data, or an error code and message.
 */
@Keep
public class TTUserInfoResult implements Serializable {
    public int code;
    public String message;
    public TTUserInfo data;
}
