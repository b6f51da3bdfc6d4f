/*
 * Declares the gift endpoints, each returning LiveData of a DataResponse-wrapped result. The
 * companion names the result codes 5001 to 5005.
 */
package com.bytedance.ralrino.module.drawer.api

import android.arch.lifecycle.LiveData

import com.bytedance.retrofit2.http.Field
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Query
import com.bytedance.ugame.framework.module.network.ApiResponse

import g.channel.union.DataResponse
import g.channel.union.CollectGiftResponse
import g.channel.union.GiftListResponse2

interface GiftApi {

    companion object {
        /**
         * If one of these is returned as the body code, isApiSuccess reports false, because it
         * accepts only 0.
         */
        const val ERROR_COLLECT_GIFT_EMPTY = 5001
        const val ERROR_COLLECT_GIFT_COLLECTED = 5002
        const val ERROR_UNSAFE = 5003
        const val ERROR_LEVEL_NOT_ENOUGH = 5004
        const val ERROR_VISITOR_NEED_UPGRADE = 5005
    }

    @POST("usdk/game/get_my_giftpkg")
    fun getMyGiftList(@Query("is_global") isGlobal: Boolean?): LiveData<ApiResponse<DataResponse<GiftListResponse2>>>

    @POST("usdk/game/get_giftpkg")
    fun getGameGiftList(): LiveData<ApiResponse<DataResponse<GiftListResponse2>>>

    @FormUrlEncoded
    @POST("usdk/game/get_gift")
    fun collectGift(@Field("gift_id") giftId: Int): LiveData<ApiResponse<DataResponse<CollectGiftResponse>>>
}
