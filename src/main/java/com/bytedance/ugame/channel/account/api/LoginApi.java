/*
 * Retrofit interface with three form-encoded POSTs, each path relative to the base URL of the
 * IRetrofit that creates it. Each method takes a flag for whether common params are added, and a
 * map sent as the form fields. login and logout parse into SdkUserInfo, and the token exchange
 * parses into ExchangeTokenResponse.
 */
package com.bytedance.ugame.channel.account.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.ugame.channel.account.SdkUserInfo;
import com.bytedance.ugame.rocketapi.account.ExchangeTokenResponse;

import java.util.Map;

/**
 * The game server's side of a login: the panel's account gets the SDK open id and access token.
 */
public interface LoginApi {

    /**
     * Callers get a Call, which they execute or enqueue themselves; nothing is sent until they do.
     */
    @POST("gsdk/account/login")
    @FormUrlEncoded
    Call<SdkUserInfo> login(@AddCommonParam boolean needCommonParams, @FieldMap Map<String, Object> params);

    @POST("gsdk/account/exchange_access_token")
    @FormUrlEncoded
    Call<ExchangeTokenResponse> exchangeAccessToken(@AddCommonParam boolean needCommonParams, @FieldMap Map<String, Object> params);

    @POST("gsdk/account/logout")
    @FormUrlEncoded
    Call<SdkUserInfo> logout(@AddCommonParam boolean needCommonParams, @FieldMap Map<String, Object> params);
}
