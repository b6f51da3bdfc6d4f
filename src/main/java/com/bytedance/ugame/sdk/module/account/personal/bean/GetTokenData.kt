/*
 * Gson model holding the avatar upload token returned by fetchUploadToken.
 */
package com.bytedance.ugame.sdk.module.account.personal.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetTokenData(
        @SerializedName("avatar_token")
        val uploadToken: String
)
