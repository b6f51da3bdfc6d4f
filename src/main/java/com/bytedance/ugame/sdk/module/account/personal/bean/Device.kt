/*
 * Gson model for one entry of the login-device list; deviceId is the value logoutDevice2 sends
 * back to log that device out.
 */
package com.bytedance.ugame.sdk.module.account.personal.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Device(
        @SerializedName("name")
        val name: String,
        @SerializedName("bd_did")
        val deviceId: String,
        @SerializedName("login_time")
        val loginTime: Int,
        @SerializedName("is_current")
        val isCurrent: Boolean)
