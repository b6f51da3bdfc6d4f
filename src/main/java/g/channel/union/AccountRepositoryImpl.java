/*
 * Gives account-switching data access by combining a local user-info DAO with a Retrofit client.
 * The constructor looks up both eagerly. getAccounts and updateUserInfo build anonymous
 * NetworkBoundResource subclasses whose data comes from the DAO. switchAccount uses
 * NetworkOnlyBoundResource to call the remote switch endpoint. fetchUserInfo hands off to a new
 * LoginRepositoryImpl, choosing the method by build flavor. Each call returns a fresh LiveData of
 * Resource for the caller to observe.
 */
package g.channel.union;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bytedance.ugame.framework.module.network.ApiResponse;
import com.bytedance.ugame.framework.module.network.AppExecutors;
import com.bytedance.ugame.framework.module.network.IRetrofit;
import com.bytedance.ugame.framework.module.network.IRetrofitService;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.framework.module.network.livedata.NetworkOnlyBoundResource;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.framework.module.util.FlavorUtilKt;
import com.bytedance.ralrino.sdk.module.account.api.SwitchAccountApi;
import com.bytedance.ugame.sdk.module.account.pojo.TTSwitchAccountResponse;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AccountRepositoryImpl implements SwitchAccountRepository {

    /**
     * Built once in the constructor from the registered IRetrofitService; only switchAccount uses
     * it.
     */
    private final IRetrofit retrofit;//初始化网络请求
    /**
     * DAO over stored UserInfoData rows, shared by getAccounts and updateUserInfo.
     */
    private com.ralrino.UserInfoDao localSource;

    /**
     * Both lookups run here, so the database manager and the retrofit service must already be
     * available when the repository is constructed.
     */
    public AccountRepositoryImpl() {
        localSource = com.ralrino.DatabaseManager.getInstance().getDatabase().getUserInfoDao();
        IRetrofitService retrofitService = ServiceManager.get().getService(IRetrofitService.class);
        retrofit = retrofitService.getRetrofit("https://api.example/");

    }

    @Override
    public LiveData<Resource<List<UserInfoData>>> getAccounts() {
        return new com.ralrino.NetworkBoundResource<List<UserInfoData>, List<UserInfoData>>(
                AppExecutors.getInstance()) {
            @Override
            protected void saveCallResult(@NonNull List<UserInfoData> result) {

            }

            @Override
            protected boolean shouldFetch(@Nullable List<UserInfoData> data) {
                // Returns false for any cached value, null included.
                return false;
            }

            @NonNull
            @Override
            protected LiveData<List<UserInfoData>> loadFromDb() {

                // If the DAO throws, an empty MutableLiveData is returned, which holds no value
                // for observers.
                try {
                    return localSource.observeAll();
                } catch (Exception e) {
                    e.printStackTrace();
                    return new MutableLiveData();
                }
            }

            @NonNull
            @Override
            protected LiveData<ApiResponse<List<UserInfoData>>> createCall() {
                return null;
            }
        }.asLiveData();
    }


    @Override
    public LiveData<Resource<UserInfoData>> updateUserInfo(final UserInfoData userInfo) {
        return new com.ralrino.NetworkBoundResource<UserInfoData, UserInfoData>(AppExecutors.getInstance()) {

            @Override
            protected void saveCallResult(@NonNull UserInfoData result) {

            }

            @Override
            protected boolean shouldFetch(@Nullable UserInfoData data) {
                return false;
            }

            @NonNull
            @Override
            protected LiveData<UserInfoData> loadFromDb() {
                // Returned at once and filled later from a pool thread through postValue, which
                // may be called off the main thread.
                final MutableLiveData<UserInfoData> result = new MutableLiveData<>();
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // delete yields the affected row count, but both branches post the
                            // same passed object, so observers get it for 0 rows as well as for 1
                            // or more; on an exception nothing is posted.
                            long effectNum = localSource.delete(userInfo);
                            if (effectNum > 0) {
                                result.postValue(userInfo);
                            } else {
                                result.postValue(userInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Timber.tag("gsdk").e(e);
                        }
                    }
                });

                return result;
            }

            @NonNull
            @Override
            protected LiveData<ApiResponse<UserInfoData>> createCall() {
                return null;
            }
        }.asLiveData();
    }

    @Override
    public LiveData<Resource<TTSwitchAccountResponse>> switchAccount(final long userId) {
        return new NetworkOnlyBoundResource<TTSwitchAccountResponse>() {

            @NonNull
            @Override
            protected LiveData<ApiResponse<TTSwitchAccountResponse>> createCall() {
                // A new service proxy is created on every call.
                SwitchAccountApi service = retrofit.create(SwitchAccountApi.class);

                Map<String, String> params = new HashMap<>();
                // The id is sent as a decimal string, for example 42 becomes "42".
                params.put("to_user_id", String.valueOf(userId));

                return service.ttSwitchAccount(true, "https://api.example/passport/account/switch/", params, null, null);
            }
        }.asLiveData();

    }

    @Override
    public LiveData<Resource<UserInfoResponse>> fetchUserInfo(UserInfoData execUserInfo){
        // Non-Tob flavors log in again with the stored user info, and the Tob flavor refreshes it
        // instead; each call creates a new LoginRepositoryImpl.
        if (!FlavorUtilKt.isTobFlavor()) {
          return  new LoginRepositoryImpl().loginWithUserInfo(execUserInfo);
        }else {
            return  new LoginRepositoryImpl().refreshUserInfo(execUserInfo);
        }

    }
}
