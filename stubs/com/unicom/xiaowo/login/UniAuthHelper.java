// Stand-in for a carrier's one-click login SDK (unicom): the SIM's number is the system property carrier.number (without it every request answers resultCode 1 "carrier service unavailable"); the access-code request answers the masked number and a code, the token request a token carrying the number ("unicom.<number>.<nonce>").
package com.unicom.xiaowo.login;

import android.content.Context;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UniAuthHelper {
    static final String UNAVAILABLE = "{\"resultCode\":\"1\",\"resultMsg\":\"carrier service unavailable\"}";
    private static final UniAuthHelper INSTANCE = new UniAuthHelper();
    private final Map<String, String> accessCodes = new ConcurrentHashMap<>();

    public static UniAuthHelper getInstance(Context context) {
        return INSTANCE;
    }

    public void getAccesscode(String appId, String appKey, ResultListener listener) {
        String number = System.getProperty("carrier.number", "");
        if (number.isEmpty()) {
            listener.onResult(UNAVAILABLE);
            return;
        }
        String accessCode = UUID.randomUUID().toString();
        accessCodes.put(accessCode, number);
        String masked = number.length() < 7 ? number : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
        listener.onResult("{\"resultCode\":\"0\",\"resultMsg\":\"success\",\"resultData\":{\"mobile\":\"" + masked + "\",\"accessCode\":\"" + accessCode + "\"}}");
    }

    public void getToken(String appId, String appKey, String accessCode, ResultListener listener) {
        String number = accessCode == null ? null : accessCodes.remove(accessCode);
        if (number == null) {
            listener.onResult("{\"resultCode\":\"2\",\"resultMsg\":\"access code is invalid or used\"}");
            return;
        }
        String nonce = UUID.randomUUID().toString().substring(0, 8);
        listener.onResult("{\"resultCode\":\"0\",\"resultMsg\":\"success\",\"resultData\":{\"access_token\":\"unicom." + number + "." + nonce
                + "\",\"expires_in\":600,\"open_id\":\"cu" + number.hashCode() + "\"}}");
    }
}
