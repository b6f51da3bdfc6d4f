/*
 * Describes a recharge request: a requestSn string, totalBytecoinAmount and an optional access
 * token, added to the base amount and channel. The parcel constructor and writeToParcel handle the
 * base fields through super first, then these three in a fixed sequence.
 */
package com.bytedance.ralrino.module.paycore.builder

import android.os.Parcel
import android.os.Parcelable

class RechargeRequestParams: BaseRequestParams {
    var requestSn: String;
    var totalBytecoinAmount: Int = 0;
    var mobileAccessToken: String? = null;

    /**
     * Leaves mobileAccessToken null. In both constructors, payChannel and paySubway keep the base
     * defaults.
     */
    constructor(requestSn: String, amount: Int, totalBytecoinAmount: Int) : super(amount) {
        this.requestSn = requestSn
        this.totalBytecoinAmount = totalBytecoinAmount
    }

    constructor(requestSn: String, amount: Int, totalBytecoinAmount: Int, mobileAccessToken: String?) : super(amount) {
        this.requestSn = requestSn
        this.totalBytecoinAmount = totalBytecoinAmount
        this.mobileAccessToken = mobileAccessToken
    }

    /**
     * Read order must mirror writeToParcel: amount, payChannel and paySubway from the base class,
     * then requestSn, totalBytecoinAmount, mobileAccessToken. Reading an int where a string was
     * written misaligns every later field.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // The !! throws if the parcel holds null here. writeToParcel writes the non-null
        // requestSn, so a parcel written by this class passes.
        requestSn = parcel.readString()!!
        totalBytecoinAmount = parcel.readInt()
        mobileAccessToken = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(requestSn)
        parcel.writeInt(totalBytecoinAmount)
        parcel.writeString(mobileAccessToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RechargeRequestParams> {
        override fun createFromParcel(parcel: Parcel): RechargeRequestParams {
            return RechargeRequestParams(parcel)
        }

        override fun newArray(size: Int): Array<RechargeRequestParams?> {
            return arrayOfNulls(size)
        }
    }
}
