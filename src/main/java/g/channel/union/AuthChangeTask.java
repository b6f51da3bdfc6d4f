/*
 * Builds passport requests that send the same platform fields to one of two endpoints. Response
 * parsing and event reporting come from AuthResponseTask.
 */
package g.channel.union;

import android.content.Context;

import java.util.Map;

/**
 * Binds a platform account to the signed-in user, or moves the binding to it (switch bind).
 */
public class AuthChangeTask extends AuthResponseTask {

    public AuthChangeTask(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    public static AuthChangeTask createDelete(Context context, String platformAppId, String platform, String code, String expiresIn, Map extra, ResponseCallback2<AuthResponse> callback) {
        // Despite its name, this posts to the bind URL; fields() leaves null arguments out of the
        // form.
        return new AuthChangeTask(context, request(UrlConfig.AuthUrls.getBindUrl(), fields(extra, "platform_app_id", platformAppId, "platform", platform, "code", code, "expires_in", expiresIn)), callback);
    }

    public static AuthChangeTask createEdit(Context context, String platformAppId, String platform, String code, String expiresIn, Map extra, ResponseCallback2<AuthResponse> callback) {
        // It sends the same fields as createDelete, but to the switch-bind URL.
        return new AuthChangeTask(context, request(UrlConfig.AuthUrls.getSwitchBindUrl(), fields(extra, "platform_app_id", platformAppId, "platform", platform, "code", code, "expires_in", expiresIn)), callback);
    }
}
