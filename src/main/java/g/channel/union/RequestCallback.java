package g.channel.union;

import org.json.JSONObject;

/**
 * The answer to a wallet request: the gateway's JSON, or on a network fault a JSON holding
 * error_code and error_msg.
 */
public interface RequestCallback {
    void onSuccess(JSONObject json);

    void onFailure(JSONObject json);
}
