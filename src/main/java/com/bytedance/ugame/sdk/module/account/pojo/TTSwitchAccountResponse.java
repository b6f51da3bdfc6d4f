/*
 * Gson model for an account switch reply; unlike the other responses here, it declares its own
 * message field instead of extending BaseResponse.
 */
package com.bytedance.ugame.sdk.module.account.pojo;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

@Keep
public class TTSwitchAccountResponse {

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public Data data;

    @Keep
    public class Data {
        @SerializedName("description")
        public String description;
        @SerializedName("mobile")
        public String mobile;
        @SerializedName("captcha")
        public String captcha;
        @SerializedName("error_code")
        public int error_code;
        /**
         * Each connects entry is a flat string-to-string map, so every value arrives as text.
         */
        @SerializedName("connects")
        public List<Map<String, String>> connects;
    }

}
