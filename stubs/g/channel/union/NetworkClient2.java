// Stand-in for a carrier's one-click login SDK (mobile): the SIM's number is the system property carrier.number (without it every request answers resultCode "1" "carrier service unavailable"); the phone-info request answers the masked number, the login-auth request (resultCode 103000) a token carrying the number ("mobile.<number>.<nonce>").
package g.channel.union;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class NetworkClient2 {
    private static final NetworkClient2 INSTANCE = new NetworkClient2();

    public static NetworkClient2 getInstance(Context context) {
        return INSTANCE;
    }

    /** Nothing here waits: every answer comes at once. */
    public void setTimeout(long timeoutMs) {
    }

    public void getPhoneInfo(String appId, String appKey, JsonCallback2 callback) {
        String number = System.getProperty("carrier.number", "");
        String masked = number.length() < 7 ? number : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
        callback.onResponse(number.isEmpty() ? unavailable() : json("resultCode", "103000", "securityphone", masked));
    }

    public void loginAuth(String appId, String appKey, JsonCallback2 callback) {
        String number = System.getProperty("carrier.number", "");
        callback.onResponse(number.isEmpty() ? unavailable()
                : json("resultCode", "103000", "token", "mobile." + number + "." + UUID.randomUUID().toString().substring(0, 8), "openId", "cm" + number.hashCode()));
    }

    private static JSONObject unavailable() {
        return json("resultCode", "1", "resultDesc", "carrier service unavailable");
    }

    private static JSONObject json(String... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return o;
    }
}
