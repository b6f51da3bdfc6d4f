/*
 * Factories for platform auth requests that send a code or an access token to the login, register
 * or bind-with-mobile login URL. Each adds the caller's extra map and hands the answer to an
 * ApiResultHandler. The fields sent depend on what the platform returned.
 */
package g.channel.union;

import android.content.Context;

import java.util.Map;

/**
 * Platform auth answered to an ApiResultHandler: login, login only, login with open id, register,
 * and the bind-with-mobile login.
 */
public class HandlerRequestTask extends AuthResponseTask {

    public HandlerRequestTask(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    /**
     * An authorization code with its expiry, sent to the login URL.
     */
    public static HandlerRequestTask createUpload(Context context, String platformAppId, String platform, String code, String expiresIn, Map extra, ApiResultHandler handler) {
        return new HandlerRequestTask(context, request(UrlConfig.AuthUrls.getLoginUrl(), fields(extra, "platform_app_id", platformAppId, "platform", platform, "code", code, "expires_in", expiresIn)), handler);
    }

    /**
     * Same URL as createUpload, but the request carries an access token instead of a code.
     */
    public static HandlerRequestTask createDownload(Context context, String platformAppId, String platform, String accessToken, String expiresIn, Map extra, ApiResultHandler handler) {
        return new HandlerRequestTask(context, request(UrlConfig.AuthUrls.getLoginUrl(), fields(extra, "platform_app_id", platformAppId, "platform", platform, "access_token", accessToken, "expires_in", expiresIn)), handler);
    }

    /**
     * Adds the platform's open id to the access token. Note that openId comes before expiresIn in
     * this signature.
     */
    public static HandlerRequestTask createExtendedUpload(Context context, String platformAppId, String platform, String accessToken, String openId, String expiresIn, Map extra, ApiResultHandler handler) {
        return new HandlerRequestTask(context, request(UrlConfig.AuthUrls.getLoginUrl(), fields(extra, "platform_app_id", platformAppId, "platform", platform, "access_token", accessToken, "openid", openId, "expires_in", expiresIn)), handler);
    }

    /**
     * Sends a code to the register URL rather than the login URL.
     */
    public static HandlerRequestTask createSync(Context context, String platformAppId, String platform, String code, String expiresIn, Map extra, ApiResultHandler handler) {
        return new HandlerRequestTask(context, request(UrlConfig.AuthUrls.getRegisterUrl(), fields(extra, "platform_app_id", platformAppId, "platform", platform, "code", code, "expires_in", expiresIn)), handler);
    }

    /**
     * Sends the platform credentials together with the mobile number, captcha, profile key and
     * scene to the bind-with-mobile login URL. The extra map is typed as Map<String, String> here,
     * unlike in the other factories.
     */
    public static HandlerRequestTask createFullUpload(Context context, String platformAppId, String platform, String accessToken, String openId, String code, String mobile, String profileKey,
                                                      String expiresIn, String captcha, String scene, Map<String, String> extra, ApiResultHandler handler) {
        return new HandlerRequestTask(context, request(UrlConfig.AuthUrls.getBindWithMobileLoginUrl(), fields(extra, "platform_app_id", platformAppId, "platform", platform, "access_token", accessToken,
                "openid", openId, "code", code, "mobile", mobile, "profile_key", profileKey, "expires_in", expiresIn, "captcha", captcha, "scene", scene)), handler);
    }
}
