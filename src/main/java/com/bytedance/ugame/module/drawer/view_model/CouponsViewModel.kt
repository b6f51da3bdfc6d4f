/*
 * Loads one page of the user's coupons from CouponRepository and publishes the list, or null, on
 * couponsLiveData. A response counts as successful only when it has a body, the HTTP call
 * succeeded and the body code is 0. Both failure and an empty or missing list publish null, so
 * observers cannot tell them apart.
 */
package com.bytedance.ugame.module.drawer.view_model

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ralrino.module.drawer.bean.CouponsItem
import g.channel.union.DataResponse
import g.channel.union.CouponsListResponse
import g.channel.union.CouponRepository

class CouponsViewModel(app: Application) : AndroidViewModel(app) {

    private val couponsRepository = CouponRepository()

    /**
     * Holds the most recent page's list; null means failure or nothing to show.
     */
    val couponsLiveData = MutableLiveData<List<CouponsItem?>?>()

    fun loadCoupons(page: Int , isGlobal : Boolean?) {
        // page and isGlobal go to the repository unchanged.
        couponsRepository.getCoupons(page , isGlobal).observeForever(object : Observer<ApiResponse<DataResponse<CouponsListResponse>> > {
            override fun onChanged(response: ApiResponse<DataResponse<CouponsListResponse>>?) {
                handleCouponsResponse(response)
            }

            private fun handleCouponsResponse(response: ApiResponse<DataResponse<CouponsListResponse>>?) {
                if (response?.body != null && response.isSuccessful
                        && response.body?.code == 0) {
                    val couponsListResponse = response.body?.data
                    // A missing data object and an empty list are both collapsed to null.
                    if (couponsListResponse == null || couponsListResponse.userCouponsList.isNullOrEmpty()) {
                        couponsLiveData.postValue(null)
                        return
                    }
                    // Reads the same list already checked above through couponsListResponse.
                    couponsLiveData.postValue(response.body?.data?.userCouponsList)
                } else {
                    couponsLiveData.postValue(null)
                }
            }
        })
    }
}
