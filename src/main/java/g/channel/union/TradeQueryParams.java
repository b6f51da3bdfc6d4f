/*
 * Carries the trade number with process and risk info and writes them as the trade_query biz
 * content JSON.
 */
package g.channel.union;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The biz content of a trade_query request.
 */
public class TradeQueryParams {
    public String tradeNo;
    public ProcessInfo processInfo;
    public RiskInfo riskInfo;

    /**
     * A null processInfo or riskInfo is put as null, which JSONObject drops, so that key is left
     * out. A JSONException is printed, and the partial JSON is returned.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("trade_no", tradeNo);
            json.put("process_info", processInfo == null ? null : processInfo.toJson());
            json.put("risk_info", riskInfo == null ? null : riskInfo.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
