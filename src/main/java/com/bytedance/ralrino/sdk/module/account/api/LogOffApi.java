/*
 * Declares the account log-off endpoint as a form POST. It returns LiveData of an ApiResponse
 * holding a BaseResponse rather than user info.
 */
package com.bytedance.ralrino.sdk.module.account.api;

import android.arch.lifecycle.LiveData;

import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.ugame.framework.module.network.ApiResponse;
import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse;

import java.util.Map;

/**
 * The map is sent as form fields, and its values may be any objects.
 */
public interface LogOffApi {

    /**
     * 注销接口
     *
     * @param needCommonParams 是否添加公共参数
     */
    @FormUrlEncoded
    @POST("sdk/account/log_off")
    LiveData<ApiResponse<BaseResponse>> logOff(@AddCommonParam boolean needCommonParams, @FieldMap Map<String, Object> params);
}
