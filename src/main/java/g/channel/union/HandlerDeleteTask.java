/*
 * Sends a platform authorization code with its expiry to the switch-bind URL, adding the caller's
 * extra map. The answer goes to the given handler.
 */
package g.channel.union;

import android.content.Context;

import java.util.Map;

/**
 * Moves a platform binding to the signed-in user (switch bind), answered to an ApiResultHandler.
 */
public class HandlerDeleteTask extends AuthResponseTask {

    public HandlerDeleteTask(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    /**
     * This request carries a code, not an access token.
     */
    public static HandlerDeleteTask create(Context context, String platformAppId, String platform, String code, String expiresIn, Map extra, ApiResultHandler handler) {
        return new HandlerDeleteTask(context, request(UrlConfig.AuthUrls.getSwitchBindUrl(), fields(extra, "platform_app_id", platformAppId, "platform", platform, "code", code, "expires_in", expiresIn)), handler);
    }
}
