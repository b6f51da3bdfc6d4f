/*
 * Declares the real-name verification calls. A form POST submits identity data, and a GET with
 * query parameters reads back the current status.
 */
package com.bytedance.ralrino.sdk.module.account.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.ugame.sdk.module.account.pojo.RealNameResponse;

import java.util.Map;

/**
 * Both methods return Call<RealNameResponse> instead of LiveData, so the caller must execute or
 * enqueue them. Both also share one response type, so verify and query results parse identically.
 */
public interface RealNameApi {

    /**
     * 实名认证
     *
     * @param needCommonParams 是否添加公共参数
     */
    @FormUrlEncoded
    @POST("sdk/usdk/identity/verify")
    Call<RealNameResponse> verifyRealName(@AddCommonParam boolean needCommonParams, @FieldMap Map<String, Object> params);

    /**
     * 实名状态查询
     *
     * @param needCommonParams 是否添加公共参数
     */
    @GET("sdk/usdk/identity/query")
    Call<RealNameResponse> queryRealName(@AddCommonParam boolean needCommonParams, @QueryMap Map<String, Object> queryMap);
}
