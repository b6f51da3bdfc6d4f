/*
 * Declares the sdk_settings setting, read as SdkSettings through DefaultParser and given no
 * default value.
 */
package com.bytedance.ralrino.sdk.module.settings

import com.bytedance.news.common.settings.api.annotation.ISettings
import com.ralrino.ConfigOption
import com.ralrino.DefaultParser
import com.ralrino.Parser
import com.ralrino.SettingsKey
import g.channel.union.SdkSettings

@SettingsKey("sdk_settings")
interface ISdkSettings : ISettings {

    /**
     * 说明：sdk全局配置
     * */
    @Parser(DefaultParser::class)
    @ConfigOption(
        key = "sdk_settings",
        group = "SDK全局相关配置",
        type = "lisi"
    )
    fun getSdkSettings(): SdkSettings?
}
