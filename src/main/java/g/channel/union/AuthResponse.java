/*
 * Result of an authentication call: profile fields, extra account data, a token kept behind
 * accessors, and dialog texts. ApiResultHandler passes those texts to onDialogTips when the
 * session has expired and dialogTips is non-null.
 */
package g.channel.union;

public class AuthResponse extends BaseResponse3 {
    public String userName;
    public String avatarUrl;
    public String nickName;
    public long createTime;
    public long updateTime;
    public AccountExtraInfo extraData;
    private String authToken;
    public String dialogTitle;
    public String dialogContent;
    public String dialogTips;
    public String dialogExtra;

    public AuthResponse(boolean success, int code) {
        super(success, code);
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

}
