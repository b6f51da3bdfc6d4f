package g.channel.union;

import java.util.Map;

import org.json.JSONObject;

public class RequestBuilder2 {

    /** A register request's fields (nulls left out) after the config's, then the caller's extras. */
    public static Request2.Builder create(String platform, String platformAppId, String profileKey, String code,
                                          String authToken, String action, Map<String, String> extraParams) {
        return new Request2.Builder().params(AuthResponseTask.fields(extraParams, "platform", platform,
                "platform_app_id", platformAppId, "profile_key", profileKey, "code", code, "auth_token", authToken, "action", action));
    }

    /**
     * Copies the passport's error fields from an answer's data object; a null data leaves the
     * target as it was.
     */
    public static void fillErrorInfo(UnionBaseResponse target, JSONObject data) {
        if (data == null) {
            return;
        }
        target.errorCode = data.optInt("error_code", target.errorCode);
        target.errorMsg = data.optString("description", target.errorMsg);
        target.captchaUrl = data.optString("captcha", target.captchaUrl);
    }
}
