/*
 * Caches one Retrofit per base URL in a concurrent map, and all of them share a single OkHttp
 * client. That client's interceptor rewrites each request to SdkCoreData's server URL when one is
 * set. getRetrofit keys the cache by that URL when set, so every host then shares one entry. The
 * adapter factory turns methods that return LiveData<ApiResponse<T>> into a LiveData that enqueues
 * its call once, on first activation, and posts an ApiResponse from whichever callback fires.
 */
package com.bytedance.ugame.framework.module.network;

import android.arch.lifecycle.LiveData;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.CallAdapter;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * IRetrofitService over the retrofit client: one IRetrofit per host. When SdkCoreData has a server
 * URL set, every host is sent there instead, absolute @Url addresses included (their scheme, host
 * and port are replaced). Interfaces may return Call or
 * LiveData&lt;ApiResponse&lt;T&gt;&gt;; the LiveData sends its request when first observed.
 */
public class RetrofitService implements IRetrofitService {

    /**
     * One client serves every cached Retrofit, so they share its interceptor and connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The server URL is read on each request, so a later change applies to requests
            // already built with other base URLs.
            String serverUrl = SdkCoreData.getInstance().getServerUrl();
            if (serverUrl == null) {
                return chain.proceed(request);
            }
            // HttpUrl.get throws IllegalArgumentException on a malformed server URL, and the
            // request then fails with that exception.
            HttpUrl server = HttpUrl.get(serverUrl);
            // Only the scheme, host and port are swapped; the request's path and query stay, and
            // any path inside the server URL is ignored. For example, a request for
            // /gsdk/account/login?x=1 keeps that path and query on the server's host and port.
            HttpUrl url = request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }
    }).build();

    private final Map<String, IRetrofit> retrofits = new ConcurrentHashMap<>();

    @Override
    public IRetrofit getRetrofit(String host) {
        String serverUrl = SdkCoreData.getInstance().getServerUrl();
        // With a server URL set, getRetrofit("a") and getRetrofit("b") map to the same key and
        // return the same cached IRetrofit.
        final String baseUrl = serverUrl != null ? serverUrl : host;
        IRetrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            final Retrofit client = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(CLIENT)
                    .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                    .build();
            retrofit = new IRetrofit() {
                @Override
                public <T> T create(Class<T> service) {
                    return client.create(service);
                }
            };
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    static class LiveDataCallAdapterFactory implements CallAdapter.Factory {
        @Override
        public CallAdapter<?> get(Type returnType) {
            // Returning null tells Retrofit this factory does not handle the type, so methods
            // returning Call fall through to the default adapter.
            if (!(returnType instanceof ParameterizedType)
                    || ((ParameterizedType) returnType).getRawType() != LiveData.class) {
                return null;
            }
            // For example, LiveData<ApiResponse<SdkUserInfo>> gives inner
            // ApiResponse<SdkUserInfo>, and the next step takes SdkUserInfo as the body type.
            Type inner = ((ParameterizedType) returnType).getActualTypeArguments()[0];
            if (!(inner instanceof ParameterizedType) || ((ParameterizedType) inner).getRawType() != ApiResponse.class) {
                return null;
            }
            final Type bodyType = ((ParameterizedType) inner).getActualTypeArguments()[0];
            return new CallAdapter<Object>() {
                @Override
                public Type responseType() {
                    // The converter parses the response body as this unwrapped type, not as the
                    // LiveData or ApiResponse wrapper.
                    return bodyType;
                }

                @Override
                public Object adapt(final Call<Object> call) {
                    return new LiveData<ApiResponse<Object>>() {
                        // Kept per LiveData, so onActive runs again each time the data regains
                        // observers but compareAndSet lets only the first time enqueue; a Call can
                        // be executed only once.
                        private final AtomicBoolean started = new AtomicBoolean(false);

                        @Override
                        protected void onActive() {
                            if (started.compareAndSet(false, true)) {
                                call.enqueue(new Callback<Object>() {
                                    @Override
                                    public void onResponse(Call<Object> c, SsResponse<Object> response) {
                                        // postValue is used because the callback may arrive off
                                        // the main thread; a non-2xx reply still lands here, as an
                                        // ApiResponse that carries the error reason.
                                        postValue(new ApiResponse<>(response));
                                    }

                                    @Override
                                    public void onFailure(Call<Object> c, Throwable t) {
                                        // Errors that produce no response become an ApiResponse
                                        // with status -1 and the throwable's message.
                                        postValue(new ApiResponse<>(t));
                                    }
                                });
                            }
                        }
                    };
                }
            };
        }
    }
}
