/*
 * Adapts order results to PayResultCallback. Each onOrderResult call builds a new PayResult with a
 * translated code, the given message and any extra info, then passes it on together with the
 * request params.
 */
package com.bytedance.ralrino.module.paycore

import com.bytedance.ralrino.module.paycore.builder.PayRequestParams
import g.channel.union.OrderResultListener
import g.channel.union.PayResultCallback

class PayOrderResultListener(callback: PayResultCallback): OrderResultListener {

    private val callback : PayResultCallback =callback

    override fun onOrderResult(code: Int, msg: String?, extraInfo: MutableMap<String, String>?, params: PayRequestParams?) {
        val result = PayResult()
        var resultCode:Int = code

        // 将下单结果码转换为 PayResult 的结果码,负数保持不变
        if (resultCode>=0){
            // Mapping by example: 0 gives 0, 1 gives 104, 2 gives 101, and 103 to 105 give -1001.
            // Any other non-negative code, such as 7, gives 109 (PAY_NETWORK_ERROR).
            resultCode = when (code) {
                0 -> {
                    PayResult.PAY_RESULT_SUCCEED
                }
                1 -> {
                    PayResult.PAY_RESULT_CANCELED
                }
                2 -> {
                    PayResult.PAY_RESULT_PROCESSING
                }
                103,104,105-> {
                    -1001
                }
                else -> PayResult.PAY_NETWORK_ERROR
            }
        }

        // A null map leaves the default empty map in place.
        extraInfo?.let {
            result.extraInfo = it
        }

        result.resultCode = resultCode
        result.resultMsg = msg
        callback.onPayResult(result,params)
    }
}
