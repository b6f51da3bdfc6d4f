package g.channel.union;

import java.io.Serializable;

import org.json.JSONObject;

public class EntryWords implements Serializable {

    public JSONObject entry;

    public JSONObject words;

    public EntryWords(JSONObject js) {
        update(js);
    }

    /**
     * A null js leaves both fields as they were. After a non-null update, entry is never null,
     * while words may be.
     */
    public void update(JSONObject js) {
        if (js != null) {
            entry = js.optJSONObject("entry");
            if (entry == null) {
                entry = new JSONObject();
            }
            words = js.optJSONObject("words");
        }
    }
}
