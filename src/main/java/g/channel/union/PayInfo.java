/*
 * Builds a PayInfo from an order JSON with "sdk_info" and "trade_info" objects. optString gives
 * empty strings for missing keys, so fields from a present object are never null and fields from
 * an absent one stay null. When both objects exist, it also builds signContent, the text that
 * BasePaySession verifies against tt_sign. Errors are printed, and a partly filled PayInfo is
 * still returned, never null.
 */
package g.channel.union;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PayInfo {

    public String sign;
    public String ttSign;
    public String tn;
    public String mode;
    public String packageValue;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timestamp;
    public String orderId;
    public String callbackUrl;
    public String appId;
    public String signType;
    public String ttSignType;
    public String url;
    public String orderInfo;
    public String result;
    /**
     * 0 when "result_type" is missing.
     */
    public int resultType;
    public String mwebUrl;
    public String referer;
    /**
     * Taken from "way" in trade_info and defaults to 1.
     */
    public int type;
    /**
     * Stays null unless both sdk_info and trade_info are present.
     */
    public String signContent;

    public static PayInfo fromJson(JSONObject data) {
        PayInfo payInfo = new PayInfo();
        try {
            payInfo.orderId = data.optString("order_id");
            JSONObject sdkInfo = data.optJSONObject("sdk_info");
            JSONObject tradeInfo = data.optJSONObject("trade_info");
            if (sdkInfo != null) {
                payInfo.sign = sdkInfo.optString("sign");
                payInfo.packageValue = sdkInfo.optString("package");
                payInfo.timestamp = sdkInfo.optString("timestamp");
                payInfo.partnerId = sdkInfo.optString("partnerid");
                payInfo.appId = sdkInfo.optString("appid");
                payInfo.prepayId = sdkInfo.optString("prepayid");
                payInfo.nonceStr = sdkInfo.optString("noncestr");
                payInfo.signType = sdkInfo.optString("sign_type");
                payInfo.url = sdkInfo.optString("url");
                payInfo.orderInfo = sdkInfo.optString("order_info");
                // sign may itself be JSON text. tn and mode are read from it, and if parsing fails
                // they stay null.
                if (!TextUtils.isEmpty(payInfo.sign)) {
                    try {
                        JSONObject signJson = new JSONObject(payInfo.sign);
                        payInfo.tn = signJson.optString("tn");
                        payInfo.mode = signJson.optString("mode");
                    } catch (Exception e) {
                        // ignore
                    }
                }
                payInfo.resultType = sdkInfo.optInt("result_type");
                payInfo.result = sdkInfo.optString("result");
                payInfo.mwebUrl = sdkInfo.optString("mweb_url");
                payInfo.referer = sdkInfo.optString("refer");
            }
            if (tradeInfo != null) {
                payInfo.ttSign = tradeInfo.optString("tt_sign");
                payInfo.callbackUrl = tradeInfo.optString("call_back_url");
                payInfo.type = tradeInfo.optInt("way", 1);
                payInfo.ttSignType = tradeInfo.optString("tt_sign_type");
            }
            if (sdkInfo != null && tradeInfo != null) {
                // Sorted "key=value&..." string of the trade info plus the sdk sign, checked against tt_sign
                List<Pair<String, String>> params = new ArrayList<>();
                // Copies trade_info through its text so removing the tt_ keys leaves the caller's
                // object unchanged.
                JSONObject params2 = new JSONObject(tradeInfo.toString());
                // If trade_info also has a "sign" key, both pairs remain. Collections.sort is
                // stable, so the sdk sign comes first.
                params.add(new Pair<>("sign", payInfo.sign));
                params2.remove("tt_sign");
                params2.remove("tt_sign_type");
                Iterator<String> it = params2.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Values become text, for example the number 1 becomes "1", and nested objects
                    // become their JSON text.
                    String value = params2.optString(key, "");
                    params.add(new Pair<>(key.toLowerCase(), value));
                }
                // Keys are compared with String.compareTo after lowercasing. For example,
                // {"Way":1,"amount":"100","tt_sign":"x"} with sign "s" gives
                // "amount=100&sign=s&way=1".
                Collections.sort(params, new Comparator<Pair<String, String>>() {
                    @Override
                    public int compare(Pair<String, String> o1, Pair<String, String> o2) {
                        return compareKeys(o1, o2);
                    }

                    public int compareKeys(Pair<String, String> p1, Pair<String, String> p2) {
                        return p1.first.compareTo(p2.first);
                    }
                });
                // The flag puts "&" only between pairs. The list always holds at least the sign
                // pair.
                boolean first = true;
                StringBuilder stringBuilder = new StringBuilder();
                for (Pair<String, String> param : params) {
                    if (!first) {
                        stringBuilder.append("&");
                    }
                    first = false;
                    stringBuilder.append(param.first).append("=").append(param.second);
                }
                payInfo.signContent = stringBuilder.toString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return payInfo;
    }
}
