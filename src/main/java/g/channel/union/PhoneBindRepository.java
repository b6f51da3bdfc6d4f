/*
 * Binds the current visitor account to a given login type through the account server and exposes
 * the result as LiveData. The constructor takes one Retrofit client from the service registry for
 * the account base URL. loginByType wraps a single bindVisitor call in a NetworkOnlyBoundResource,
 * whose createCall builds the API proxy and parameters whenever the resource issues the request.
 */
package g.channel.union;

import android.arch.lifecycle.LiveData;

import com.bytedance.ugame.framework.module.network.ApiResponse;
import com.bytedance.ugame.framework.module.network.IRetrofit;
import com.bytedance.ugame.framework.module.network.IRetrofitService;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.framework.module.network.livedata.NetworkOnlyBoundResource;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ralrino.sdk.module.account.api.MobileBindVisitorApi;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;

import java.util.HashMap;

import android.support.annotation.NonNull;

public class PhoneBindRepository implements LoginTypeRepository {

    private IRetrofit retrofit;

    public PhoneBindRepository() {
        // Looked up once per repository instance, not on each request.
        retrofit = ((IRetrofitService)ServiceManager.get()
            .getService(IRetrofitService.class)).getRetrofit("https://account.example/");
    }

    @Override
    public LiveData<Resource<UserInfoResponse>> loginByType(final int loginType) {
        NetworkOnlyBoundResource nbr = new NetworkOnlyBoundResource<UserInfoResponse>() {
            @NonNull @Override protected LiveData<ApiResponse<UserInfoResponse>> createCall() {

                MobileBindVisitorApi api = (MobileBindVisitorApi)retrofit.create(MobileBindVisitorApi.class);

                HashMap<String, Integer> params = new HashMap<>();
                // The login type is sent unchanged as user_type.
                params.put("user_type", loginType);

                return api.bindVisitor(true, params);
            }
        };

        // Callers observe the request's Resource through this LiveData.
        return nbr.asLiveData();
    }
}
