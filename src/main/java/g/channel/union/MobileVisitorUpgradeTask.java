/*
 * Upgrades a visitor account by verifying a mobile number and code, with the reply handled through
 * AuthorizeRequest. create builds the parameters and targets the visitor mobile-upgrade URL.
 * getRequestCode gives the parent 10060, and handleResponse forwards the CodeResponse to upgrade
 * for reporting.
 */
package g.channel.union;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobileVisitorUpgradeTask extends AuthorizeRequest {
    @Override
    public void handleResponse(BaseResponse3 response) {
        upgrade((CodeResponse) response);
    }

    @Override
    protected int getRequestCode() {
        return 10060;
    }

    public MobileVisitorUpgradeTask(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    public static MobileVisitorUpgradeTask create(Context context, String mobile, int type, String code, String scope, String token, Map<String, String> extraParams, ApiCallback<CodeResponse> callback) {
        return new MobileVisitorUpgradeTask(context, new Request2.Builder().params(buildParams(mobile, type, code, scope, token, extraParams)).url(UrlConfig.PassportUrls.getVisitorMobileUpgradeUrl()).build(), callback);
    }

    /**
     * mobile, type and code are passed through MixEncoder under mix_mode "1", while scope and
     * token are sent unchanged. extraParams is merged last and overrides any fixed key it repeats.
     */
    private static Map<String, String> buildParams(String mobile, int type, String code, String scope, String token, Map<String, String> extraParams) {
        Map<String, String> params = new HashMap<>();
        AppConfig config = AccountSdk.getConfig();
        params.put("bd_did", config.getDeviceId());
        params.put("open_aid", config.getPlatformAppId());
        params.put("client_key", config.getClientKey());
        params.put("mix_mode", "1");
        params.put("mobile", com.ralrino.MixEncoder.encode(mobile));
        // type becomes decimal text before encoding, e.g. 3 becomes "3".
        params.put("type", com.ralrino.MixEncoder.encode(String.valueOf(type)));
        params.put("code", com.ralrino.MixEncoder.encode(code));
        params.put("scope", scope);
        params.put("token", token);
        params.put("response_type", "code");
        params.put("device_platform", "android");
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        return params;
    }

    public void upgrade(CodeResponse codeResponse) {
        AccountEventReporter.reportAuthResult("bytedance_open_mobile_visitor_upgrade", null, null, codeResponse, this.apiCall);
    }
}
