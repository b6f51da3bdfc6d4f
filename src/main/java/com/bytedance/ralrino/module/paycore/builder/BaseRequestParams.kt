/*
 * Holds the amount, payment channel and sub-channel shared by request types and writes them to a
 * Parcel as three ints. Subclasses extend the layout by calling super first and then appending
 * their own fields.
 */
package com.bytedance.ralrino.module.paycore.builder

import android.os.Parcel
import android.os.Parcelable

open class BaseRequestParams(): Parcelable {
    var amount: Int = 0
    var payChannel: Int = PAY_CHANNEL_WECHAT_PAY
    var paySubway: Int = PAY_SUBWAY_APP

    /**
     * Reads the three ints in the order writeToParcel writes them; subclass parcel constructors
     * run this first, so their own fields follow these.
     */
    constructor(parcel: Parcel) : this() {
        amount = parcel.readInt()
        payChannel = parcel.readInt()
        paySubway = parcel.readInt()
    }

    constructor(amount: Int) : this() {
        this.amount = amount
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(amount)
        parcel.writeInt(payChannel)
        parcel.writeInt(paySubway)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * True only for PAY_CHANNEL_WECHAT_PAY with PAY_SUBWAY_H5, or PAY_CHANNEL_ALIPAY with
     * PAY_SUBWAY_APP. The initial defaults (channel 1, subway 1) give false.
     */
    fun isPayChannelAvailable(): Boolean {
        return ((payChannel == PAY_CHANNEL_WECHAT_PAY && paySubway == PAY_SUBWAY_H5) ||
                (payChannel == PAY_CHANNEL_ALIPAY && paySubway == PAY_SUBWAY_APP))
    }

    companion object CREATOR : Parcelable.Creator<BaseRequestParams> {
        @JvmField var PAY_CHANNEL_WECHAT_PAY = 1
        @JvmField val PAY_CHANNEL_ALIPAY = 0
        @JvmField var PAY_SUBWAY_APP = 1
        @JvmField val PAY_SUBWAY_H5 = 0

        override fun createFromParcel(parcel: Parcel): BaseRequestParams {
            return BaseRequestParams(parcel)
        }

        override fun newArray(size: Int): Array<BaseRequestParams?> {
            return arrayOfNulls(size)
        }
    }
}
