/*
 * Holds a pay-token request's fields and writes them as one JSON string with snake_case keys.
 */
package g.channel.union;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a pay token for one pay type of the current trade.
 */
public class TokenRequest {
    public String merchant_id;
    public String appId;
    public RiskInfo riskInfo;
    public String version;
    public ProcessInfo processInfo;
    public String payType;
    public String uid;

    /**
     * JSONObject.put with a null value drops the key, so unset string fields are left out. Risk
     * and process info are added only when present. A JSONException is printed, and whatever was
     * put before it is still returned.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("merchant_id", merchant_id);
            json.put("app_id", appId);
            json.put("version", version);
            json.put("pay_type", payType);
            json.put("uid", uid);
            if (riskInfo != null) {
                json.put("risk_info", riskInfo.toJson());
            }
            if (processInfo != null) {
                json.put("process_info", processInfo.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
