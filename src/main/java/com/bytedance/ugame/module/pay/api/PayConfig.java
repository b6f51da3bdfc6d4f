package com.bytedance.ugame.module.pay.api;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PayConfig {
    @SerializedName("iap_key")
    private String iapKey;

    public String getIapKey() {
        return iapKey;
    }

    public void setIapKey(String iapKey) {
        this.iapKey = iapKey;
    }
}
