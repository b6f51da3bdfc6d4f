// Stand-in for the maker's sign-in SDK: hears the SDK's own events.
package g.channel.union;

import org.json.JSONObject;

public interface EventCallback {
    void onEvent(String event, JSONObject args);
}
