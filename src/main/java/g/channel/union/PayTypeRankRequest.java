/*
 * Request body for setting the pay type rank. toJsonString turns its fields into a JSON string
 * with snake_case keys and nests the risk and process data as JSON objects.
 */
package g.channel.union;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 设置支付方式排序的请求
 */
public class PayTypeRankRequest {

    /**
     * Always written under "method", even when every other field is unset.
     */
    public String method = "cashdesk.sdk.pay.set_paytype_rank";
    public String merchant_id;
    public String appId;
    public String uid;
    public String payType;
    public String version;
    public ProcessInfo processInfo;
    public RiskInfo riskInfo;

    /**
     * 转化为 Json
     *
     * @return String
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", this.method);
            // Each remaining field is written only when it is non-null, so unset fields are left
            // out rather than sent as null. appId goes out as "app_id" and payType as "pay_type".
            if (this.merchant_id != null) {
                jsonObject.put("merchant_id", this.merchant_id);
            }
            if (this.appId != null) {
                jsonObject.put("app_id", this.appId);
            }
            if (this.riskInfo != null) {
                jsonObject.put("risk_info", this.riskInfo.toJson());
            }
            if (this.version != null) {
                jsonObject.put("version", this.version);
            }
            if (this.processInfo != null) {
                jsonObject.put("process_info", this.processInfo.toJson());
            }
            if (this.payType != null) {
                jsonObject.put("pay_type", this.payType);
            }
            if (this.uid != null) {
                jsonObject.put("uid", this.uid);
            }
        } catch (JSONException e) {
            // On a JSON error the trace is printed and null is returned, so callers must handle
            // null instead of a partial string.
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }

}
