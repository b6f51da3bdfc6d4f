/*
 * Builds the JSON body of a withdrawal result query, which names the method and adds trade
 * numbers, merchant, risk and process info. Each field is written only when it is non-null, and
 * nested objects are serialized through their own toJson().
 */
package g.channel.union;

import org.json.JSONException;
import org.json.JSONObject;

// 提现结果查询
public class WithdrawQueryRequest {

    public String method = "cashdesk.sdk.withdraw.query";
    public String merchant_id  ;//商户号
    public RiskInfo riskInfo; //风控信息
    public String tradeNo; //流水号
    public String outTradeNo; //外部流水号

    public ProcessInfo processInfo;

    /**
     * Keys are written in the order method, risk_info, trade_no, out_trade_no, merchant_id,
     * process_info; a JSONException makes the method return null.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (null != method) {jsonObject.put("method", method);}
            if (null != riskInfo) {jsonObject.put("risk_info", riskInfo.toJson());}
            if (null != tradeNo) {jsonObject.put("trade_no", tradeNo);}
            if (null != outTradeNo) {jsonObject.put("out_trade_no", outTradeNo);}
            if (null != merchant_id) { jsonObject.put("merchant_id", merchant_id); }
            if (null != processInfo) {jsonObject.put("process_info", processInfo.toJson());}
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


}
