/*
 * Account data access: four account-server calls, each wrapped in a NetworkOnlyBoundResource and
 * returned as LiveData, plus a background save of user info to the local database. All requests
 * share one Retrofit client, taken from the service registry in the constructor, and each
 * createCall builds the API proxy afresh. saveUserInfo runs on AsyncTask's pool instead of the
 * caller's thread, so callers get no result or completion signal.
 */
package g.channel.union;

import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.bytedance.ugame.framework.module.network.ApiResponse;
import com.bytedance.ugame.framework.module.network.IRetrofit;
import com.bytedance.ugame.framework.module.network.IRetrofitService;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.framework.module.network.livedata.NetworkOnlyBoundResource;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.reddot.IReddotService;
import com.bytedance.ralrino.sdk.module.account.api.AccountApi;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.account.pojo.VisitorStatusResponse;
import com.ralrino.DatabaseManager;

import java.util.HashMap;

import timber.log.Timber;

public class UserInfoRepository implements AccountRepository {
    private final IRetrofit retrofit;

    public UserInfoRepository() {
        retrofit = ((IRetrofitService)ServiceManager.get()
            .getService(IRetrofitService.class)).getRetrofit("https://account.example/");
    }

    @Override
    public LiveData<Resource<UserInfoResponse>> getUserInfo() {
        NetworkOnlyBoundResource nbr = new NetworkOnlyBoundResource<UserInfoResponse>() {
            @NonNull @Override protected LiveData<ApiResponse<UserInfoResponse>> createCall() {
                HashMap<String, Integer> params = new HashMap<>();
                // Fixed user_type of 1; unlike PhoneBindRepository, the type is not a parameter
                // here.
                params.put("user_type", 1);
                return ((AccountApi)retrofit.create(AccountApi.class))
                    .visitorLogin(true, params);
            }
        };

        return nbr.asLiveData();
    }

    @Override
    public void saveUserInfo(final UserInfoData userInfo) {
        // The database work runs on AsyncTask's shared pool, so it never blocks the calling
        // thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The count is taken before saving, so it shows whether this userId was
                    // already stored.
                    long count = DatabaseManager.getInstance()
                        .getDatabase()
                        .getUserInfoDao()
                        .countByUserId(userInfo.userId);

                    // For a userId that is already stored, the count is non-zero and the red-dot
                    // step is skipped; the user is saved in both cases.
                    if (count == 0) {
                        // 本地尚无该用户时，将红点 32 和 16 标记为已读
                        IReddotService service = (IReddotService)ServiceManager.get().getService(IReddotService.class);
                        // If no red-dot service is registered, marking is skipped but the save
                        // still goes ahead.
                        if (service != null) {
                            service
                                .onReddotRead(32);
                            service
                                .onReddotRead(16);
                        }
                    }
                    DatabaseManager.getInstance()
                        .getDatabase()
                        .getUserInfoDao()
                        .saveUser(userInfo);

                } catch (Exception e) {
                    // Any exception from the count, the red-dot calls or the save is logged and
                    // swallowed; the caller is not told, and a failure before the save means the
                    // user is not stored.
                    e.printStackTrace();
                    Timber.tag("gsdk").e(e);
                }
            }
        });
    }

    @Override
    public LiveData<Resource<UserInfoResponse>> bindAccountWithParams(final HashMap<String, Object> params) {
        NetworkOnlyBoundResource nbr = new NetworkOnlyBoundResource<UserInfoResponse>() {
            @NonNull @Override protected LiveData<ApiResponse<UserInfoResponse>> createCall() {
                return ((AccountApi)retrofit.create(AccountApi.class))
                    .login(true, params);
            }
        };

        return nbr.asLiveData();
    }

    @Override
    public LiveData<Resource<UserInfoResponse>> upgradeVisitor(final HashMap<String, Integer> params) {
        NetworkOnlyBoundResource nbr = new NetworkOnlyBoundResource<UserInfoResponse>() {
            @NonNull @Override protected LiveData<ApiResponse<UserInfoResponse>> createCall() {

                // params go to loginCn unchanged.
                return ((AccountApi)retrofit.create(AccountApi.class))
                    .loginCn(true, params);

            }
        };

        return nbr.asLiveData();
    }

    @Override
    public LiveData<Resource<VisitorStatusResponse>> getVisitorStatus() {
        NetworkOnlyBoundResource nbr = new NetworkOnlyBoundResource<VisitorStatusResponse>() {
            @NonNull @Override protected LiveData<ApiResponse<VisitorStatusResponse>> createCall() {
                // Takes only the leading flag and sends no parameters.
                return ((AccountApi)retrofit.create(AccountApi.class))
                    .visitorStatus(true);
            }
        };

        return nbr.asLiveData();
    }
}
