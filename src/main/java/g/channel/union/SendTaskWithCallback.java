/*
 * Requests the account behind an access token and collects the answer into one UnionAccountInfo.
 * create builds the device id, token, platform, platform app id and type parameters for the
 * account-info URL. The parse methods store the raw JSON and, on success, the user fields in the
 * shared account object. createResponse adds the error code and message on failure and wraps that
 * same object in a PayloadResponse with code 10. handleResponse reports the result with the
 * platform parameter.
 */
package g.channel.union;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads the account behind a platform access token. The request code is 10.
 */
public class SendTaskWithCallback extends BaseRequest {
    /**
     * One object per request, shared by the parse methods and createResponse. Fields the answer
     * does not carry keep their constructor values.
     */
    private final UnionAccountInfo account = new UnionAccountInfo(null, null, null, 0);

    public SendTaskWithCallback(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    public static SendTaskWithCallback create(Context context, String accessToken, String platform, String platformAppId, int type, TaskCallbackLegacy callback) {
        Map<String, String> params = new HashMap<>();
        params.put("bd_did", AccountSdk.getConfig().getDeviceId());
        params.put("access_token", accessToken);
        params.put("platform", platform);
        params.put("platform_app_id", platformAppId);
        params.put("type", String.valueOf(type));
        return new SendTaskWithCallback(context, new Request2.Builder().params(params).url(UrlConfig.AuthUrls.getAccountInfoUrl()).build(), callback);
    }

    @Override
    protected BaseResponse3 createResponse(boolean success, RequestOptions2 options) {
        if (!success) {
            account.errorCode = options.errorCode;
            account.errorMsg = options.errorMsg;
        }
        return new PayloadResponse<>(success, 10, account);
    }

    @Override
    public void handleResponse(BaseResponse3 response) {
        AccountEventReporter.reportAuthResult("passport_account_info", request.getParam("platform"), null, response, this.apiCall);
    }

    @Override
    protected void parseErrorResponse(JSONObject data, JSONObject rawData) {
        account.rawData = rawData;
    }

    @Override
    protected void parseSuccessResponse(JSONObject rawData, JSONObject data) throws Exception {
        account.rawData = rawData;
        // A success without a data object keeps only the raw JSON. For missing keys, optString
        // gives an empty string and optInt gives 0.
        if (data == null) {
            return;
        }
        account.userId = data.optString("user_id");
        account.nickname = data.optString("nickname");
        account.accessToken = data.optString("access_token");
        account.refreshToken = data.optString("refresh_token");
        account.expiresIn = data.optInt("expires_in");
    }
}
