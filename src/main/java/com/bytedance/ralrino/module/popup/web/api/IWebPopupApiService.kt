/*
 * Retrofit-style service declaring the popup list call, which posts with no body and delivers the
 * parsed response as LiveData.
 */
package com.bytedance.ralrino.module.popup.web.api

import android.arch.lifecycle.LiveData
import com.bytedance.retrofit2.http.POST
import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ralrino.module.popup.web.bean.WebPopupResponse

interface IWebPopupApiService {

    /**
     * 获取弹窗列表（公告，活动）
     */
    @POST("usdk/popups/get_list")
    fun getPopupList(): LiveData<ApiResponse<WebPopupResponse>>
}
