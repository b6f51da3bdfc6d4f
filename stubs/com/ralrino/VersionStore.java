// Stand-in for the maker's settings library: per settings key, the $$Impl version, token and one-time marks.
package com.ralrino;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

public final class VersionStore {
    private static volatile VersionStore instance;
    private final SharedPreferences prefs;

    private VersionStore(Context context) {
        prefs = context.getSharedPreferences("settings_version_store", Context.MODE_PRIVATE);
    }

    public static VersionStore getInstance(Context context) {
        if (instance == null) {
            synchronized (VersionStore.class) {
                if (instance == null) instance = new VersionStore(context);
            }
        }
        return instance;
    }

    public int getVersion(String key) {
        return prefs.getInt("version_" + key, 0);
    }

    public void setVersion(String key, int version) {
        prefs.edit().putInt("version_" + key, version).apply();
    }

    public boolean matchesToken(String key, String token) {
        return Objects.equals(prefs.getString("token_" + key, ""), token);
    }

    public void setToken(String key, String token) {
        prefs.edit().putString("token_" + key, token).apply();
    }

    public boolean isRecorded(String key) {
        return prefs.getBoolean("recorded_" + key, false);
    }

    public void markRecorded(String key) {
        prefs.edit().putBoolean("recorded_" + key, true).apply();
    }
}
