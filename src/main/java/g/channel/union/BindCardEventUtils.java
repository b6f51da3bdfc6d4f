/*
 * Sends a named event to the cashier observer with base request parameters, the caller's extra
 * entries and a source label chosen from BindCardRouter.sourceType. Nothing is sent when no
 * observer is registered.
 */
package g.channel.union;

import android.content.Context;
import android.text.TextUtils;

import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardActivateCardActivity;

import java.util.HashMap;
import java.util.Map;

public class BindCardEventUtils {
    public static void uploadBindPhoneEvent(Context context, String str, Map<String, String> map) {
        String str2;
        int i = BindCardRouter.sourceType;
        if (i == 1000) {
            str2 = "单独绑卡";
        } else if (i == 1001 || i == 1003) {
            str2 = BindCardActivateCardActivity.isActive ? "提现激活" : "提现绑卡";
        } else if (i == 1002) {
            str2 = "重置密码";
        } else {
            str2 = i == 1005 ? "支付收银台签约并支付" : "";
        }
        HashMap<String, String> requestParams = new HashMap<>(PayUtils.getRequestParams(context, ""));
        if (map != null && requestParams != null) {
            for (String str3 : map.keySet()) {
                requestParams.put(str3, map.get(str3));
            }
        }
        if (requestParams != null && !TextUtils.isEmpty(str2)) {
            requestParams.put("source", str2);
        }
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent(str, requestParams);
        }
    }
}
