/*
 * Base for third-party platform logins. It holds the network session, client key, platform name
 * and auth mode, and it turns a platform-side error into an AuthResponse. A static table maps each
 * platform name to the session-handler factory that fits the credential that platform returns.
 */
package g.channel.union;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePlatformAuth implements AuthCallback2{
    public static final int AUTH_MODE_DEFAULT = 0;
    public static final int AUTH_MODE_APP = 1;
    public static final int AUTH_MODE_WEB = 2;

    /**
     * Filled once when the class loads and shared by every instance. Several names use the same
     * factory type, but each entry gets its own factory object.
     */
    static Map<String, SessionHandler.Factory> platformFactories = new HashMap();

    static {
        platformFactories.put("weixin", new AuthCodeHandler.Factory());
        platformFactories.put("qzone_sns", new QzoneHandler.Factory());
        platformFactories.put("sina_weibo", new TokenHandler.Factory());
        platformFactories.put("google", new AuthCodeHandler.Factory());
        platformFactories.put("facebook", new TokenHandler.Factory());
        platformFactories.put("twitter", new PhoneLoginHandler.Factory());
        platformFactories.put("line", new TokenHandler.Factory());
        platformFactories.put("kakaotalk", new TokenHandler.Factory());
        platformFactories.put("aweme", new AuthCodeHandler.Factory());
        platformFactories.put("toutiao", new AuthCodeHandler.Factory());
        platformFactories.put("aweme_v2", new AuthCodeHandler.Factory());
        platformFactories.put("toutiao_v2", new AuthCodeHandler.Factory());
        platformFactories.put("vk", new TokenHandler.Factory());
    }

    protected HttpClient2 session;
    protected String platformName;
    protected String clientKey;
    protected int authMode;

    BasePlatformAuth(Context context, String clientKey, String platformName) {
        // Only the application context is handed to the service, so the session does not keep the
        // caller's context.
        this.session = ServiceFactory.createSubscriptionService(context.getApplicationContext());
        this.clientKey = clientKey;
        this.platformName = platformName;
        this.authMode = AUTH_MODE_DEFAULT;
    }

    BasePlatformAuth(Context context, String clientKey, String platformName, int authMode) {
        this.session = ServiceFactory.createSubscriptionService(context.getApplicationContext());
        this.clientKey = clientKey;
        this.platformName = platformName;
        this.authMode = authMode;
    }

    /**
     * Any int is accepted; no check is made against the three AUTH_MODE constants.
     */
    public void setAuthMode(int mode) {
        this.authMode = mode;
    }

    /**
     * Example: cancelled with errorCode "403" gives errorCode -1001 and httpStatus 403. Not
     * cancelled with errorCode "x" fails to parse, so httpStatus stays -1004. The error message
     * goes into body.
     */
    public AuthResponse toResult(LoginErrorInfo errorInfo) {
        AuthResponse resp = new AuthResponse(false, 10047);
        resp.errorCode = errorInfo.cancelled ? -1001 : -1004;
        resp.httpStatus = resp.errorCode;
        try {
            if (!TextUtils.isEmpty(errorInfo.errorCode)) {
                resp.httpStatus = Integer.parseInt(errorInfo.errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        resp.body = errorInfo.errorMsg;
        return resp;
    }
}
