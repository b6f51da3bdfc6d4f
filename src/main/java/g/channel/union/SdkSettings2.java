/*
 * Reads each switch fresh from SharedPreferences on every call, with no caching. Each getter
 * parses the stored settings JSON again through config() and reads one key with its default. A
 * change saved to the store therefore shows up on the next call.
 */
package g.channel.union;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import org.json.JSONObject;

/**
 * The one-click login switches and timeouts: the onekey_login_config node of the account settings
 * that SettingsStore keeps. Each value is read when asked for; a missing one has its default (a
 * carrier enabled, mobile data and the phone-state permission not required, 3000 ms).
 */
public class SdkSettings2 {
    private static final SdkSettings2 INSTANCE = new SdkSettings2();

    public static SdkSettings2 getInstance() {
        return INSTANCE;
    }

    /**
     * Any failure here, such as JSON that will not parse or a missing app context, yields an empty
     * object, so every getter falls back to its default.
     */
    private JSONObject config() {
        Context context = SdkCoreData.getInstance().getAppContext();
        try {
            SharedPreferences sp = context.getSharedPreferences("account_sdk_settings_sp", Context.MODE_PRIVATE);
            // An absent settings key parses as "{}", and a missing node is replaced by an empty
            // object.
            JSONObject node = new JSONObject(sp.getString("account_sdk_settings", "{}")).optJSONObject("onekey_login_config");
            return node == null ? new JSONObject() : node;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public long getTimeout() {
        // The timeouts are in milliseconds. optLong also accepts numeric strings, e.g. "5000"
        // gives 5000.
        return config().optLong("timeout", 3000L);
    }

    public boolean isPhoneStatePermissionRequired() {
        // optBoolean also accepts the strings "true" and "false". Any other type gives the
        // default.
        return config().optBoolean("phone_state_permission_required", false);
    }

    public boolean isMobileEnabled() {
        return config().optBoolean("mobile_enabled", true);
    }

    public boolean isMobileDataRequired() {
        return config().optBoolean("mobile_data_required", false);
    }

    public boolean isTelecomEnabled() {
        return config().optBoolean("telecom_enabled", true);
    }

    public boolean isTelecomDataRequired() {
        return config().optBoolean("telecom_data_required", false);
    }

    public long getTelecomTimeout() {
        return config().optLong("telecom_timeout", 3000L);
    }

    public boolean isUnicomEnabled() {
        return config().optBoolean("unicom_enabled", true);
    }

    public boolean isUnicomDataRequired() {
        return config().optBoolean("unicom_data_required", false);
    }

    public long getUnicomTimeout() {
        return config().optLong("unicom_timeout", 3000L);
    }
}
