package g.channel.union

import com.bytedance.ralrino.module.drawer.bean.GiftItem
import com.google.gson.annotations.SerializedName

/**
 * 礼包详情响应实体
 * */
data class GiftListResponse2(
    @SerializedName("title")
    val title: String,

    @SerializedName("list")
    val giftItemList: List<GiftItem>,
)
