/*
 * Order task for plain payments: requestOrder wraps PayRequestParams in a PayOrder and sends it
 * through PayChannelManager. CreateOrderTask calls it from doInBackground and handles all
 * reporting.
 */
package g.channel.union;

import android.support.v4.app.FragmentActivity;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ugame.module.paycore.bean.DirectPayResponse;
import com.bytedance.ralrino.module.paycore.bean.PayOrder;
import com.bytedance.ralrino.module.paycore.builder.BaseRequestParams;
import com.bytedance.ralrino.module.paycore.builder.PayRequestParams;

public class PayOrderTask extends CreateOrderTask {

    PayOrderTask(FragmentActivity activity, ResultCallback callback, SafetyCheckDialog dialog) {
        super(activity, callback, dialog);
    }

    @Override
    SsResponse<DirectPayResponse> requestOrder(BaseRequestParams params) {
        // Other params types return null, and the base task then records 109 without making a
        // request.
        if (params instanceof PayRequestParams) {
            PayRequestParams payParams = (PayRequestParams) params;
            PayOrder payOrder = new PayOrder(payParams);
            // This blocking call runs on the task's background thread.
            return PayChannelManager.INSTANCE.directPaySync(payOrder);
        }
        return null;
    }
}
