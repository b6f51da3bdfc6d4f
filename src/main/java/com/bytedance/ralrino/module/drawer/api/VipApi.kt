/*
 * Declares the VIP HTTP endpoints for listing gifts and coupons, claiming one of them and fetching
 * search hints, using Retrofit-style annotations. Each call returns LiveData wrapping an
 * ApiResponse, so results arrive through observers. The companion holds the integer codes these
 * calls send or get back.
 */
package com.bytedance.ralrino.module.drawer.api

import android.arch.lifecycle.LiveData

import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Query
import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse

import g.channel.union.CouponListResponse
import g.channel.union.GiftListResponse
import g.channel.union.SearchSuggestResponse

interface VipApi {

    /**
     * 获取会员礼包列表
     * 可按名称进行搜索
     */
    @GET("usdk/vip/gift")
    fun getVipGiftList(@Query("level") level: Int,
            @Query("page_num") pageNum: Int,
            @Query("page_size") pageSize: Int,
            @Query("keyword") keyword: String = ""): LiveData<ApiResponse<GiftListResponse>>

    /**
     * 获取会员优惠券列表
     * 可按名称进行搜索
     *
     * vip_coupon_type:1(通用优惠券) 2（游戏优惠券）
     *
     */
    @GET("usdk/vip/coupon")
    fun getVipCouponList(@Query("level") level: Int,
            @Query("page_num") pageNum: Int,
            @Query("page_size") pageSize: Int,
            @Query("vip_coupon_type") couponType: Int,
            @Query("keyword") keyword: String = ""):
            LiveData<ApiResponse<CouponListResponse>>


    /**
     * 领取券/礼包
     * 	此接口请求参数根据type判断请求优惠券还是礼包
     */
    @POST("usdk/vip/receive")
    fun collectVipCoupon(@Query("pid") batchId: Long,
            @Query("ptype") type: Int = PRIVILEGE_TYPE_GAMES_COUPON): LiveData<ApiResponse<BaseResponse>>


    /**
     * 获取会员搜索词
     */
    @GET("usdk/vip/searchhint")
    fun getSearchSuggestions(@Query("keyword") keyword: String,
            @Query("privilege_sort") type: Int): LiveData<ApiResponse<SearchSuggestResponse>>

    companion object {
        // These values go into ptype; COUPON_TYPE values below share numbers but belong to
        // vip_coupon_type.
        const val PRIVILEGE_TYPE_PLATFORM_COUPON = 1                //平台券
        const val PRIVILEGE_TYPE_GAMES_COUPON = 2                   //游戏券
        const val PRIVILEGE_TYPE_GIFT = 3                           //礼包

        const val COUPON_TYPE_PLATFORM = 1                          //Vip平台代金券
        const val COUPON_TYPE_GAMES = 2                             //Vip游戏代金券


        // ERROR_LEVEL_NOT_ENOUGH (-5003) and ERROR_UNSAFE (5003) differ only in sign, so the sign
        // must be part of any comparison.
        const val ERROR_COLLECTED = -5001               //不允许重复领取
        const val ERROR_LEVEL_NOT_ENOUGH = -5003         //vip等级不足
        const val ERROR_UNSAFE = 5003                    //不安全请求

    }


}
