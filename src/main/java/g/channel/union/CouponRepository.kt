/*
 * Fetches the user's coupon list through a Retrofit API built on the SDK server URL, and returns
 * the call's LiveData so callers observe the response themselves.
 */
package g.channel.union

import android.arch.lifecycle.LiveData

import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ugame.framework.module.network.IRetrofitService
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ralrino.module.drawer.api.CouponsApi
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants

class CouponRepository {

    /**
     * Resolved from the service registry once, when the repository is constructed.
     */
    private val couponsApi: CouponsApi = ServiceManager.get().getService(IRetrofitService::class.java).getRetrofit(ChannelConstants.GSDK_SERVER_URL).create(CouponsApi::class.java)

    /**
     * Both arguments are passed to the API unchanged, including a null isGlobal.
     */
    fun getCoupons(status: Int, isGlobal: Boolean?): LiveData<ApiResponse<DataResponse<CouponsListResponse>>> {

        return couponsApi.getMyCouponsList(status, isGlobal)
    }

}
