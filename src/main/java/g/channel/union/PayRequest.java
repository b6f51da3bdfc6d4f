/*
 * Holds the parameters of a payment-related request in public fields that callers fill in.
 * toJsonString turns them into one JSON object string. Null fields are left out, and nested
 * objects contribute their own toJson output. Keys are mostly snake_case forms of the field names.
 * A JSONException is printed and makes the method return null instead of a string.
 */
package g.channel.union;

import com.android.ttcjpaysdk.data.TTCJPayDiscount;

import java.util.ArrayList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayRequest {
    public String method;
    public String bizOrderNo;
    public String merchant_id;
    public String pwd;
    public String oldPwd;
    public String pwdLevel;
    public String pwdConfirm;
    public String sms;
    public String service;
    /**
     * Both discount arrays are put as nested JSON arrays, not as strings.
     */
    public JSONArray discountV2;
    public JSONArray discount;
    public RiskInfo riskInfo;
    public SecureRequestParams secureParams;
    /**
     * Only five known keys are copied, under renamed JSON keys; any other entry is ignored.
     */
    public HashMap<String, String> ulParams;
    public String cardNo;
    public String channelOrderInfo;
    public String ulpayVersion;
    public String sence;
    public ProcessInfo processInfo;
    public String reqType;
    public String mid;
    public String bindSource;
    public String bankCardId;
    
    /**
     * Keys are written in a fixed order, and a later put with the same key would overwrite an
     * earlier one.
     */
    public String toJsonString(){
        JSONObject jsonObject = new JSONObject();
        try {
            if (method != null) {
                jsonObject.put("method", method);
            }
            if (merchant_id != null) {
                jsonObject.put("merchant_id", merchant_id);
            }
            if (service != null) {
                jsonObject.put("service", service);
            }
            if (oldPwd != null) {
                jsonObject.put("old_pwd", oldPwd);
            }
            if (pwd != null) {
                jsonObject.put("pwd", pwd);
            }
            if (pwdConfirm != null) {
                jsonObject.put("pwd_confirm", pwdConfirm);
            }
            if (pwdLevel != null) {
                jsonObject.put("pwd_level", pwdLevel);
            }
            if (sms != null) {
                jsonObject.put("sms", sms);
            }
            if(cardNo != null){
                jsonObject.put("card_no", cardNo);
            }
            if(riskInfo != null){
                jsonObject.put("risk_info", riskInfo.toJson());
            }
            if(secureParams != null){
                jsonObject.put("secure_request_params", secureParams.toJson());
            }
            if(bizOrderNo != null){
                jsonObject.put("biz_order_no", bizOrderNo);
            }if(channelOrderInfo != null){
                jsonObject.put("channel_order_info", channelOrderInfo);
            }if(ulpayVersion != null){
                jsonObject.put("ulpay_version", ulpayVersion);
            }
            if(ulParams != null){
                // Each recognized entry maps to one key; for example, a "token" entry becomes
                // "ul_token" and "reqSn" becomes "req_no".
                for (Map.Entry entry:ulParams.entrySet()){
                    if("mercId".equals(entry.getKey())){
                        jsonObject.put("merc_id", entry.getValue());
                    }else if("mercUserNo".equals(entry.getKey())){
                        jsonObject.put("merc_user_no", entry.getValue());
                    }else if("token".equals(entry.getKey())){
                        jsonObject.put("ul_token", entry.getValue());
                    }else if("sign".equals(entry.getKey())){
                        jsonObject.put("ul_sign", entry.getValue());
                    }else if("reqSn".equals(entry.getKey())){
                        jsonObject.put("req_no", entry.getValue());
                    }
                }
            }
            if(sence != null){
                // The key keeps the field's spelling, "sence".
                jsonObject.put("sence", sence);
            }
            if(processInfo != null){
                jsonObject.put("process_info", processInfo.toJson());
            }
            if(discountV2 != null){
                jsonObject.put("discount_v2", discountV2);
            }
            if(discount != null){
                jsonObject.put("discount", discount);
            }
            // The trade fields that createPayRequest sets.
            if (tradeNo != null) {
                jsonObject.put("trade_no", tradeNo);
            }
            if (payType != null) {
                jsonObject.put("pay_type", payType);
            }
            if (reqType != null) {
                jsonObject.put("req_type", reqType);
            }
            if (mid != null) {
                jsonObject.put("mid", mid);
            }
            if (bindSource != null) {
                jsonObject.put("bind_source", bindSource);
            }
            if (bankCardId != null) {
                jsonObject.put("bank_card_id", bankCardId);
            }
            if (pwdType != null) {
                jsonObject.put("pwd_type", pwdType);
            }
            if (flowNo != null) {
                // flowNo is written under "pay_flow_no", not under a name matching the field.
                jsonObject.put("pay_flow_no", flowNo);
            }
            if (verifyCode != null) {
                jsonObject.put("verify_code", verifyCode);
            }
            if (appType != null) {
                jsonObject.put("app_type", appType);
            }
            // The int amounts have no null state, so they are written only alongside tradeNo.
            // Unset amounts go out as 0, so a tradeNo with no amounts yields trade_amount 0 and
            // pay_amount 0.
            if (tradeNo != null) {
                jsonObject.put("trade_amount", amount);
                jsonObject.put("pay_amount", payAmount);
            }
            if (cardItem != null) {
                jsonObject.put("card_item", cardItem.toJson());
            }
            if (accountInfo != null) {
                jsonObject.put("account_info", accountInfo.toJson());
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Callers get null whenever any put throws, not a partial JSON string.
        return null;
    }
    public AccountInfo accountInfo;
    /**
     * activityList and couponList start empty and are not written by toJsonString.
     */
    public ArrayList<ActiveInfo> activityList = new ArrayList<>();
    public int amount;
    public String appType;
    public CardItem cardItem;
    public ArrayList<TTCJPayDiscount> couponList = new ArrayList<>();
    public int payAmount;
    public String payType;
    public String pwdType;
    public String tradeNo;
    public String verifyCode;
    public String flowNo;
}
