/*
 * Declares the download_config setting as a nullable DownloadConfig; the annotations give its
 * settings key, option group and parser, and IDownloadSettings$$Impl supplies the getter by
 * parsing stored JSON.
 */
package com.bytedance.ralrino.module.download.settings

import com.bytedance.news.common.settings.api.annotation.ISettings
import com.ralrino.ConfigOption
import com.ralrino.DefaultParser
import com.ralrino.SettingsKey
import com.ralrino.Parser
import g.channel.union.DownloadConfig

/**
 * 管理配置项
 *
 */
@SettingsKey("download_config")
interface IDownloadSettings : ISettings {

    @get:ConfigOption(group = "下载配置", key = "download_config", type = "zhangsan", defaultText = "")
    @get:Parser(value = DefaultParser::class)
    val downloadConfig: DownloadConfig?
}
