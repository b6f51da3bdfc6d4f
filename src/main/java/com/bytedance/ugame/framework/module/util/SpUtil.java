/*
 * Reads and writes typed values in one private shared preferences file named by NAME, opened
 * through prefs(context) on each call. Every setter commits with apply, so the value is visible to
 * the getters at once while the disk write happens in the background. A list is written as the
 * string form of a JSON array and rebuilt element by element on reading.
 */
package com.bytedance.ugame.framework.module.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Typed values in the SDK's shared preferences file. A list is kept as a JSON array of strings.
 */
public class SpUtil {
    private static final String NAME = "gsdk_shared_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setSharedPreferences(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setSharedPreferences(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setSharedPreferences(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setSharedPreferences(String key, long value, Context context) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * The value comes back boxed as a Boolean, though SharedPreferences gives a primitive.
     */
    public static Boolean getSharedPreferences(String key, Context context, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static String getSharedPreferences(String key, Context context, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * SharedPreferences throws ClassCastException if the key holds a value of another type, for
     * example a key written as a String and read as an int.
     */
    public static int getSharedPreferences(String key, Context context, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getSharedPreferences(String key, Context context, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    /**
     * Returns null when the key has never been written.
     */
    public static String getSharedPreferences(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static void setSharedPreferenceList(String key, List<String> list, Context context) {
        // Example: the list ["a","b"] is stored as the string ["a","b"] under the key.
        prefs(context).edit().putString(key, new JSONArray(list).toString()).apply();
    }

    public static List<String> getSharedPreferenceList(String key, Context context) {
        String json = prefs(context).getString(key, null);
        // A missing key gives null, which is not the same as an empty list; a stored "[]" gives an
        // empty list.
        if (json == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // If the stored string does not parse as a JSON array, the result is null rather than
            // a partly filled list.
            return null;
        }
        return list;
    }
}
