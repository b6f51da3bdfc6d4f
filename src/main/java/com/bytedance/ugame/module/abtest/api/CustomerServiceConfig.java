package com.bytedance.ugame.module.abtest.api;

import com.google.gson.annotations.SerializedName;

/**
 * Customer service contacts from the A/B settings; an empty field means the default is shown.
 */
public class CustomerServiceConfig {
    @SerializedName("contract_phone")
    public String contractPhone;
    @SerializedName("contract_email")
    public String contractEmail;
    @SerializedName("online_service_time")
    public String onlineServiceTime;
}
