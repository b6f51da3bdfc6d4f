/*
 * Contract for starting a payment, with results returned through an ICallback of ApiResponse2.
 */
package g.channel.union;

import android.content.Context;

import com.bytedance.ugame.framework.module.callback.ICallback;

public interface PayService2 {

    void startPay(Context context, PayParams2 payParams, ICallback<ApiResponse2> callback);
}
