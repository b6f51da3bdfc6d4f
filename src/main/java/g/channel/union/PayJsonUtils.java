package g.channel.union;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class PayJsonUtils {

    /**
     * Converts a gson object to an org.json one; null stays null.
     */
    public static JSONObject toJsonObject(JsonObject data) {
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(data.toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
