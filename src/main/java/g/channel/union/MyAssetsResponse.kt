/*
 * Gson model of expiring coupon counts, where each ExpireItem pairs a type code with its
 * expire_count and the companion constants name the voucher and discount codes.
 */
package g.channel.union

import com.google.gson.annotations.SerializedName

/**
 * 代金券和折扣券统计
 * */
data class MyAssetsResponse(
    @SerializedName("expires")
    val expiresList: List<ExpireItem>,
) {
    data class ExpireItem(
        @SerializedName("type")
        val type: Int,

        @SerializedName("expire_count")
        val count: Int,
    ) {
        /**
         * Codes 1 and 2 only; other type values from the server have no named constant.
         */
        companion object {
            /**
             * 卡券类型：代金券
             */
            const val TYPE_VOUCHER = 1

            /**
             * 卡券类型：折扣券
             */
            const val TYPE_DISCOUNT = 2
        }
    }
}
