/*
 * Sends an unbind request for one platform and passes the answer to a handler.
 */
package g.channel.union;

import android.content.Context;

/**
 * Unbinds a platform from the signed-in user.
 */
public class HandlerQueryTask extends AuthResponseTask {

    public HandlerQueryTask(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    public static HandlerQueryTask create(Context context, String platform, ApiResultHandler handler) {
        // The platform is used twice, to build the URL and as the only field; no extra map is
        // added.
        return new HandlerQueryTask(context, request(UrlConfig.AuthUrls.buildUnbindUrl(platform), fields(null, "platform", platform)), handler);
    }
}
