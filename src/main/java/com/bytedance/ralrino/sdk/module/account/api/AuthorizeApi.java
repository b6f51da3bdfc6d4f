/*
 * Declares raw HTTP calls for TT account authorization, where the caller supplies the full target
 * URL and header list at call time. Both return Call<String>, the unparsed response body. Unlike
 * the LiveData endpoints, nothing runs until the caller executes or enqueues the Call.
 */
package com.bytedance.ralrino.sdk.module.account.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;

import java.util.List;
import java.util.Map;

public interface AuthorizeApi {

    /**
     * TT账号授权（GET）
     *
     * @param needCommonParams 是否添加公共参数
     */
    @GET
    Call<String> ttAccountWithPassportGet(
            @AddCommonParam boolean needCommonParams,
            @Url String url,
            @QueryMap Map<String, String> queryMap,
            @HeaderList List<Header> headers,
            @ExtraInfo Object extraInfo
    );

    /**
     * TT账号授权（POST）
     *
     * @param needCommonParams 是否添加公共参数
     */
    @FormUrlEncoded
    @POST
    Call<String> ttAccountWithPassportPost(
            @AddCommonParam boolean needCommonParams,
            @Url String url,
            @HeaderList List<Header> headers,
            @FieldMap Map<String, String> params
    );

}
