/*
 * Pages the discount-card list from the server for the Paging library. loadInitial requests page 0
 * and loadAfter requests later pages; both go through loadPage, which asks VipApi for PAGE_SIZE
 * items on the main thread. Each page is reported to Paging and to the caller-supplied callback.
 * Backward paging is not supported. The nested factory gives Paging a fresh source whenever one is
 * needed, carrying the same level, type and keyword.
 */
package g.channel.union

import android.arch.paging.DataSource
import android.arch.paging.PageKeyedDataSource
import com.bytedance.ugame.framework.module.network.AppExecutors
import com.bytedance.ugame.framework.module.network.IRetrofitService
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ralrino.module.drawer.api.VipApi
import com.bytedance.ralrino.module.drawer.api.isSuccess
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants

/** 折扣卡列表的分页数据源 */
class CouponDataSource(
    private val vipLevel: Int,
    private val callback: (Int, Boolean, Int) -> Unit,
    private val couponType: Int,
    private val keyword: String = ""
) : PageKeyedDataSource<Int, VipCouponItem>() {
    /**
     * Retrofit proxy for VipApi, built against the SDK server URL from the registered
     * IRetrofitService.
     */
    private val vipApi = ServiceManager.get()
        .getService(IRetrofitService::class.java)
        .getRetrofit(ChannelConstants.GSDK_SERVER_URL)
        .create(VipApi::class.java)

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, VipCouponItem>
    ) {
        // The previous key is null because the first page has nothing before it.
        loadPage(INITIAL_PAGE_KEY) { list, page ->
            callback.onResult(list, null, page)
        }
    }

    /**
     * Left empty because pages are only fetched forward, so no earlier page is ever loaded.
     */
    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, VipCouponItem>
    ) {

    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, VipCouponItem>) {
        loadPage(params.key) { list, page ->
            callback.onResult(list, page)
        }
    }

    private fun loadPage(page: Int, invoke: (List<VipCouponItem>, Int?) -> Unit) {

        // observeForever must be registered on the main thread, hence the hop.
        AppExecutors.getInstance().mainThread().execute {
            vipApi.getVipCouponList(vipLevel, page, PAGE_SIZE, couponType, keyword).observeForever { response ->
                val data = response?.body?.data
                if (response.isSuccess() && data != null) {
                    // Pages are zero-based. For example, with pageCount 3, page 1 gives next key
                    // 2, while page 2 gives null and ends paging.
                    val nextKey = if (data.pageCount > page + 1) {
                        page + 1
                    } else {
                        // Flags the final item of the last page; an empty last page flags nothing.
                        data.couponItemList.lastOrNull()?.apply { isLast = true }
                        null
                    }
                    invoke(data.couponItemList, nextKey)
                    // Reports page number, success and item count to the caller after Paging has
                    // the data.
                    callback(page, true, data.couponItemList.size)
                } else {
                    // On failure only the caller is told, with count 0; the Paging callback is not
                    // invoked for this page.
                    callback(page, false, 0)
                }
            }
        }
    }

    class CouponDataSourceFactory constructor(
        private val vipLevel: Int,
        private val callback: (Int, Boolean, Int) -> Unit,
        private val couponType: Int,
        private val keyword: String = ""
    ) :
        DataSource.Factory<Int, VipCouponItem>() {
        /**
         * Called by Paging for each new source, for example after invalidation.
         */
        override fun create(): DataSource<Int, VipCouponItem> {
            return CouponDataSource(vipLevel, callback, couponType, keyword)
        }
    }

    companion object {
        const val INITIAL_PAGE_KEY = 0
        const val PAGE_SIZE = 10
    }
}
