/*
 * Gson-mapped response holding the user's coupons read from the "user_coupons" array.
 */
package g.channel.union

import com.bytedance.ralrino.module.drawer.bean.CouponsItem
import com.google.gson.annotations.SerializedName

data class CouponsListResponse(
    @SerializedName("user_coupons")
    val userCouponsList: List<CouponsItem>
)
