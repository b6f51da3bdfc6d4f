/*
 * Builds a payment order from PayRequestParams by copying its order and product fields and working
 * out the amount to charge. The charge depends on the selected coupon and the coins option.
 */
package com.bytedance.ralrino.module.paycore.bean

import com.bytedance.ralrino.module.paycore.builder.PayRequestParams

data class PayOrder (
  val params: PayRequestParams,
  val payChannel: Int,
  val paySubway: Int,
  val sdkOpenId: String?,
  val mobileAccessToken: String?
) {
  /**
   * Takes channel, subway, open id and token from the same params object, so callers pass only one
   * argument.
   */
  constructor(payRequestData: PayRequestParams): this(
    payRequestData,
    payRequestData.payChannel,
    payRequestData.paySubway,
    payRequestData.sdkOpenId,
    payRequestData.mobileAccessToken
  )

  val cpOrderId: String
  val amount: Int
  var actualAmount: Int
  var couponId: Long? = null
  var useCoinsAmount: Long = 0
  val productId: String
  val productDesc: String
  val productName: String
  val callbackUrl: String?
  val extra: String?

  init {
    cpOrderId = params.cpOrderId
    amount = params.amount
    // The list price is kept as the charge when no valid coupon is selected and coins are off.
    actualAmount = amount
    val userCouponsList = params.benefitsData?.userCouponsList
    // A coupon applies only if the list is non-empty and the index is in range; an index of -1
    // skips it.
    if (!userCouponsList.isNullOrEmpty() && params.selectedCouponsIndex >= 0 && params.selectedCouponsIndex < userCouponsList.size) {
      couponId = userCouponsList[params.selectedCouponsIndex].id
      // With coins, the coupon's coin deduction and coin-adjusted amount are used, narrowed from
      // Long to Int.
      if (params.useCoins) {
        useCoinsAmount = userCouponsList[params.selectedCouponsIndex].coinsDeductionAmount
        actualAmount = userCouponsList[params.selectedCouponsIndex].actualAmountWithCoins.toInt()
      } else {
        actualAmount = userCouponsList[params.selectedCouponsIndex].actualAmount.toInt()
      }
    } else if (params.useCoins) {
      // Without a valid coupon, coins use the totals on benefitsData; if benefitsData is null, the
      // deduction is 0 and the list price stays.
      useCoinsAmount = params.benefitsData?.coinsDeductionAmount ?: 0
      actualAmount = params.benefitsData?.actualAmountWithCoins?.toInt() ?: actualAmount
    }
    productId = params.productId
    productDesc = params.productDesc
    productName = params.productName
    callbackUrl = params.callbackUrl
    extra = params.extraInfo
  }
}
