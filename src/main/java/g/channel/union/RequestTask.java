/*
 * Base for requests that run in the platform's token callback. Subclasses supply the extra JSON
 * used when reporting. The three to*Error methods share one private conversion from a response to
 * a LoginErrorInfo. reportError sends that info to the OAuth callback event with the scene
 * "token".
 */
package g.channel.union;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request that runs once the platform's token callback completes. Failures reach the caller as
 * LoginErrorInfo, with the network type in extra.
 */
public abstract class RequestTask implements LoginCallback {

    public abstract JSONObject getExtraJson();

    /**
     * The subclass's getExtraJson() is read at report time, not when the error was built.
     */
    protected void reportError(LoginErrorInfo errInfo) {
        AccountEventReporter.reportOauthCallbackWithScene(null, "token", 0, errInfo.errorCode,
                errInfo.errorMsg, errInfo.cancelled, getExtraJson());
    }

    protected LoginErrorInfo toUserInfoError(UserInfoResponse2 response, String netType) {
        return toError(response, netType);
    }

    protected LoginErrorInfo toSessionInfoError(PayloadResponse<UnionSessionInfo> response, String netType) {
        return toError(response, netType);
    }

    protected LoginErrorInfo toAccountInfoError(PayloadResponse<UnionAccountInfo> response, String netType) {
        return toError(response, netType);
    }

    /**
     * The numeric error code becomes a string, e.g. 1075 gives "1075". Message and body are copied
     * by reference.
     */
    private LoginErrorInfo toError(BaseResponse3 response, String netType) {
        LoginErrorInfo errInfo = new LoginErrorInfo();
        errInfo.errorCode = String.valueOf(response.errorCode);
        errInfo.errorMsg = response.errorMsg;
        errInfo.body = response.body;
        errInfo.extra = new JSONObject();
        try {
            // With a null netType, org.json's put removes the key, so extra stays an empty object.
            errInfo.extra.put("net_type", netType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errInfo;
    }
}
