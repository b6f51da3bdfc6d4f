// Stand-in for the maker's settings library: the local copy of the last settings fetched.
package com.ralrino;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.news.common.settings.api.SettingsData;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsLoader {
    private static volatile SettingsLoader instance;
    private final SharedPreferences prefs;

    private SettingsLoader(Context context) {
        prefs = context.getSharedPreferences("settings_local_cache", Context.MODE_PRIVATE);
    }

    public static SettingsLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingsLoader.class) {
                if (instance == null) instance = new SettingsLoader(context);
            }
        }
        return instance;
    }

    /** The stored settings, or null when none were fetched yet. */
    public SettingsData loadSettings(String token) {
        String json = prefs.getString("settings", null);
        if (json == null) return null;
        try {
            return new SettingsData(new JSONObject(json), prefs.getString("token", ""));
        } catch (JSONException e) {
            return null;
        }
    }

    public void saveSettings(SettingsData data) {
        prefs.edit().putString("settings", data.getAppSettings() == null ? "{}" : data.getAppSettings().toString())
                .putString("token", data.getToken()).apply();
    }
}
