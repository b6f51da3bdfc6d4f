/*
 * One popup entry parsed by Gson from snake_case JSON keys, with priority, type, show rule, page
 * address and time window. It is Serializable, so it can be written with Java serialization.
 */
package com.bytedance.ralrino.module.popup.web.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class WebPopupItem(
    @SerializedName("popups_id") val id: Long,
    @SerializedName("priority") val priority: Int,
    @SerializedName("popups_type") val popupType: Int,
    @SerializedName("show_type") val showType: Int,
    @SerializedName("page_url") val pageUrl: String,
    @SerializedName("start_time") val startTime: Long,
    @SerializedName("expire_time") val expireTime: Long
) : Serializable {
    /**
     * Integer codes that the show_type field is expected to hold.
     */
    companion object {

        // 显示一次
        const val SHOW_TYPE_ONCE: Int = 0
        // 每天显示
        const val SHOW_TYPE_EVERYDAY: Int = 1
        // 开机显示
        const val SHOW_TYPE_BOOT: Int = 2
    }
}
