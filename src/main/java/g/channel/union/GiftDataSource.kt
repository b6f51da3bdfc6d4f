/*
 * Loads the gift list page by page for the Paging library, filtered by VIP level and an optional
 * keyword. loadInitial starts at page 0 and loadAfter continues with the key returned for the
 * previous page; both go through loadPage. loadPage queries VipApi on the main thread and hands
 * each page to Paging and to the caller's callback as (page, success, item count). There is no
 * backward loading. The nested factory builds a new source with the same arguments whenever Paging
 * asks.
 */
package g.channel.union

import android.arch.paging.DataSource
import android.arch.paging.PageKeyedDataSource
import com.bytedance.ugame.framework.module.network.AppExecutors
import com.bytedance.ugame.framework.module.network.IRetrofitService
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ralrino.module.drawer.api.VipApi
import com.bytedance.ralrino.module.drawer.api.isSuccess
import com.bytedance.ralrino.module.drawer.bean.GiftItem
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants

class GiftDataSource(
    private val vipLevel: Int,
    private val callback: (Int, Boolean, Int) -> Unit,
    private val keyword: String = ""
) : PageKeyedDataSource<Int, GiftItem>() {
    /**
     * Same kind of Retrofit-built service as the coupon source, bound to the SDK server URL.
     */
    private val vipApi: VipApi = ServiceManager.get().getService(IRetrofitService::class.java).getRetrofit(ChannelConstants.GSDK_SERVER_URL).create(VipApi::class.java)

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, GiftItem>
    ) {
        // The previous key is null because nothing precedes page 0.
        loadPage(INITIAL_PAGE_KEY) { list, page ->
            callback.onResult(list, null, page)
        }
    }

    /**
     * Left empty because the list only grows forward.
     */
    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, GiftItem>
    ) {
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, GiftItem>
    ) {
        loadPage(params.key) { list, page ->
            callback.onResult(list, page)
        }
    }

    private fun loadPage(page: Int, invoke: (List<GiftItem>, Int?) -> Unit) {
        // Posting to the main thread lets observeForever be registered there, as LiveData
        // requires.
        AppExecutors.getInstance().mainThread().execute {
            vipApi.getVipGiftList(vipLevel, page, PAGE_SIZE, keyword).observeForever { response ->
                val data = response?.body?.data
                if (response.isSuccess() && data != null) {
                    // A next key exists only while another page remains. For example, with
                    // pageCount 2, page 0 yields 1 and page 1 yields null.
                    val nextKey = if (data.pageCount > page + 1) {
                        page + 1
                    } else {
                        // Marks the last gift of the final page; this does nothing if that page is
                        // empty.
                        data.giftItemList.lastOrNull()?.apply { isLast = true }
                        null
                    }
                    invoke(data.giftItemList, nextKey)
                    callback(page, true, data.giftItemList.size)
                } else {
                    // Failed responses or missing data reach only the caller's callback, with
                    // count 0; Paging receives no result for this page.
                    callback(page, false, 0)
                }
            }
        }
    }

    class GiftDataSourceFactory(
        private val vipLevel: Int,
        private val callback: (Int, Boolean, Int) -> Unit,
        private val keyword: String = ""
    ) : DataSource.Factory<Int, GiftItem>() {
        override fun create(): DataSource<Int, GiftItem> {
            // Paging needs a new instance after each invalidation, so one is built per call.
            return GiftDataSource(vipLevel, callback, keyword)
        }
    }

    companion object {
        const val INITIAL_PAGE_KEY = 0
        const val PAGE_SIZE = 10
    }
}
