/*
 * Describes one gift package as parsed by Gson from server JSON, with each field mapped by its
 * serialized name, plus three client-only flags (isLast, actionClickable, isFirstShow) that keep
 * their defaults unless set by the caller. The boolean getters derive the display state from the
 * mutable status and quantity fields, so updating either one changes the result without rebuilding
 * the object. @Keep preserves the member names that Gson's reflection relies on when code is
 * shrunk. Serializable lets the whole item, including its PropItem list, go through Java
 * serialization.
 */
package com.bytedance.ralrino.module.drawer.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * @Description：礼包item
 */
@Keep
data class GiftItem(
        //礼包id
        @SerializedName("gift_id") val id: Int,
        //应用id
        @SerializedName("app_id") val appId: Int,
        //领取权重
        @SerializedName("weights") val weights: Int,
        //礼包内容
        @SerializedName("content") val content: String,
        //礼包名称
        @SerializedName("title") val title: String,
        //礼包使用说明
        @SerializedName("usage_method") val usageMethodDesc: String,
        //礼包使用范围
        @SerializedName("usage_scope") val usageScopeDesc: String,
        //礼包icon
        @SerializedName("icon") val iconUrl: String,
        //礼包类型
        @SerializedName("gift_type") val giftType: Int,
        //礼包开始领取时间
        @SerializedName("begin_time") val beginTime: Int,
        //礼包失效时间
        @SerializedName("expire_time") val expireTime: Int,
        //礼包状态
        @SerializedName("status") var status: Int,
        //礼包剩余库存量
        @SerializedName("quantity") var quantity: Int,
        //领取礼包时间
        @SerializedName("get_gift_time") val getGiftTime: Int,
        //礼包上架时间
        @SerializedName("online_time") val onlineTime: Int,
        //礼包属性列表
        @SerializedName("props") val props: List<PropItem>,
        //礼包CDKey
        @SerializedName("cdkey") var cdKey: String,
        //游戏名称
        @SerializedName("game_name") var gameName: String?,
        //游戏短链
        @SerializedName("station_url") var stationUrl: String?,
        //游戏下载地址
        @SerializedName("download_url") var downloadUrl: String?,
        //游戏包名
        @SerializedName("package_name") var packageName: String?,
        /**
         * 以下属性为业务逻辑必须地
         * 和服务器数据无关
         */
        //是否为最后一项
        var isLast: Boolean = false,
        //是否可以操作
        var actionClickable: Boolean = true,
        //是否为第一次展示
        var isFirstShow: Boolean = false
) : Serializable {
    //礼包已被领取
    val isCollected: Boolean get() = status == STATUS_COLLECTED

    //礼包已被使用
    val isUsed: Boolean get() = status == STATUS_USED

    //礼包已被领取完，抢光了兄弟
    val isOutOfStock: Boolean get() = status == STATUS_UNCOLLECTED && quantity <= 0

    //礼包已过期
    val isExpired: Boolean get() = status == STATUS_EXPIRED

    //礼包不可用
    val isUnavailable: Boolean get() = status == STATUS_UNAVAILABLE

    //礼包未领取
    val isUnCollected: Boolean get() = status == STATUS_UNCOLLECTED && quantity > 0

    /**
     * These are the codes that status is compared against. STATUS_UNCOLLECTED is split by
     * quantity: status 0 with quantity 0 makes isOutOfStock true, and status 0 with quantity 3
     * makes isUnCollected true. Any status outside 0–4 leaves every derived flag false.
     */
    companion object {
        //未领取
        const val STATUS_UNCOLLECTED = 0

        //已领取
        const val STATUS_COLLECTED = 1

        //已使用
        const val STATUS_USED = 2

        //已过期
        const val STATUS_EXPIRED = 3

        //不可用
        const val STATUS_UNAVAILABLE = 4

    }
}
