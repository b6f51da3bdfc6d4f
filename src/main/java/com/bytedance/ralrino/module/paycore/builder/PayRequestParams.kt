/*
 * Carries the order data for a product payment on top of the base amount and channel, checks it
 * before a unified order is placed, and passes it between Android components as a Parcel.
 * Validation is split in two: isUnifiedOrderParamValid checks that the required fields are
 * present, and three length checks measure UTF-8 bytes through getStringByte. writeToParcel calls
 * the base writer first and appends its own fields, and the parcel constructor reads them back in
 * that same sequence, so the two must change together.
 */
package com.bytedance.ralrino.module.paycore.builder

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.bytedance.ralrino.module.paycore.BenefitsData

class PayRequestParams: BaseRequestParams {
    var cpOrderId: String;
    var productId: String;
    var productName: String;
    var productDesc: String;
    var callbackUrl: String? = null;
    var extraInfo: String? = null;
    var sdkOpenId: String? = null;
    var mobileAccessToken: String? = null;
    /**
     * Starts at -1. Neither public constructor sets it or useCoins, so both keep these defaults
     * unless they are assigned later or restored from a parcel.
     */
    var selectedCouponsIndex: Int = -1;
    var useCoins: Boolean = false;
    var benefitsData: BenefitsData? = null;

    /**
     * These are byte limits, not character limits: each one is compared against the result of
     * getStringByte.
     */
    private val OUT_TRADE_NO_MAX_LEN: Int = 80
    private val PRODUCT_NAME_MAX_LEN: Int = 100
    private val PRODUCT_ID_MAX_LEN: Int = 80

    /**
     * Must read in exactly the order writeToParcel writes: amount, payChannel and paySubway from
     * the base class, then the eight strings, then benefitsData, then selectedCouponsIndex and
     * useCoins. Changing only one side shifts every later field.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // The !! throws if null is stored at this position. writeToParcel always writes these four
        // non-null properties as non-null strings, so a parcel from this class passes.
        cpOrderId = parcel.readString()!!
        productId = parcel.readString()!!
        productName = parcel.readString()!!
        productDesc = parcel.readString()!!
        callbackUrl = parcel.readString()
        extraInfo = parcel.readString()
        sdkOpenId = parcel.readString()
        mobileAccessToken = parcel.readString()
        benefitsData = parcel.readParcelable(BenefitsData::class.java.classLoader)
        selectedCouponsIndex = parcel.readInt()
        useCoins = parcel.readInt() != 0
    }

    constructor(cpOrderId: String, amount: Int, productId: String, productName: String, productDesc: String,
                callbackUrl: String?, extraInfo: String?, sdkOpenId: String?, mobileAccessToken: String?, benefitsData: BenefitsData?)
            : super(amount) {
        this.cpOrderId = cpOrderId
        this.productId = productId
        this.productName = productName
        this.productDesc = productDesc
        this.callbackUrl = callbackUrl
        this.extraInfo = extraInfo
        this.sdkOpenId = sdkOpenId
        this.mobileAccessToken = mobileAccessToken
        this.benefitsData = benefitsData
    }

    /**
     * True only when amount is positive and all four required strings are non-empty.
     * TextUtils.isEmpty treats null and "" alike, and an amount of 0 fails whatever the strings
     * hold.
     */
    fun isUnifiedOrderParamValid(): Boolean {
        return (amount > 0
                && !TextUtils.isEmpty(cpOrderId)
                && !TextUtils.isEmpty(productId)
                && !TextUtils.isEmpty(productName)
                && !TextUtils.isEmpty(productDesc))
    }

    /**
     * Counts bytes, so 41 two-byte characters such as "é" give 82 bytes and exceed the limit of
     * 80, although the string is only 41 characters long.
     */
    fun isCpOrderIdTooLong(): Boolean {
        if (null !== cpOrderId) {
            return getStringByte(cpOrderId) > OUT_TRADE_NO_MAX_LEN
        }
        return false
    }

    // Length of the string in UTF-8 bytes
    private fun getStringByte(string: String?): Int {
        if (null !== string) {
            val bytes = string.toByteArray()
            return bytes.size
        }
        return 0
    }

    fun isProductNameTooLong(): Boolean {
        if (null !== productName) {
            return getStringByte(productName) > PRODUCT_NAME_MAX_LEN
        }
        return false
    }

    fun isProductIdTooLong(): Boolean {
        if (null !== productId) {
            return getStringByte(productId) > PRODUCT_ID_MAX_LEN
        }
        return false
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(cpOrderId)
        parcel.writeString(productId)
        parcel.writeString(productName)
        parcel.writeString(productDesc)
        parcel.writeString(callbackUrl)
        parcel.writeString(extraInfo)
        parcel.writeString(sdkOpenId)
        parcel.writeString(mobileAccessToken)
        parcel.writeParcelable(benefitsData, flags)
        parcel.writeInt(selectedCouponsIndex)
        // Stored as 1 or 0 because the parcel constructor reads it back with readInt() != 0.
        parcel.writeInt(if (useCoins) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PayRequestParams> {
        override fun createFromParcel(parcel: Parcel): PayRequestParams {
            return PayRequestParams(parcel)
        }

        override fun newArray(size: Int): Array<PayRequestParams?> {
            return arrayOfNulls(size)
        }
    }
}
