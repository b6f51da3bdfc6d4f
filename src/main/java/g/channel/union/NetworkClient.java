/*
 * Runs HttpRequest objects on one shared OkHttpClient with a 10-second connect timeout and a
 * logging interceptor. send and enqueueGet both build the request, create a Call and store it on
 * the HttpRequest for a later cancel, then either execute it on the current thread or enqueue it.
 * A request without a callback gets a NoopCallback. The cancel methods act through the client's
 * dispatcher, on all calls or on those whose tag matches.
 */
package g.channel.union;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求
 */
public class NetworkClient implements HttpClient {

    private Callback defaultCallback = new NoopCallback();

    /**
     * The holder class defers creating the client until the first getInstance call, and the JVM
     * runs that initializer once even with concurrent callers.
     */
    private static class Holder {
        private static NetworkClient INSTANCE = new NetworkClient();
    }

    public static NetworkClient getInstance() {
        return Holder.INSTANCE;
    }


    private OkHttpClient client;

    private NetworkClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor())
                .build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    @Override
    public void enqueue(HttpRequest httpRequest, boolean sync) {
        send(httpRequest, sync, false);
    }

    @Override
    public void send(HttpRequest httpRequest, boolean sync, boolean json) {
        Callback callback = httpRequest.getCallback();
        if (callback == null) {
            callback = defaultCallback;
        }
        // The json flag chooses between the JSON body and the form body; a GET is never built
        // here, since enqueueGet handles that case.
        Request request = json ? httpRequest.buildJsonRequest() : httpRequest.buildFormRequest();
        Call call = client.newCall(request);
        httpRequest.setCall(call);
        // In sync mode the callback runs on the calling thread. An IOException from execute goes
        // to onFailure, and so does one thrown by onResponse itself, because both are inside the
        // same try.
        if (sync) {
            try {
                callback.onResponse(call, call.execute());
            } catch (IOException e) {
                e.printStackTrace();
                callback.onFailure(call, e);
            }
        } else {
            call.enqueue(callback);
        }
    }

    @Override
    public void enqueue(HttpRequest httpRequest) {
        enqueue(httpRequest, false);
    }

    @Override
    public void enqueueGet(HttpRequest httpRequest) {
        Callback callback = httpRequest.getCallback();
        if (callback == null) {
            callback = defaultCallback;
        }
        Request request = httpRequest.buildGetRequest();
        Call call = client.newCall(request);
        httpRequest.setCall(call);
        call.enqueue(callback);
    }

    @Override
    public void cancelByTag(Object tag) {
        try {
            // Matching is a substring test of tag.toString() against the string form of each
            // request's tag() value, so one short tag can cancel several calls.
            for (Call call : client.dispatcher().queuedCalls()) {
                if (call.request().tag().toString().contains(tag.toString())) {
                    call.cancel();
                }
            }
            for (Call call : client.dispatcher().runningCalls()) {
                if (call.request().tag().toString().contains(tag.toString())) {
                    call.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelAll2() {
        // Does nothing when client or dispatcher() is null.
        if (client != null && client.dispatcher() != null) {
            client.dispatcher().cancelAll();
        }
    }
}
