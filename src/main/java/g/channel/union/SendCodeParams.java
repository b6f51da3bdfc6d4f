/*
 * Holds the inputs and the results of a send-code request. The caller's number, type, token,
 * captcha and ticket details enter through one of several constructors, and SendCodeTask later
 * writes retry_time, error details and the raw reply back onto the same object. Extending
 * UnionBaseResponse lets that object also carry errorCode and captchaUrl for the
 * isNeedCaptcha-style checks. Each constructor that takes a token sets retryTime to 30 and channel
 * to "", except the one that receives a channel.
 */
package g.channel.union;

import java.util.Map;

public class SendCodeParams extends UnionBaseResponse {
    public String channel;
    public String clientKey;
    public Map<String, String> extraParams;
    public int mType;
    public String mobile;
    public String openId;
    public String platform;
    public String platformAppId;
    /**
     * Stays 0 from the first two constructors until SendCodeTask copies "retry_time" from a
     * successful reply.
     */
    public int retryTime;
    public String token;
    public String sessionId;
    public String ticket2;
    public String extra;
    public int captchaType;
    /**
     * The -1 remains whenever a constructor without a codeType argument is used.
     */
    public int codeType = -1;
    public int userType;

    /**
     * Only the base type is set from type; mType, token and retryTime stay at their defaults.
     */
    public SendCodeParams(int type, String mobile, String channel, int codeType, int userType, String ticket2, String platform, String platformAppId) {
        super(type);
        this.mobile = mobile;
        this.channel = channel;
        this.codeType = codeType;
        this.userType = userType;
        this.ticket2 = ticket2;
        this.platform = platform;
        this.platformAppId = platformAppId;
    }

    /**
     * Calls the no-argument base constructor, so the inherited type stays 0 while mType holds the
     * value. SendCodeTask.create uses this form.
     */
    public SendCodeParams(String mobile, int mType, Map<String, String> extraParams) {
        this.mobile = mobile;
        this.mType = mType;
        this.extraParams = extraParams;
    }

    /**
     * mType is stored both as the inherited type and in its own field.
     */
    public SendCodeParams(String mobile, String token, int mType) {
        super(mType);
        this.mobile = mobile;
        this.token = token;
        this.mType = mType;
        this.retryTime = 30;
        this.channel = "";
    }

    public SendCodeParams(String mobile, String token, int mType, int userType, int codeType) {
        super(mType);
        this.mobile = mobile;
        this.token = token;
        this.mType = mType;
        this.retryTime = 30;
        this.channel = "";
        this.userType = userType;
        this.codeType = codeType;
    }

    public SendCodeParams(String mobile, String token, int mType, int userType, String ticket2, int codeType, int captchaType) {
        super(mType);
        this.mobile = mobile;
        this.token = token;
        this.mType = mType;
        this.retryTime = 30;
        this.channel = "";
        this.userType = userType;
        this.ticket2 = ticket2;
        this.captchaType = captchaType;
        this.codeType = codeType;
    }

    public SendCodeParams(String mobile, String token, int mType, int userType, String ticket2, int codeType, int captchaType, String extra, String platformAppId) {
        super(mType);
        this.mobile = mobile;
        this.token = token;
        this.mType = mType;
        this.retryTime = 30;
        this.channel = "";
        this.userType = userType;
        this.ticket2 = ticket2;
        this.captchaType = captchaType;
        this.extra = extra;
        this.platformAppId = platformAppId;
        this.codeType = codeType;
    }

    /**
     * Same as the three-argument form, but channel takes the caller's value instead of "".
     */
    public SendCodeParams(String mobile, String channel, String token, int mType) {
        super(mType);
        this.mobile = mobile;
        this.token = token;
        this.mType = mType;
        this.retryTime = 30;
        this.channel = channel;
    }

    public SendCodeParams(String mobile, String token, int mType, int userType, String ticket2, int codeType, int captchaType, String extra, String platformAppId, Map extraParams) {
        // Delegates all other fields, then attaches extraParams, which the delegated constructor
        // leaves null.
        this(mobile, token, mType, userType, ticket2, codeType, captchaType, extra, platformAppId);
        this.extraParams = extraParams;
    }
}
