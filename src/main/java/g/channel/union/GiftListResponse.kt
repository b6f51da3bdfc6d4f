/*
 * Gson-mapped response whose data holds one page of gift items from gift_list and the total page
 * count from page_total.
 */
package g.channel.union

import com.bytedance.ralrino.module.drawer.bean.GiftItem
import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse
import com.google.gson.annotations.SerializedName

class GiftListResponse : BaseResponse() {
    @SerializedName("data")
    var data: Data? = null

    data class Data(
        @SerializedName("gift_list") val giftItemList: List<GiftItem>,
        @SerializedName("page_total") val pageCount: Int
    )
}
