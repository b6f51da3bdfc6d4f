/*
 * Requests an authorization code for a visitor account from scope alone, with the reply handled
 * through AuthorizeRequest. create builds the parameters and targets the visitor-authorize URL.
 * getRequestCode supplies 10058, and handleResponse casts the reply and passes it to authorize for
 * reporting.
 */
package g.channel.union;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class VisitorAuthorizeTask extends AuthorizeRequest {
    @Override
    public void handleResponse(BaseResponse3 response) {
        authorize((CodeResponse) response);
    }

    @Override
    protected int getRequestCode() {
        return 10058;
    }

    public VisitorAuthorizeTask(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    public static VisitorAuthorizeTask create(Context context, String scope, Map<String, String> extraParams, ApiCallback<CodeResponse> callback) {
        return new VisitorAuthorizeTask(context, new Request2.Builder().params(buildParams(scope, extraParams)).url(UrlConfig.PassportUrls.getVisitorAuthorizeUrl()).build(), callback);
    }

    /**
     * Only scope comes from the caller; the device id, client key, platform app id and fixed
     * markers come from config or constants. extraParams is merged last, so it can override any of
     * them.
     */
    private static Map<String, String> buildParams(String scope, Map<String, String> extraParams) {
        Map<String, String> params = new HashMap<>();
        AppConfig config = AccountSdk.getConfig();
        params.put("bd_did", config.getDeviceId());
        params.put("client_key", config.getClientKey());
        params.put("open_aid", config.getPlatformAppId());
        params.put("scope", scope);
        params.put("from", "opensdk");
        params.put("response_type", "code");
        params.put("device_platform", "android");
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        return params;
    }

    public void authorize(CodeResponse codeResponse) {
        // Reported under this task's event name, with null for the two middle arguments.
        AccountEventReporter.reportAuthResult("bytedance_open_visitor_authorize", null, null, codeResponse, this.apiCall);
    }
}
