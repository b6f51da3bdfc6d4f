package g.channel.union;

import org.json.JSONObject;

public class RequestBuilder2 {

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
