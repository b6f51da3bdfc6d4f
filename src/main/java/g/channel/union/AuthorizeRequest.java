package g.channel.union;

import android.content.Context;

import org.json.JSONObject;

/**
 * An authorize request answered by an authorization code; subclasses give the URL, fields and
 * request code. On failure the error fields and profile_key (as platformName) are copied.
 */
public abstract class AuthorizeRequest extends BaseRequest {
    private String code;
    private String profileKey;

    protected AuthorizeRequest(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    protected abstract int getRequestCode();

    @Override
    protected BaseResponse3 createResponse(boolean success, RequestOptions2 options) {
        CodeResponse codeResponse = new CodeResponse(success, getRequestCode());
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
            this.profileKey = data.optString("profile_key");
        }
    }

    @Override
    protected void parseSuccessResponse(JSONObject rawData, JSONObject data) throws Exception {
        if (data != null) {
            this.code = data.optString("code");
        }
    }
}
