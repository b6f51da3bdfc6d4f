/*
 * Gson model for one entry of a login history: when the login happened, the user ids and type, the
 * display name and avatar, and the app name.
 */
package com.bytedance.ugame.sdk.module.account.pojo;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LoginInfoData {
    @SerializedName("login_time")
    public long loginTime;

    @SerializedName("user_id")
    public long userId;

    @SerializedName("user_type")
    public int userType;

    @SerializedName("avatar_url")
    public String avatarUrl;//头像

    @SerializedName("nickname")
    public String nickname;//昵称

    /**
     * The JSON key passport_uid fills ttUserId, so the two names do not match.
     */
    @SerializedName("passport_uid")
    public long ttUserId;

    @SerializedName("app_name")
    public String gameName;    //游戏名称
}
