/*
 * Wraps a gift API built on a Retrofit client for the SDK server URL. Each method sends one
 * request and returns its LiveData response unchanged, and nothing is cached between calls.
 */
package g.channel.union

import android.arch.lifecycle.LiveData

import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ugame.framework.module.network.IRetrofitService
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ralrino.module.drawer.api.GiftApi
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants

class GiftRepository {

    private val giftApi: GiftApi = ServiceManager.get().getService(IRetrofitService::class.java).getRetrofit(ChannelConstants.GSDK_SERVER_URL).create(GiftApi::class.java)

    fun getGameGiftList(): LiveData<ApiResponse<DataResponse<GiftListResponse2>>> {

        return giftApi.getGameGiftList()
    }

    /**
     * isFeatured is forwarded to the API as is.
     */
    fun getMyGifts(isFeatured: Boolean): LiveData<ApiResponse<DataResponse<GiftListResponse2>>> {
        return giftApi.getMyGiftList(isFeatured)
    }

    /**
     * Each call sends a new collect request for giftCodeId, and repeated calls are not
     * deduplicated here.
     */
    fun collectGift(giftCodeId: Int): LiveData<ApiResponse<DataResponse<CollectGiftResponse>>> {
        return giftApi.collectGift(giftCodeId)
    }

}
