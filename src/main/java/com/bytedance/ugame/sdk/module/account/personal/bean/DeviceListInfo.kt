/*
 * Gson model for the login-device response, mapping the devices array to deviceList.
 */
package com.bytedance.ugame.sdk.module.account.personal.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DeviceListInfo(
        @SerializedName("devices")
        val deviceList: List<Device>
)
