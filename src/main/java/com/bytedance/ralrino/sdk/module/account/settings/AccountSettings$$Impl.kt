/*
 * Serves the account_config value as a typed AgreementConfig and refreshes it from delivered
 * settings data. A read checks an in-memory cache first. On a miss it parses the JSON string kept
 * in the PreferenceEditor with Gson, and falls back to the config from AgreementConfigProvider
 * when nothing usable is stored. updateSettings writes the new raw string into storage and removes
 * the cached entry, so the next read parses the fresh value. When given null data, it first uses
 * the version and token kept in VersionStore to decide whether to load settings itself.
 */
package com.bytedance.ralrino.sdk.module.account.settings

import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.services.apm.api.IEnsure
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralrino.AppContext
import com.ralrino.ExposedManager
import com.ralrino.InstanceCreator
import com.ralrino.InstanceFactory
import com.ralrino.PreferenceEditor
import com.ralrino.ServiceRegistry
import com.ralrino.SettingsLoader
import com.ralrino.VersionStore
import g.channel.union.AgreementConfig
import g.channel.union.AgreementConfigProvider
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * mStorage may be null; the getter then falls back to the provider default, and updateSettings
 * writes nothing.
 */
class `AccountSettings$$Impl`(private var mStorage: PreferenceEditor?) : AccountSettings {
    private val mStickySettings = ConcurrentHashMap<String, Any>()
    private val mTransientSettings = ConcurrentHashMap<String, Any>()
    /**
     * Holds parsed values by setting name; updateSettings removes the entry for a key it rewrites
     * so the new string is parsed on the next read.
     */
    private val mCachedSettings = ConcurrentHashMap<String, Any>()
    /**
     * Passed to InstanceFactory.create; it builds an AgreementConfigProvider when asked for that
     * class and returns null for any other class.
     */
    private val mInstanceCreator: InstanceCreator = object : InstanceCreator {
        override fun <T> create(c: Class<T>): T? {
            if (c == AgreementConfigProvider::class.java) {
                return AgreementConfigProvider() as T
            }
            return null
        }

    }

    /**
     * Its isEnabled result changes when updateSettings saves the version and whether it loads
     * settings itself.
     */
    private val mExposedManager: ExposedManager = ExposedManager.getInstance(AppContext.getContext())

    companion object {
        // Compared with the version saved in VersionStore; a mismatch makes updateSettings with
        // null data load settings itself.
        private const val VERSION = 406952340
        private val GSON = Gson()
    }
    /**
     * Nullable; each report call below checks it first.
     */
    private var iEnsure: IEnsure? = ServiceRegistry.getService(IEnsure::class.java)

    override fun getAccountConfig(): AgreementConfig? {
        mExposedManager.recordAccess("account_config")
        var value: AgreementConfig? = null
        // A cache hit returns the stored object without touching storage.
        if (mCachedSettings.containsKey("account_config")) {
            value = mCachedSettings["account_config"] as AgreementConfig?

            if (value == null) {
                value = (InstanceFactory.create(
                    AgreementConfigProvider::class.java,
                    mInstanceCreator
                ) as AgreementConfigProvider).getConfig()
                if (iEnsure != null) {
                    iEnsure!!.ensureNotReachHere("value == null account_config")
                }
            }
            return value
        } else {
            // Without storage or without the key, the provider default is used instead of parsing.
            if (mStorage != null && mStorage!!.contains("account_config")) {
                val json = mStorage!!.getString("account_config")
                try {
                    // A stored JSON null parses to null and reaches the fallback below.
                    value = GSON.fromJson(
                        json,
                        object : TypeToken<AgreementConfig?>() {}.type
                    )
                } catch (e: Exception) {
                    // On a parse error the provider default is used and reported; if it is
                    // non-null it is cached below, so the bad string is not parsed again until
                    // updateSettings removes the cache entry.
                    value = (InstanceFactory.create(
                        AgreementConfigProvider::class.java, mInstanceCreator
                    ) as AgreementConfigProvider).getConfig()

                    if (iEnsure != null) {
                        iEnsure!!.ensureNotReachHere(e, "gson from json error$json")
                    }
                    e.printStackTrace()
                }
            } else {
                value = (InstanceFactory.create(
                    AgreementConfigProvider::class.java,
                    mInstanceCreator
                ) as AgreementConfigProvider).getConfig()
            }
            // Only non-null values are cached; a null result falls back to a default that is
            // returned but not cached, so the next call reads storage again.
            if (value != null) {
                mCachedSettings["account_config"] = value
            } else {
                value = (InstanceFactory.create(
                    AgreementConfigProvider::class.java,
                    mInstanceCreator
                ) as AgreementConfigProvider).getConfig()
                if (iEnsure != null) {
                    iEnsure!!.ensureNotReachHere("value == null key = account_config")
                }
            }
            return value
        }
    }


    override fun updateSettings(settingsData: SettingsData?) {
        var settingsData = settingsData
        val versionStore = VersionStore.getInstance(AppContext.getContext())

        if (settingsData == null) {
            // Version mismatch: load settings and save VERSION. With the exposed manager enabled,
            // the version is saved only if data loaded, so a failed load is retried on the next
            // call; otherwise it is saved either way.
            if (VERSION != versionStore.getVersion("account_settings_com.bytedance.ralrino.sdk.module.account.settings.AccountSettings")) {
                settingsData = SettingsLoader.getInstance(AppContext.getContext())
                    .loadSettings("")
                val isDataLoad = settingsData != null
                try {
                    if (mExposedManager.isEnabled()) {
                        if (isDataLoad) {
                            versionStore.setVersion(
                                "account_settings_com.bytedance.ralrino.sdk.module.account.settings.AccountSettings",
                                VERSION
                            )
                        }
                    } else {
                        versionStore.setVersion(
                            "account_settings_com.bytedance.ralrino.sdk.module.account.settings.AccountSettings",
                            VERSION
                        )
                    }
                } catch (throwable: Throwable) {
                    // If isEnabled throws, the version is still saved when data loaded, and the
                    // error is reported.
                    if (isDataLoad) {
                        versionStore.setVersion(
                            "account_settings_com.bytedance.ralrino.sdk.module.account.settings.AccountSettings",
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
                        "account_settings_com.bytedance.ralrino.sdk.module.account.settings.AccountSettings",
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
                                    "account_settings_com.bytedance.ralrino.sdk.module.account.settings.AccountSettings"
                                )
                                if (!isRecorded) {
                                    settingsData =
                                        SettingsLoader.getInstance(AppContext.getContext())
                                            .loadSettings("")

                                    // The mark is set whether or not loadSettings returned data.
                                    versionStore.markRecorded(
                                        "account_settings_com.bytedance.ralrino.sdk.module.account.settings.AccountSettings"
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
                if (settings.has("account_config")) {
                    // The raw string is stored unparsed; removing the cache entry makes the next
                    // getAccountConfig parse it.
                    mStorage!!.putString("account_config", settings.optString("account_config"))
                    mCachedSettings.remove("account_config")
                }
            }
            // apply and the token save run even when the settings lack the key.
            mStorage!!.apply()
            // The saved token is what matchesToken checks on later calls with null data.
            versionStore.setToken(
                "account_settings_com.bytedance.ralrino.sdk.module.account.settings.AccountSettings",
                settingsData.getToken()
            )
        } else if (settingsData != null) {
        }
    }


}
