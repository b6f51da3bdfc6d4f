/*
 * A plain holder of one pay campaign's fields. toJson writes only campaign_no and campaign_type,
 * and a null campaignNo leaves that key out.
 */
package g.channel.union;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A campaign (discount) offered on a pay method.
 */
public class ActiveInfo {
    public int afterReduceOrderAmount;
    public String campaignNo;
    public int campaignType;
    public String cardType;
    public int discountAmount;
    public String frontBankCode;
    public String label;
    public String newCardLabel;
    public int reduce;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("campaign_no", campaignNo);
            json.put("campaign_type", campaignType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
