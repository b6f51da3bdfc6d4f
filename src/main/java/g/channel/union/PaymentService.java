/*
 * Contract for a payment service loaded by ServiceManager; executePay reports back through
 * Callback2 with a JSON response.
 */
package g.channel.union;

import android.content.Context;

import org.json.JSONObject;

public interface PaymentService extends BaseService {
    
    /**
     * 执行支付
     */
    void executePay(Context context, String appId, String params, JSONObject rawParams,
                    Callback2 callback);
    
    /**
     * 异步回调
     */
    interface Callback2 {
        /**
         * 结果回调
         *
         * @param resp 响应参数
         */
        void onResult(JSONObject resp);
    }
}
