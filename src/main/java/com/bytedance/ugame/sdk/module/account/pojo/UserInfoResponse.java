/*
 * Gson response carrying a UserInfoData payload; it is Serializable so it can pass through Java
 * serialization.
 */
package com.bytedance.ugame.sdk.module.account.pojo;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class UserInfoResponse extends BaseResponse implements Serializable {
    @SerializedName("data")
    public UserInfoData data;
}
