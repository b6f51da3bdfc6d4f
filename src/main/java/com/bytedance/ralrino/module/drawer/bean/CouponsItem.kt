/*
 * Holds one coupon as read from JSON, with each property bound to its snake_case key through
 * SerializedName, and implements Serializable so instances can go through Java serialization. The
 * companion holds the numeric codes that callers compare against couponsType and status.
 */
package com.bytedance.ralrino.module.drawer.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Keep stops code shrinking from removing or renaming this class, and Gson fills its properties by
 * the annotated keys.
 */
@Keep
data class CouponsItem(
    @SerializedName("coupon_id") val id: String,//优惠券id
    @SerializedName("coupon_type") val couponsType: Int,//优惠券类型 1：折扣券 2:满减券 3:特殊满减券
    @SerializedName("threshold_amount") val thresholdAmount: Long,//满减券的门槛金额
    @SerializedName("reduce_amount") val reduceAmount: Long,//满减券的减免金额
    @SerializedName("discount_rate") val discountRate: String,//折扣券折扣
    @SerializedName("discount_limit_amount") val discountLimitAmount: Long,//折扣券的优惠限额
    @SerializedName("valid_start_time") val validStartTime: Long,//拥有券的开始时间
    @SerializedName("valid_end_time") val validEndTime: Long,//拥有券的结束时间
    @SerializedName("consumed_time") val consumedTime: Long,//券被消耗的时间
    @SerializedName("status") var status: Int,//优惠券当前的状态 0：可用，1：冻结，2：已使用， 3：已过期
    @SerializedName("use_type") var useType: Int,//优惠券生效方式
    @SerializedName("coupon_name") val couponsName: String,
    @SerializedName("batch_id") val batchId: Long,      //批次id
    @SerializedName("activity_id") val activityId: Long, //发券活动id
    @SerializedName("send_type") val sendType: Int       //发券类型
) : Serializable {
    companion object CouponsTypeCompanion {
        /**
         * The type codes are private vars exposed only through the getters below, which return 1,
         * 2 and 3.
         */
        private var COUPONS_TYPE_DISCOUNT = 1
        private var COUPONS_TYPE_MINUS = 2
        private var COUPONS_TYPE_SPECIAL_MINUS = 3
        /**
         * These compile-time constants match the status codes; status is a var, so it can be
         * changed after parsing.
         */
        const val STATUS_AVAILABLE: Int = 0
        const val STATUS_FROZEN: Int = 1
        const val STATUS_USED: Int = 2
        const val STATUS_EXPIRED: Int = 3
        fun getCouponsTypeDiscount(): Int {
            return COUPONS_TYPE_DISCOUNT
        }
        fun getCouponsTypeMinus(): Int {
            return COUPONS_TYPE_MINUS
        }
        fun getCouponsTypeSpecialMinus(): Int {
            return COUPONS_TYPE_SPECIAL_MINUS
        }

    }
}
