/*
 * Holds the final outcome of a pay request as a code, a message and extra info, and can be written
 * to and read from an Android Parcel. The companion defines the result code constants and acts as
 * the parcel creator. When no message is set, the resultMsg getter derives one from the code
 * through getMsgByErrorCode.
 */
package com.bytedance.ralrino.module.paycore

import android.os.Parcel
import android.os.Parcelable
import java.util.Collections

/**
 * 支付最终结果
 */
class PayResult : Parcelable {

    /**
     * 获取支付的结果码,错误码对应的含义参照 [PayResult]
     */
    /**
     * 设置支付的结果码,错误码对应的含义参照 [PayResult]
     */
    var resultCode = 104
    /**
     * 获取支付的额外信息
     */
    /**
     * 设置支付的额外信息
     */
    var extraInfo: Map<String, String> = Collections.emptyMap()
    /**
     * 获取支付的描述信息,为空时默认为 [getMsgByErrorCode]
     */
    /**
     * 设置支付的描述信息
     */
    var resultMsg: String? = null
        get() = if (field.isNullOrEmpty()) getMsgByErrorCode(
            resultCode
        ) else field

    /**
     * Named CREATOR so the Parcelable framework can find it; the constants below are the codes
     * that getMsgByErrorCode matches on.
     */
    companion object CREATOR : Parcelable.Creator<PayResult> {
        //支付结果
        const val PAY_RESULT_SUCCEED = 0
        const val PAY_RESULT_PROCESSING = 101
        const val PAY_RESULT_FAILED = 102
        const val PAY_RESULT_TIMEOUT = 103
        const val PAY_RESULT_CANCELED = 104

        //中间结果
        const val PAY_CHECKOUT_COUNTER_TRIGGER_FAILED = 105
        const val PAY_H5_TRIGGER_CALLBACK = 106
        const val PAY_H5_TRIGGER_FAILED = 107
        const val PAY_LOGIN_FAILURE = 108
        const val PAY_NETWORK_ERROR = 109
        const val PAY_PROGRESS_BAR_HIDE = 110
        const val PAY_PRE_ORDER_EXECUTE = 111
        const val PAY_REQUEST_PARAMS_ILLEGAL = 112
        const val PAY_INSUFFICIENT_BALANCE = 113
        const val PAY_H5_CALL_HOST_APP = 114

        //提现结果
        const val PAY_WITHDRAW_RESULT_SUCCEED = 200
        const val PAY_WITHDRAW_RESULT_PROCESSING = 201
        const val PAY_WITHDRAW_RESULT_FAILED = 202
        const val PAY_WITHDRAW_RESULT_CANCELED = 203

        //内部错误
        private var ERROR_NOT_LOGIN = -101

        override fun createFromParcel(parcel: Parcel): PayResult {
            return PayResult(parcel)
        }

        override fun newArray(size: Int): Array<PayResult?> {
            return arrayOfNulls(size)
        }

        /**
         * Reads and writes one value held in the companion, so a change is seen by all callers; it
         * starts at -101.
         */
        var errorNotLogin: Int
            get() = ERROR_NOT_LOGIN
            set(errorNotLogin) {
                ERROR_NOT_LOGIN = errorNotLogin
            }
    }

    constructor() {}
    /**
     * Reads fields in the same order writeToParcel writes them; extraInfo is not in the parcel, so
     * it stays the empty map.
     */
    constructor(parcel: Parcel) {
        resultCode = parcel.readInt()
        resultMsg = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Goes through the resultMsg getter, so an empty message is written as the text derived
        // from resultCode.
        dest.writeInt(resultCode)
        dest.writeString(resultMsg)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Codes without a case, such as 0 (PAY_RESULT_SUCCEED) or 106, fall to else and return just
     * the number as text, e.g. "0".
     */
    protected fun getMsgByErrorCode(errCode: Int): String? {
        var errorMsg = ""
        when (errCode) {
            PAY_RESULT_PROCESSING -> errorMsg = "pay progressing"
            PAY_RESULT_FAILED -> errorMsg = "pay failded."
            PAY_RESULT_CANCELED -> errorMsg = "pay cancel."
            PAY_RESULT_TIMEOUT -> errorMsg = "pay timeout."
            PAY_CHECKOUT_COUNTER_TRIGGER_FAILED -> errorMsg = "start checkstand failed"
            PAY_H5_TRIGGER_FAILED -> errorMsg = "start h5 pay failed."
            PAY_LOGIN_FAILURE -> errorMsg = "pay login failure."
            PAY_NETWORK_ERROR -> errorMsg = "pay network error."
            PAY_REQUEST_PARAMS_ILLEGAL -> errorMsg = "pay request params illegal."
            PAY_INSUFFICIENT_BALANCE -> errorMsg = "pay insuffiencient balance."
            PAY_H5_CALL_HOST_APP -> errorMsg = "pay h5 call host app."
            else -> errorMsg += errCode.toString()
        }
        return errorMsg
    }
}
