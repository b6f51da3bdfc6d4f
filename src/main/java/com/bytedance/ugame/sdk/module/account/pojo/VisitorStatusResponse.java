/*
 * Gson response whose data object is read into a VisitorStatusInfo.
 */
package com.bytedance.ugame.sdk.module.account.pojo;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class VisitorStatusResponse extends BaseResponse {
    @SerializedName("data")
    public VisitorStatusInfo data;
}
