/*
 * Fetches the game gift list as soon as the view model is created and publishes either the list or
 * a localized error message. Success goes to giftLiveData; failures go to errorLiveData, split
 * into network errors and everything else. collectGift simply forwards to the repository and hands
 * its LiveData to the caller.
 */
package com.bytedance.ugame.module.drawer.view_model

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ralrino.module.drawer.api.getData
import com.bytedance.ralrino.module.drawer.api.isApiSuccess
import com.bytedance.ralrino.module.drawer.api.isNetworkError
import com.ralrino.EventLiveData
import g.channel.union.DataResponse
import g.channel.union.CollectGiftResponse
import g.channel.union.GiftListResponse2
import g.channel.union.GiftRepository
import g.channel.union.R

class GameGiftViewModel(app: Application) : AndroidViewModel(app) {

    private val giftRepository = GiftRepository()
    val giftLiveData = MutableLiveData<GiftListResponse2>()
    /**
     * Carries the error message text chosen from string resources.
     */
    val errorLiveData = EventLiveData<String>()

    init {
        // Loading starts in init, so observers that attach later receive the retained list.
        loadGiftList()
    }

    fun loadGiftList() {
        giftRepository.getGameGiftList().observeForever(object : Observer<ApiResponse<DataResponse<GiftListResponse2>>> {
            override fun onChanged(response: ApiResponse<DataResponse<GiftListResponse2>>?) {
                handleGiftListResponse(response)
            }

            private fun handleGiftListResponse(response: ApiResponse<DataResponse<GiftListResponse2>>?) {
                val giftListResponse2 = response.getData()
                // Success is checked first; a successful response with null data falls through to
                // the network or unknown branches.
                if(response.isApiSuccess() && giftListResponse2 != null){
                    // Uses setValue, so this must run on the main thread, where LiveData delivers
                    // observer callbacks.
                    giftLiveData.value = giftListResponse2
                }else if(response.isNetworkError()){
                    errorLiveData.value = getApplication<Application>().getString(R.string.union_drawer_error_network)
                }else{
                    // Any non-network failure gets the same generic message.
                    errorLiveData.value = getApplication<Application>().getString(R.string.union_drawer_error_unknown)
                }
            }
        })
    }

    fun collectGift(id : Int): LiveData<ApiResponse<DataResponse<CollectGiftResponse>>> {
        return giftRepository.collectGift(id)
    }
}
