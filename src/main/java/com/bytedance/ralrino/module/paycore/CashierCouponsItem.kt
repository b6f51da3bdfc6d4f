/*
 * Describes one checkout coupon as Gson decodes it from the JSON keys in @SerializedName: its
 * type, threshold and reduction, validity window, status, and several order and coin-deduction
 * amounts. It is Parcelable for passing between Android components and also Serializable.
 * writeToParcel writes all seventeen fields in declaration order and the Parcel constructor reads
 * them back in that same order, so any added, removed or reordered field must change both.
 */
package com.bytedance.ralrino.module.paycore

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class CashierCouponsItem(
    @SerializedName("coupon_id")
    val id: Long,
    @SerializedName("coupon_name")
    val couponsName: String,
    @SerializedName("coupon_type")
    val couponsType: Int,
    @SerializedName("threshold_amount")
    val thresholdAmount: Long,
    @SerializedName("reduce_amount")
    val reduceAmount: Long,
    @SerializedName("discount_rate")
    val discountRate: String,
    @SerializedName("discount_limit_amount")
    val discountLimitAmount: Long,
    @SerializedName("valid_start_time")
    val validStartTime: Long,
    @SerializedName("valid_end_time")
    val validEndTime: Long,

    @SerializedName("status")
    var status: Int,
    @SerializedName("usable")
    val usable: Int,
    @SerializedName("total_amount")
    var totalAmount: Long,
    @SerializedName("actual_amount")
    var actualAmount: Long,
    @SerializedName("coupon_amount")
    var couponsAmount: Long,

    @SerializedName("actual_amount_with_bytecoin")
    var actualAmountWithCoins: Long,
    @SerializedName("bytecoin_deduction_amount")
    var coinsDeductionAmount: Long,
    @SerializedName("total_deduction_amount")
    var totalDeductionAmount: Long
) : Parcelable, Serializable {
    /**
     * Serves both as the Parcelable CREATOR and as the holder of the couponsType constants.
     */
    companion object CREATOR : Parcelable.Creator<CashierCouponsItem> {
        /**
         * Constants for couponsType values; neither constructor checks the Int it receives against
         * them.
         */
        const val COUPONS_TYPE_DISCOUNT = 1
        const val COUPONS_TYPE_MINUS = 2
        const val COUPONS_TYPE_SPECIAL_MINUS = 3

        override fun createFromParcel(parcel: Parcel): CashierCouponsItem {
            return CashierCouponsItem(parcel)
        }

        override fun newArray(size: Int): Array<CashierCouponsItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * discountRate is read as a String, not a number, and each readString()!! throws if the parcel
     * holds null at that position.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong()
    )

    /**
     * A write/read mismatch shifts every later value; for example, swapping status and usable here
     * would silently exchange them, since both are Ints.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(couponsName)
        parcel.writeInt(couponsType)
        parcel.writeLong(thresholdAmount)
        parcel.writeLong(reduceAmount)
        parcel.writeString(discountRate)
        parcel.writeLong(discountLimitAmount)
        parcel.writeLong(validStartTime)
        parcel.writeLong(validEndTime)
        parcel.writeInt(status)
        parcel.writeInt(usable)
        parcel.writeLong(totalAmount)
        parcel.writeLong(actualAmount)
        parcel.writeLong(couponsAmount)
        parcel.writeLong(actualAmountWithCoins)
        parcel.writeLong(coinsDeductionAmount)
        parcel.writeLong(totalDeductionAmount)
    }

    /**
     * Zero signals that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
