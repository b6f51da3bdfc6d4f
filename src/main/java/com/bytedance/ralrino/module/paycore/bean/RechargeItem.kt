/*
 * Describes one recharge option: price, hot flag, coins granted and bonus coins.
 */
package com.bytedance.ralrino.module.paycore.bean

class RechargeItem (
  // 	字节币充值金额
  val actualAmount: Int,
  // 是否为热门推荐
  val hot: Boolean,
  // 直接充值的字节币数量
  val bytecoinAmount: Int,
  // 字节币返利数额
  val discountAmount: Int
)
