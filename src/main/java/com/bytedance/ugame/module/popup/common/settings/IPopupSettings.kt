/*
 * Declares the popup settings contract: a single popups_config entry read as a PopupConfig, whose
 * storage, parsing and default come from the annotations below.
 */
package com.bytedance.ugame.module.popup.common.settings

import com.bytedance.news.common.settings.api.annotation.ISettings
import com.ralrino.ConfigOption
import com.ralrino.DefaultValue
import com.ralrino.Parser
import com.ralrino.PopupConfigConverter
import com.ralrino.SettingsKey

import g.channel.union.PopupConfig
import g.channel.union.NoticeConfigFactory

/**
 * This key matches the storage key that IPopupSettings$$Impl reads and writes.
 */
@SettingsKey("popups_config")
interface IPopupSettings : ISettings {
    /**
     * Without a stored value, NoticeConfigFactory supplies the default; stored text is converted by
     * PopupConfigConverter.
     */
    @DefaultValue(NoticeConfigFactory::class)
    @Parser(value = PopupConfigConverter::class)
    @ConfigOption(key = "popups_config", defaultText = "", type = "jdoe", group = "弹窗配置")
    fun getPopupConfig(): PopupConfig
}
