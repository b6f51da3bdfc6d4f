/*
 * Builds logout requests for the auth logout URL and turns their outcome into a tagged response.
 * Both factories send logout_from, and the second also sends scene and uid. createResponse reads
 * logout_from back from the request as the tag, and copies the error details only on failure.
 */
package g.channel.union;

import android.content.Context;

import java.util.Map;

/**
 * Logs the user out of the passport; the response carries where the logout came from as its tag.
 */
public class BaseResponseTask extends AuthResponseTask {

    public BaseResponseTask(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    public static BaseResponseTask create(Context context, String logoutFrom, ResponseCallback2<BaseResponse3> callback) {
        return new BaseResponseTask(context, request(UrlConfig.AuthUrls.getLogoutUrl(), fields(null, "logout_from", logoutFrom)), callback);
    }

    public static BaseResponseTask create(Context context, String logoutFrom, int scene, String uid, ResponseCallback2<BaseResponse3> callback) {
        // scene is sent as its decimal string; for example, 3 becomes "3".
        Map<String, String> params = fields(null, "logout_from", logoutFrom, "scene", String.valueOf(scene), "uid", uid);
        return new BaseResponseTask(context, request(UrlConfig.AuthUrls.getLogoutUrl(), params), callback);
    }

    @Override
    protected BaseResponse3 createResponse(boolean success, RequestOptions2 options) {
        TaggedResponse response = new TaggedResponse(success, 2);
        // The tag comes from the request's own parameters, not from the server reply.
        response.tag = request.getParam("logout_from");
        // On success the error fields are left unset.
        if (!success) {
            response.errorCode = options.errorCode;
            response.errorMsg = options.errorMsg;
        }
        return response;
    }
}
