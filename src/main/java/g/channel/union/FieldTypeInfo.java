/*
 * Describes a typed field set: a version, two type codes and a list of field names, turned into a
 * JSON object whose keys type1 and type2 carry primaryType and secondaryType.
 */
package g.channel.union;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldTypeInfo implements Serializable{
    public int version;
    public int primaryType;
    public int secondaryType;

    public ArrayList<String> fieldNames = new ArrayList<>();

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", version);
            jsonObject.put("type1", primaryType);
            jsonObject.put("type2", secondaryType);
            jsonObject.put("fields", toJsonArray(fieldNames));
            // Returns null, not a partial object, when a put throws JSONException.
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the names in order. fieldNames starts as an empty list and must not be set to null,
     * or size() throws here.
     */
    private JSONArray toJsonArray(ArrayList<String> array) {
        JSONArray jsonArray = new JSONArray();
        for (int i=0; i<array.size(); i++) {
            jsonArray.put(array.get(i));
        }
        return jsonArray;
    }
}
