/*
 * User profile response: token, names, avatar, timestamps, and extra data in a JSONObject field
 * and a text field. AbstractUserInfoRequest callbacks are typed on it.
 */
package g.channel.union;

import org.json.JSONObject;

public class UserInfoResponse2 extends BaseResponse3 {
    public String token;
    public String avatarUrl;
    public String nickName;
    public long createTime;
    public long updateTime;
    public String userName;
    public JSONObject extraJson;
    public String extraJsonText;

    public UserInfoResponse2(boolean success, int code) {
        super(success, code);
    }
}
