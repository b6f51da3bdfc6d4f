/*
 * Upgrades a visitor account with a token and visitor token and receives an authorization code
 * through AuthorizeRequest. create assembles the parameters and targets the visitor one-upgrade
 * URL. getRequestCode supplies 10059, and handleResponse forwards the CodeResponse to upgrade for
 * reporting.
 */
package g.channel.union;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobileVisitorOneUpgradeTask extends AuthorizeRequest {
    @Override
    public void handleResponse(BaseResponse3 response) {
        upgrade((CodeResponse) response);
    }

    @Override
    protected int getRequestCode() {
        return 10059;
    }

    public MobileVisitorOneUpgradeTask(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    public static MobileVisitorOneUpgradeTask create(Context context, String from, String token, String channel, String scope, String visitorToken, Map<String, String> extraParams, ApiCallback<CodeResponse> callback) {
        return new MobileVisitorOneUpgradeTask(context, new Request2.Builder().params(buildParams(from, token, channel, scope, visitorToken, extraParams)).url(UrlConfig.PassportUrls.getVisitorOneUpgradeUrl()).build(), callback);
    }

    /**
     * Unlike the mobile tasks, nothing here is encoded and no mix_mode is sent. "from" and
     * "channel" come from the caller instead of a fixed "opensdk". extraParams is applied last and
     * can replace any key.
     */
    private static Map<String, String> buildParams(String from, String token, String channel, String scope, String visitorToken, Map<String, String> extraParams) {
        Map<String, String> params = new HashMap<>();
        AppConfig config = AccountSdk.getConfig();
        params.put("bd_did", config.getDeviceId());
        params.put("open_aid", config.getPlatformAppId());
        params.put("client_key", config.getClientKey());
        params.put("token", token);
        params.put("visitor_token", visitorToken);
        params.put("scope", scope);
        params.put("from", from);
        params.put("channel", channel);
        params.put("device_platform", "android");
        params.put("response_type", "code");
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        return params;
    }

    /**
     * The outcome is reported with this task's event name and null for the two middle arguments.
     */
    public void upgrade(CodeResponse codeResponse) {
        AccountEventReporter.reportAuthResult("bytedance_open_mobile_visitor_one_upgrade", null, null, codeResponse, this.apiCall);
    }
}
