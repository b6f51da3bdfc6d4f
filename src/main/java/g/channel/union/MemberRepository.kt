/*
 * Fetches the current user's member information through a Retrofit interface built against the
 * channel server URL from the service registry.
 */
package g.channel.union

import android.arch.lifecycle.LiveData

import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ugame.framework.module.network.IRetrofitService
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.sdk.module.account.api.bean.MemberInfo
import com.bytedance.ugame.sdk.module.account.personal.api.MemberApi
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants

class MemberRepository {

    /**
     * Built once, when the repository is constructed.
     */
    private val memberApi = ServiceManager.get()
        .getService(IRetrofitService::class.java)
        .getRetrofit(ChannelConstants.GSDK_SERVER_URL).create(MemberApi::class.java)

    /**
     * 获取用户会员信息
     */
    fun getMemberInfo(): LiveData<ApiResponse<DataResponse<MemberInfo>>> {
        // Returns the API's LiveData unchanged; nothing is cached, so each call asks the API
        // again.
        return memberApi.getMemberInfo()
    }
}
