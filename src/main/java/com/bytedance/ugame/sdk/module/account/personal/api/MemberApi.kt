/*
 * Declares a GET request for the member detail endpoint, delivered as LiveData wrapping a
 * DataResponse of MemberInfo.
 */
package com.bytedance.ugame.sdk.module.account.personal.api

import android.arch.lifecycle.LiveData
import com.bytedance.retrofit2.http.GET
import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ugame.sdk.module.account.api.bean.MemberInfo
import g.channel.union.DataResponse

interface MemberApi {
    @GET("usdk/vip/detail")
    fun getMemberInfo(): LiveData<ApiResponse<DataResponse<MemberInfo>>>
}
