/*
 * Gson maps the JSON keys gift_id and cdkey onto these fields.
 */
package g.channel.union

import com.google.gson.annotations.SerializedName

data class CollectGiftResponse(
		@field:SerializedName("gift_id")val id: Int,
		@field:SerializedName("cdkey")val cdKey: String
)
