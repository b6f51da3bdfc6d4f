/*
 * Builds a one-click login authorization request from the account SDK's config and a carrier
 * token, and sends it to the passport one-authorize URL. When the answer arrives, it reports the
 * auth result together with the task's apiCall. Callers use create; the constructor only hands the
 * request and callback to AuthorizeRequest.
 */
package g.channel.union;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Authorizes with a carrier's one-click login token, answered by an authorization code. The request
 * code is 10057.
 */
public class CodeRequestTask extends AuthorizeRequest {
    @Override
    public void handleResponse(BaseResponse3 response) {
        AccountEventReporter.reportAuthResult("bytedance_open_one_authorize", null, null, response, this.apiCall);
    }

    @Override
    protected int getRequestCode() {
        return 10057;
    }

    public CodeRequestTask(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    public static CodeRequestTask create(Context context, String from, String token, String channel, String scope, Map<String, String> extraParams, ApiCallback<CodeResponse> callback) {
        Map<String, String> params = new HashMap<>();
        // Device id, client key and platform app id come from the SDK-wide config, so they are the
        // same for every caller.
        AppConfig config = AccountSdk.getConfig();
        params.put("bd_did", config.getDeviceId());
        params.put("client_key", config.getClientKey());
        params.put("open_aid", config.getPlatformAppId());
        params.put("token", token);
        params.put("from", from);
        params.put("channel", channel);
        params.put("scope", scope);
        params.put("response_type", "code");
        params.put("device_platform", "android");
        // Extra parameters go in last, so an extra key such as "scope" replaces the value set
        // above. A null or empty map adds nothing.
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        return new CodeRequestTask(context, new Request2.Builder().params(params).url(UrlConfig.PassportUrls.getOneAuthorizeUrl()).build(), callback);
    }
}
