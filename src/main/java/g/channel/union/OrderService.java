package g.channel.union;

import android.content.Context;

import com.bytedance.ugame.framework.module.callback.ICallback;

/**
 * Creates an order at the backend for the given request and hands its answer to the callback.
 */
public interface OrderService {
    void createOrder(Context context, PayOrderRequest param, ICallback<ApiResponse2> callback);
}
