/*
 * Declares the call that binds a phone number to a visitor account. It posts form fields and
 * returns LiveData with the resulting user info.
 */
package com.bytedance.ralrino.sdk.module.account.api;

import android.arch.lifecycle.LiveData;

import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.ugame.framework.module.network.ApiResponse;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;

import java.util.Map;

/**
 * The field map is typed Map<String, Integer>, so every value sent must be an integer. Any string
 * field has to be encoded that way before it is passed in.
 */
public interface MobileBindVisitorApi {
    /**
     * 游客账号绑定手机号
     *
     * @param needCommonParams 是否添加公共参数
     */
    @FormUrlEncoded
    @POST("sdk/bind/visitor_bind")
    LiveData<ApiResponse<UserInfoResponse>> bindVisitor(
            @AddCommonParam boolean needCommonParams,
            @FieldMap Map<String, Integer> params
    );
}
