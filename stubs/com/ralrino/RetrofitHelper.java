// Stand-in for the maker's retrofit helper: builds a Retrofit for a base URL and creates services from it.
package com.ralrino;

import com.bytedance.retrofit2.CallAdapter;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.intercept.Interceptor;

import java.util.List;
import java.util.concurrent.Executor;

public final class RetrofitHelper {
    private RetrofitHelper() {
    }

    public static Retrofit createRetrofit(String baseUrl, List<Interceptor> interceptors, Executor callbackExecutor,
                                          CallAdapter.Factory adapterFactory, RetrofitClient.Provider provider) {
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(provider.createClient().getClient());
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        if (callbackExecutor != null) {
            builder.callbackExecutor(callbackExecutor);
        }
        if (adapterFactory != null) {
            builder.addCallAdapterFactory(adapterFactory);
        }
        return builder.build();
    }

    public static <S> S createService(Retrofit retrofit, Class<S> service) {
        return retrofit == null ? null : retrofit.create(service);
    }
}
