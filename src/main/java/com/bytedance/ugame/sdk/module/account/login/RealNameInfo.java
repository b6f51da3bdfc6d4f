package com.bytedance.ugame.sdk.module.account.login;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 用于传递实名认证信息的数据类
 */
@Keep
public class RealNameInfo {

    /**
     * 真实姓名
     */
    @SerializedName("real_name")
    public String name;

    /**
     * 身份证号
     */
    @SerializedName("identity_number")
    public String idNumber;

    /**
     * 年龄类型
     */
    @SerializedName("age_type")
    public int ageType;

}
