package com.ralrino

import com.google.gson.Gson
import g.channel.union.PopupConfig

/**
 * Turns the stored "popups_config" JSON into a PopupConfig.
 */
class PopupConfigConverter {
    fun to(json: String?): PopupConfig? = Gson().fromJson(json, PopupConfig::class.java)
}
