/*
 * Request body for the ulpayauthurl method; toJsonString writes each non-null field under a
 * snake_case key and nests the risk info.
 */
package g.channel.union;

import org.json.JSONException;
import org.json.JSONObject;

public class UlPayAuthParams {

    public String method = "cashdesk.wap.user.ulpayauthurl";
    public String merchant_id; // 商户号

    public RiskInfo riskInfo; //风控信息
    public String ulpayVersion = "2.0";

    public String toJsonString(){
        JSONObject jsonObject = new JSONObject();
        try {
            if (method != null) {
                jsonObject.put("method", method);
            }
            if (merchant_id != null) {
                jsonObject.put("merchant_id", merchant_id);
            }
            if (ulpayVersion != null) {
                jsonObject.put("ulpay_version", ulpayVersion);
            }
            if (riskInfo != null) {
                jsonObject.put("risk_info", riskInfo.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null rather than partial JSON when a put fails.
            return null;
        }

        return jsonObject.toString();
    }
}
