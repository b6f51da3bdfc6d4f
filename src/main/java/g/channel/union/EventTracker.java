package g.channel.union;

import org.json.JSONObject;

/**
 * Receives the account SDK's events; the app config supplies it.
 */
public interface EventTracker {
    void onEvent(String eventName, JSONObject params);

    void onUserUpdate(long userId, String userName);
}
