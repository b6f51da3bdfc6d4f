/*
 * Builds Retrofit service instances and caches one Retrofit per host, each set up with a
 * RequestInterceptor and a client provider that supplies SsRetrofitClient. The remaining methods
 * create the request, settings and subscription objects from a Context.
 */
package g.channel.union;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.ttnet.retrofit.SsRetrofitClient;
import com.ralrino.RetrofitClient;
import com.ralrino.RetrofitHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceFactory {

    /**
     * Shared cache guarded by the class lock; both methods that touch it are static synchronized.
     */
    private static Map<String, Retrofit> retrofits = new HashMap<>();
    private static RetrofitClient.Provider clientFactory = new RetrofitClient.Provider() {
        @Override
        public RetrofitClient createClient() {
            return new SsRetrofitClient();
        }
    };

    static synchronized <S> S createService(String host, Class<S> serviceClass) {
        Retrofit retrofit = getRetrofit(host);
        return (S) RetrofitHelper.createService(retrofit, serviceClass);
    }


    private static synchronized Retrofit getRetrofit(String host) {

        // A null or empty host gets no Retrofit, and nothing is cached for it.
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        // Each host is built once; later calls with the same host reuse the cached instance.
        Retrofit retrofit = retrofits.get(host);
        if (retrofit != null) {
            return retrofit;
        }

        List factories = new ArrayList<>();
        factories.add(new RequestInterceptor());

        retrofit = RetrofitHelper.createRetrofit(host, factories, null, null, clientFactory);
        retrofits.put(host, retrofit);

        return retrofit;
    }

    /**
     * 构造ApiClient实例
     */
    public static ApiClient createRequestService(final Context ctx) {
        // Returns a new instance on every call; nothing is cached here.
        return new RequestService2(ctx);
    }

    /**
     * 获取AccountService单例
     */
    public static AccountService getSettingsProvider(final Context context) {
        return SettingsStore.getInstance(context);
    }

    /**
     * 构造HttpClient2实例
     */
    public static HttpClient2 createSubscriptionService(final Context ctx) {
        // Returns a fresh instance on every call as well.
        return new SubscriptionService(ctx);
    }
}
