// Stand-in for the maker's settings library: the storage of one settings interface (a preferences file).
package com.ralrino;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceEditor {
    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PreferenceEditor(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public synchronized void putString(String key, String value) {
        if (editor == null) editor = prefs.edit();
        editor.putString(key, value);
    }

    public synchronized void apply() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }
}
