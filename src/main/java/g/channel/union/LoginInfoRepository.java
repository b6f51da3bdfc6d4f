/*
 * Supplies login-info lists over the network. Each fetch wraps one AccountApi.loginList call in a
 * NetworkOnlyBoundResource and returns that resource's LiveData, so callers observe the request's
 * states instead of blocking.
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
import com.bytedance.ralrino.sdk.module.account.api.AccountApi;
import com.bytedance.ugame.sdk.module.account.pojo.LoginInfoListResponse;

import java.util.List;

import org.json.JSONArray;

public class LoginInfoRepository implements LoginInfoRepository2 {
    private static final String TAG = "LoginInfoRepository";
    /**
     * Resolved once, when the repository is constructed, from the service registry with a fixed
     * base URL.
     */
    private final IRetrofit retrofit = ServiceManager.get().getService(IRetrofitService.class)
            .getRetrofit("https://sdk-api.example/");

    @Override
    public LiveData<Resource<LoginInfoListResponse>> fetchLoginInfoList(final List<String> accountNames) {
        return new NetworkOnlyBoundResource<LoginInfoListResponse>() {
            @NonNull
            @Override
            protected LiveData<ApiResponse<LoginInfoListResponse>> createCall() {
                // The names travel as one JSON array string, for example ["a","b"] for a list
                // holding a and b; the request runs when the resource invokes createCall.
                return retrofit.create(AccountApi.class).loginList(true,
                        new JSONArray(accountNames).toString());
            }
        }.asLiveData();
    }
}
