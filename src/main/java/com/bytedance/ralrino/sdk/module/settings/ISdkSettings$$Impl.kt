/*
 * Serves the sdk_settings value as a typed SdkSettings and refreshes it from delivered settings
 * data. A read checks the cache first, then parses the JSON string in the PreferenceEditor with
 * Gson. There is no default, so a missing key, a parse error or a stored JSON null all return
 * null. updateSettings stores the new raw string and clears the cache entry. With null data, it
 * first uses VersionStore to decide whether to load settings itself.
 */
package com.bytedance.ralrino.sdk.module.settings

import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.services.apm.api.IEnsure
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralrino.AppContext
import com.ralrino.ExposedManager
import com.ralrino.InstanceCreator
import com.ralrino.PreferenceEditor
import com.ralrino.ServiceRegistry
import com.ralrino.SettingsLoader
import com.ralrino.VersionStore
import g.channel.union.SdkSettings
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * mStorage may be null; then reads return null unless cached, and updateSettings writes nothing.
 */
class `ISdkSettings$$Impl`(private var mStorage: PreferenceEditor?) : ISdkSettings {
    private val mStickySettings = ConcurrentHashMap<String, Any>()
    private val mTransientSettings = ConcurrentHashMap<String, Any>()
    private val mCachedSettings = ConcurrentHashMap<String, Any>()
    /**
     * Returns null for every class; the getter below does not call InstanceFactory.
     */
    private val mInstanceCreator: InstanceCreator = object : InstanceCreator {
        override fun <T> create(c: Class<T>): T? {
            return null
        }
    }

    private val mExposedManager: ExposedManager = ExposedManager.getInstance(AppContext.getContext())

    companion object {
        // Compared with the version saved in VersionStore; a mismatch makes updateSettings with
        // null data load settings itself.
        private const val VERSION = 331174536
        private val GSON = Gson()
    }

    /**
     * Nullable; each report call below checks it first.
     */
    private var iEnsure: IEnsure? = ServiceRegistry.getService(IEnsure::class.java)

    override fun getSdkSettings(): SdkSettings? {
        mExposedManager.recordAccess("sdk_settings")
        var value: SdkSettings? = null
        // A cache hit returns without touching storage.
        if (mCachedSettings.containsKey("sdk_settings")) {
            value = mCachedSettings["sdk_settings"] as SdkSettings?
        } else {
            if (mStorage != null && mStorage!!.contains("sdk_settings")) {
                val json = mStorage!!.getString("sdk_settings")
                try {
                    value = GSON.fromJson(
                        json,
                        object : TypeToken<SdkSettings?>() {}.type
                    )
                } catch (e: Exception) {
                    // A parse error leaves value null, so nothing is cached and the next call
                    // parses the same string again.
                    e.printStackTrace()
                }
            }
            // Only non-null results are cached; null results are re-read from storage on every
            // call.
            if (value != null) {
                mCachedSettings["sdk_settings"] = value
            }
        }
        return value
    }


    override fun updateSettings(settingsData: SettingsData?) {
        var settingsData = settingsData
        val versionStore = VersionStore.getInstance(AppContext.getContext())

        if (settingsData == null) {
            // Version mismatch: load settings and save VERSION. With the exposed manager enabled,
            // the version is saved only if data loaded, so a failed load is retried on the next
            // call; otherwise it is saved either way.
            if (VERSION != versionStore.getVersion("sdk_settings_com.bytedance.ralrino.sdk.module.settings.ISdkSettings")) {
                settingsData = SettingsLoader.getInstance(AppContext.getContext())
                    .loadSettings("")
                val isDataLoad = settingsData != null
                try {
                    if (mExposedManager.isEnabled()) {
                        if (isDataLoad) {
                            versionStore.setVersion(
                                "sdk_settings_com.bytedance.ralrino.sdk.module.settings.ISdkSettings",
                                VERSION
                            )
                        }
                    } else {
                        versionStore.setVersion(
                            "sdk_settings_com.bytedance.ralrino.sdk.module.settings.ISdkSettings",
                            VERSION
                        )
                    }
                } catch (throwable: Throwable) {
                    // If isEnabled throws, the version is still saved when data loaded, and the
                    // error is reported.
                    if (isDataLoad) {
                        versionStore.setVersion(
                            "sdk_settings_com.bytedance.ralrino.sdk.module.settings.ISdkSettings",
                            VERSION
                        )
                    }
                    if (iEnsure != null) {
                        iEnsure!!.ensureNotReachHere(throwable, "isUseOneSpForAppSettings error")
                    }
                }
            } else {
                // Versions match: reload when the saved token matches; otherwise load only when
                // the exposed manager is enabled and the key is not yet marked recorded.
                if (versionStore.matchesToken(
                        "sdk_settings_com.bytedance.ralrino.sdk.module.settings.ISdkSettings",
                        ""
                    )
                ) {
                    settingsData = SettingsLoader.getInstance(AppContext.getContext())
                        .loadSettings("")
                } else {
                    try {
                        if (settingsData == null) {
                            if (mExposedManager.isEnabled()) {
                                val isRecorded = versionStore.isRecorded(
                                    "sdk_settings_com.bytedance.ralrino.sdk.module.settings.ISdkSettings"
                                )
                                if (!isRecorded) {
                                    settingsData =
                                        SettingsLoader.getInstance(AppContext.getContext())
                                            .loadSettings("")

                                    // The mark is set whether or not loadSettings returned data.
                                    versionStore.markRecorded(
                                        "sdk_settings_com.bytedance.ralrino.sdk.module.settings.ISdkSettings"
                                    )
                                }
                            }
                        }
                    } catch (throwable: Throwable) {
                        if (iEnsure != null) {
                            iEnsure!!.ensureNotReachHere(
                                throwable,
                                "isUseOneSpForAppSettings error"
                            )
                        }
                    }
                }
            }
        }

        // Without storage, nothing is written and the token is not saved.
        if (settingsData != null && mStorage != null) {
            val settings: JSONObject? = settingsData.getAppSettings()
            if (settings != null) {
                if (settings.has("sdk_settings")) {
                    // Stored unparsed; removing the cache entry makes the next getSdkSettings
                    // parse the new string.
                    mStorage!!.putString("sdk_settings", settings.optString("sdk_settings"))
                    mCachedSettings.remove("sdk_settings")
                }
            }
            // apply and the token save run even when the settings lack the key; the token feeds
            // matchesToken on later calls.
            mStorage!!.apply()
            versionStore.setToken(
                "sdk_settings_com.bytedance.ralrino.sdk.module.settings.ISdkSettings",
                settingsData.getToken()
            )
        } else if (settingsData != null) {
        }
    }


}
