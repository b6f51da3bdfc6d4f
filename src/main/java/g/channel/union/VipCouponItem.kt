/*
 * Serializable Gson model of one coupon entry, covering its ids, texts, collection status,
 * validity window, discount rule and target game. Amounts are in cents and ratios in percent, so a
 * threshold of 10000 with breakDenomination 2000 reads as 20.00 off a minimum of 100.00. Which
 * validity fields apply depends on validityPeriodType: the fixed type uses validBeginTime and
 * validEndTime as second timestamps, and the relative type uses validPeriod counted from
 * collection. status is a var, so a shown item can be updated in place after collecting. isLast
 * and isFirstShow have no serialized name and are mapped by their own field names, defaulting to
 * false when the item is built in Kotlin.
 */
package g.channel.union

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 乐享优惠券条目信息
 */
data class VipCouponItem(
    /**
     * 券ID
     */
    @SerializedName("id")
    val id: Long,

    /**
     * 活动ID
     */
    @SerializedName("activity_id")
    val activityId: Long,

    /**
     * 优惠券标题
     */
    @SerializedName("title")
    val title: String?,

    /**
     * 优惠券描述
     */
    @SerializedName("description")
    val description: String?,

    /**
     * 领取情况
     */
    @SerializedName("status")
    var status: Int,

    /**
     * 有效时间类型
     */
    @SerializedName("validity_period_type")
    val validityPeriodType: Int,

    /**
     * 有效期开始时间，时间戳，秒
     */
    @SerializedName("valid_begin_time")
    val validBeginTime: Int,

    /**
     * 有效期结束时间
     */
    @SerializedName("valid_end_time")
    val validEndTime: Int,

    /**
     * 有效期间，相对有效期类型时使用
     */
    @SerializedName("valid_period")
    val validPeriod: Int,

    /**
     * 优惠券类型，0: 无 1：满赠 2：满折 3：满减
     */
    @SerializedName("discount_type")
    val discountType: Int,

    /**
     * 优惠门槛（单位：分）
     */
    @SerializedName("threshold")
    val threshold: Int,

    /**
     * 面额（单位：分）
     */
    @SerializedName("break_denomination")
    val breakDenomination: Int,

    /**
     * 比例优惠（单位：百分比）
     */
    @SerializedName("ratio_denomination")
    val ratioDenomination: Int,

    /**
     * 优惠券总数
     */
    @SerializedName("total")
    val total: Int,

    /**
     * 是否单个领取（1单个领取，0多个领取）
     */
    @SerializedName("has_only_one_app_id")
    val hasOnlyOneAppId: Int,

    /**
     * 优惠券适用的CP id
     */
    @SerializedName("app_id")
    val appId: Int,

    /**
     * 游戏下载地址
     */
    @SerializedName("download_url")
    val downloadUrl: String?,

    /**
     * 游戏包名
     */
    @SerializedName("package_name")
    val packageName: String?,

    /**
     * 游戏名
     */
    @SerializedName("game_name")
    val gameName: String,

    var isLast: Boolean = false,
    var isFirstShow: Boolean = false,
) : Serializable {

    /**
     * Plain Int codes that are compared against the fields: statuses 1 to 5 for status, 1 and 2
     * for validityPeriodType, and 1 to 3 for discountType. A discountType of 0, which the field
     * doc lists as none, has no constant here.
     */
    companion object {
        /**
         * 领取状态，未领取
         */
        const val STATUS_UNCOLLECTED = 1

        /**
         * 领取状态，已领取
         */
        const val STATUS_COLLECTED = 2

        /**
         * 领取状态，已使用
         */
        const val STATUS_USED = 3

        /**
         * 领取状态，不可用（优惠券配置问题所致）
         */
        const val STATUS_UNAVAILABLE = 4

        /**
         * 领取状态，已过期
         */
        const val STATUS_EXPIRED = 5

        /**
         * 券有效期类型：固定有效期
         */
        const val VALIDITY_TYPE_FIXED = 1

        /**
         * 券有效期类型：相对有效期，即领取券后一段时间内有效
         */
        const val VALIDITY_TYPE_RELATIVE = 2

        /**
         * 券类型：满赠
         */
        const val DISCOUNT_TYPE_AMOUNT = 1


        /**
         * 券类型：满折
         */
        const val DISCOUNT_TYPE_RATIO = 2

        /**
         * 券类型：满减
         */
        const val DISCOUNT_TYPE_BREAK = 3
    }
}
