/*
 * Declares the TT account-switch request as a GET to a caller-supplied URL with query parameters,
 * headers and extra info. The result is wrapped in LiveData of an ApiResponse.
 */
package com.bytedance.ralrino.sdk.module.account.api;

import android.arch.lifecycle.LiveData;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.ugame.framework.module.network.ApiResponse;
import com.bytedance.ugame.sdk.module.account.pojo.TTSwitchAccountResponse;

import java.util.List;
import java.util.Map;

public interface SwitchAccountApi {
    /**
     * 切换账号
     *
     * @param needCommonParams 是否添加公共参数
     */
    @GET
    LiveData<ApiResponse<TTSwitchAccountResponse>> ttSwitchAccount(
            @AddCommonParam boolean needCommonParams,
            @Url String url,
            @QueryMap Map<String, String> queryMap,
            @HeaderList List<Header> headers,
            @ExtraInfo Object extraInfo
    );
}
