/*
 * Asks the visitor-upgrade check URL whether the current account is a visitor and reports the
 * answer as ConfirmResponse.needConfirm. create builds the request from the device id, platform
 * app id and any extra parameters. parseSuccessResponse records "is_visitor" on the instance, and
 * buildCheckResult copies it into the response on success, or the error code and message from
 * options on failure. Error replies carry nothing this class keeps, so parseErrorResponse is
 * empty.
 */
package g.channel.union;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckVisitorUpgradeTask extends BaseRequest {
    /**
     * Starts false, and optBoolean also yields false when "is_visitor" is missing, so a success
     * without that field reports needConfirm as false.
     */
    private boolean isVisitor;

    @Override
    protected void parseErrorResponse(JSONObject data, JSONObject rawData) {
    }

    @Override
    protected BaseResponse3 createResponse(boolean success, RequestOptions2 options) {
        return buildCheckResult(success, options);
    }

    @Override
    public void handleResponse(BaseResponse3 response) {
        check((ConfirmResponse) response);
    }

    public CheckVisitorUpgradeTask(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    public static CheckVisitorUpgradeTask create(Context context, Map<String, String> extraParams, ApiCallback<ConfirmResponse> callback) {
        return new CheckVisitorUpgradeTask(context, new Request2.Builder().params(buildParams(extraParams)).url(UrlConfig.PassportUrls.getCheckVisitorUpgradeUrl()).build(), callback);
    }

    /**
     * Only two fixed keys are sent; entries in extraParams are merged afterwards and override them
     * on a key clash.
     */
    private static Map<String, String> buildParams(Map<String, String> extraParams) {
        Map<String, String> params = new HashMap<>();
        AppConfig config = AccountSdk.getConfig();
        params.put("bd_did", config.getDeviceId());
        params.put("open_aid", config.getPlatformAppId());
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        return params;
    }

    protected ConfirmResponse buildCheckResult(boolean success, RequestOptions2 options) {
        ConfirmResponse confirmResponse = new ConfirmResponse(success, 10061);
        if (success) {
            // The visitor flag maps straight onto needConfirm: true means the account is a
            // visitor.
            confirmResponse.needConfirm = this.isVisitor;
        } else {
            confirmResponse.errorCode = options.errorCode;
            confirmResponse.errorMsg = options.errorMsg;
        }
        return confirmResponse;
    }

    @Override
    protected void parseSuccessResponse(JSONObject rawData, JSONObject data) throws Exception {
        if (data != null) {
            this.isVisitor = data.optBoolean("is_visitor");
        }
    }

    public void check(ConfirmResponse confirmResponse) {
        // The result is reported under this task's own event name, with null for the two middle
        // arguments.
        AccountEventReporter.reportAuthResult("bytedance_open_check_visitor_upgrade", null, null, confirmResponse, this.apiCall);
    }
}
