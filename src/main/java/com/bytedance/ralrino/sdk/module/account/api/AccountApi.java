/*
 * Declares the account login endpoints as annotated HTTP interface methods. Each returns LiveData
 * wrapping an ApiResponse, and the boolean marked @AddCommonParam tells the network client whether
 * to add the shared request parameters. The form-encoded POST methods send their map entries as
 * form fields, and the GET methods send only query data.
 */
package com.bytedance.ralrino.sdk.module.account.api;

import android.arch.lifecycle.LiveData;

import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.ugame.framework.module.network.ApiResponse;
import com.bytedance.ugame.sdk.module.account.pojo.LoginInfoListResponse;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.account.pojo.VisitorStatusResponse;

import java.util.Map;

/**
 * loginCn and visitorLogin take Map<String, Integer>, so their form fields must hold integer
 * values, while login and both second-login methods accept any objects. secondLogin and
 * secondLoginCn post to the same path with the same signature and differ only by name. loginList
 * is the only path written with a leading slash. It sends every logged-in token as a single
 * "tokens" query string, so callers must join them into one value first.
 */
public interface AccountApi {

    /**
     * 登录
     *
     * @param needCommonParams 是否添加公共参数
     */
    @FormUrlEncoded
    @POST("sdk/usdk/account/login")
    LiveData<ApiResponse<UserInfoResponse>> login(
            @AddCommonParam boolean needCommonParams,
            @FieldMap Map<String, Object> map
    );

    /**
     * CN 登录
     *
     * @param needCommonParams 是否添加公共参数
     */
    @FormUrlEncoded
    @POST("sdk/account/login_v2")
    LiveData<ApiResponse<UserInfoResponse>> loginCn(
            @AddCommonParam boolean needCommonParams,
            @FieldMap Map<String, Integer> map
    );

    /**
     * 二次登录
     *
     * @param needCommonParams 是否添加公共参数
     */
    @FormUrlEncoded
    @POST("sdk/usdk/account/auto_login")
    LiveData<ApiResponse<UserInfoResponse>> secondLogin(
            @AddCommonParam boolean needCommonParams,
            @FieldMap Map<String, Object> map
    );

    /**
     * CN 二次登录
     *
     * @param needCommonParams 是否添加公共参数
     */
    @FormUrlEncoded
    @POST("sdk/usdk/account/auto_login")
    LiveData<ApiResponse<UserInfoResponse>> secondLoginCn(
            @AddCommonParam boolean needCommonParams,
            @FieldMap Map<String, Object> map
    );

    /**
     * Visitor 登录
     *
     * @param needCommonParams 是否添加公共参数
     */
    @FormUrlEncoded
    @POST("sdk/account/visitor_login")
    LiveData<ApiResponse<UserInfoResponse>> visitorLogin(
            @AddCommonParam boolean needCommonParams,
            @FieldMap Map<String, Integer> map
    );

    /**
     * 查询游客状态
     */
    @GET("sdk/account/visitor_status")
    LiveData<ApiResponse<VisitorStatusResponse>> visitorStatus(
            @AddCommonParam boolean needCommonParams
    );


    /**
     * 查询可切换账号
     *
     * @param needCommonParams 是否添加公共参数
     * @param tokens           已登录的token
     */
    @GET("/sdk/usdk/account/login_list")
    LiveData<ApiResponse<LoginInfoListResponse>> loginList(
            @AddCommonParam boolean needCommonParams,
            @Query("tokens") String tokens
    );
}
