/*
 * Builds and handles the user-info request for a platform access token. The create overloads all
 * end in the third one, which puts bd_did, access_token and the optional platform, then the
 * extras, and targets the user-info URL. Its one response object is filled in place:
 * parseSuccessResponse copies the profile fields, createResponse sets the success flag and error
 * fields and returns it, and handleResponse reports the outcome tagged with the request's platform
 * parameter.
 */
package g.channel.union;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads the user info of a platform access token. The request code is 1001.
 */
public class SendTaskSimple extends BaseRequest {
    /**
     * One response object per task, mutated by both parsing and createResponse rather than built
     * anew.
     */
    private final UserInfoResponse2 info = new UserInfoResponse2(false, 1001);

    public SendTaskSimple(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    public static SendTaskSimple create(Context context, String accessToken, String platform, Integer expiresIn, AbstractUserInfoRequest callback) {
        Map<String, String> params = new HashMap<>();
        // A null expiresIn leaves expires_in out of the request.
        if (expiresIn != null) {
            params.put("expires_in", String.valueOf(expiresIn));
        }
        return create(context, accessToken, platform, params, callback);
    }

    public static SendTaskSimple create(Context context, String accessToken, int expiresIn, Map extraParams, AbstractUserInfoRequest callback) {
        Map<String, String> params = new HashMap<>();
        // The extras are added after this, so an extra named expires_in overrides it.
        params.put("expires_in", String.valueOf(expiresIn));
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        // No platform here, so the reported platform parameter will be null.
        return create(context, accessToken, null, params, callback);
    }

    public static SendTaskSimple create(Context context, String accessToken, String platform, Map extraParams, AbstractUserInfoRequest callback) {
        Map<String, String> params = new HashMap<>();
        params.put("bd_did", AccountSdk.getConfig().getDeviceId());
        params.put("access_token", accessToken);
        if (platform != null) {
            params.put("platform", platform);
        }
        if (extraParams != null) {
            // The extras go in last and overwrite base keys, e.g. an extra access_token replaces
            // the given token.
            params.putAll(extraParams);
        }
        return new SendTaskSimple(context, new Request2.Builder().params(params).url(UrlConfig.AuthUrls.getUserInfoUrl()).build(), callback);
    }

    @Override
    protected BaseResponse3 createResponse(boolean success, RequestOptions2 options) {
        info.success = success;
        // On success the error fields keep whatever the response held before.
        if (!success) {
            info.errorCode = options.errorCode;
            info.errorMsg = options.errorMsg;
        }
        return info;
    }

    @Override
    public void handleResponse(BaseResponse3 response) {
        // Reads platform back from the built request, so it matches what was sent.
        AccountEventReporter.reportAuthResult("passport_user_info", request.getParam("platform"), null, response, this.apiCall);
    }

    @Override
    protected void parseErrorResponse(JSONObject data, JSONObject rawData) {
    }

    @Override
    protected void parseSuccessResponse(JSONObject rawData, JSONObject data) throws Exception {
        if (data == null) {
            return;
        }
        info.token = data.optString("token");
        // name falls back to nickname, e.g. {"nickname":"Ann"} sets userName to "Ann".
        info.userName = data.optString("name", data.optString("nickname"));
        info.nickName = data.optString("nickname");
        info.avatarUrl = data.optString("avatar_url");
        // Missing times give 0.
        info.createTime = data.optLong("create_time");
        info.updateTime = data.optLong("update_time");
        // The whole data object is kept, both as JSON and as text, for fields not mapped above.
        info.extraJson = data;
        info.extraJsonText = data.toString();
    }
}
