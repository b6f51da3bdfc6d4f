/*
 * A Gson bean of one account. The snake_case JSON keys are mapped to the Java fields through
 * @SerializedName, and @Keep keeps the field names for reflection. isCurrentLogin is transient, so
 * both Gson and Java serialization skip it: it never comes from the server and it reads back as
 * false.
 */
package com.bytedance.ugame.sdk.module.account.pojo;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One account as the server returns it and as the local account list keeps it.
 */
@Keep
public class UserInfoData implements Serializable {
    @SerializedName("user_id")
    public long userId;
    @SerializedName("user_type")
    public int userType;
    @SerializedName("login_type")
    public int loginType;
    @SerializedName("login_way")
    public int loginWay;
    @SerializedName("token")
    public String token;
    @SerializedName("sdk_open_id")
    public String sdkOpenId;
    /**
     * The JSON key passport_uid lands in the field ttUserId, not in a field named passportUid.
     */
    @SerializedName("passport_uid")
    public long ttUserId;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("avatar_url")
    public String avatarUrl;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("email")
    public String email;
    @SerializedName("login_time")
    public long loginTime;
    /**
     * The JSON keys is_bound, is_pay and is_verified map to fields that keep the "is" prefix.
     */
    @SerializedName("is_bound")
    public boolean isBound;
    @SerializedName("is_pay")
    public boolean isPay;
    @SerializedName("is_verified")
    public boolean isVerified;
    @SerializedName("has_pwd")
    public boolean hasPwd;
    /**
     * Arrives as an int code and is stored as sent.
     */
    @SerializedName("age_type")
    public int ageType;
    @SerializedName("aweme_name")
    public String awemeName;
    @SerializedName("toutiao_name")
    public String toutiaoName;
    @SerializedName("is_aweme_new")
    public boolean isAwemeNew;
    @SerializedName("is_toutiao_new")
    public boolean isToutiaoNew;
    @SerializedName("can_bind_visitor")
    public boolean canBindVisitor;
    /**
     * This field exists here but has no counterpart in TTUserInfo.
     */
    @SerializedName("last_login_game_name")
    public String lastLoginGameName;
    /** Set only on the local list: the account that is logged in now. */
    public transient boolean isCurrentLogin;
}
