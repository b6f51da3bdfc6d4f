/*
 * Sends a register request and turns the server's reply into an AuthResponse. On failure it copies
 * the parsed error code and message. For error code 1075 it also copies the profile fields parsed
 * from the error reply; a success carries no extra data.
 */
package g.channel.union;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public class LoginRequest extends BaseRequest {

    /**
     * The request builder takes its arguments by position: from, then commonName in the third
     * slot, commonIdCard in the fifth, and action and extraParams after that. The URL is always
     * the register URL.
     */
    public static LoginRequest create(Context context, String action, String from, String commonIdCard, String commonName, Map<String, String> extraParams, ResponseCallback2<AuthResponse> resultCallBack) {
        Request2 request = RequestBuilder2.create(from,
                null, commonName, null, commonIdCard, action, extraParams)
                .url(UrlConfig.AuthUrls.getRegisterUrl())
                .build();
        return new LoginRequest(context, request, resultCallBack);
    }

    /**
     * Extends the base error fields with profile data, which buildResult copies only for error
     * code 1075.
     */
    public static class ErrorInfo extends UnionBaseResponse {
        public long createTime;
        public String nickName;
        public String avatarUrl;
        public long updateTime;
        public String userName;
    }

    /**
     * This is filled in by parseErrorResponse. buildResult only reads it on failure.
     */
    private ErrorInfo errorInfo = new ErrorInfo();

    public LoginRequest(Context context, Request2 request, ResponseCallback2 resultCallBack) {
        super(context, request, resultCallBack);
    }

    @Override
    protected void parseErrorResponse(JSONObject response, JSONObject body) {
        // Fills errorInfo in place from the whole response, so buildResult must run after this for
        // a failure to carry its details.
        RequestBuilder2.fillErrorInfo(errorInfo, response);
    }

    @Override
    protected void parseSuccessResponse(JSONObject response, JSONObject body) throws Exception {
    }

    protected AuthResponse buildResult(boolean success, RequestOptions2 extras) {
        AuthResponse res = new AuthResponse(success, 1);
        if (!success) {
            res.errorCode = errorInfo.errorCode;
            res.errorMsg = errorInfo.errorMsg;
            // Example: code 1075 copies createTime, nickName, avatarUrl, updateTime and userName;
            // any other failure code copies only errorCode and errorMsg.
            if (errorInfo.errorCode == 1075) {
                res.createTime = errorInfo.createTime;
                res.nickName = errorInfo.nickName;
                res.avatarUrl = errorInfo.avatarUrl;
                res.updateTime = errorInfo.updateTime;
                res.userName = errorInfo.userName;
            }

        }
        return res;
    }

    @Override
    protected BaseResponse3 createResponse(boolean success, RequestOptions2 extras) {
        return buildResult(success, extras);
    }

    /**
     * Does nothing here; subclasses override it to receive the typed result.
     */
    public void handleResult(AuthResponse r) {
    }

    @Override
    public void handleResponse(BaseResponse3 result) {
        // createResponse here always builds an AuthResponse, so this cast holds unless a subclass
        // returns a different type.
        this.handleResult((AuthResponse) result);
    }
}
