/*
 * Backs a VIP screen with paged gift and coupon lists, keyword searches, search suggestions and
 * collect actions. The init block builds both APIs from one Retrofit instance. refreshPagedLists
 * must run before the paged-list properties are read, and it stores the category ids that searches
 * reuse. Every data source factory posts load results to one shared loading flag.
 */
package com.bytedance.ugame.module.drawer.view_model

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.paging.LivePagedListBuilder
import android.arch.paging.PagedList

import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ugame.framework.module.network.IRetrofitService
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ralrino.module.drawer.api.GiftApi
import com.bytedance.ralrino.module.drawer.api.VipApi
import com.bytedance.ralrino.module.drawer.api.isSuccess
import com.bytedance.ralrino.module.drawer.bean.GiftItem
import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants
import com.ralrino.EventLiveData

import g.channel.union.DataResponse
import g.channel.union.CollectGiftResponse
import g.channel.union.SearchSuggestResponse
import g.channel.union.CouponDataSource
import g.channel.union.VipCouponItem
import g.channel.union.GiftDataSource

class VipViewModel : ViewModel() {

    /**
     * Stays -1 until refreshPagedLists runs, so a search made before that passes -1 to the data
     * source factory.
     */
    private var categoryId = -1
    private var subCategoryId = -1
    private val vipApi: VipApi
    private val giftApi: GiftApi
    /**
     * Reading this before refreshPagedLists throws UninitializedPropertyAccessException. Each
     * refresh swaps in a new LiveData, so observers must subscribe again.
     */
    lateinit var vipGiftsPagedList: LiveData<PagedList<GiftItem>>
        private set
    lateinit var vipCouponsPagedList: LiveData<PagedList<VipCouponItem>>
        private set
    private val searchSuggestionsLiveData = EventLiveData<SearchSuggestionsData>()

    init {
        val retrofit = ServiceManager.get()
            .getService<IRetrofitService>(IRetrofitService::class.java)
            .getRetrofit(ChannelConstants.GSDK_SERVER_URL)
        vipApi = retrofit.create(VipApi::class.java)
        giftApi = retrofit.create(GiftApi::class.java)
    }

    fun refreshPagedLists(categoryId: Int, subCategoryId: Int) {
        this.categoryId = categoryId
        this.subCategoryId = subCategoryId
        vipCouponsPagedList = LivePagedListBuilder(
            CouponDataSource.CouponDataSourceFactory(categoryId, { status, success, count ->
                if (status == 0) {
                    // postValue accepts reports from a background thread. Coupon and gift loads
                    // share this flag, so whichever posts last decides its value.
                    loadingFlagLiveData.postValue(success && count != 0)
                }
            }, subCategoryId),
            createConfig()
        ).build()
        vipGiftsPagedList = LivePagedListBuilder(
            GiftDataSource.GiftDataSourceFactory(categoryId, { status, success, count ->
                if (status == 0) {
                    loadingFlagLiveData.postValue(success && count != 0)
                }
            }),
            createConfig()
        ).build()
    }

    fun observeSearchSuggestions(owner: LifecycleOwner, keyword: String, reqId: Int, plat: Int) {
        // Each call adds another observer bound to owner, so repeated calls keep several alive
        // until the owner is destroyed.
        vipApi.getSearchSuggestions(keyword, plat).observe(owner,
            Observer { response ->
                if (response.isSuccess()) {
                    searchSuggestionsLiveData.postValue(
                        SearchSuggestionsData(reqId, response?.body?.data ?: emptyList())
                    )
                } else {
                    // A failed request still posts, with an empty list, so the caller gets an
                    // answer for every reqId.
                    searchSuggestionsLiveData.postValue(
                        SearchSuggestionsData(reqId, emptyList())
                    )
                }
            })
    }

    fun getSearchSuggestions(): LiveData<SearchSuggestionsData> {
        return searchSuggestionsLiveData
    }

    /**
     * Uses the stored categoryId but not subCategoryId, and returns a fresh LiveData instead of
     * replacing vipGiftsPagedList.
     */
    fun searchGifts(keyword: String): LiveData<PagedList<GiftItem>> {
        return LivePagedListBuilder(
            GiftDataSource.GiftDataSourceFactory(categoryId, { status, success, count ->
                if (status == 0) {
                    loadingFlagLiveData.postValue(success && count != 0)
                }
            }, keyword),
            createConfig()
        ).build()
    }

    fun searchCoupons(keyword: String): LiveData<PagedList<VipCouponItem>> {
        return LivePagedListBuilder(
            CouponDataSource.CouponDataSourceFactory(categoryId, { status, success, count ->
                if (status == 0) {
                    loadingFlagLiveData.postValue(success && count != 0)
                }
            }, subCategoryId, keyword),
            createConfig()
        ).build()
    }

    /**
     * Declared after init, but it is read only inside load callbacks, which run after
     * construction.
     */
    private val loadingFlagLiveData = MutableLiveData<Boolean>()

    val loadingFlag: LiveData<Boolean>
        get() {
            return loadingFlagLiveData
        }

    fun collectGift(id: Int): LiveData<ApiResponse<DataResponse<CollectGiftResponse>>> {
        return giftApi.collectGift(id)
    }

    fun collectCoupon(id: Long): LiveData<ApiResponse<BaseResponse>> {
        return vipApi.collectVipCoupon(id)
    }

    /**
     * The first load asks for 10 items and later pages hold 10. The next page is requested once
     * reading comes within 3 items of the loaded end.
     */
    private fun createConfig(): PagedList.Config {
        return PagedList.Config.Builder()
            .setEnablePlaceholders(true)
            .setPageSize(10)
            .setPrefetchDistance(3)
            .setInitialLoadSizeHint(10)
            .build()
    }

    /**
     * Tags suggestions with the reqId given to observeSearchSuggestions, so the caller can match
     * replies to requests.
     */
    data class SearchSuggestionsData(
        val reqId: Int,
        val list: List<SearchSuggestResponse.SearchSuggest>
    )
}
