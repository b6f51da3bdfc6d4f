/*
 * A Gson-mapped envelope that adds a generic data payload to BaseResponse.
 */
package g.channel.union

import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse
import com.google.gson.annotations.SerializedName

class DataResponse<T>: BaseResponse() {
    @SerializedName("data")
    @JvmField
    var data: T? = null
}
