/*
 * A Serializable bean of the logged-in user. Its fields are public and also have getters and
 * setters, so code can read or write them either way. @Keep tells the shrinker to keep the class,
 * so its field names stay as written for reflection and serialization. age and anti_addiction_tips
 * have setters but no getters, so they can be read only through the public fields. Fields never
 * set keep the Java defaults: 0, false or null.
 */
package com.bytedance.ugame.sdk.module.account.api;

import java.io.Serializable;

import android.support.annotation.Keep;

/**
 * The logged-in user as the account service hands it out (LoginManager.toTTUserInfo builds it).
 */
@Keep
public class TTUserInfo implements Serializable {
    /**
     * A long; 0 until set.
     */
    public long userId;
    /**
     * userType, loginWay and ageType are int codes that this class stores without checking.
     */
    public int userType;
    public int loginWay;
    public int ageType;
    /**
     * Because the class is Serializable, the token goes along whenever the object is serialized,
     * for example when it is put into an Intent or a Bundle.
     */
    public String token;
    public String sdkOpenId;
    /**
     * A long held apart from userId; UserInfoData carries the same passport_uid value under the
     * name ttUserId.
     */
    public long passportUid;
    public String nickname;
    public String avatarUrl;
    public String mobile;
    public String email;
    /**
     * Stored as a long with no unit set here; 0 until set.
     */
    public long loginTime;
    /**
     * The boolean flags default to false until set.
     */
    public boolean bound;
    public boolean pay;
    public boolean verified;
    public boolean hasPwd;
    public String awemeName;
    public String toutiaoName;
    /**
     * awemeNew and toutiaoNew are separate flags, one for each sign-in SDK name field above.
     */
    public boolean awemeNew;
    public boolean toutiaoNew;
    public boolean canBindVisitor;
    /**
     * There is no getter for age; it is read through the public field.
     */
    public int age;
    /**
     * The field name keeps the underscores, and so does its setter setAnti_addiction_tips.
     */
    public String anti_addiction_tips;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getLoginWay() {
        return loginWay;
    }

    public void setLoginWay(int loginWay) {
        this.loginWay = loginWay;
    }

    /**
     * Returns the field ageType, which is set separately from age.
     */
    public int getAgeType() {
        return ageType;
    }

    public void setAgeType(int ageType) {
        this.ageType = ageType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSdkOpenId() {
        return sdkOpenId;
    }

    public void setSdkOpenId(String sdkOpenId) {
        this.sdkOpenId = sdkOpenId;
    }

    public long getPassportUid() {
        return passportUid;
    }

    public void setPassportUid(long passportUid) {
        this.passportUid = passportUid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public boolean isPay() {
        return pay;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isHasPwd() {
        return hasPwd;
    }

    public void setHasPwd(boolean hasPwd) {
        this.hasPwd = hasPwd;
    }

    public String getAwemeName() {
        return awemeName;
    }

    public void setAwemeName(String awemeName) {
        this.awemeName = awemeName;
    }

    public String getToutiaoName() {
        return toutiaoName;
    }

    public void setToutiaoName(String toutiaoName) {
        this.toutiaoName = toutiaoName;
    }

    public boolean isAwemeNew() {
        return awemeNew;
    }

    public void setAwemeNew(boolean awemeNew) {
        this.awemeNew = awemeNew;
    }

    public boolean isToutiaoNew() {
        return toutiaoNew;
    }

    public void setToutiaoNew(boolean toutiaoNew) {
        this.toutiaoNew = toutiaoNew;
    }

    public boolean isCanBindVisitor() {
        return canBindVisitor;
    }

    public void setCanBindVisitor(boolean canBindVisitor) {
        this.canBindVisitor = canBindVisitor;
    }

    /**
     * The only accessor for age is this setter.
     */
    public void setAge(int age) {
        this.age = age;
    }

    /**
     * The setter name keeps the field's underscores; there is no getter.
     */
    public void setAnti_addiction_tips(String anti_addiction_tips) {
        this.anti_addiction_tips = anti_addiction_tips;
    }
}
