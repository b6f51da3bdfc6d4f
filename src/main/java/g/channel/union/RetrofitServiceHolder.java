/*
 * Lazily creates a single process-wide holder for the account-server Retrofit client and hands out
 * API proxies built from that client.
 */
package g.channel.union;

import com.bytedance.ugame.framework.module.network.IRetrofit;
import com.bytedance.ugame.framework.module.network.IRetrofitService;
import com.bytedance.ugame.framework.module.spi.ServiceManager;

public class RetrofitServiceHolder {

    private static RetrofitServiceHolder instance;

    private final IRetrofit retrofit;

    private RetrofitServiceHolder() {
        IRetrofitService retrofitService = (IRetrofitService)ServiceManager.get()
            .getService(IRetrofitService.class);
        retrofit = retrofitService.getRetrofit("https://account.example/");
    }

    public static RetrofitServiceHolder getInstance() {
        // Double-checked creation: the lock is taken only while instance is still null, and the
        // second check stops two threads that both saw null from each building a holder.
        if (instance == null) {
            synchronized (RetrofitServiceHolder.class) {
                if (instance == null) {
                    instance = new RetrofitServiceHolder();
                }
            }
        }
        return instance;
    }

    public <T> T getApiService(Class<T> clazz) {
        // Unchecked cast of whatever create returns for clazz.
        return (T)retrofit.create(clazz);
    }
}
