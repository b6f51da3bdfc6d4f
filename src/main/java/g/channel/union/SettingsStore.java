/*
 * Persists the account SDK settings object taken from a settings JSON response and serves parts of
 * it back. storeSettingsFrom unwraps the response and writes the object as one string to
 * SharedPreferences. The three config getters re-read and re-parse that string on every call and
 * return a named child object. One lazily created instance is shared, and its preferences handle
 * is cached after first use.
 */
package g.channel.union;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

public class SettingsStore implements AccountService {
    private static final String SETTINGS_SP_FILE = "account_sdk_settings_sp";
    /**
     * Preference key under which the whole SDK settings object is stored as a single JSON string.
     */
    private static final String SETTINGS_KEY = "account_sdk_settings";
    private static final String DATA_KEY = "data";
    private static final String APP_KEY = "app";
    private static final String SETTINGS_NODE_KEY = "settings";
    private static final String SDK_KEY_ACCOUNT_SDK = "sdk_key_accountSDK";
    private static final String ONEKEY_LOGIN_CONFIG_KEY = "onekey_login_config";
    private static final String THIRD_PARTY_CONFIG_KEY = "third_party_config";
    private static final String LOGIN_INFO_CONFIG_KEY = "login_info_config";

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built store.
     */
    private static volatile AccountService sInstance;

    private final Context mContext;
    private SharedPreferences preferences;

    private SettingsStore(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The context is used only by the call that creates the instance; later calls return that
     * instance and ignore their argument.
     */
    static AccountService getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SettingsStore.class) {
                if (sInstance == null) {
                    sInstance = new SettingsStore(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void storeSettingsFrom(JSONObject settings) {
        if (settings == null) {
            return;
        }
        try {
            JSONObject sdkSettings;
            // Unwrapping runs in a fixed order: an optional data level first, then app if present,
            // else settings. For {"data":{"app":{"sdk_key_accountSDK":{"a":1}}}} the string
            // {"a":1} is saved. If no wrapper matches, the SDK key is looked up at the current
            // level.
            if (settings.has(DATA_KEY)) {
                settings = settings.optJSONObject(DATA_KEY);
            }
            if (settings != null) {
                if (settings.has(APP_KEY)) {
                    settings = settings.optJSONObject(APP_KEY);
                } else if (settings.has(SETTINGS_NODE_KEY)) {
                    settings = settings.optJSONObject(SETTINGS_NODE_KEY);
                }
            }
            // A wrapper that exists but is not an object makes settings null, so nothing is
            // written and any earlier value stays in place.
            if (settings != null && settings.has(SDK_KEY_ACCOUNT_SDK)) {
                sdkSettings = settings.optJSONObject(SDK_KEY_ACCOUNT_SDK);
                if (sdkSettings != null) {
                    String settingsStr = sdkSettings.toString();
                    if (!TextUtils.isEmpty(settingsStr)) {
                        saveSettings(settingsStr);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SharedPreferences getPreferences(Context context) {
        if (preferences == null && context != null) {
            // Mode 0 is MODE_PRIVATE. The handle is cached only once a non-null context yields
            // one; with a null context this returns null each time.
            preferences = context.getSharedPreferences(SETTINGS_SP_FILE, 0);
        }
        return preferences;
    }

    private SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return null;
        }
        return preferences.edit();
    }

    private void saveSettings(String settingsStr) {
        SharedPreferences.Editor editor = getEditor(mContext);
        if (editor == null) {
            return;
        }
        editor.putString(SETTINGS_KEY, settingsStr);
        // apply replaces the previous string in memory at once and writes it to disk in the
        // background.
        editor.apply();
    }

    @Override
    public String loadSettingsString() {
        final SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            // An empty string means nothing is stored yet or no preferences are available, and the
            // getters treat it as no config.
            return preferences.getString(SETTINGS_KEY, "");
        }
        return "";
    }

    @Override
    public JSONObject getOneKeyLoginConfig() {
        try {
            String settingsStr = loadSettingsString();
            if (!TextUtils.isEmpty(settingsStr)) {
                // Returns null when the key is missing or its value is not an object; malformed
                // stored JSON throws and also ends in null below.
                return new JSONObject(settingsStr).optJSONObject(ONEKEY_LOGIN_CONFIG_KEY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject getThirdPartyConfig() {
        try {
            String settingsStr = loadSettingsString();
            if (!TextUtils.isEmpty(settingsStr)) {
                return new JSONObject(settingsStr).optJSONObject(THIRD_PARTY_CONFIG_KEY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject getLoginInfoConfig() {
        try {
            String settingsStr = loadSettingsString();
            if (!TextUtils.isEmpty(settingsStr)) {
                return new JSONObject(settingsStr).optJSONObject(LOGIN_INFO_CONFIG_KEY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
