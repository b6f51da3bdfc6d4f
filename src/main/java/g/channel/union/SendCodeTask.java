/*
 * Requests a verification code for a mobile number and returns the request's own SendCodeParams as
 * the payload. create builds the params object and the request together and keeps that object on
 * the task. The parse callbacks write retry time, error info and the raw reply onto it, and
 * buildResult wraps it. The payload therefore carries whichever outcome was parsed, and send
 * reports it.
 */
package g.channel.union;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendCodeTask extends BaseRequest {
    /**
     * buildResult wraps this same instance, so fields the parse methods set are visible in the
     * payload.
     */
    private SendCodeParams params;

    @Override
    protected BaseResponse3 createResponse(boolean success, RequestOptions2 options) {
        return buildResult(success, options);
    }

    @Override
    public void handleResponse(BaseResponse3 response) {
        send((PayloadResponse) response);
    }

    private SendCodeTask(Context context, Request2 request, SendCodeParams sendCodeParams, ApiCallback callback) {
        super(context, request, callback);
        this.params = sendCodeParams;
    }

    public static SendCodeTask create(Context context, String mobile, int type, Map<String, String> extraParams, ApiCallback callback) {
        SendCodeParams sendCodeParams = new SendCodeParams(mobile, type, extraParams);
        return new SendCodeTask(context, new Request2.Builder().params(buildParams(sendCodeParams)).url(UrlConfig.PassportUrls.getSendCodeUrl()).build(), sendCodeParams, callback);
    }

    private static Map<String, String> buildParams(SendCodeParams sendCodeParams) {
        Map<String, String> params = new HashMap<>();
        params.put("bd_did", AccountSdk.getConfig().getDeviceId());
        // The mobile key is left out entirely when the number is null or empty, while type is
        // always sent.
        if (!TextUtils.isEmpty(sendCodeParams.mobile)) {
            params.put("mobile", com.ralrino.MixEncoder.encode(sendCodeParams.mobile));
        }
        // mType becomes decimal text and is then encoded, e.g. 24 becomes "24" before MixEncoder.
        params.put("type", com.ralrino.MixEncoder.encode(String.valueOf(sendCodeParams.mType)));
        params.put("mix_mode", "1");
        params.put("open_aid", AccountSdk.getConfig().getPlatformAppId());
        if (sendCodeParams.extraParams != null && !sendCodeParams.extraParams.isEmpty()) {
            params.putAll(sendCodeParams.extraParams);
        }
        return params;
    }

    protected PayloadResponse<SendCodeParams> buildResult(boolean success, RequestOptions2 options) {
        // The success flag is all that options contribute; failure details reach the payload only
        // through parseErrorResponse.
        return new PayloadResponse<>(success, 1002, this.params);
    }

    @Override
    protected void parseErrorResponse(JSONObject data, JSONObject rawData) {
        RequestBuilder2.fillErrorInfo(this.params, data);
        this.params.rawData = rawData;
    }

    @Override
    protected void parseSuccessResponse(JSONObject rawData, JSONObject data) throws Exception {
        // A reply without "retry_time" falls back to 30, the same default the token constructors
        // use.
        this.params.retryTime = data.optInt("retry_time", 30);
        this.params.rawData = rawData;
    }

    public void send(PayloadResponse<SendCodeParams> payloadResponse) {
        // Reports the value held under "type" in the request, which buildParams stored in encoded
        // form.
        AccountEventReporter.reportAuthResult("bytedance_open_send_code", "mobile", request.getParam("type"), payloadResponse, this.apiCall);
    }
}
