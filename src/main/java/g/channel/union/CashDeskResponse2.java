/*
 * Holds a parsed cash-desk response: code and message, discount and pay-method lists, and
 * merchant, pay, security, desk and trace sub-objects. Every collection and sub-object starts
 * non-null, so readers need no null checks after construction. The nested PayAccount and
 * PayMethodItem turn a chosen method back into JSON.
 */
package g.channel.union;

import android.text.TextUtils;

import com.android.ttcjpaysdk.data.TTCJPayDiscount;

import com.bytedance.ugame.module.pay.api.PayConfig;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CashDeskResponse2 {
    public String code;
    public String msg;

    public ArrayList<TTCJPayDiscount> discounts = new ArrayList<>();
    public ArrayList<PayMethodItem> payMethods = new ArrayList<>();
    public MerchantInfo merchantInfo = new MerchantInfo();
    public PayConfig payConfig = new PayConfig();
    public SecurityInfo userInfo = new SecurityInfo();
    public DeskConfig deskConfig = new DeskConfig();
    public TraceInfo traceInfo = new TraceInfo();

    public static class PayAccount {
        public String accountType;
        public String account;
        public String accountName;

        /**
         * Returns null, not a partial object, when a put throws JSONException.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("account_type", accountType);
                jsonObject.put("account", account);
                jsonObject.put("account_name", accountName);
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static class PayMethodItem {
        public int amount;
        public String payType;
        public String extraData;
        public PayAccount processInfo = new PayAccount();

        public String name;
        public String desc;
        public String colorType;
        public String typeMark;

        /**
         * Writes only fields that are set: amount only when positive, and strings only when
         * non-empty. Example: amount 0 and payType "x" give {"paytype":"x","process_info":{...}}.
         * processInfo starts non-null, so process_info is present unless it was set to null. If
         * toJson returns null, org.json drops that key. On JSONException the result stays "".
         */
        public String toJsonString() {
            String result = "";
            JSONObject jsonObject = new JSONObject();
            try {
                if (amount > 0) {
                    jsonObject.put("amount", amount);
                }

                if (!TextUtils.isEmpty(payType)) {
                    jsonObject.put("paytype", payType);
                }

                if (processInfo != null) {
                    jsonObject.put("process_info", processInfo.toJson());
                }

                if(!TextUtils.isEmpty(name)) {
                    jsonObject.put("name", name);
                }

                if(!TextUtils.isEmpty(desc)) {
                    jsonObject.put("desc", desc);
                }

                if(!TextUtils.isEmpty(colorType)) {
                    jsonObject.put("color_type", colorType);
                }

                if (!TextUtils.isEmpty(typeMark)) {
                    jsonObject.put("type_mark", typeMark);
                }

                result = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
