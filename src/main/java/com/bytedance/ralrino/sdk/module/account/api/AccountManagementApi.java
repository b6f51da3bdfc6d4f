/*
 * Declares the endpoints for phone binding and for managing logged-in devices. Each returns
 * LiveData of an ApiResponse, and the first boolean decides whether common parameters are added.
 * Binding, rebinding and device logout are form POSTs built from a HashMap, while the device query
 * sends its map as URL query parameters.
 */
package com.bytedance.ralrino.sdk.module.account.api;

import android.arch.lifecycle.LiveData;

import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.ugame.framework.module.network.ApiResponse;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;

import g.channel.union.DeviceInfoResponse;
import g.channel.union.LogoutDeviceResponse;

import java.util.HashMap;

/**
 * bindPhone and bindOrChangeBind post to the same "sdk/bind/do" path and return the same type, so
 * the server sees no difference between them. Only the map contents a caller puts in can set them
 * apart. RebindPhone uses a separate mobile-change path. logoutDevice targets the v2 logout path
 * and returns a device-specific response rather than user info.
 */
public interface AccountManagementApi {

    /**
     * 绑定手机号
     *
     * @param needCommonParams 是否添加公共参数
     */
    @FormUrlEncoded
    @POST("sdk/bind/do")
    LiveData<ApiResponse<UserInfoResponse>> bindPhone(@AddCommonParam boolean needCommonParams, @FieldMap HashMap<String, Object> params);

    /**
     * 绑定或更改绑定
     *
     * @param needCommonParams 是否添加公共参数
     */
    @FormUrlEncoded
    @POST("sdk/bind/do")
    LiveData<ApiResponse<UserInfoResponse>> bindOrChangeBind(@AddCommonParam boolean needCommonParams, @FieldMap HashMap<String, Object> params);

    /**
     * 重新绑定手机号
     *
     * @param needCommonParams 是否添加公共参数
     */
    @FormUrlEncoded
    @POST("sdk/mobile/change")
    LiveData<ApiResponse<UserInfoResponse>> RebindPhone(@AddCommonParam boolean needCommonParams, @FieldMap HashMap<String, Object> params);

    /**
     * 查询登录设备信息
     */
    @GET("sdk/account/logon_device")
    LiveData<ApiResponse<DeviceInfoResponse>> queryDeviceInfos(
            @AddCommonParam boolean needCommonParams,
            @QueryMap HashMap<String, Object> queryMap
    );

    /**
     * 从设备登出
     */
    @FormUrlEncoded
    @POST("sdk/account/logout_v2")
    LiveData<ApiResponse<LogoutDeviceResponse>> logoutDevice(
            @AddCommonParam boolean needCommonParams,
            @FieldMap HashMap<String, Object> params
    );
}
