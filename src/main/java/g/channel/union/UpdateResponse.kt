/*
 * Gson model of the update-check response: the base fields plus a data object whose download_url,
 * when non-blank, signals that an update is available.
 */
package g.channel.union

import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse
import com.google.gson.annotations.SerializedName

class UpdateResponse : BaseResponse() {
    @SerializedName("data")
    var data: UpdateData? = null

    class UpdateData {
        @SerializedName("download_url")
        var downloadUrl: String? = null
    }
}
