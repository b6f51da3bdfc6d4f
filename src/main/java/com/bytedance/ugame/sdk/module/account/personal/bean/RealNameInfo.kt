/*
 * Gson model for fetchRealNameInfo; identityId and realName read the server's masked fields, and
 * ageType is kept as a raw Int.
 */
package com.bytedance.ugame.sdk.module.account.personal.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RealNameInfo(
        @SerializedName("identity_code_mask")
        val identityId: String,
        @SerializedName("real_name_mask")
        val realName: String,
        @SerializedName("age_type")
        val ageType: Int
)
