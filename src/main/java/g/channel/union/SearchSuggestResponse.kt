/*
 * Gson model for search suggestions that adds to the base response a nullable list of entries,
 * each with a nullable game name and a numeric app id.
 */
package g.channel.union

import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse
import com.google.gson.annotations.SerializedName

class SearchSuggestResponse : BaseResponse() {
    @SerializedName("data")
    var data: ArrayList<SearchSuggest>? = null
    data class SearchSuggest(
        //游戏名
        @SerializedName("name")
        val name: String?,

        //游戏id
        @SerializedName("appid")
        val appId : Int
    )

}
