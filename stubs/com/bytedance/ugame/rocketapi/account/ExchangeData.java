// Stand-in for the host's API: the open id and access token got for an auth code.
package com.bytedance.ugame.rocketapi.account;

import com.google.gson.annotations.SerializedName;

public class ExchangeData {
    @SerializedName("sdk_open_id")
    public String sdkOpenId;
    @SerializedName("access_token")
    public String accessToken;
}
