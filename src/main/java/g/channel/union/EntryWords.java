/*
 * Holds two JSON objects taken from the "entry" and "words" keys of a JSON object. It makes them
 * Java-serializable by writing each one as its JSON text and parsing that text back on read.
 */
package g.channel.union;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryWords implements Serializable {

    /** JSONObject is not Serializable: both go into a stream as their JSON text. */
    public transient JSONObject entry;

    public transient JSONObject words;

    public EntryWords(JSONObject js) {
        update(js);
    }

    /**
     * A null argument leaves both fields unchanged. A missing "entry" becomes an empty object,
     * while a missing "words" leaves the field null.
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

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(entry == null ? null : entry.toString());
        out.writeObject(words == null ? null : words.toString());
    }

    /**
     * Must read the two strings in the same order writeObject wrote them, and malformed text
     * surfaces as an IOException.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            String text = (String) in.readObject();
            entry = text == null ? null : new JSONObject(text);
            text = (String) in.readObject();
            words = text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
