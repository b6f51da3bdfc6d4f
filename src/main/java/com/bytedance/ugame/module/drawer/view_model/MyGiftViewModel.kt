/*
 * Loads the user's own gift list on demand and publishes either the list or a localized error
 * message. Unlike the game gift list, nothing loads at creation; callers invoke loadMyGifts,
 * passing refresh through to the repository. Success goes to giftLiveData, network failures and
 * all other failures to errorLiveData with different messages.
 */
package com.bytedance.ugame.module.drawer.view_model

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ralrino.module.drawer.api.getData
import com.bytedance.ralrino.module.drawer.api.isApiSuccess
import com.bytedance.ralrino.module.drawer.api.isNetworkError
import com.ralrino.EventLiveData
import g.channel.union.DataResponse
import g.channel.union.GiftListResponse2
import g.channel.union.GiftRepository
import g.channel.union.R

class MyGiftViewModel(app: Application) : AndroidViewModel(app) {

    private val giftRepository = GiftRepository()
    val giftLiveData = MutableLiveData<GiftListResponse2>()
    val errorLiveData = EventLiveData<String>()

    fun loadMyGifts(refresh: Boolean = false) {
        // Every call adds another permanent observer to the repository's LiveData.
        giftRepository.getMyGifts(refresh).observeForever(object : Observer<ApiResponse<DataResponse<GiftListResponse2>>> {
            override fun onChanged(t: ApiResponse<DataResponse<GiftListResponse2>>?) {
                handleMyGiftResponse(t)
            }

            private fun handleMyGiftResponse(response: ApiResponse<DataResponse<GiftListResponse2>>?) {
                val giftListResponse2 = response.getData()
                // A successful response with null data is reported as an error, not as an empty
                // list.
                if(response.isApiSuccess() && giftListResponse2 != null){
                    giftLiveData.value = giftListResponse2
                }else if(response.isNetworkError()){
                    errorLiveData.value = getApplication<Application>().getString(R.string.union_drawer_error_network)
                }else{
                    errorLiveData.value = getApplication<Application>().getString(R.string.union_drawer_error_unknown)
                }
            }
        })

    }
}
