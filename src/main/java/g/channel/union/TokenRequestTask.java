/*
 * Sends the chain-login request and turns the answer into a TokenResponse. create passes the
 * caller's fields and extras to the AuthResponseTask helpers along with the chain-login URL.
 * parseSuccessResponse keeps the token in a field. createResponse builds a TokenResponse with code
 * 3 and that token, adding the error code and message on failure.
 */
package g.channel.union;

import android.content.Context;

import java.util.Map;

/**
 * Chain login: signs the device's account in to another app of the platform, answered by a token.
 */
public class TokenRequestTask extends AuthResponseTask {
    /**
     * Assigned only in parseSuccessResponse; otherwise it stays null and createResponse passes
     * null on.
     */
    private String token;

    public TokenRequestTask(Context context, Request2 request, ResponseCallback2 callback) {
        super(context, request, callback);
    }

    public static TokenRequestTask create(Context context, String platformAppId, String platform, String accessToken, String openId, String code, String expiresIn, Map extra, ResponseCallback2<TokenResponse> callback) {
        return new TokenRequestTask(context, request(UrlConfig.AuthUrls.getChainLoginUrl(), fields(extra, "platform_app_id", platformAppId, "platform", platform, "access_token", accessToken,
                "openid", openId, "code", code, "expires_in", expiresIn)), callback);
    }

    @Override
    protected void parseSuccessResponse(org.json.JSONObject rawData, org.json.JSONObject data) throws Exception {
        // The null fallback leaves token null rather than empty when the key is missing. A success
        // without data also gives null.
        token = data != null ? data.optString("token", null) : null;
    }

    @Override
    protected BaseResponse3 createResponse(boolean success, RequestOptions2 options) {
        TokenResponse response = new TokenResponse(success, 3);
        response.token = token;
        if (!success) {
            response.errorCode = options.errorCode;
            response.errorMsg = options.errorMsg;
        }
        return response;
    }
}
