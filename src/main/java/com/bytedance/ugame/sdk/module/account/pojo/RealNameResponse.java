/*
 * Gson response that adds a data object, deserialized as RealNameInfo, to the fields inherited
 * from BaseResponse.
 */
package com.bytedance.ugame.sdk.module.account.pojo;

import android.support.annotation.Keep;

import com.bytedance.ugame.sdk.module.account.login.RealNameInfo;
import com.google.gson.annotations.SerializedName;

@Keep
public class RealNameResponse extends BaseResponse {
    @SerializedName("data")
    public RealNameInfo data;
}
