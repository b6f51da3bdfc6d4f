/*
 * getAccessCode hands this manager, the app id and the listener to ForceMobileNetTask on a new
 * single-thread executor. requestWithNetwork sends the pre-check on a given Network, and getToken
 * posts the access code to the token URL. PrecheckCallback and TokenCallback wrap the listener.
 */
package g.channel.union;

import android.content.Context;
import android.net.Network;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Carrier auth: the pre-check runs over the cellular network (forced through
 * NetworkRequestHelper), the token request over any network. Results reach the AuthListener.
 */
public class AuthManager {
    static final String PRECHECK_URL = "https://auth.carrier.example/api/precheck";
    static final String TOKEN_URL = "https://auth.carrier.example/api/token";

    public void getAccessCode(Context context, String appId, AuthListener listener) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new ForceMobileNetTask(this, context, appId, listener));
        // shutdown lets the one queued task run to the end but accepts no more, so the executor's
        // thread ends after that task.
        executor.shutdown();
    }

    public void getToken(String appId, String accessCode, AuthListener listener) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("appId", appId);
        RequestManager.getInstance().post(TOKEN_URL, "accessCode=" + accessCode, headers, new TokenCallback(this, listener));
    }

    static void requestWithNetwork(AuthManager owner, Context context, String appId, Network network, AuthListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", appId);
        RequestManager.getInstance().request(PRECHECK_URL, params, network, new PrecheckCallback(owner, listener));
    }
}
