/*
 * Backs the debug panel setting with an in-memory cache over a PreferenceEditor that holds raw
 * JSON. getDebugPanelConfig reads the cache first, then parses the stored JSON with Gson.
 * updateSettings loads settings when none are passed, depending on a stored version and token. It
 * then writes this setting's JSON, evicts the cached object and saves the token.
 */
package com.bytedance.ugame.module.drawer.settings;

import android.support.annotation.Nullable;

import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.services.apm.api.IEnsure;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrino.AppContext;
import com.ralrino.ExposedManager;
import com.ralrino.InstanceCreator;
import com.ralrino.PreferenceEditor;
import com.ralrino.ServiceRegistry;
import com.ralrino.SettingsLoader;
import com.ralrino.VersionStore;

import g.channel.union.DebugPanelConfig;

import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IDebugPanelSettings$$Impl implements IDebugPanelSettings {

    private static final Gson GSON = new Gson();
    /**
     * Compared with the version stored under this setting's key; a mismatch makes updateSettings
     * load settings again.
     */
    private static final int VERSION = 2116611946;

    private final ConcurrentHashMap<String, Object> mStickySettings;
    private final ConcurrentHashMap<String, Object> mTransientSettings;
    /**
     * Holds parsed objects by key; an entry is dropped whenever storage receives a new value for
     * it.
     */
    private final ConcurrentHashMap<String, Object> mCachedSettings;
    private final InstanceCreator mInstanceCreator;
    private PreferenceEditor mStorage;
    private IEnsure iEnsure;
    private ExposedManager mExposedManager;

    public IDebugPanelSettings$$Impl(PreferenceEditor storage) {
        mStickySettings = new ConcurrentHashMap<>();
        mTransientSettings = new ConcurrentHashMap<>();
        mCachedSettings = new ConcurrentHashMap<>();
        mInstanceCreator = new InstanceCreator() {
            @Override
            public <T> T create(Class<T> type) {
                return null;
            }
        };
        mStorage = storage;
        mExposedManager = ExposedManager.getInstance(AppContext.getContext());
        iEnsure = ServiceRegistry.getService(IEnsure.class);
    }

    @Nullable
    @Override
    public DebugPanelConfig getDebugPanelConfig() {
        mExposedManager.recordAccess("debug_panel_settings");
        DebugPanelConfig value;
        if (mCachedSettings.containsKey("debug_panel_settings")) {
            value = (DebugPanelConfig) mCachedSettings.get("debug_panel_settings");
        } else {
            if (mStorage != null && mStorage.contains("debug_panel_settings")) {
                String json = mStorage.getString("debug_panel_settings");
                try {
                    // Malformed JSON is caught below and yields null, so the caller gets null
                    // rather than an exception.
                    value = GSON.fromJson(json, new TypeToken<DebugPanelConfig>(){}.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    value = null;
                }
            } else {
                value = null;
            }
            // Nulls are never cached, since ConcurrentHashMap rejects null values, so a missing or
            // bad entry is looked up again on every read.
            if (value != null) {
                mCachedSettings.put("debug_panel_settings", value);
            }
        }
        return value;
    }

    public void updateSettings(SettingsData initialSettings) {
        VersionStore store = VersionStore.getInstance(AppContext.getContext());
        if (initialSettings == null) {
            // On a version mismatch, settings are loaded and the version is recorded. With
            // exposure enabled, it is recorded only if loading returned data; otherwise it is
            // recorded regardless.
            if (VERSION != store.getVersion("debug_panel_settings_com.bytedance.ugame.module.drawer.settings.IDebugPanelSettings")) {
                initialSettings = SettingsLoader.getInstance(AppContext.getContext()).loadSettings("");
                try {
                    if (mExposedManager.isEnabled()) {
                        if (initialSettings != null) {
                            store.setVersion("debug_panel_settings_com.bytedance.ugame.module.drawer.settings.IDebugPanelSettings", VERSION);
                        }
                    } else {
                        store.setVersion("debug_panel_settings_com.bytedance.ugame.module.drawer.settings.IDebugPanelSettings", VERSION);
                    }
                } catch (Throwable e) {
                    // If the check throws, the version is still recorded when settings were
                    // loaded, and the error goes to IEnsure when one is available.
                    if (initialSettings != null) {
                        store.setVersion("debug_panel_settings_com.bytedance.ugame.module.drawer.settings.IDebugPanelSettings", VERSION);
                    }
                    if (iEnsure != null) {
                        iEnsure.ensureNotReachHere(e, "isUseOneSpForAppSettings error");
                    }
                }
            } else if (!store.matchesToken("debug_panel_settings_com.bytedance.ugame.module.drawer.settings.IDebugPanelSettings", "")) {
                try {
                    // The version matches but the token check fails: settings load at most once
                    // per key, and only with exposure enabled, after which the key is marked
                    // recorded.
                    if (initialSettings == null && mExposedManager.isEnabled() && !store.isRecorded("debug_panel_settings_com.bytedance.ugame.module.drawer.settings.IDebugPanelSettings")) {
                        initialSettings = SettingsLoader.getInstance(AppContext.getContext()).loadSettings("");
                        store.markRecorded("debug_panel_settings_com.bytedance.ugame.module.drawer.settings.IDebugPanelSettings");
                    }
                } catch (Throwable e) {
                    if (iEnsure != null) {
                        iEnsure.ensureNotReachHere(e, "isUseOneSpForAppSettings error");
                    }
                }
            } else {
                // Both the version and the token checks passed, yet settings are still loaded
                // unconditionally.
                initialSettings = SettingsLoader.getInstance(AppContext.getContext()).loadSettings("");
            }
        }

        // Copies only this setting's value from the app settings; apply and the token save run
        // even when the key is absent.
        if (initialSettings != null && mStorage != null) {
            final JSONObject appSettings = initialSettings.getAppSettings();
            if (appSettings != null && appSettings.has("debug_panel_settings")) {
                mStorage.putString("debug_panel_settings", appSettings.optString("debug_panel_settings"));
                // Evicts the old object so that the next getDebugPanelConfig parses the newly
                // stored JSON.
                mCachedSettings.remove("debug_panel_settings");
            }
            mStorage.apply();
            store.setToken("debug_panel_settings_com.bytedance.ugame.module.drawer.settings.IDebugPanelSettings", initialSettings.getToken());
        } else {
            if (initialSettings != null && mStorage == null) {
            }
        }
    }
}
