/*
 * Declares a callback receiving a pay result with its request parameters.
 */
package g.channel.union;

import com.bytedance.ralrino.module.paycore.PayResult;
import com.bytedance.ralrino.module.paycore.builder.PayRequestParams;

public interface PayResultCallback {

    void onPayResult(PayResult result, PayRequestParams params);
}
