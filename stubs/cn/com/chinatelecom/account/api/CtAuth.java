// Stand-in for a carrier's one-click login SDK (telecom): the SIM's number is the system property carrier.number (without it every request answers result 80000 "carrier service unavailable"); the number request answers the masked number and an access code, the auth request a token carrying the number ("telecom.<number>.<nonce>").
package cn.com.chinatelecom.account.api;

import android.content.Context;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CtAuth {
    static final String UNAVAILABLE = "{\"result\":80000,\"msg\":\"carrier service unavailable\"}";
    private static final CtAuth INSTANCE = new CtAuth();
    private final Map<String, String> accessCodes = new ConcurrentHashMap<>();

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    /** Keeps nothing. The listener, if any, hears that init succeeded. */
    public void init(Context context, String appId, String appKey, ResultListener listener) {
        if (listener != null) {
            listener.onResult("{\"result\":0,\"msg\":\"success\"}");
        }
    }

    public void requestPreCode(CtSetting setting, ResultListener listener) {
        String number = System.getProperty("carrier.number", "");
        if (number.isEmpty()) {
            listener.onResult(UNAVAILABLE);
            return;
        }
        String accessCode = UUID.randomUUID().toString();
        accessCodes.put(accessCode, number);
        listener.onResult("{\"result\":0,\"msg\":\"success\",\"data\":{\"number\":\"" + mask(number) + "\",\"accessCode\":\"" + accessCode + "\"}}");
    }

    public void requestNetworkAuth(String accessCode, CtSetting setting, ResultListener listener) {
        String number = accessCode == null ? null : accessCodes.remove(accessCode);
        if (number == null) {
            listener.onResult("{\"result\":80001,\"msg\":\"access code is invalid or used\"}");
            return;
        }
        String nonce = UUID.randomUUID().toString().substring(0, 8);
        listener.onResult("{\"result\":0,\"msg\":\"success\",\"responseData\":{\"accessToken\":\"telecom." + number + "." + nonce
                + "\",\"refreshToken\":\"" + UUID.randomUUID() + "\",\"openId\":\"ct" + number.hashCode() + "\"}}");
    }

    static String mask(String number) {
        return number.length() < 7 ? number : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }
}
