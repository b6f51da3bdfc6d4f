// Stand-in for a carrier's one-click login SDK (unicom): no carrier network is reachable here, so every request answers resultCode 1 "carrier service unavailable".
package com.unicom.xiaowo.login;

import android.content.Context;

public class UniAuthHelper {
    static final String UNAVAILABLE = "{\"resultCode\":\"1\",\"resultMsg\":\"carrier service unavailable\"}";
    private static final UniAuthHelper INSTANCE = new UniAuthHelper();

    public static UniAuthHelper getInstance(Context context) {
        return INSTANCE;
    }

    public void getAccesscode(String appId, String appKey, ResultListener listener) {
        listener.onResult(UNAVAILABLE);
    }

    public void getToken(String appId, String appKey, String accessCode, ResultListener listener) {
        listener.onResult(UNAVAILABLE);
    }
}
