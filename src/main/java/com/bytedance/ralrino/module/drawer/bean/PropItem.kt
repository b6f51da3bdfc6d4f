package com.bytedance.ralrino.module.drawer.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * @Description：属性item
 */
@Keep
data class PropItem(
        //道具名称
        @SerializedName("name") val name: String,
        //道具数量
        @SerializedName("num") val num: Int,
        //道具图标
        @SerializedName("icon") val iconUrl: String
) : Serializable
