package com.bytedance.ralrino.module.download.settings

import com.bytedance.news.common.settings.api.annotation.ISettings
import com.ralrino.SettingsField
import com.ralrino.DefaultTypeConverter
import com.ralrino.LocalSettingsGroup
import com.ralrino.SettingsConverter
import g.channel.union.DownloadConfig

/**
 * 管理配置项
 *
 */
@LocalSettingsGroup(storageKey = "download_config")
interface IDownloadSettings : ISettings {

    /**
     * Stored under "download_config" with an empty default text, so the getter returns null until
     * something parsable is stored.
     */
    @get:SettingsField(group = "下载配置", key = "download_config", type = "zhangsan", defaultText = "")
    @get:SettingsConverter(value = DefaultTypeConverter::class)
    val downloadConfig: DownloadConfig?
}
