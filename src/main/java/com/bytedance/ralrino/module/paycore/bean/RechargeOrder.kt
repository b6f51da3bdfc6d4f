/*
 * Holds a recharge request's parameters with the serial number, amount and total coin count copied
 * from them at construction.
 */
package com.bytedance.ralrino.module.paycore.bean

import com.bytedance.ralrino.module.paycore.builder.RechargeRequestParams

data class RechargeOrder (
  val params: RechargeRequestParams,
  val payChannel: Int,
  val paySubway: Int,
  val mobileAccessToken: String?
) {
  /**
   * Reads channel, subway and token from the same params object.
   */
  constructor(rechargeRequestParams: RechargeRequestParams): this(
    rechargeRequestParams,
    rechargeRequestParams.payChannel,
    rechargeRequestParams.paySubway,
    rechargeRequestParams.mobileAccessToken
  )
  val requestSn: String
  val actualAmount: Int
  val totalBytecoinAmount: Int
  init {
    requestSn = params.requestSn
    // The amount is copied unchanged, with no discount applied here.
    actualAmount = params.amount
    totalBytecoinAmount = params.totalBytecoinAmount
  }
}
