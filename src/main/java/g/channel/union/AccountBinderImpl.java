/*
 * Implements binding as a network-only request. The constructor gets a Retrofit client for a fixed
 * base URL from the service manager. Each call wraps an AccountManagementApi request in a
 * NetworkOnlyBoundResource, and the caller observes its LiveData.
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
import com.bytedance.ralrino.sdk.module.account.api.AccountManagementApi;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;

import java.util.HashMap;

public class AccountBinderImpl implements AccountBinder {

  private final IRetrofit retrofit;

  public AccountBinderImpl() {
    // Resolved once per instance, so every bind request made through this object uses the same
    // client.
    retrofit = ((IRetrofitService) ServiceManager.get().getService(IRetrofitService.class))
        .getRetrofit("https://api.example/");
  }

  @NonNull
  @Override
  public LiveData<Resource<UserInfoResponse>> bindOrChangeAccount(
      final HashMap<String, Object> params) {

    return new NetworkOnlyBoundResource<UserInfoResponse>() {

      @NonNull
      @Override
      protected LiveData<ApiResponse<UserInfoResponse>> createCall() {
        // The API proxy is built only when the bound resource invokes createCall; the boolean true
        // and the caller's map are passed through as given.
        AccountManagementApi impl = retrofit.create(AccountManagementApi.class);
        return impl.bindOrChangeBind(true, params);
      }
    }.asLiveData();
  }
}
