/*
 * Gson-mapped reply with a numeric code and a message; isSuccess treats code 0 as success and
 * every other code as failure.
 */
package com.bytedance.ugame.channel.account.pojo;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class VerifyResponse {

    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    public boolean isSuccess() {
        return code == 0;
    }
}
