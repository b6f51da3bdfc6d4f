/*
 * A group of popup items that share one popups_type, taken from an element of the response's data
 * array.
 */
package com.bytedance.ralrino.module.popup.web.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class WebPopupList(
    @SerializedName("popups_type") val popupType: Int,
    @SerializedName("list") val list: List<WebPopupItem>
){
    /**
     * Codes for popupType.
     */
    companion object {

        // 公告
        const val POPUP_TYPE_ANNOUNCEMENT: Int = 0

        // 活动
        const val POPUP_TYPE_ACTIVITY: Int = 1
    }
}
