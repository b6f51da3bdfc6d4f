/*
 * Declares the account_config setting of the account_settings group, read as an AgreementConfig
 * through DefaultParser.
 */
package com.bytedance.ralrino.sdk.module.account.settings

import com.bytedance.news.common.settings.api.annotation.ISettings
import com.ralrino.ConfigOption
import com.ralrino.DefaultValue
import com.ralrino.DefaultParser
import com.ralrino.Parser
import com.ralrino.SettingsKey
import g.channel.union.AgreementConfig
import g.channel.union.AgreementConfigProvider

@SettingsKey("account_settings")
interface AccountSettings : ISettings {
    /**
     * 说明：账号相关配置
     * */
    @Parser(DefaultParser::class)
    @ConfigOption(
        key = "account_config",
        group = "账号相关配置",
        type = "zhangsan",
        defaultText = ""
    )
    /**
     * When no stored value can be used, the implementation returns the config built from this
     * provider class.
     */
    @DefaultValue(AgreementConfigProvider::class)
    fun getAccountConfig(): AgreementConfig?

}
