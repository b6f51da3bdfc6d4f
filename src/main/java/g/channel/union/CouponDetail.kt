/*
 * Describes one coupon that Gson decodes from snake_case JSON keys. Validity, discount and status
 * stay as raw integer codes, and the companion constants name those codes. Status is the only
 * mutable field, so it can be updated in place. Checks such as shouldDownload compare it against
 * the STATUS_ constants.
 */
package g.channel.union

import com.google.gson.annotations.SerializedName

data class CouponDetail(
		@SerializedName("id") val id: Long,
		@SerializedName("title") val title: String?,
		@SerializedName("description") val description: String?,
		@SerializedName("status") var status: Int,
		@SerializedName("validity_period_type") val validityPeriodType: Int,
		@SerializedName("valid_begin_time")val validBeginTime: Int,
		@SerializedName("valid_end_time") val validEndTime: Int,
		@SerializedName("valid_period") val validPeriod: Int,
		@SerializedName("discount_type") val discountType: Int,
		@SerializedName("threshold") val threshold: Int,
		@SerializedName("break_denomination") val breakDenomination: Int,
		@SerializedName("ratio_denomination") val ratioDenomination: Int,
		@SerializedName("total") val total: Int,
		@SerializedName("has_only_one_app_id") val hasOnlyOneAppId: Int,
		@SerializedName("app_id") val appId: Int,
		@SerializedName("download_url") val downloadUrl: String?,
		@SerializedName("package_name") val packageName: String?,
		@SerializedName("games") val supportedGames: List<SupportedGames>,
		@SerializedName("detailed_instructions") val detailedInstructions: String?,
		@SerializedName("send_type") val sendType: Int
) {
	/**
	 * One entry of the games list; both its name and its station URL may be null.
	 */
	data class SupportedGames(
			@SerializedName("name") val name: String?,
			@SerializedName("station_url") val stationUrl: String?
	)

	companion object {
		/**
		 * Codes for validityPeriodType.
		 */
		const val VALIDITY_TYPE_FIXED = 1
		const val VALIDITY_TYPE_RELATIVE = 2

		/**
		 * Codes for discountType.
		 */
		const val DISCOUNT_TYPE_AMOUNT = 1
		const val DISCOUNT_TYPE_RATIO = 2
		const val DISCOUNT_TYPE_FREE = 3

		/**
		 * Codes for status, matched by equality only; their values skip 1 and 2 and are not
		 * declared in numeric order.
		 */
		const val STATUS_COLLECTED = 0
		const val STATUS_USED = 3
		const val STATUS_EXPIRED = 6
		const val STATUS_UNCOLLECTED = 4
		const val STATUS_UNAVAILABLE = 5
	}
}
