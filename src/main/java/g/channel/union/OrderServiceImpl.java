/*
 * Builds a create-order request from a PayOrderRequest and sends it asynchronously through an
 * IOrderApi made from a Retrofit instance bound to the SDK server URL. createOrder stores the
 * context, fills a string map, drops null values and enqueues the call. The callback then reports
 * success or failure to the caller. The stored context is used only for an error toast, and
 * release clears it.
 */
package g.channel.union;

import android.content.Context;
import android.widget.Toast;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ugame.channel.pay.api.IOrderApi;
import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.framework.module.network.IRetrofit;
import com.bytedance.ugame.framework.module.network.IRetrofitService;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OrderServiceImpl implements OrderService {
    // Server error code whose message is shown to the user as a toast
    private static final int TOAST_ERROR_CODE = -4001;
    /**
     * Resolved once per instance, when the instance is constructed, through the service manager.
     */
    private IRetrofit retrofit = ServiceManager.get().getService(IRetrofitService.class).getRetrofit(ChannelConstants.GSDK_SERVER_URL);
    private Context mContext;

    @Override
    public void createOrder(final Context context, final PayOrderRequest param, final ICallback<ApiResponse2> callback) {
        // Kept for showErrorToast, which runs later when the response arrives; if release clears
        // it first, no toast is shown.
        this.mContext = context;
        IOrderApi api = retrofit.create(IOrderApi.class);
        Map<String, String> map = new HashMap<>();
        map.put("sdk_open_id", param.getSdkOpenId());
        map.put("channel_id", param.getChannelId());
        map.put("product_id", param.getProductId());
        map.put("ts", String.valueOf(param.getCreateTime()));
        map.put("server_id", param.getServerId());
        map.put("role_id", param.getRoleId());
        map.put("role_name", param.getRoleName());
        map.put("role_level", String.valueOf(param.getRoleLevel()));
        map.put("role_vip_level", String.valueOf(param.getRoleVipLevel()));
        map.put("os", param.getOs());
        map.put("device_id", param.getDeviceId());
        map.put("extra_info", param.getExtraInfo());
        map.put("activity", param.getActivity());
        map.put("actually_pay", String.valueOf(param.getExpireTime()));
        map.put("actually_currency", param.getRemark());
        // The extra key is added only when a config exists and its channel is exactly "vivo". With
        // no config, the check short-circuits and no version key is sent.
        if (SdkCoreData.getInstance().getConfig() != null && "vivo".equals(SdkCoreData.getInstance().getConfig().channel)) {
            map.put("vivo_payment_version", "V2");
        }
        // Entries whose getter returned null are removed first, so absent fields are left out of
        // the map given to the API.
        api.createOrder(true, removeNullValues(map)).enqueue(new Callback<ApiResponse2>() {
            @Override
            public void onResponse(Call<ApiResponse2> call, SsResponse<ApiResponse2> response) {
                // All three conditions must hold. For example, an HTTP 200 whose body has
                // isSuccess false goes to the failure branch with that body.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    callback.onSuccess(response.body());
                } else {
                    // A failed response with no body is reported as code -1, like a transport failure.
                    if (response.body() != null) {
                        callback.onFailed(response.body());
                        // The toast comes after onFailed, and only for code TOAST_ERROR_CODE.
                        showErrorToast(response);
                    } else {
                        ApiResponse2 apiResponse = new ApiResponse2();
                        apiResponse.code = -1;
                        callback.onFailed(apiResponse);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse2> call, Throwable t) {
                // No toast is shown on this path; the caller gets code -1 and the throwable's
                // message.
                ApiResponse2 apiResponse = new ApiResponse2();
                apiResponse.code = -1;
                apiResponse.msg = t.getMessage();
                callback.onFailed(apiResponse);
            }
        });
    }

    /**
     * Clears the context so a response that arrives later shows no toast; the next createOrder
     * sets it again.
     */
    public void release() {
        mContext = null;
    }

    private void showErrorToast(SsResponse<ApiResponse2> response) {
        if (mContext == null) {
            return;
        }
        if (response.body().code == TOAST_ERROR_CODE) {
            Toast.makeText(mContext, response.body().msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 移除map中值为null的键值对
     */
    private Map<String, String> removeNullValues(Map<String, String> beginMap) {
        // Removing through the iterator avoids ConcurrentModificationException. The same map
        // instance is changed in place and returned.
        Iterator<Map.Entry<String, String>> iterator = beginMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (entry.getValue() == null) {
                iterator.remove();
            }
        }
        return beginMap;
    }
}
