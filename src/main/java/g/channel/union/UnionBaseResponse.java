/*
 * Shared result fields for union-account calls, with helpers that classify errorCode for callers.
 */
package g.channel.union;

import android.text.TextUtils;

import org.json.JSONObject;

public abstract class UnionBaseResponse {
    public String captchaUrl;
    public int code;
    public int errorCode;
    public String errorMsg;
    public String logId;
    public JSONObject rawData;
    public String requestId;
    public int type;
    public String channelUrl;
    public String ticket;
    public long startTime;
    public long duration;

    public UnionBaseResponse() {
    }

    public UnionBaseResponse(int type) {
        this.type = type;
    }

    public boolean isUserError() {
        // Both bounds are exclusive: 1101 through 1198 count as user errors, and 1100 and 1199 do
        // not.
        return this.errorCode > 1100 && this.errorCode < 1199;
    }

    public boolean isNeedCaptcha() {
        int errorCode = this.errorCode;
        // A captcha case needs both a matching code and a non-empty captchaUrl. For example, 1101
        // with an empty URL returns false even though isUserError is true.
        return (errorCode == 1101 || errorCode == 1102 || errorCode == 1103) && !TextUtils.isEmpty(this.captchaUrl);
    }

    public boolean isNeedMobileVerify() {
        int errorCode = this.errorCode;
        return errorCode == 1104 || errorCode == 1105;
    }
}
