/*
 * Describes which request fields are encrypted and by which scheme. toJson writes the keys
 * version, type1 and type2 from the two type ints, and fields as an array.
 */
package g.channel.union;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Names the request fields that travel encrypted, and how.
 */
public class SecureRequestParams {
    public int version;
    public int primaryType;
    public int secondaryType;
    public ArrayList<String> fieldNames = new ArrayList<>();

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("version", version);
            json.put("type1", primaryType);
            json.put("type2", secondaryType);
            // The array keeps list order, and an empty list writes [].
            json.put("fields", new JSONArray(fieldNames));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
