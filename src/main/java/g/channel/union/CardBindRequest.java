/*
 * Builds the JSON body of a card-bind call: method is always written, each other field only when
 * non-null, and the nested parts come from their own toJson methods. toJsonString returns the
 * text, or null if a JSONException is raised.
 */
package g.channel.union;

import org.json.JSONException;
import org.json.JSONObject;

public class CardBindRequest {
    public String merchant_id;
    public String sms;
    public RiskInfo riskInfo;
    public CardItem cardItem;
    public ProcessInfo processInfo;
    public SecureRequestParams secureRequestParams;
    public String method = "cashdesk.sdk.card.cardbind";

    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", method);
            if (merchant_id != null) {
                jsonObject.put("merchant_id", merchant_id);
            }
            if (sms != null) {
                jsonObject.put("sms", sms);
            }
            if (cardItem != null) {
                // If cardItem.toJson returns null, put with a null value removes the key, so
                // card_item is then absent from the body.
                jsonObject.put("card_item", cardItem.toJson());
            }
            if (processInfo != null) {
                jsonObject.put("process_info", processInfo.toJson());
            }
            if (secureRequestParams != null) {
                jsonObject.put("secure_request_params", secureRequestParams.toJson());
            }
            if (riskInfo != null) {
                jsonObject.put("risk_info", riskInfo.toJson());
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
