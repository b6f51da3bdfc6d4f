package com.bytedance.ugame.module.paycore.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of get_suggest_pay_counts: data holds the suggested recharge items.
 */
public class SuggestPayResponse<T> {
    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }
}
