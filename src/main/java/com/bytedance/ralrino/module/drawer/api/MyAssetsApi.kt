package com.bytedance.ralrino.module.drawer.api

import android.arch.lifecycle.LiveData

import com.bytedance.retrofit2.http.POST
import com.bytedance.ugame.framework.module.network.ApiResponse

import g.channel.union.DataResponse
import g.channel.union.MyAssetsResponse

/**
 * Description: 个人中心提供的api
 */
interface MyAssetsApi {

    // 个人中心综合详情
    @POST("usdk/personal/my_assets_detail")
    fun getMyAssets(): LiveData<ApiResponse<DataResponse<MyAssetsResponse>>>
}
