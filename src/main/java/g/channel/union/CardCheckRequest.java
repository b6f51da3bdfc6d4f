/*
 * Request body for a card-check call, turned into a JSON string. method is always written; the
 * other fields are written only when non-null.
 */
package g.channel.union;

import org.json.JSONException;
import org.json.JSONObject;

public class CardCheckRequest {
    public String method = "cashdesk.sdk.card.cardcheck";// 参数固定
    public String merchant_id;  // 商户号
    public CardItem cardItem;   // 结构体数据
    public ProcessInfo processInfo; // 结构体数据
    public String req_type;
    public RiskInfo riskInfo;

    /**
     * Returns null if JSON building throws. The JSON keys card_item, process_info and risk_info
     * differ from the field names and come from each object's own toJson.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", method);
            if (merchant_id != null) {
                jsonObject.put("merchant_id", merchant_id);
            }
            if (cardItem != null) {
                jsonObject.put("card_item", cardItem.toJson());
            }
            if (processInfo != null) {
                jsonObject.put("process_info", processInfo.toJson());
            }

            if (riskInfo != null) {
                jsonObject.put("risk_info", riskInfo.toJson());
            }
            if (req_type != null) {
                jsonObject.put("req_type", req_type);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
