/*
 * Factory methods pair a passport URL with form fields from fields(). BaseRequest then runs the
 * request and calls parseSuccessResponse or parseErrorResponse, which fill the user and error
 * state. After that, createResponse turns that state into an AuthResponse. Because this state
 * lives in the instance, each task serves one request.
 */
package g.channel.union;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A third-party auth request (login, bind, continue) answered by the account: its fields come in
 * the order platform app id, platform, code or token, expires_in; the answer fills an AuthResponse
 * (type 1).
 */
public class AuthResponseTask extends BaseRequest {
    /**
     * Holds the copied user fields. It stays empty on failure, so createResponse then reads nulls
     * and zero times from it.
     */
    private final JSONObject user = new JSONObject();
    private JSONObject error;

    public AuthResponseTask(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    /** Form fields: the config's, then key/value pairs (nulls left out), then the caller's extras. */
    static Map<String, String> fields(Map extraParams, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        AppConfig config = AccountSdk.getConfig();
        params.put("bd_did", config.getDeviceId());
        params.put("client_key", config.getClientKey());
        // Walks the arguments in pairs, and an odd trailing key is ignored. With platform=qq and
        // code=null, only platform is added, so an absent argument sends no field at all.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        if (extraParams != null) {
            // Extras go in last, so they overwrite any field with the same name, including bd_did
            // and client_key.
            params.putAll(extraParams);
        }
        return params;
    }

    static Request2 request(String url, Map<String, String> params) {
        return new Request2.Builder().url(url).params(params).build();
    }

    public static AuthResponseTask createUpload(Context context, String platformAppId, String platform, String code, String expiresIn, Map extra, ResponseCallback2<AuthResponse> callback) {
        // Logs in with an authorization code. createDownload and createExtendedUpload send an
        // access token (and openid) to the same login URL instead.
        return new AuthResponseTask(context, request(UrlConfig.AuthUrls.getLoginUrl(), fields(extra, "platform_app_id", platformAppId, "platform", platform, "code", code, "expires_in", expiresIn)), callback);
    }

    public static AuthResponseTask createDownload(Context context, String platformAppId, String platform, String accessToken, String expiresIn, Map extra, ResponseCallback2<AuthResponse> callback) {
        return new AuthResponseTask(context, request(UrlConfig.AuthUrls.getLoginUrl(), fields(extra, "platform_app_id", platformAppId, "platform", platform, "access_token", accessToken, "expires_in", expiresIn)), callback);
    }

    public static AuthResponseTask createExtendedUpload(Context context, String platformAppId, String platform, String accessToken, String openId, String expiresIn, Map extra, ResponseCallback2<AuthResponse> callback) {
        return new AuthResponseTask(context, request(UrlConfig.AuthUrls.getLoginUrl(), fields(extra, "platform_app_id", platformAppId, "platform", platform, "access_token", accessToken, "openid", openId, "expires_in", expiresIn)), callback);
    }

    public static AuthResponseTask createSync(Context context, String platformAppId, String platform, String code, String expiresIn, Map extra, ResponseCallback2<AuthResponse> callback) {
        // Sends the same fields as createUpload, but to the login-only URL.
        return new AuthResponseTask(context, request(UrlConfig.AuthUrls.getLoginOnlyUrl(), fields(extra, "platform_app_id", platformAppId, "platform", platform, "code", code, "expires_in", expiresIn)), callback);
    }

    public static AuthResponseTask createFlaggedUpload(Context context, String platformAppId, String platform, String profileKey, String authToken, boolean unbindExist, boolean newUser, Map extra, ResponseCallback2<AuthResponse> callback) {
        return new AuthResponseTask(context, request(UrlConfig.AuthUrls.getRegisterUrl(), fields(extra, "platform_app_id", platformAppId, "platform", platform, "profile_key", profileKey, "auth_token", authToken,
                "unbind_exist", unbindExist ? "1" : "0", "new_user", newUser ? "1" : "0")), callback);
    }

    public static AuthResponseTask createQuery(Context context, String authToken, String platformAppId, String platform, Map extra, ResponseCallback2<AuthResponse> callback) {
        // unbind_exist is always sent as 1 here.
        return new AuthResponseTask(context, request(UrlConfig.AuthUrls.getLoginContinueUrl(), fields(extra, "platform_app_id", platformAppId, "platform", platform, "auth_token", authToken, "unbind_exist", "1")), callback);
    }

    @Override
    protected BaseResponse3 createResponse(boolean success, RequestOptions2 options) {
        // Every response this class builds uses type 1, whichever factory created the task. The
        // user fields are read on both outcomes.
        AuthResponse response = new AuthResponse(success, 1);
        response.userName = user.optString("name", null);
        // Falls back to screen_name when nickname is absent.
        response.nickName = user.optString("nickname", user.optString("screen_name", null));
        response.avatarUrl = user.optString("avatar_url", null);
        response.createTime = user.optLong("create_time");
        response.updateTime = user.optLong("update_time");
        response.setAuthToken(user.optString("token", null));
        if (!success) {
            // The failure code and message come from the options that BaseRequest filled from the
            // error data. BaseRequest fills them again afterwards only if errorCode is still 0.
            response.errorCode = options.errorCode;
            response.errorMsg = options.errorMsg;
            if (error != null) {
                // This runs after the token from user was set, so on failure the error's
                // auth_token replaces it.
                response.setAuthToken(error.optString("auth_token", null));
                response.dialogTitle = error.optString("dialog_title", null);
                response.dialogContent = error.optString("dialog_content", null);
                response.dialogTips = error.optString("dialog_tips", null);
                response.dialogExtra = error.optString("dialog_extra", null);
            }
        }
        return response;
    }

    @Override
    public void handleResponse(BaseResponse3 response) {
        // Reports under passport_auth with the request's platform field.
        AccountEventReporter.reportAuthResult("passport_auth", request.getParam("platform"), null, response, this.apiCall);
    }

    @Override
    protected void parseErrorResponse(JSONObject data, JSONObject rawData) {
        // Kept even when null, in which case createResponse skips the dialog fields.
        error = data;
    }

    @Override
    protected void parseSuccessResponse(JSONObject rawData, JSONObject data) throws Exception {
        if (data != null) {
            JSONObject info = data.optJSONObject("user");
            // Copies the nested user object when the data has one, otherwise the data itself, so
            // both answer shapes end up flat in user.
            JSONObject from = info != null ? info : data;
            for (java.util.Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                user.put(key, from.get(key));
            }
        }
    }
}
