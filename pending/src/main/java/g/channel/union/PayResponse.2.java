package g.channel.union;

import org.json.JSONObject;

public class PayResponse extends BaseResponse2 {
    public PayResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Not read from the JSON by this class; the constructor only passes the object to the base
     * class.
     */
    public String payValue;
}
