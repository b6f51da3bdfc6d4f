/*
 * Publishes counts of expiring assets once the coupon-expired red dot first reports a value. The
 * view model observes that red dot LiveData itself, removes itself on the first callback, and only
 * then requests the asset data. The response's expiresList is reduced to a map keyed by entry
 * type, 1 and 2, holding each type's first count. onCleared also removes the observer so nothing
 * outlives the view model.
 */
package com.bytedance.ugame.module.drawer.view_model

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ugame.framework.module.network.IRetrofitService
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ralrino.module.drawer.api.MyAssetsApi
import com.bytedance.ralrino.module.drawer.api.getData
import com.bytedance.ralrino.module.drawer.api.isApiSuccess
import com.bytedance.ugame.module.reddot.IReddotService
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants
import g.channel.union.DataResponse
import g.channel.union.MyAssetsResponse
import g.channel.union.RedDotInfo

class MyAssetsViewModel(app : Application) : AndroidViewModel(app),Observer<RedDotInfo>{

    private val myAssetsApi = ServiceManager.get().getService(IRetrofitService :: class.java)!!
            .getRetrofit(ChannelConstants.GSDK_SERVER_URL)
            .create(MyAssetsApi::class.java)

    /**
     * Keys are entry types 1 and 2; a key is present only when the response had that type.
     */
    val countsLiveData = MutableLiveData<HashMap<Int, Int>>()

    // 优惠券过期红点
    private val reddotLiveData: LiveData<RedDotInfo> = ServiceManager.get().getService(IReddotService::class.java)!!.getReddotLiveDataList(IReddotService.TYPE_COUPON_EXPIRED)[0]

    init {
        reddotLiveData.observeForever(this)
    }

    override fun onCleared() {
        reddotLiveData.removeObserver(this)
        super.onCleared()
    }

    override fun onChanged(t: RedDotInfo?) {
        // Observation ends on the first value, so only one load happens; a null first value ends
        // it without loading.
        reddotLiveData.removeObserver(this)
        if (t != null) {
            loadMyAssets()
        }
    }

    private fun loadMyAssets(){
        myAssetsApi.getMyAssets().observeForever(object : Observer<ApiResponse<DataResponse<MyAssetsResponse>>> {
            override fun onChanged(response: ApiResponse<DataResponse<MyAssetsResponse>>?) {
                handleMyAssetsResponse(response)
            }

            private  fun  handleMyAssetsResponse(response: ApiResponse<DataResponse<MyAssetsResponse>>?){
                val data = linkedMapOf<Int, Int>()
                // Example: entries [type 2 count 3, type 1 count 5] yield {1=5, 2=3}; only the
                // first entry of each type counts.
                val coupon = response.getData()?.expiresList?.firstOrNull { it.type == 1 }
                if (response.isApiSuccess() && coupon != null) {
                    data[1] = coupon.count
                }
                val gift = response.getData()?.expiresList?.firstOrNull { it.type == 2 }
                if (response.isApiSuccess() && gift != null) {
                    data[2] = gift.count
                }
                // Nothing is published when neither type is found or the call failed, so the
                // previous value stays.
                if(data.size!=0) {
                    countsLiveData.value = data
                }
            }
        })
    }
}
