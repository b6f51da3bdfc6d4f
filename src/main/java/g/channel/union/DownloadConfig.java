/*
 * Carries the downloader settings read through Gson from the two serialized names, keeping the
 * settings as a raw JSON string until getSettingsJson parses it.
 */
package g.channel.union;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadConfig {
    @SerializedName("downloader_settings")
    public String downloaderSettings;
    @SerializedName("downloader_exp_switch")
    public int downloaderExpSwitch;

    /**
     * Returns null both for an empty setting and for text that is not a valid JSON object, so
     * callers must handle null.
     */
    public JSONObject getSettingsJson() {
        if (TextUtils.isEmpty(downloaderSettings)) {
            return null;
        }
        JSONObject obj = null;
        try {
            obj = new JSONObject(downloaderSettings);
        } catch (JSONException e) {
            // igonre
        }
        return obj;

    }
}
