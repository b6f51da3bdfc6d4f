package g.channel.union;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import okhttp3.HttpUrl;

/**
 * Sends the account services' requests to the SDK's server URL when one is set (a local backend),
 * keeping path and query.
 */
public class RequestInterceptor implements Interceptor {
    @Override
    public SsResponse intercept(Chain chain) throws Exception {
        Request request = chain.request();
        String serverUrl = SdkCoreData.getInstance().getServerUrl();
        if (serverUrl == null) {
            return chain.proceed(request);
        }
        HttpUrl server = HttpUrl.get(serverUrl);
        String url = HttpUrl.get(request.getUrl()).newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString();
        return chain.proceed(new Request(request.getMethod(), url, request.getHeaders(), request.getBody()));
    }
}
