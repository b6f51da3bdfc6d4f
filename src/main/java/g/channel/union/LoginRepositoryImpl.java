/*
 * Builds network-only LiveData login resources for two account API calls. Each call sends the
 * user's token, user type and user id as one parameter map, using a Retrofit instance that the
 * constructor creates for a fixed base URL. The constructor also tries to look up a user-info DAO
 * from the database singleton. A lookup failure there is only logged.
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
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.ralrino.DatabaseManager;
import com.ralrino.UserInfoDao;

import java.util.HashMap;

import timber.log.Timber;

public class LoginRepositoryImpl implements SecondaryLoginRepository {

    private UserInfoDao accountConfig;
    private final IRetrofit retrofit;

    public LoginRepositoryImpl() {

        try {
            // An exception from the database chain is caught and logged, so construction continues
            // with accountConfig left null.
            accountConfig = DatabaseManager.getInstance().getDatabase().getUserInfoDao();
        } catch (Exception e) {
            e.printStackTrace();
            Timber.tag("gsdk").e(e);
        }
        IRetrofitService service = (IRetrofitService)
                ServiceManager.get().getService(IRetrofitService.class);
        // Unlike the DAO lookup above, this service lookup is not wrapped in a try, so a failure
        // here propagates out of the constructor.
        retrofit = service.getRetrofit("https://login-api.example/");
    }

    /**
     * Builds a new resource on each call; the request itself is made in createCall when the
     * resource starts.
     */
    @Override
    public LiveData<Resource<UserInfoResponse>> loginWithUserInfo(final UserInfoData userInfo) {
        // fetch account info from network
        return new NetworkOnlyBoundResource<UserInfoResponse>() {
            @NonNull
            protected LiveData<ApiResponse<UserInfoResponse>> createCall() {

                // The map is filled from userInfo when the call is created, not when
                // loginWithUserInfo is invoked.
                HashMap<String, Object> param = new HashMap<>();
                param.put("token", userInfo.token);
                param.put("user_type", userInfo.userType);
                param.put("user_id", userInfo.userId);
                return retrofit.create(AccountApi.class).secondLogin(true, param);
            }
        }.asLiveData();
    }

    @Override
    public LiveData<Resource<UserInfoResponse>> refreshUserInfo(final UserInfoData userInfo) {
        // Sends the same three keys as loginWithUserInfo and differs only in calling secondLoginCn
        // instead of secondLogin.
        return new NetworkOnlyBoundResource<UserInfoResponse>() {
            @NonNull
            protected LiveData<ApiResponse<UserInfoResponse>> createCall() {

                HashMap<String, Object> param = new HashMap<>();

                param.put("user_id", userInfo.userId);
                param.put("token", userInfo.token);
                param.put("user_type", userInfo.userType);
                return retrofit.create(AccountApi.class).secondLoginCn(true, param);

            }
        }.asLiveData();
    }
}
