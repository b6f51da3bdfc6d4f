/*
 * Wraps Android SharedPreferences behind static methods keyed by file name. init must run first to
 * store the context. getPreferences opens each file once and caches it in a HashMap, so later
 * calls reuse the same instance. put picks the typed editor method from the value's runtime type
 * and applies it asynchronously. get picks the typed getter from the default's class and returns
 * the default when reading throws an exception.
 */
package g.channel.union;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SharedPrefs {

    /**
     * Set by init; any put or get before it throws IllegalArgumentException from getPreferences.
     */
    private static Context appContext;
    /**
     * One SharedPreferences per file name, filled lazily and never cleared.
     */
    private static final Map<String, SharedPreferences> preferencesCache;

    public static void init(Context context) {
        appContext = context;
    }

    static {
        preferencesCache = new HashMap<>();
    }

    private SharedPrefs() {
        // cannot be instantiated
    }

    private static SharedPreferences getPreferences(String name) {
        if (appContext == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        SharedPreferences ans = preferencesCache.get(name);
        if (ans == null) {
            ans = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
            preferencesCache.put(name, ans);
        }
        return ans;
    }


    /**
     * A null key, a null value or an unsupported type such as Double writes nothing, yet apply
     * still runs on the empty edit.
     */
    public static <T> void put(@NonNull String name, String key, T value) {
        SharedPreferences.Editor editor = getPreferences(name).edit();
        if (key != null) {
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Set) {
                // Raw cast, so the set is expected to hold only Strings.
                editor.putStringSet(key, (Set)value);
            } else if (value instanceof String) {
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.apply();
    }

    /**
     * The type comes from defaultVal's runtime class, so 0 reads an int and 0L reads a long. If
     * the stored entry has another type, the getter throws ClassCastException, which is caught,
     * and the default is returned.
     */
    public static <T> T get(@NonNull String name, @NonNull String key, @NonNull T defaultVal) {
        SharedPreferences sp = getPreferences(name);
        try {
            T val;
            Class preferencesClass = defaultVal.getClass();
            if (preferencesClass == String.class) {
                val  = (T) sp.getString(key, (String) defaultVal);
            } else if (preferencesClass == Integer.class) {
                val = (T) Integer.valueOf(sp.getInt(key, (Integer) defaultVal));
            } else if (preferencesClass == Float.class) {
                val = (T) Float.valueOf(sp.getFloat(key, (Float) defaultVal));
            } else if (preferencesClass == Long.class) {
                val = (T) Long.valueOf(sp.getLong(key, (Long) defaultVal));
            } else if (preferencesClass == Boolean.class) {
                val = (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defaultVal));
            } else if (Set.class.isAssignableFrom(preferencesClass)) {
                val = (T) sp.getStringSet(key, (Set) defaultVal);
            } else {
                // AssertionError is an Error, not an Exception, so the catch below does not handle
                // it and it reaches the caller.
                throw new AssertionError();
            }
            return val;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultVal;
        }

    }
}
