/*
 * Gson model for a paged coupon-list reply, adding to the base response a nullable data block with
 * coupon items and the page total.
 */
package g.channel.union

import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse
import com.google.gson.annotations.SerializedName

class CouponListResponse : BaseResponse() {
    @SerializedName("data")
    var data: Data? = null

    data class Data(
        @SerializedName("coupon_list")
        val couponItemList: List<VipCouponItem>,

        @SerializedName("page_total")
        val pageCount: Int
    )
}
