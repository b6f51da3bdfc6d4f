package com.bytedance.ugame.module.popup.common.settings

import com.bytedance.news.common.settings.api.annotation.ISettings
import com.ralrino.ConfigOption
import com.ralrino.DefaultValue
import com.ralrino.Converter
import com.ralrino.PopupConfigConverter
import g.channel.union.SettingsStore

import g.channel.union.PopupConfig
import g.channel.union.PopupConfigCreator

@SettingsStore(value = "popups_config")
interface IPopupSettings : ISettings {
    /**
     * Without a stored value, PopupConfigCreator supplies the default; stored text is converted by
     * PopupConfigConverter.
     */
    @DefaultValue(PopupConfigCreator::class)
    @Converter(value = PopupConfigConverter::class)
    @ConfigOption(key = "popups_config", defaultText = "", type = "jdoe", group = "弹窗配置")
    fun getPopupConfig(): PopupConfig
}
