/*
 * Loads one coupon's detail into an observable holder and forwards VIP coupon collection. Both
 * APIs are built from the same Retrofit service and server URL when the view model is created.
 * loadCouponDetail subscribes to the API's LiveData with a permanent observer, and each response
 * is posted to detailLiveData as either the detail or null. Observers of couponDetail must
 * therefore treat null as a failed or empty load.
 */
package com.bytedance.ugame.module.drawer.view_model

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ugame.framework.module.network.IRetrofitService
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ralrino.module.drawer.api.CouponsApi
import com.bytedance.ralrino.module.drawer.api.VipApi
import com.bytedance.ralrino.module.drawer.api.isSuccess
import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants
import g.channel.union.CouponDetail
import g.channel.union.CouponDetailResponse

class CouponDetailViewModel : ViewModel() {

    /**
     * Throws at construction if no IRetrofitService is registered with ServiceManager.
     */
    private val couponsApi: CouponsApi = ServiceManager.get().getService(IRetrofitService::class.java)!!
            .getRetrofit(ChannelConstants.GSDK_SERVER_URL)
            .create(CouponsApi::class.java)
    private val vipApi : VipApi = ServiceManager.get().getService(IRetrofitService::class.java)!!
            .getRetrofit(ChannelConstants.GSDK_SERVER_URL)
            .create(VipApi::class.java)

    private val detailLiveData = MutableLiveData<CouponDetail>()

    /**
     * Read-only view so only this class can publish details.
     */
    val couponDetail: LiveData<CouponDetail>
        get() = detailLiveData

    fun loadCouponDetail(userCouponId: Long, couponId: Long, type : Int) {
        // Each call adds another permanent observer to a fresh API LiveData.
        couponsApi.getCouponDetail(userCouponId, couponId, type).observeForever(object : Observer<ApiResponse<CouponDetailResponse>> {
            override fun onChanged(response: ApiResponse<CouponDetailResponse>?) {
                handleDetailResponse(response)
            }

            private fun handleDetailResponse(response: ApiResponse<CouponDetailResponse>?) {
                val detail = response?.body?.data
                if (response.isSuccess() && detail != null) {
                    // postValue lets the update come from any thread; the value reaches observers
                    // on the main thread.
                    detailLiveData.postValue(detail)
                } else {
                    // Any failure, including a successful response without data, publishes null.
                    detailLiveData.postValue(null)
                }
            }
        })
    }

    /**
     * Returns the API's LiveData unchanged; the caller observes it for the result.
     */
    fun collectVipCoupon(couponId: Long) : LiveData<ApiResponse<BaseResponse>> {
        return vipApi.collectVipCoupon(couponId)
    }
}
