/*
 * Parses the payment JSON into flat fields: sdk_info supplies the channel fields and trade_info
 * the platform signature fields. When both exist, signString is built as a sorted key=value string
 * over trade_info plus the sdk sign. Parsing never throws; on any error the fields already set are
 * kept and the rest stay at their defaults.
 */
package g.channel.union;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayParams {

    public String packageValue;
    public String appId;
    public String sign;
    public String signType;
    public String timestamp;
    public String prepayId;
    public String nonceStr;
    public String partnerId;
    public String orderInfo;
    public String ttSign;
    public String ttSignType;
    public String callBackUrl;
    public String url;
    public String signString;
    /**
     * Zero unless set from data.pay_way or trade_info.way.
     */
    public int payWay;

    public static PayParams parse(final String payParams) {
        PayParams result = new PayParams();

        try {
            JSONObject jsonObject = new JSONObject(payParams);
            JSONObject data = jsonObject.optJSONObject("data");
            // Without a data object every field stays null and payWay stays 0.
            if (data == null) {
                return result;
            }

            JSONObject sdk_info = data.optJSONObject("sdk_info");
            JSONObject trade_info = data.optJSONObject("trade_info");
            if (data.has("pay_way")) {
                // getInt throws on a value it cannot read as an int; the outer catch absorbs this,
                // leaving every other field null.
                result.payWay = data.getInt("pay_way");
            }
            if (sdk_info != null) {
                // optString yields "" for missing keys, so once sdk_info exists these fields are
                // empty rather than null.
                result.sign = sdk_info.optString("sign");
                result.packageValue = sdk_info.optString("package");
                result.timestamp = sdk_info.optString("timestamp");
                result.partnerId = sdk_info.optString("partnerid");
                result.appId = sdk_info.optString("appid");
                result.prepayId = sdk_info.optString("prepayid");
                result.nonceStr = sdk_info.optString("noncestr");
                result.signType = sdk_info.optString("sign_type");

                result.orderInfo = sdk_info.optString("order_info");
                result.url = sdk_info.optString("url");
            }
            if (trade_info != null) {
                result.ttSign = trade_info.optString("tt_sign");
                result.callBackUrl = trade_info.optString("call_back_url");
                // Overrides pay_way whenever trade_info exists, defaulting to 1 when way is
                // absent.
                result.payWay = trade_info.optInt("way", 1);
                result.ttSignType = trade_info.optString("tt_sign_type");
            }

            if (sdk_info != null && trade_info != null) {
                List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>();
                // A copy, so removing the signature keys leaves trade_info unchanged.
                JSONObject trade_info_temp = new JSONObject(trade_info.toString());
                entries.add(new AbstractMap.SimpleEntry<String, String>("sign", result.sign));

                trade_info_temp.remove("tt_sign");
                trade_info_temp.remove("tt_sign_type");
                Iterator<String> keysIterator = trade_info_temp.keys();
                while (keysIterator.hasNext()) {
                    String key = keysIterator.next();
                    String value = trade_info_temp.optString(key, "");
                    // Keys are lowercased and values read as strings, with nested objects as their
                    // JSON text; keys that collide after lowercasing are both kept.
                    entries.add(new AbstractMap.SimpleEntry<String, String>(key.toLowerCase(), value));
                }

                // Sorted by key with String.compareTo. Example: sign "s" and trade_info
                // {"way":1,"Amount":"100","tt_sign":"x"} give amount=100&sign=s&way=1.
                Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
                    @Override
                    public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                        return o1.getKey().compareTo(o2.getKey());
                    }
                });

                StringBuilder builder = new StringBuilder();
                boolean first = true;
                for (Map.Entry<String, String> entry : entries) {
                    if (!first) {
                        builder.append("&");
                    }
                    builder.append(entry.getKey());
                    builder.append("=");
                    builder.append(entry.getValue());
                    first = false;
                }
                result.signString = builder.toString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
}
