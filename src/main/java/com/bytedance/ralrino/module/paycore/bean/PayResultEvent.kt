/*
 * Carries a payment result code and the order number it belongs to.
 */
package com.bytedance.ralrino.module.paycore.bean

class PayResultEvent (
    // 支付结果
    val resultCode: Int,
    // 订单号
    val orderId: String)
