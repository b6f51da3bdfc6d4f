/*
 * Gson model of the server's login and logout responses. Top-level code and message wrap a nested
 * Data object whose fields map from snake_case JSON keys through @SerializedName. @Keep holds the
 * names so the reflective mapping still works after shrinking. Fields are set only by Gson and
 * read through getters.
 */
package com.bytedance.ugame.channel.account;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The game server's answer to login and logout: code, message and the SDK account.
 */
@Keep
public class SdkUserInfo {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * Null when the response has no "data" object, so callers have to check it before reading the
     * account fields.
     */
    @SerializedName("data")
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    @Keep
    public static class Data {
        @SerializedName("sdk_open_id")
        private String sdkOpenId;
        @SerializedName("access_token")
        private String accessToken;
        /**
         * Gson leaves it at 0 when the key is absent.
         */
        @SerializedName("create_time")
        private long createTime;
        /**
         * Stays false when "is_verified" is absent.
         */
        @SerializedName("is_verified")
        private boolean verified;

        public String getSdkOpenId() {
            return sdkOpenId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public long getCreateTime() {
            return createTime;
        }

        public boolean isVerified() {
            return verified;
        }
    }
}
