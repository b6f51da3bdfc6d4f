/*
 * Request body for the precashdesk call. toJsonString always writes the method name, then each
 * non-null field under a snake_case key, nesting RiskInfo and PreCashdeskParams as JSON objects.
 */
package g.channel.union;

import org.json.JSONException;
import org.json.JSONObject;

public class PreCashdeskRequest {
    public String method = "cashdesk.sdk.pay.precashdesk";
    public String merchant_id;
    public String uid;
    public String version;
    public RiskInfo riskInfo;
    public String firstDefaultPayType;
    public PreCashdeskParams params;

    /**
     * 转化为 Json
     *
     * @return String
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", this.method);

            if (this.merchant_id != null) {
                jsonObject.put("merchant_id", this.merchant_id);
            }
            if (this.uid != null) {
                jsonObject.put("uid", this.uid);
            }
            if (this.version != null) {
                jsonObject.put("version", this.version);
            }
            if (this.riskInfo != null) {
                jsonObject.put("risk_info", this.riskInfo.toJson());
            }
            // Goes out as "first_default_paytype", which is spelled differently from the field.
            if (this.firstDefaultPayType != null) {
                jsonObject.put("first_default_paytype", this.firstDefaultPayType);
            }
            // A set params object is sent even without exts, as "params":{}, because
            // PreCashdeskParams.toJson then returns an empty object.
            if (this.params != null) {
                jsonObject.put("params", this.params.toJson());
            }

        } catch (JSONException e) {
            // On a JSON error the trace is printed and null is returned instead of a string.
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }

}
