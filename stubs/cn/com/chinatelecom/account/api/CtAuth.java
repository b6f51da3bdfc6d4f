// Stand-in for a carrier's one-click login SDK (telecom): no carrier network is reachable here, so every number and token request answers result 80000 "carrier service unavailable".
package cn.com.chinatelecom.account.api;

import android.content.Context;

public class CtAuth {
    static final String UNAVAILABLE = "{\"result\":80000,\"msg\":\"carrier service unavailable\"}";
    private static final CtAuth INSTANCE = new CtAuth();

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    /** Keeps nothing: there is no carrier to talk to. The listener, if any, hears that init succeeded. */
    public void init(Context context, String appId, String appKey, ResultListener listener) {
        if (listener != null) {
            listener.onResult("{\"result\":0,\"msg\":\"success\"}");
        }
    }

    public void requestPreCode(CtSetting setting, ResultListener listener) {
        listener.onResult(UNAVAILABLE);
    }

    public void requestNetworkAuth(String accessCode, CtSetting setting, ResultListener listener) {
        listener.onResult(UNAVAILABLE);
    }
}
