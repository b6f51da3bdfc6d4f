package g.channel.union;

import org.json.JSONObject;

public class AuthUrlResponse extends BaseResponse2 {
    /**
     * This class never assigns it; callers set it themselves.
     */
    public String payValue;

    public AuthUrlResponse(JSONObject jsonObject) {
        super(jsonObject);
    }
}
