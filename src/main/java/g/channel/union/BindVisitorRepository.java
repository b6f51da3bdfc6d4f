/*
 * Asks the server to bind the current visitor to an account of the given login type and returns
 * the answer as LiveData. loginByType wraps one Retrofit call in a NetworkOnlyBoundResource. Its
 * createCall looks up the Retrofit service for the SDK server URL and posts the type as user_type.
 * The resource then turns the ApiResponse into a Resource stream.
 */
package g.channel.union;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.bytedance.ralrino.sdk.module.account.api.MobileBindVisitorApi;
import com.bytedance.ugame.framework.module.network.ApiResponse;
import com.bytedance.ugame.framework.module.network.IRetrofitService;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.framework.module.network.livedata.NetworkOnlyBoundResource;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants;

import java.util.HashMap;

/**
 * Binds the current visitor to an account of the given login type.
 */
public class BindVisitorRepository implements LoginTypeRepository {

    @Override
    public LiveData<Resource<UserInfoResponse>> loginByType(final int loginType) {
        return new NetworkOnlyBoundResource<UserInfoResponse>() {
            @NonNull
            @Override
            protected LiveData<ApiResponse<UserInfoResponse>> createCall() {
                HashMap<String, Integer> params = new HashMap<>();
                // loginType is captured from the enclosing call, so each returned LiveData binds
                // with the type it was created for.
                params.put("user_type", loginType);
                return ServiceManager.get().getService(IRetrofitService.class)
                        .getRetrofit(ChannelConstants.GSDK_SERVER_URL)
                        .create(MobileBindVisitorApi.class).bindVisitor(true, params);
            }
        }.asLiveData();
    }
}
