/*
 * Static helpers that write into org.json objects and catch JSONException by printing its stack
 * trace, so callers never handle the checked exception.
 */
package g.channel.union;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    public static void putString(JSONObject jsonObject, String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putLong(JSONObject jsonObject, String key, long value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns a new object. A null extra gives an empty object; otherwise the input goes
     * under the key extra, so {a:1} becomes {extra:{a:1}}.
     */
    public static JSONObject wrapExtra(JSONObject extra) {
        JSONObject finalJson = new JSONObject();
        try {
            if (extra != null) {
                finalJson.put("extra", extra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return finalJson;
    }
}
