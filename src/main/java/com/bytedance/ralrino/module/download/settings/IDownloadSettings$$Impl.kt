/*
 * Serves the download_config setting as a DownloadConfig and refreshes it from settings updates.
 * The getter checks an in-memory cache, then the persistent storage, where the value is kept as a
 * JSON string that Gson parses on first read. When updateSettings is passed null, it asks
 * VersionStore whether to load settings through SettingsLoader; otherwise it uses the settings it
 * is given. It then stores the raw string and drops the cached object so the next read parses it.
 */
package com.bytedance.ralrino.module.download.settings

import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.services.apm.api.IEnsure
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralrino.ServiceRegistry
import com.ralrino.PreferenceEditor
import com.ralrino.AppContext
import com.ralrino.InstanceCreator
import com.ralrino.ExposedManager
import com.ralrino.SettingsLoader
import com.ralrino.VersionStore
import g.channel.union.DownloadConfig
import java.util.concurrent.ConcurrentHashMap

/**
 * 管理配置项的实现类
 *
 */
class `IDownloadSettings$$Impl`(storage: PreferenceEditor?) : IDownloadSettings {
    private val mStickySettings = ConcurrentHashMap<String, Any>()

    private val mTransientSettings = ConcurrentHashMap<String, Any>()

    /**
     * Parsed values by key. Only the getter fills it, and only with non-null results;
     * updateSettings removes the entry when it stores a new string.
     */
    private val mCachedSettings = ConcurrentHashMap<String, Any>()
    private val mInstanceCreator = object : InstanceCreator {
        override fun <T> create(c: Class<T>?): T? {
            return null
        }
    }
    private var mStorage: PreferenceEditor? = null
    private var mExposedManager: ExposedManager
    private var iEnsure: IEnsure?

    override val downloadConfig: DownloadConfig?
        get() {
            // The access is recorded before the cache check, so cached reads are recorded too.
            mExposedManager.recordAccess("download_config")

            val cachedValue = mCachedSettings["download_config"] as DownloadConfig?
            return if (cachedValue != null) {
                cachedValue
            } else {
                val settingsString = if (mStorage != null && mStorage!!.contains("download_config")) {
                    mStorage!!.getString("download_config")
                } else {
                    null
                }

                val value: DownloadConfig? = if (settingsString != null) {
                    try {
                        GSON.fromJson<DownloadConfig>(settingsString, object : TypeToken<DownloadConfig>() {

                        }.type)
                    } catch (e: Exception) {
                        // A malformed string yields null and nothing is cached, so later reads
                        // parse it again until an update replaces it.
                        e.printStackTrace()
                        null
                    }

                } else {
                    null
                }

                if (value != null) {
                    mCachedSettings["download_config"] = value
                }

                value
            }
        }

    init {
        mExposedManager = ExposedManager.getInstance(AppContext.getContext())
        mStorage = storage
        iEnsure = ServiceRegistry.getService(IEnsure::class.java)
    }

    override fun updateSettings(allSettings: SettingsData?) {
        var settings = allSettings
        val storage = VersionStore.getInstance(AppContext.getContext())
        if (settings == null) {
            // Every VersionStore call here uses this same key: download_config, an underscore,
            // then the interface's full name.
            val version = storage.getVersion(StringBuilder("download_config").append("_").append("com.bytedance.ralrino.module.download.settings.IDownloadSettings").toString())

            // version不同时，取旧的settings数据
            if (VERSION != version) {

                settings = SettingsLoader.getInstance(AppContext.getContext()).loadSettings("")

                try {
                    // When enabled, the version advances only if settings were loaded, so a null
                    // load is retried on the next call; when disabled, it advances regardless.
                    if (mExposedManager.isEnabled()) {
                        // 导入旧的settings数据
                        if (settings != null) {
                            storage.setVersion("download_config" + "_" + "com.bytedance.ralrino.module.download.settings.IDownloadSettings", VERSION)
                        }
                    } else {
                        // 普通的过期本地配置更新
                        storage.setVersion("download_config" + "_" + "com.bytedance.ralrino.module.download.settings.IDownloadSettings", VERSION)
                    }
                } catch (e: Throwable) {
                    // 改SP的行为不能影响settings更新逻辑
                    if (settings != null) {
                        // On an exception the version still advances if settings were loaded, and
                        // the error goes to IEnsure when present.
                        storage.setVersion("download_config" + "_" + "com.bytedance.ralrino.module.download.settings.IDownloadSettings", VERSION)
                    }
                    if (iEnsure != null) {
                        iEnsure!!.ensureNotReachHere(e, "isUseOneSpForAppSettings error")
                    }
                }
            } else {
                val exist = storage.matchesToken("download_config" + "_" + "com.bytedance.ralrino.module.download.settings.IDownloadSettings", "")

                if (exist) {
                    settings = SettingsLoader.getInstance(AppContext.getContext()).loadSettings("")
                } else {
                    try {
                        // Loads only when the manager is enabled and the key is not yet marked
                        // recorded, then marks it.
                        if (mExposedManager.isEnabled() && !storage.isRecorded("download_config" + "_" + "com.bytedance.ralrino.module.download.settings.IDownloadSettings")) {
                            settings = SettingsLoader.getInstance(AppContext.getContext()).loadSettings("")
                            storage.markRecorded("download_config" + "_" + "com.bytedance.ralrino.module.download.settings.IDownloadSettings")
                        }
                    } catch (e: Throwable) {
                        // 改SP的行为不能影响settings更新逻辑
                        if (iEnsure != null) {
                            iEnsure!!.ensureNotReachHere(e, "isUseOneSpForAppSettings error")
                        }
                    }
                }
            }
        }

        // Nothing is written when no settings were given or loaded, or when storage is null; the
        // version may already have been advanced above.
        if (settings != null && mStorage != null) {
            val appSettings = settings!!.appSettings
            if (appSettings != null) {
                if (appSettings.has("download_config")) {
                    // Stores the raw JSON text; parsing waits for the next getter call.
                    mStorage!!.putString("download_config", appSettings.optString("download_config"))

                    // Without this the getter would keep returning the old parsed object.
                    mCachedSettings.remove("download_config")
                }
            }
            // apply and the token write run even when the settings lack download_config.
            mStorage!!.apply()

            storage.setToken("download_config" + "_" + "com.bytedance.ralrino.module.download.settings.IDownloadSettings", settings!!.token)
        }
    }

    companion object {
        private val GSON = Gson()
        /**
         * Compared with the stored version to decide whether to reload.
         */
        private const val VERSION = 84119257
    }
}
