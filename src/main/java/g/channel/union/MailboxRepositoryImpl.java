/*
 * Backs the mailbox feature with network-only requests. Each method wraps one call of
 * AssociatedMailboxApi in a NetworkOnlyBoundResource and returns its LiveData of Resource. The
 * Retrofit client is fetched once in the constructor from IRetrofitService and shared by both
 * calls. Both requests add the current user's token from LoginManager, so a current user must
 * exist when the call is created. requestEmailCode sends the email, and bindEmail2 sends the code
 * instead.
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
import com.bytedance.ralrino.sdk.module.account.api.AssociatedMailboxApi;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;

import java.util.HashMap;

public class MailboxRepositoryImpl implements MailboxRepository {

    private final IRetrofit retrofit;

    public MailboxRepositoryImpl() {
        // The service lookup is used without a null check, so IRetrofitService must be registered
        // before this repository is built.
        IRetrofitService service = ServiceManager.get().getService(IRetrofitService.class);
        retrofit = service.getRetrofit("https://sdk-api.example/");
    }

    @Override
    public LiveData<Resource<UserInfoResponse>> requestEmailCode(String email) {
        // Each call builds a new resource, so every returned LiveData tracks its own request.
        return new NetworkOnlyBoundResource<UserInfoResponse>(){
            @NonNull
            @Override
            protected LiveData<ApiResponse<UserInfoResponse>> createCall() {
                HashMap<String, String> param = new HashMap<>();
                param.put(MailboxParams.EMAIL,email);
                LoginManager instance = LoginManager.getInstance();
                String token = instance.getCurrentUser().getToken();
                param.put(MailboxParams.TOKEN,token);
                AssociatedMailboxApi api = retrofit.create(AssociatedMailboxApi.class);
                return api.sendEmailCode(true,param);
            }
        }.asLiveData();
    }

    @Override
    public LiveData<Resource<UserInfoResponse>> bindEmail2(String code) {
        return new NetworkOnlyBoundResource<UserInfoResponse>(){
            @NonNull
            @Override
            protected LiveData<ApiResponse<UserInfoResponse>> createCall() {
                // Carries only the token and the code; the email address travels only with
                // requestEmailCode.
                HashMap<String, String> param = new HashMap<>();
                LoginManager instance = LoginManager.getInstance();
                String token = instance.getCurrentUser().getToken();
                param.put(MailboxParams.TOKEN,token);
                param.put(MailboxParams.CODE,code);
                AssociatedMailboxApi api = retrofit.create(AssociatedMailboxApi.class);
                return api.bindEmail(true,param);
            }
        }.asLiveData();
    }
}
