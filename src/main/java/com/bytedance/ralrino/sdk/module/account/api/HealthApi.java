/*
 * Declares one form-POST call that sends a parameter map to update a health time value.
 */
package com.bytedance.ralrino.sdk.module.account.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.ugame.sdk.module.account.pojo.HealthResponse;

import java.util.Map;

public interface HealthApi {
    @FormUrlEncoded
    @POST("health/update_time")
    public Call<HealthResponse> updateTime(@FieldMap Map<String, Object> param);
}
