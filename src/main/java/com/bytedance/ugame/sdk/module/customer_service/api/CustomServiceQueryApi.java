package com.bytedance.ugame.sdk.module.customer_service.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;
import com.google.gson.JsonObject;

/**
 * The customer service server: how many of its messages the device has not read yet, answered as
 * {"code":0,"data":{"unread_count":n}}.
 */
public interface CustomServiceQueryApi {
    @GET("message/unread_count")
    Call<JsonObject> queryUnreadCount(@Query("device_id") String deviceId, @Query("aid") String appId);
}
