/*
 * Reads the app id whitelist and a comma-separated feature list from SDK settings once, at
 * construction, and answers membership checks against them. If the settings are null or reading
 * them throws, the whitelist stays empty and isAppWhitelisted returns false.
 */
package g.channel.union

import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.bytedance.ralrino.sdk.module.settings.ISdkSettings
import com.bytedance.news.common.settings.SettingsManager

/**
 * 功能权限检查，白名单和功能开关
 */
class FeatureGate {

    private val whitelistedAppIds = ArrayList<String>()
    private var functionConfig = ""

    init {
        try {
            SettingsManager.obtain(ISdkSettings::class.java).getSdkSettings()?.let {
                whitelistedAppIds.clear()
                whitelistedAppIds.addAll(it.mWhiteList)
                functionConfig = it.mFunctionConfig
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 检查是否在白名单内
     */
    fun isAppWhitelisted(): Boolean {
        val appId = SdkCoreData.getInstance().config.appId
        for (id in whitelistedAppIds) {
            if (id == appId) {
                return true
            }
        }
        return false
    }

    /**
     * 检查功能是否开放
     */
    fun isFunctionEnabled(funName: String): Boolean {
        // Matches whole comma pieces without trimming: with the config "a, b", the piece is " b",
        // so "b" does not match.
        val splits = functionConfig.splitToSequence(",")
        return funName in splits
    }

}
