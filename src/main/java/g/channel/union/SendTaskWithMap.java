/*
 * Authorizes a platform access token for a scope and collects the opened session into one
 * UnionSessionInfo. create builds the device id, client key, token, platform, scope and expiry for
 * the authorize URL. The parse methods store the raw JSON and, on success, the ids, tokens and
 * expiry. createResponse adds the error code and message on failure and wraps the shared session
 * in a PayloadResponse with code 10. handleResponse reports the result with the platform
 * parameter.
 */
package g.channel.union;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Authorizes a platform access token for a scope and reads the session it opens. The request code
 * is 10.
 */
public class SendTaskWithMap extends BaseRequest {
    private final UnionSessionInfo session = new UnionSessionInfo(null, null, null, 0);

    public SendTaskWithMap(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    public static SendTaskWithMap create(Context context, String accessToken, String platform, String scope, int expiresIn, Map extraParams, UnionRequestBase callback) {
        Map<String, String> params = new HashMap<>();
        AppConfig config = AccountSdk.getConfig();
        params.put("bd_did", config.getDeviceId());
        params.put("client_key", config.getClientKey());
        params.put("access_token", accessToken);
        params.put("platform", platform);
        params.put("scope", scope);
        params.put("expires_in", String.valueOf(expiresIn));
        // Extras go in last and replace any built key they repeat, client_key included.
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        return new SendTaskWithMap(context, new Request2.Builder().params(params).url(UrlConfig.PassportUrls.getAuthorizeUrl()).build(), callback);
    }

    @Override
    protected BaseResponse3 createResponse(boolean success, RequestOptions2 options) {
        if (!success) {
            session.errorCode = options.errorCode;
            session.errorMsg = options.errorMsg;
        }
        return new PayloadResponse<>(success, 10, session);
    }

    @Override
    public void handleResponse(BaseResponse3 response) {
        AccountEventReporter.reportAuthResult("passport_auth_authorize", request.getParam("platform"), null, response, this.apiCall);
    }

    @Override
    protected void parseErrorResponse(JSONObject data, JSONObject rawData) {
        session.rawData = rawData;
    }

    @Override
    protected void parseSuccessResponse(JSONObject rawData, JSONObject data) throws Exception {
        session.rawData = rawData;
        // A success without data keeps only the raw JSON. Missing keys give empty strings and 0.
        if (data == null) {
            return;
        }
        session.userId = data.optString("user_id");
        session.openId = data.optString("open_id");
        session.accessToken = data.optString("access_token");
        session.refreshToken = data.optString("refresh_token");
        session.expiresIn = data.optInt("expires_in");
        // The client key is not read from the answer. It is copied from the request's own
        // client_key parameter, which create took from the config unless the extras replaced it.
        session.clientKey = request.getParam("client_key");
    }
}
