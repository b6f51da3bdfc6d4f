/*
 * Gson wrapper whose data object holds the login_list array, each element deserialized as a
 * LoginInfoData.
 */
package com.bytedance.ugame.sdk.module.account.pojo;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class LoginInfoListResponse extends BaseResponse {
    @SerializedName("data")
    public Data data;

    @Keep
    public static class Data {
        @SerializedName("login_list")
        public List<LoginInfoData> loginInfoDataList;
    }
}
