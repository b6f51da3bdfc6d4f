package g.channel.union;

import org.json.JSONObject;

/**
 * Hears the one-click login events (carrier, network, number and token requests).
 */
public interface EventCallback {
    void onEvent(String event, JSONObject args);
}
