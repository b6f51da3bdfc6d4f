/*
 * Exchanges an authorization code from another platform for a CodeResponse through the
 * authorize-only URL. The static create method builds the parameter map from the caller's values
 * plus the device id, client key and platform app id from the SDK config. Replies are handled in
 * steps: a parse callback stores "code" or "profile_key" on the instance, buildResponse copies
 * those fields into the result, and handleResponse passes it to authorize for reporting. Because
 * the result is built from instance fields, it is only complete after the matching parse callback
 * has run.
 */
package g.channel.union;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthorizeOnlyTask extends BaseRequest {
    /**
     * Filled from the "code" field of a successful reply and copied into the response on success;
     * it is null until parseSuccessResponse sees non-null data.
     */
    public String code;
    /**
     * Filled from "profile_key" of an error reply and returned to callers as platformName on
     * failure.
     */
    public String profileKey;

    @Override
    protected BaseResponse3 createResponse(boolean success, RequestOptions2 options) {
        return buildResponse(success, options);
    }

    @Override
    public void handleResponse(BaseResponse3 response) {
        authorize((CodeResponse) response);
    }

    public AuthorizeOnlyTask(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    public static AuthorizeOnlyTask create(Context context, String platform, String platformAppId, String code, String scope, Map<String, String> extraParams, ApiCallback<CodeResponse> callback) {
        return new AuthorizeOnlyTask(context, new Request2.Builder().params(buildParams(platform, platformAppId, code, scope, extraParams)).url(UrlConfig.PassportUrls.getAuthAuthorizeOnlyUrl()).build(), callback);
    }

    /**
     * Fixed keys are added first and extraParams is merged last, so an extra entry with the same
     * key, such as "from", replaces the built-in value.
     */
    private static Map<String, String> buildParams(String platform, String platformAppId, String code, String scope, Map<String, String> extraParams) {
        Map<String, String> params = new HashMap<>();
        AppConfig config = AccountSdk.getConfig();
        params.put("bd_did", config.getDeviceId());
        params.put("client_key", config.getClientKey());
        params.put("open_aid", config.getPlatformAppId());
        params.put("code", code);
        params.put("platform", platform);
        params.put("platform_app_id", platformAppId);
        params.put("scope", scope);
        params.put("from", "opensdk");
        params.put("response_type", "code");
        params.put("device_platform", "android");
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        return params;
    }

    protected CodeResponse buildResponse(boolean success, RequestOptions2 options) {
        CodeResponse codeResponse = new CodeResponse(success, 10055);
        // On success only the code is set; on failure the error code and message come from options
        // and platformName comes from profileKey, so each outcome fills a different set of fields.
        if (success) {
            codeResponse.code = this.code;
        } else {
            codeResponse.errorCode = options.errorCode;
            codeResponse.errorMsg = options.errorMsg;
            codeResponse.platformName = this.profileKey;
        }
        return codeResponse;
    }

    @Override
    protected void parseErrorResponse(JSONObject data, JSONObject rawData) {
        if (data != null) {
            // optString returns an empty string when the key is absent, so profileKey becomes ""
            // rather than staying null.
            this.profileKey = data.optString("profile_key");
        }
    }

    @Override
    protected void parseSuccessResponse(JSONObject rawData, JSONObject data) throws Exception {
        if (data != null) {
            this.code = data.optString("code");
        }
    }

    public void authorize(CodeResponse codeResponse) {
        // Passes null for the two middle arguments, which SendCodeTask fills with "mobile" and the
        // request's type.
        AccountEventReporter.reportAuthResult("bytedance_open_auth_authorize_only", null, null, codeResponse, this.apiCall);
    }
}
