/*
 * Fetches goods for a role by sending a query map to IQueryProductApi.queryActivityGoods and
 * passing the RocketGoods body to the caller's callback. The map holds sdk_open_id, server_id,
 * role_id, channel_id, os and any extra parameters. The callback of the latest query is kept in
 * goodsCallback. A response is delivered only while that field still holds the callback of the
 * request that produced it, so a newer queryGoods or a release() call silences earlier requests.
 * Each delivered response clears goodsCallback afterwards.
 */
package g.channel.union;

import android.content.Context;
import android.widget.Toast;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ugame.channel.pay.api.IQueryProductApi;
import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.framework.module.network.IRetrofit;
import com.bytedance.ugame.framework.module.network.IRetrofitService;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.rocketapi.pay.QueryGoodsParams;
import com.bytedance.ugame.rocketapi.pay.RocketGoods;
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class QueryGoodsImpl implements IQueryGoods {

    /**
     * Server code for which a failed body's message is also shown as a toast.
     */
    private static final int ERROR_CODE_TOAST = -4001;
    private IRetrofit retrofit;
    private ICallback<RocketGoods> goodsCallback;
    private Context mContext;

    /**
     * The Retrofit instance is bound to ChannelConstants.GSDK_SERVER_URL at construction and
     * reused by every query.
     */
    public QueryGoodsImpl() {
        IRetrofitService retrofitService = ServiceManager.get().getService(IRetrofitService.class);
        retrofit = retrofitService.getRetrofit(ChannelConstants.GSDK_SERVER_URL);

    }

    @Override
    public void queryGoods(Context context, QueryGoodsParams params,HashMap<String,String> extraParam, final ICallback<RocketGoods> callback) {
        // With no callback nothing is sent, and goodsCallback keeps any earlier value.
        if (callback==null){
            return;
        }
        IQueryProductApi queryProductApi = retrofit.create(IQueryProductApi.class);
        goodsCallback=callback;
        // context must be non-null. Only its application context is kept, for the later toast.
        mContext=context.getApplicationContext();

        Map queryMap = new HashMap<>();
        queryMap.put("sdk_open_id", params.getSdkOpenId());
        queryMap.put("server_id", params.getServerId());
        queryMap.put("role_id", params.getRoleId());
        // Defaults to "bsdkintl" only when there is no config. A config's pay channel op is used
        // even if it is empty.
        String op="bsdkintl";
        if (SdkCoreData.getInstance().getConfig()!=null){
            op=SdkCoreData.getInstance().getConfig().getPayChannelOp();
        }
        queryMap.put("channel_id",op);
        queryMap.put("os","android");
        // Extra parameters are added last, so a key such as "os" or "server_id" in extraParam
        // replaces the default value.
        if (extraParam!=null){
            for (String paramKey:extraParam.keySet()) {
                queryMap.put(paramKey,extraParam.get(paramKey));
            }
        }

        Call<RocketGoods> call =queryProductApi.queryActivityGoods(queryMap);
        call.enqueue(new Callback<RocketGoods>() {
            @Override
            public void onFailure(Call<RocketGoods> call, Throwable t) {
                Timber.d("fail:%s",t.getMessage());
                // A request whose callback has been replaced or released is dropped here. The same
                // check guards onResponse.
                if (goodsCallback!=callback){
                    return;
                }
                RocketGoods goods = new RocketGoods(-1,t.getMessage(),null);
                goodsCallback.onFailed(goods);
                goodsCallback=null;
            }

            @Override
            public void onResponse(Call<RocketGoods> call, SsResponse<RocketGoods> response) {
                if (goodsCallback!=callback){
                    return;
                }
                // Success needs an HTTP success, a body and body.isSuccess(). Any other non-null
                // body goes to onFailed as it is and may trigger a toast. No body at all produces
                // RocketGoods(-1, "fail", null).
                if (response.isSuccessful() && response.body()!=null && response.body().isSuccess()){
                    Timber.d("success:%s",response.body().toString());
                    goodsCallback.onSuccess(response.body());
                } else if (response.body()!=null){
                    Timber.d("fail:%s",response.body().toString());
                    goodsCallback.onFailed(response.body());
                    showErrorToast(mContext,response);
                    mContext=null;

                }else {
                    Timber.d("fail:%s","null");
                    RocketGoods goods = new RocketGoods(-1,"fail",null);
                    goodsCallback.onFailed(goods);
                }
                goodsCallback=null;
            }
        });

    }

    /**
     * Example: a body with code -4001 and msg "x" shows "x" as a short toast. Any other code shows
     * nothing.
     */
    private void showErrorToast(Context context, SsResponse<RocketGoods> response) {
        int code = response.body().getCode();
        if (code==ERROR_CODE_TOAST){
            Toast.makeText(context,response.body().getMsg(),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Clears both fields, so a response still pending finds goodsCallback no longer equal to its
     * callback and is dropped.
     */
    public void release() {
        goodsCallback=null;
        mContext=null;
    }
}
