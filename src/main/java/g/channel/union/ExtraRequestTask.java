/*
 * Sends a platform access token and open id to one of three auth endpoints. The bind request
 * answers a typed callback, and the two login requests answer an ApiResultHandler. All three
 * factories send the same five fields plus the caller's extra map; they differ only in URL and
 * receiver.
 */
package g.channel.union;

import android.content.Context;

import java.util.Map;

/**
 * Platform auth with an access token and the platform's open id: bind, or login as handler call.
 */
public class ExtraRequestTask extends AuthResponseTask {

    public ExtraRequestTask(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    /**
     * Goes to the bind URL, and the answer is typed as AuthResponse.
     */
    public static ExtraRequestTask createUpload(Context context, String platformAppId, String platform, String accessToken, String expiresIn, String openId, Map extra, ResponseCallback2<AuthResponse> callback) {
        return new ExtraRequestTask(context, request(UrlConfig.AuthUrls.getBindUrl(), fields(extra, "platform_app_id", platformAppId, "platform", platform, "access_token", accessToken, "expires_in", expiresIn, "openid", openId)), callback);
    }

    /**
     * The handler is passed where a ResponseCallback2 is expected, so ApiResultHandler must be
     * one. The request goes to the login URL.
     */
    public static ExtraRequestTask createHandlerUpload(Context context, String platformAppId, String platform, String accessToken, String expiresIn, String openId, Map extra, ApiResultHandler handler) {
        return new ExtraRequestTask(context, request(UrlConfig.AuthUrls.getLoginUrl(), fields(extra, "platform_app_id", platformAppId, "platform", platform, "access_token", accessToken, "expires_in", expiresIn, "openid", openId)), handler);
    }

    /**
     * Same fields as createHandlerUpload, but sent to the login-only URL.
     */
    public static ExtraRequestTask createHandlerDownload(Context context, String platformAppId, String platform, String accessToken, String expiresIn, String openId, Map extra, ApiResultHandler handler) {
        return new ExtraRequestTask(context, request(UrlConfig.AuthUrls.getLoginOnlyUrl(), fields(extra, "platform_app_id", platformAppId, "platform", platform, "access_token", accessToken, "expires_in", expiresIn, "openid", openId)), handler);
    }
}
