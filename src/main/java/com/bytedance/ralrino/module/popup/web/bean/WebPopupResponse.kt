/*
 * Top-level body of the popup list call, where the JSON data array becomes per-type groups
 * alongside BaseResponse's fields.
 */
package com.bytedance.ralrino.module.popup.web.bean

import android.support.annotation.Keep
import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class WebPopupResponse(
    @SerializedName("data") val list: List<WebPopupList>
) : BaseResponse(), Serializable
