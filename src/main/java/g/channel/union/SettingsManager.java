/*
 * Fetches remote SDK settings over HTTP and stores selected parts of the response as JSON text in
 * private shared preferences. The theme text, loading paths and secure domain list are later read
 * back from there. fetchSettings builds a query URL from device and app data and sends it, and on
 * success the response is parsed and stored on a background thread. Each getter falls back to an
 * empty value or a built-in list when nothing usable is stored.
 */
package g.channel.union;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsManager {
    private static final String SETTINGS_NAME = "ttcjpay_new_settings";
    private static volatile SettingsManager instance = null;
    /**
     * Opened once in getInstance. While it stays null, every setter does nothing and every getter
     * returns its empty or default value.
     */
    private static SharedPreferences preferences = null;

    /**
     * Preferences are opened only during the first call and only if the application context is
     * available at that moment. Later calls never retry, so the instance can end up working
     * without storage.
     */
    public static SettingsManager getInstance() {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    if (CashierManager.getInstance().getApplicationContext() != null) {
                        try {
                            preferences = CashierManager.getInstance().getApplicationContext().getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    instance = new SettingsManager();
                }
            }
        }
        return instance;
    }

    public void fetchSettings() {
        StringBuffer sb = new StringBuffer("https://is.sdkhost.example/service/settings/v3/?");
        appendParam(sb, "caller_name", "cjpaysdk");
        appendParam(sb, "device_id", CashierManager.getInstance().getDid());
        appendParam(sb, "app_id", CashierManager.getInstance().getAid());
        appendParam(sb, "version_code", String.valueOf(AppUtils.getAppVersionCode(CashierManager.getInstance().getApplicationContext())));
        appendParam(sb, "device_platform", "android");
        appendParam(sb, "os_version", String.valueOf(Build.VERSION.RELEASE));
        appendParam(sb, "os_api", String.valueOf(Build.VERSION.SDK_INT));
        appendParam(sb, "device_model", String.valueOf(Build.MODEL));
        appendParam(sb, "sdk_version_code", CashierManager.getVersionName2());
        appendParam(sb, "device_brand", Build.MANUFACTURER.toLowerCase());

        // onSuccess moves the storing work off the calling thread. Failures are ignored, so
        // settings stored by an earlier fetch stay in place.
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveSettingsFromResponse(response);
                    }
                }).start();
            }

            @Override
            public void onFailure(JSONObject ret) {

            }
        };

        // The parameters travel in the URL, so this map stays empty.
        HashMap<String, String> params = new HashMap<>();
        RequestSender.send(sb.toString(), params, null, callback);
    }

    private void appendParam(StringBuffer sb, String key, String value) {
        sb.append("&").append(key).append("=").append(value);
    }

    /**
     * Reads data.settings and stores each of the four keys only when it is present, so absent keys
     * keep their earlier stored value. A missing data or settings object throws before anything is
     * stored, and the exception is swallowed.
     */
    private void saveSettingsFromResponse(JSONObject response) {
        try {
            JSONObject settingsJson = response.getJSONObject("data").optJSONObject("settings");
            JSONObject themeInfo = settingsJson.optJSONObject("cjpay_theme_info");
            JSONArray fixedTransparentIssueModel = settingsJson.optJSONArray("cjpay_fixed_transparent_issue_model");
            JSONArray loadingPath = settingsJson.optJSONArray("cjpay_loading_path");
            JSONArray secDomain = settingsJson.optJSONArray("cjpay_sec_domain");
            if (themeInfo != null) {
                // Objects and arrays are kept as their JSON text, and ThemeManager parses the
                // theme text later.
                setThemeInfo(themeInfo.toString());
            }
            if (fixedTransparentIssueModel != null) {
                setFixedTransparentIssueModel(fixedTransparentIssueModel.toString());
            }
            if (loadingPath != null) {
                setLoadingPath(loadingPath);
            }
            if (secDomain != null) {
                setSecDomain(secDomain);
            }
        } catch (Exception e) {

        }
    }

    private SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * apply writes asynchronously, but the new value is visible to getters on the same preferences
     * right away.
     */
    public void setThemeInfo(String themeInfo) {
        if (getPreferences() != null) {
            getPreferences().edit().putString("theme_info", themeInfo).apply();
        }
    }

    public String getThemeInfo() {
        return getPreferences() != null ? getPreferences().getString("theme_info", "") : "";
    }

    public void setFixedTransparentIssueModel(String model) {
        if (getPreferences() != null) {
            getPreferences().edit().putString("fixed_transparent_issue_model", model).apply();
        }
    }

    public String getFixedTransparentIssueModel() {
        return getPreferences() != null ? getPreferences().getString("fixed_transparent_issue_model", "") : "";
    }

    public void setLoadingPath(JSONArray loadingPath) {
        if (getPreferences() != null) {
            getPreferences().edit().putString("loading_path", loadingPath.toString()).apply();
        }
    }

    /**
     * Returns an empty list when nothing is stored or when the text is not a JSON array.
     */
    public List<String> getLoadingPaths() {
        String loadingJsonStr = getPreferences() != null ? getPreferences().getString("loading_path", "") : "";
        List<String> loadingPaths = new ArrayList<>();
        if (loadingJsonStr != null && !loadingJsonStr.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(loadingJsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    loadingPaths.add(jsonArray.getString(i));
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return loadingPaths;
    }

    public void setSecDomain(JSONArray secDomain) {
        if (getPreferences() != null) {
            getPreferences().edit().putString("sec_domain", secDomain.toString()).apply();
        }
    }

    /**
     * Stored domains come first and the eight built-in entries are appended after them, with
     * duplicates kept. For example, a stored list of one domain yields nine entries. With nothing
     * stored, or with text that cannot be parsed, only the built-in list is returned.
     */
    public List<String> getSecDomains() {
        String secDomainJsonStr = getPreferences() != null ? getPreferences().getString("sec_domain", "") : "";
        List<String> defaultSecDomains = new ArrayList<>();
        defaultSecDomains.add(".sdkhost.example");
        defaultSecDomains.add(".paypartner.example");
        defaultSecDomains.add(".lendpartner.example");
        defaultSecDomains.add(".insurepartner.example");
        defaultSecDomains.add(".internal-one.example");
        defaultSecDomains.add(".internal-two.example");
        defaultSecDomains.add(".newsapp.example");
        defaultSecDomains.add("203.0.113.46");
        List<String> secDomains = new ArrayList<>();
        if (!TextUtils.isEmpty(secDomainJsonStr)) {
            try {
                JSONArray jsonArray = new JSONArray(secDomainJsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    secDomains.add(jsonArray.getString(i));
                }
                secDomains.addAll(defaultSecDomains);
            } catch (Exception e) {
                return defaultSecDomains;
            }
        } else {
            return defaultSecDomains;
        }
        return secDomains;
    }
}
