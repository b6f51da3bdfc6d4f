/*
 * Defines the coupon endpoints. The list call returns its payload wrapped in DataResponse, so the
 * ApiUtils helpers apply to it, while the detail call returns CouponDetailResponse directly. The
 * companion holds three origin codes, whose meanings are given in their own comments.
 */
package com.bytedance.ralrino.module.drawer.api

import android.arch.lifecycle.LiveData

import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Query
import com.bytedance.ugame.framework.module.network.ApiResponse

import g.channel.union.DataResponse
import g.channel.union.CouponDetailResponse
import g.channel.union.CouponsListResponse

interface CouponsApi {
    companion object {
        const val SEND_TYPE_ACTIVITY = 1 // 来自活动领取
        const val SEND_TYPE_PROVIDE = 2 // 来自发放
        const val SEND_TYPE_VIP = 3 // VIP赠送
    }

    /**
     * The list path starts with gsdk/ and the detail path with usdk/. Results are delivered as
     * LiveData, so callers observe them rather than block.
     */
    @GET("gsdk/usdk/coupon/list")
    fun getMyCouponsList(@Query("status") status: Int,
                         @Query("is_global") isGlobal: Boolean?): LiveData<ApiResponse<DataResponse<CouponsListResponse>>>

    /**
     * Unlike the list call, this response is not wrapped in DataResponse.
     */
    @GET("usdk/coupon/detail")
    fun getCouponDetail(@Query("batch_id") batchId: Long, @Query("activity_id") activityId: Long,
                        @Query("send_type") sendType: Int): LiveData<ApiResponse<CouponDetailResponse>>
}
