/*
 * Declares the two form-POST calls used to link an email address to an account. Each sends a map
 * of string fields and returns LiveData of an ApiResponse.
 */
package com.bytedance.ralrino.sdk.module.account.api;

import android.arch.lifecycle.LiveData;

import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.ugame.framework.module.network.ApiResponse;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;

import java.util.HashMap;

/**
 * Both methods are typed to UserInfoResponse, including the code-sending step. The map holds only
 * String values, so any numeric fields must be converted before the call.
 */
public interface AssociatedMailboxApi {

    /**
     * 获取验证码
     *
     * @param needCommonParams 是否添加公共参数
     */
    @FormUrlEncoded
    @POST("sdk/email/send_code")
    LiveData<ApiResponse<UserInfoResponse>> sendEmailCode(@AddCommonParam boolean needCommonParams, @FieldMap HashMap<String, String> params);

    /**
     * 绑定邮箱
     *
     * @param needCommonParams 是否添加公共参数
     */
    @FormUrlEncoded
    @POST("sdk/email/bind")
    LiveData<ApiResponse<UserInfoResponse>> bindEmail(@AddCommonParam boolean needCommonParams, @FieldMap HashMap<String, String> params);

}
