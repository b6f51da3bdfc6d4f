/*
 * Keeps one MutableLiveData per red-dot type, numbered as powers of two from 2 to 128. These are
 * fed from three sources: the server red-dot list, the customer-service unread count, and local
 * checks such as verification status and policy read times. refreshReddot fetches the list at most
 * once a minute per user unless forced. Each call also republishes the last cached list and the
 * verification dot right away, and the response posts again when it arrives. observerReddot
 * attaches observers and triggers a refresh. Values are posted, so updates may come from any
 * thread.
 */
package com.bytedance.ugame.module.reddot

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.util.Log
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ugame.framework.module.network.IRetrofitService
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.module.reddot.api.ReddotApi
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ugame.sdk.module.customer_service.api.ICustomerService
import g.channel.union.PolicyReadTimeStore
import g.channel.union.RedDotCallback
import g.channel.union.RedDotInfo

class RedDotService : IReddotService {

    companion object {
        // 接口请求间隔时间 1 分钟
        private var MIN_REFRESH_INTERNAL_TIME = 1 * 60 * 1000

        fun getMinRefreshInternalTime(): Int {
            return MIN_REFRESH_INTERNAL_TIME
        }
    }

    /**
     * 0 means there has been no successful fetch yet, which forces the next refresh.
     */
    private var mLastRefreshTime: Long = 0
    /**
     * User id from the last successful fetch; a different current user forces a fetch even inside
     * the interval.
     */
    private var mLastRefreshUserId: Long = -1
    /**
     * Filled lazily by getLiveData, so observers and notifiers of one type share one instance.
     */
    private val mLiveDataMap = mutableMapOf<Int, MutableLiveData<RedDotInfo>>()

    /**
     * Last successful server list; it is replayed on failure, on null data and on every refresh
     * call.
     */
    private var mLastRefreshReddotBean = mutableListOf<ReddotBean.ReddotItem>()
    private val retrofit =
        (ServiceManager.get().getService(IRetrofitService::class.java) as IRetrofitService).getRetrofit(
            ChannelConstants.GSDK_SERVER_URL
        )
    /**
     * Null when getRetrofit returns null; refreshReddot then skips the network and only replays
     * the cache.
     */
    private var api = retrofit?.create(ReddotApi::class.java)
    private var accountService: ITTAccountService? = null

    init {
        val customerService =
            ServiceManager.get().getService(ICustomerService::class.java) as ICustomerService?
        customerService?.registerRedDotCallback(object : RedDotCallback {
            override fun onUnreadCountChanged(unReadCount: Int) {
                notifyReddot(64, unReadCount) // 客服未读消息
            }
        })
        accountService = ServiceManager.get().getService(ITTAccountService::class.java)
    }


    private fun getLiveDataList(arr: IntArray): MutableList<MutableLiveData<RedDotInfo>> {
        val list = mutableListOf<MutableLiveData<RedDotInfo>>()
        arr.forEach { list.add(getLiveData(it)) }
        return list

    }

    /**
     * The instance is stored on the first request for a type, so a value posted before anyone
     * observes is kept for later observers.
     */
    private fun getLiveData(type: Int): MutableLiveData<RedDotInfo> {
        var liveData = mLiveDataMap[type]
        if (liveData == null) {
            liveData = MutableLiveData()
            mLiveDataMap[type] = liveData
        }
        return liveData
    }

    override fun refreshReddot() {
        refreshReddot(false)
    }

    /**
     * Example: if the last success was 30,000 ms ago for the same user, no request is made and
     * only the cache and type 128 are republished. At 61,000 ms a request is enqueued.
     */
    override fun refreshReddot(immediately: Boolean) {
        val time = mLastRefreshTime
        val expire = System.currentTimeMillis() - time > MIN_REFRESH_INTERNAL_TIME
        if (immediately || time <= 0 || GameSdkConfig.getsUserId() != mLastRefreshUserId || expire) { // 接口请求间隔为 1分钟
            // The request is asynchronous, so the cache replay below runs first and the response
            // posts again later.
            api?.getReddot()?.enqueue(object : Callback<ReddotBean?> {
                override fun onFailure(call: Call<ReddotBean?>?, t: Throwable?) {
                    Log.w("RedDotService", "refresh reddot fail", t)
                    updateReddot(mLastRefreshReddotBean)
                }

                override fun onResponse(
                    call: Call<ReddotBean?>?,
                    response: SsResponse<ReddotBean?>?
                ) {
                    val body = response?.body()
                    // Time and user are recorded only for a non-null list, so a failed or empty
                    // response leaves the interval measured from the last successful fetch.
                    val reddotList = body?.data?.rpList?.also {
                        updateReddot(it)
                        mLastRefreshReddotBean = it
                        mLastRefreshUserId = GameSdkConfig.getsUserId()
                        mLastRefreshTime = System.currentTimeMillis()
                    }
                    if (reddotList == null) {
                        Log.w("RedDotService", "reddot data is null")
                        updateReddot(mLastRefreshReddotBean)
                    }
                }
            })
        }
        // Runs on every call, throttled or not, so observers get cached state without waiting.
        updateReddot(mLastRefreshReddotBean)

        // Type 128 is 1 while the user is unverified and 0 once verified.
        if (!GameSdkConfig.getsIsVerify()) { //  根据 isVerify 处理 实名信息 是否有待修改项  红点
            notifyReddot(128, 1)
        } else {
            notifyReddot(128, 0)
        }
    }

    /**
     * For types 32 and 16, stores a read time keyed by getUserIdMd5 and clears the dot at once.
     * updateReddot shows the dot again only when a server timestamp is newer than the stored time.
     * Other types are ignored.
     */
    override fun onReddotRead(reddotType: Int) {
        when (reddotType) {
            32 -> { // 隐私政策
                PolicyReadTimeStore.setPrivacyPolicyReadTime(accountService?.getUserIdMd5())
                getLiveData(reddotType).postValue(RedDotInfo(reddotType, 0))
            }
            16 -> { // 用户协议
                PolicyReadTimeStore.setUserPolicyReadTime(accountService?.getUserIdMd5())
                getLiveData(reddotType).postValue(RedDotInfo(reddotType, 0))
            }
        }
    }

    override fun getReddotLiveDataList(vararg type: Int): MutableList<MutableLiveData<RedDotInfo>> {
        return getLiveDataList(type)
    }

    /**
     * Every requested type's LiveData gets the same observer. The unforced refresh still obeys the
     * one-minute throttle.
     */
    override fun observerReddot(
        lifecycleOwner: LifecycleOwner,
        observer: Observer<RedDotInfo>,
        vararg type: Int
    ) {
        val liveDataList = getLiveDataList(type)
        liveDataList.forEach { it.observe(lifecycleOwner, observer) }
        // 观察时  触发请求更新数据
        refreshReddot()
    }

    /**
     * RP_TYPE_1 sets type 2 to 1. RP_TYPE_2 and RP_TYPE_3 set types 4 and 8 to 1 only when
     * isPersonalInfoUpdateFromApi is true, otherwise to 0. RP_TYPE_5 and RP_TYPE_4 set types 32
     * and 16 to 1 when the stored read time is older, but never to 0 here. Other item types are
     * ignored.
     */
    private fun updateReddot(list: MutableList<ReddotBean.ReddotItem>) {
        list.forEach {
            if (it.rpType == ReddotBean.ReddotItem.RP_TYPE_1) {
                notifyReddot(2, 1) // note: 防沉迷信息修改
            } else if (it.rpType == ReddotBean.ReddotItem.RP_TYPE_2) { // 有待修改项 红点
                if (accountService?.isPersonalInfoUpdateFromApi() == true) {
                    notifyReddot(4, 1)  // note: 开发者提审了实名信息
                } else {
                    notifyReddot(4, 0)
                }
            } else if (it.rpType == ReddotBean.ReddotItem.RP_TYPE_3) {  // 有待修改项 红点
                if (accountService?.isPersonalInfoUpdateFromApi() == true) {
                    notifyReddot(8, 1)
                } else {
                    notifyReddot(8, 0)
                }
            } else if (it.rpType == ReddotBean.ReddotItem.RP_TYPE_5) { // 隐私协议有更新时
                val localTime = PolicyReadTimeStore.getPrivacyPolicyReadTime(accountService?.getUserIdMd5())
                // Example: stored time 1000 and item timestamp 1500 set the dot. Once the stored
                // time is 1500 or later, the same item leaves it alone.
                if (localTime < it.timestamp) {
                    notifyReddot(32, 1)
                }
            } else if (it.rpType == ReddotBean.ReddotItem.RP_TYPE_4) { // 用户协议有更新时
                val localTime = PolicyReadTimeStore.getUserPolicyReadTime(accountService?.getUserIdMd5())
                if (localTime < it.timestamp) {
                    notifyReddot(16, 1)
                }
            }
        }
    }

    /**
     * postValue lets network and callback threads update; several posts before the main thread
     * runs can collapse into the last value.
     */
    private fun notifyReddot(reddotType: Int, reddotCount: Int) {
        getLiveData(reddotType).postValue(RedDotInfo(reddotType, reddotCount))
    }

    /**
     * Existing observers stop receiving updates, because later notifications create new LiveData
     * instances. mLastRefreshTime is kept, so an unforced refresh inside the interval republishes
     * an empty list.
     */
    override fun clearReddotCache() {
        mLiveDataMap.clear()
        mLastRefreshReddotBean.clear()
    }
}
