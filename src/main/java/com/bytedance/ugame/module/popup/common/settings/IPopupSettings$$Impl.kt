/*
 * Backs IPopupSettings with a preference store. The stored popups_config JSON is parsed into a
 * PopupConfig on the first read, and the result is cached in memory. updateSettings writes new
 * settings text into the store and evicts the cached value, so the next getPopupConfig parses it
 * again. When no value can be read or parsed, a default from NoticeConfigFactory is returned, and
 * these cases are reported through IEnsure when that service exists. Version and token records in
 * VersionStore decide whether updateSettings loads settings itself when it is called with null.
 */
package com.bytedance.ugame.module.popup.common.settings

import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.services.apm.api.IEnsure
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralrino.AppContext
import com.ralrino.VersionStore
import com.ralrino.ExposedManager
import com.ralrino.InstanceCreator
import com.ralrino.InstanceFactory
import com.ralrino.PreferenceEditor
import com.ralrino.SettingsLoader
import com.ralrino.ServiceRegistry

import g.channel.union.PopupConfig
import g.channel.union.NoticeConfigFactory

import java.util.concurrent.ConcurrentHashMap

class `IPopupSettings$$Impl`(private val mStorage: PreferenceEditor?) : IPopupSettings {

    private val mStickySettings: MutableMap<String, Any> = ConcurrentHashMap()
    private val mTransientSettings: MutableMap<String, Any> = ConcurrentHashMap()
    /**
     * Holds parsed PopupConfig objects by key, so a cache hit skips JSON parsing entirely.
     */
    private val mCachedSettings: MutableMap<String, Any> = ConcurrentHashMap()
    /**
     * Only NoticeConfigFactory can be created; any other class yields null.
     */
    private val mInstanceCreator = object : InstanceCreator {
        override fun <T> create(c: Class<T>): T? {
            if (c == NoticeConfigFactory::class.java) {
                return NoticeConfigFactory() as T?
            }
            return null
        }
    }
    private val mExposedManager = ExposedManager.getInstance(AppContext.getContext())
    private val iEnsure = ServiceRegistry.getService(IEnsure::class.java)

    override fun getPopupConfig(): PopupConfig {
        val key = "popups_config"
        mExposedManager.recordAccess(key);

        var value: PopupConfig? = null
        if (key in mCachedSettings) {
            value = mCachedSettings[key] as PopupConfig?
            if (value == null) {
                value = InstanceFactory.create(NoticeConfigFactory::class.java, mInstanceCreator).createDefaultConfig()
                iEnsure?.ensureNotReachHere("value == null " + key)
            }
        } else {
            // A null store or a missing key falls through to the default config, which is then
            // cached just like a parsed value.
            if (mStorage != null && mStorage.contains(key)) {
                val gsonStr = mStorage.getString(key)
                try {
                    // A parse error yields the default instead of throwing. That default is cached
                    // below, so the broken text is not parsed again until updateSettings evicts
                    // it.
                    value = GSON.fromJson(gsonStr, object : TypeToken<PopupConfig?>() {}.type)
                } catch (e: Exception) {
                    value = InstanceFactory.create(NoticeConfigFactory::class.java, mInstanceCreator).createDefaultConfig()
                    iEnsure?.ensureNotReachHere(e, "gson from json error" + gsonStr)
                    e.printStackTrace()
                }
            } else {
                value = InstanceFactory.create(NoticeConfigFactory::class.java, mInstanceCreator).createDefaultConfig()
            }

            // Only a non-null result is cached. A null parse, for example from the JSON text
            // "null", returns a default without caching it, so the next call reads the store
            // again.
            if (value != null) {
                mCachedSettings[key] = value!!
            } else {
                value = InstanceFactory.create(NoticeConfigFactory::class.java, mInstanceCreator).createDefaultConfig()
                iEnsure?.ensureNotReachHere("value == null key = $key")
            }
        }
        return value!!
    }

    override fun updateSettings(data: SettingsData?) {
        val configStore = VersionStore.getInstance(AppContext.getContext())
        var settingsDataToUse = data
        if (settingsDataToUse == null) {
            // When no data is given and the stored version differs from VERSION, settings are
            // loaded from SettingsLoader. If ExposedManager is enabled, the new version is saved
            // only when that load produced data, so a failed load is tried again next time;
            // otherwise the version is saved regardless.
            if (VERSION != configStore.getVersion(SETTINGS_KEY)) {
                settingsDataToUse = SettingsLoader.getInstance(AppContext.getContext()).loadSettings("")
                try {
                    if (mExposedManager.isEnabled()) {
                        if (settingsDataToUse != null) {
                            configStore.setVersion(SETTINGS_KEY, VERSION)
                        }
                    } else {
                        configStore.setVersion(SETTINGS_KEY, VERSION)
                    }
                } catch (e: Throwable) {
                    if (settingsDataToUse != null) {
                        configStore.setVersion(SETTINGS_KEY, VERSION)
                    }
                    iEnsure?.ensureNotReachHere(e, "isUseOneSpForAppSettings error")
                }
            } else {
                // When the version is current, a stored token that matches the empty string also
                // forces a reload.
                if (configStore.matchesToken(SETTINGS_KEY, "")) {
                    settingsDataToUse = SettingsLoader.getInstance(AppContext.getContext()).loadSettings("")
                } else {
                    try {
                        // Otherwise, with ExposedManager enabled, this load happens only once,
                        // because markRecorded blocks later loads.
                        if (settingsDataToUse == null && mExposedManager.isEnabled()) {
                            if (!configStore.isRecorded(SETTINGS_KEY)) {
                                settingsDataToUse = SettingsLoader.getInstance(AppContext.getContext()).loadSettings("")
                                configStore.markRecorded(SETTINGS_KEY)
                            }
                        }
                    } catch (e: Throwable) {
                        iEnsure?.ensureNotReachHere(e, "isUseOneSpForAppSettings error")
                    }
                }
            }
        }
        // Only a popups_config entry in the app settings is written, and evicting its cache entry
        // makes getPopupConfig parse the new text. The token is saved even when that entry is
        // absent.
        if (settingsDataToUse != null) {
            mStorage?.let {
                val appSettings = settingsDataToUse!!.getAppSettings()
                if (appSettings != null) {
                    if (appSettings.has("popups_config")) {
                        it.putString("popups_config", appSettings.optString("popups_config"))
                        mCachedSettings.remove("popups_config")
                    }
                }
                it.apply()
                configStore.setToken(SETTINGS_KEY, settingsDataToUse!!.getToken())
            }
        } else if (data != null) {
            mStorage?.let {
            }
        }
    }

    companion object {
        /**
         * Compared with the version saved under SETTINGS_KEY; any mismatch takes the reload path
         * in updateSettings.
         */
        private const val VERSION = 1371516218
        private val SETTINGS_KEY = "popups_config" + "_" +
                "com.bytedance.ugame.module.popup.common.settings.IPopupSettings"
        private val GSON = Gson()
    }

}
