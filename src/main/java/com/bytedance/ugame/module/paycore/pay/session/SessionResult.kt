/*
 * Holds one payment outcome as an integer code plus an optional message, filled by mapping either
 * a WeChat status response or an Alipay result (object or map) onto shared codes. It is
 * Parcelable; the parcel constructor and writeToParcel share an int-then-string order.
 */
package com.bytedance.ugame.module.paycore.pay.session

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.bytedance.ugame.module.paycore.bean.PayStatusResponse

import g.channel.union.AliPayResult

class SessionResult() : Parcelable {
    /**
     * Stays -1 until a parse method assigns a code, and a null Alipay input leaves it there.
     */
    var resultCode = -1
    var resultMsg: String? = null

    constructor(parcel: Parcel) : this() {
        resultCode = parcel.readInt()
        resultMsg = parcel.readString()
    }

    fun parseWxPayResult(status: PayStatusResponse.PayStatus) {
        // Branches are checked top-down, so a successful payment yields 0 even if timeout is also
        // set; status 1001 gives 1, and 1002 or 1003 give 3.
        resultCode = when {
            status.isPaySuccessful -> 0 // 支付成功
            status.isOrderCreateSuccess -> 2 // 订单创建成功
            status.isTimeout || status.status == 1001 -> 1
            status.status == 1002 || status.status == 1003 -> 3
            else -> 122
        }
    }

    fun parseAliPayResult(resultParser: AliPayResult?) {
        if (resultParser == null) {
            return
        }
        resultCode = when (resultParser.resultStatus) {
            "9000" -> 0
            "6001" -> 1
            else -> 3
        }
        resultMsg = resultParser.result
    }

    fun parseAliPayResult(aliPayResult: Map<String, String>?) {
        if (aliPayResult == null) {
            return
        }
        // Only the resultStatus and result keys are read. If resultStatus is absent, resultCode
        // keeps its prior value, and any status other than 9000 or 6001, even null, gives 3.
        for (key in aliPayResult.keys) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultCode = when (aliPayResult[key]) {
                    "9000" -> 0
                    "6001" -> 1
                    else -> 3
                }
            } else if (TextUtils.equals(key, "result")) {
                resultMsg = aliPayResult[key]
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(resultCode)
            writeString(resultMsg)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class SessionResultCreator : Parcelable.Creator<SessionResult> {
        override fun createFromParcel(parcel: Parcel): SessionResult {
            return SessionResult(parcel)
        }

        override fun newArray(size: Int): Array<SessionResult?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR = SessionResultCreator()
    }



}
