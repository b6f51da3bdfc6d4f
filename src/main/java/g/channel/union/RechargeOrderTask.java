/*
 * Order task for recharges: requestOrder wraps RechargeRequestParams in a RechargeOrder and sends
 * it synchronously through PayChannelManager. CreateOrderTask handles validation, errors and
 * starting payment.
 */
package g.channel.union;

import android.support.v4.app.FragmentActivity;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ugame.module.paycore.bean.DirectPayResponse;
import com.bytedance.ralrino.module.paycore.bean.RechargeOrder;
import com.bytedance.ralrino.module.paycore.builder.BaseRequestParams;
import com.bytedance.ralrino.module.paycore.builder.RechargeRequestParams;

public class RechargeOrderTask extends CreateOrderTask {

    RechargeOrderTask(FragmentActivity activity, ResultCallback callback, SafetyCheckDialog dialog) {
        super(activity, callback, dialog);
    }

    @Override
    SsResponse<DirectPayResponse> requestOrder(BaseRequestParams params) {
        // Only recharge params are accepted; pay params or any other type return null, and the
        // base task then reports 109.
        if (params instanceof RechargeRequestParams) {
            RechargeRequestParams payParams = (RechargeRequestParams) params;
            RechargeOrder rechargeOrder = new RechargeOrder(payParams);
            return PayChannelManager.INSTANCE.directRechargeSync(rechargeOrder);
        }
        return null;
    }
}
