/*
 * Gson-mapped response that carries an optional coupon detail under the "data" key.
 */
package g.channel.union

import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse
import com.google.gson.annotations.SerializedName

class CouponDetailResponse : BaseResponse() {
    @SerializedName("data")
    var data: CouponDetail? = null
}
