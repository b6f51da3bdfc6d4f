/*
 * Builds the SMS authorize request. create assembles the parameter map through buildParams,
 * targets the SMS authorize URL and hands both to the AuthorizeRequest base. handleResponse
 * reports the outcome under the mobile channel, together with the request's type parameter. The
 * mobile number, SMS code and type go through MixEncoder before they are stored, and mix_mode is
 * set to 1 alongside them.
 */
package g.channel.union;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in with a mobile number and the SMS code sent to it, answered by an authorization code. The
 * request code is 10054.
 */
public class SendTaskSocial extends AuthorizeRequest {
    @Override
    public void handleResponse(BaseResponse3 response) {
        // The type read back here is the MixEncoder form that buildParams stored, not the raw int.
        AccountEventReporter.reportAuthResult("bytedance_open_sms_authorize", "mobile", request.getParam("type"), response, this.apiCall);
    }

    @Override
    protected int getRequestCode() {
        return 10054;
    }

    public SendTaskSocial(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    public static SendTaskSocial create(Context context, String mobile, int type, String code, String scope, Map<String, String> extraParams, ApiCallback<CodeResponse> callback) {
        return new SendTaskSocial(context, new Request2.Builder().params(buildParams(mobile, type, code, scope, extraParams)).url(UrlConfig.PassportUrls.getSmsAuthorizeUrl()).build(), callback);
    }

    private static Map<String, String> buildParams(String mobile, int type, String code, String scope, Map<String, String> extraParams) {
        Map<String, String> params = new HashMap<>();
        AppConfig config = AccountSdk.getConfig();
        params.put("bd_did", config.getDeviceId());
        params.put("client_key", config.getClientKey());
        params.put("open_aid", config.getPlatformAppId());
        params.put("mix_mode", "1");
        params.put("mobile", com.ralrino.MixEncoder.encode(mobile));
        params.put("code", com.ralrino.MixEncoder.encode(code));
        params.put("type", com.ralrino.MixEncoder.encode(String.valueOf(type)));
        params.put("scope", scope);
        params.put("from", "opensdk");
        params.put("response_type", "code");
        params.put("device_platform", "android");
        // Caller extras are added last, so any key they share with the fixed fields (scope, for
        // example) replaces the built value. Null or empty extras add nothing.
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        return params;
    }
}
