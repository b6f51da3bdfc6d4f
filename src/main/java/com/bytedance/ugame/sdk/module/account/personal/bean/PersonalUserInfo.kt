/*
 * Gson model for fetchUserInfo, mapping the server's JSON keys to Kotlin properties for nickname,
 * avatar URL, mobile and the two is_default flags.
 */
package com.bytedance.ugame.sdk.module.account.personal.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PersonalUserInfo(
        @SerializedName("nickname")
        val nickname: String,
        @SerializedName("is_default_nickname")
        val isDefaultNickname: Boolean,
        @SerializedName("avatar_url")
        val avatarUrl: String,
        @SerializedName("is_default_avatar")
        val isDefaultAvatar: Boolean,
        @SerializedName("mobile")
        val mobile: String
)
