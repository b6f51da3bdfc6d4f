/*
 * Wraps the exts string into the JSON object that PreCashdeskRequest nests under "params".
 */
package g.channel.union;

import org.json.JSONException;
import org.json.JSONObject;

public class PreCashdeskParams {

    public String exts;

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // exts is written as a plain string, not parsed. When it is null the result is an
            // empty object.
            if (this.exts != null) {
                jsonObject.put("exts", this.exts);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

}
