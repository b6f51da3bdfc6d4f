/*
 * Sends the account deletion request. The constructor gets a Retrofit instance from the service
 * registry once, and each logOff call builds a network-only bound resource whose call comes from
 * the LogOffApi interface on that instance. The returned LiveData reports the states of that
 * single request.
 */
package g.channel.union;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.bytedance.ugame.framework.module.network.ApiResponse;
import com.bytedance.ugame.framework.module.network.IRetrofit;
import com.bytedance.ugame.framework.module.network.IRetrofitService;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.framework.module.network.livedata.NetworkOnlyBoundResource;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ralrino.sdk.module.account.api.LogOffApi;
import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse;

import java.util.HashMap;

public class LogOffRepositoryImpl implements LogOffRepository {
    private IRetrofit retrofit;

    public LogOffRepositoryImpl() {
        // IRetrofitService must already be registered when this repository is constructed, because
        // the result of getService is used directly.
        IRetrofitService retrofitService = ServiceManager.get().getService(IRetrofitService.class);
        retrofit = retrofitService.getRetrofit(
                "https://api.example/");
    }

    @Override
    public LiveData<Resource<BaseResponse>> logOff(HashMap<String, Object> params) {
        return new NetworkOnlyBoundResource<BaseResponse>() {
            @NonNull
            @Override
            protected LiveData<ApiResponse<BaseResponse>> createCall() {
                // A new LogOffApi proxy is created for each call, and the params map is passed
                // through unchanged along with the literal true.
                return retrofit.create(LogOffApi.class)
                        .logOff(true, params);
            }
        }.asLiveData();
    }
}
