/*
 * Builds the JSON body for a pay-status query. The constructor fixes the method name, and callers
 * set the trade number and the optional process and risk parts before calling toJsonString.
 */
package g.channel.union;

import org.json.JSONException;
import org.json.JSONObject;

public class PayQueryRequest {
    public String method;
    public ProcessInfo processInfo;
    public String tradeNo;
    public RiskInfo riskInfo;
    public PayQueryRequest() {
        method = "cashdesk.sdk.pay.query";
    }

    /**
     * Null parts are omitted. Example: with only tradeNo "T1" set, the output is
     * {"method":"cashdesk.sdk.pay.query","trade_no":"T1"}. Returns null when a put throws
     * JSONException.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", method);
            if (processInfo != null) {
                jsonObject.put("process_info", processInfo.toJson());
            }
            if (tradeNo != null) {
                jsonObject.put("trade_no", tradeNo);
            }
            if (riskInfo != null) {
                jsonObject.put("risk_info", riskInfo.toJson());
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
