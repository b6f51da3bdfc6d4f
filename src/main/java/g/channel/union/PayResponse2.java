package g.channel.union;

import org.json.JSONObject;

public class PayResponse2 extends BaseResponse2 {
    public PayResponse2(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Not read from the JSON by this class; the constructor only passes the object to the base
     * class.
     */
    public String payValue;
}
