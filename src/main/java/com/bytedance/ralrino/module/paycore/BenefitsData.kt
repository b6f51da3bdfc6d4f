/*
 * Carries a coupon list and two coin-related amounts decoded by Gson from the JSON keys in
 * @SerializedName. It also passes between Android components as a Parcelable, and its Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.bytedance.ralrino.module.paycore

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BenefitsData(
    @SerializedName("user_coupons")
    val userCouponsList: ArrayList<CashierCouponsItem>,
    @SerializedName("actual_amount_with_bytecoin")
    val actualAmountWithCoins: Long,
    @SerializedName("bytecoin_deduction_amount")
    val coinsDeductionAmount: Long
) : Parcelable {
    /**
     * Reads the list first, then the two longs; the !! throws if the parcel yields no list.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(CashierCouponsItem)!!,
        parcel.readLong(),
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.writeTypedList(userCouponsList)
        parcel?.writeLong(actualAmountWithCoins)
        parcel?.writeLong(coinsDeductionAmount)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds it.
     */
    companion object CREATOR : Parcelable.Creator<BenefitsData> {
        override fun createFromParcel(parcel: Parcel): BenefitsData {
            return BenefitsData(parcel)
        }

        override fun newArray(size: Int): Array<BenefitsData?> {
            return arrayOfNulls(size)
        }
    }
}
