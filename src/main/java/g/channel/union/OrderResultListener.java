/*
 * Receives an order's final error code, message, optional extras and pay request from
 * CreateOrderResult.failWith.
 */
package g.channel.union;

import com.bytedance.ralrino.module.paycore.builder.PayRequestParams;

import java.util.Map;

/**
 * Callback for order results.
 */
public interface OrderResultListener {

    void onOrderResult(int errCode, String errMessage, Map<String, String> extraInfo, PayRequestParams payRequestParams);

}
