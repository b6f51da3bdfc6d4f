/*
 * Exposes gift collection for a gift detail screen, handing the id to its own GiftRepository and
 * returning that LiveData for the caller to observe.
 */
package com.bytedance.ugame.module.drawer.view_model

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import com.bytedance.ugame.framework.module.network.ApiResponse
import g.channel.union.DataResponse
import g.channel.union.CollectGiftResponse
import g.channel.union.GiftRepository

class GiftDetailViewModel(app : Application) : AndroidViewModel(app) {

    private val giftRepository = GiftRepository()

    fun collectGift(id : Int): LiveData<ApiResponse<DataResponse<CollectGiftResponse>>> {
        return giftRepository.collectGift(id)
    }
}
