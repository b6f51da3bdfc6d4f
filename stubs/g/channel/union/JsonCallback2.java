// Stand-in for a carrier's one-click login SDK (mobile): hears a JSON answer.
package g.channel.union;

import org.json.JSONObject;

public interface JsonCallback2 {
    void onResponse(JSONObject response);
}
