/*
 * Holds the fields of a withdrawal account-info request and turns them into a JSON string. Only
 * non-null fields become keys, and method is set by default.
 */
package g.channel.union;

import org.json.JSONException;
import org.json.JSONObject;

// 设置提现账户信息
public class SetAccountInfoRequest {

    public String merchant_id; //商户号
    public String method = "cashdesk.wap.withdraw.setaccountinfo";
    public AccountInfo accountInfo ;
    public RiskInfo riskInfo;
    public String uid;

    /**
     * Nested objects are added through their own toJson(); if any put throws JSONException, the
     * trace is printed and null is returned instead of the JSON text.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (null != method) {jsonObject.put("method", method);}
            if (null != merchant_id) { jsonObject.put("merchant_id", merchant_id); }
            if (null != accountInfo) {jsonObject.put("account_info", accountInfo.toJson());}
            if (null != riskInfo) {jsonObject.put("risk_info", riskInfo.toJson());}
            if (null != uid) {jsonObject.put("uid", uid);}

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
