/*
 * Authorizes by binding a mobile number with a verification code, with reply parsing left to
 * AuthorizeRequest. create builds the parameters and targets the mobile-bind URL. getRequestCode
 * gives the parent 10056, and handleResponse casts the reply to CodeResponse and passes it to
 * authorize for reporting.
 */
package g.channel.union;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobileBindAuthorizeTask extends AuthorizeRequest {
    @Override
    public void handleResponse(BaseResponse3 response) {
        authorize((CodeResponse) response);
    }

    @Override
    protected int getRequestCode() {
        return 10056;
    }

    public MobileBindAuthorizeTask(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    public static MobileBindAuthorizeTask create(Context context, String mobile, String code, String profileKey, int codeType, String scope, Map<String, String> extraParams, ApiCallback<CodeResponse> callback) {
        return new MobileBindAuthorizeTask(context, new Request2.Builder().params(buildParams(mobile, code, profileKey, codeType, scope, extraParams)).url(UrlConfig.PassportUrls.getMobileBindAuthorizeUrl()).build(), callback);
    }

    /**
     * mobile, code and code type pass through MixEncoder, and mix_mode "1" is sent with them;
     * profileKey, scope and the fixed keys are sent as given. extraParams is merged last, so an
     * entry for "mobile" would replace the encoded value with the raw one.
     */
    private static Map<String, String> buildParams(String mobile, String code, String profileKey, int codeType, String scope, Map<String, String> extraParams) {
        Map<String, String> params = new HashMap<>();
        AppConfig config = AccountSdk.getConfig();
        params.put("bd_did", config.getDeviceId());
        params.put("client_key", config.getClientKey());
        params.put("open_aid", config.getPlatformAppId());
        params.put("mix_mode", "1");
        params.put("mobile", com.ralrino.MixEncoder.encode(mobile));
        params.put("code", com.ralrino.MixEncoder.encode(code));
        params.put("profile_key", profileKey);
        // The int is turned into its decimal text before encoding, e.g. codeType 24 becomes "24".
        params.put("code_type", com.ralrino.MixEncoder.encode(String.valueOf(codeType)));
        params.put("scope", scope);
        params.put("device_platform", "android");
        params.put("from", "opensdk");
        params.put("response_type", "code");
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        return params;
    }

    public void authorize(CodeResponse codeResponse) {
        AccountEventReporter.reportAuthResult("bytedance_open_mobile_bind_authorize", null, null, codeResponse, this.apiCall);
    }
}
