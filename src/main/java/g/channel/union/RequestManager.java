/*
 * Runs the carrier auth HTTP calls through OkHttp on one background thread. request() and post()
 * only queue a task that holds this manager. The blocking work happens in Client, which builds a
 * GET with query parameters or a form POST with headers and returns the answer body as text. A GET
 * may be bound to a given Android Network by giving it that network's socket factory.
 */
package g.channel.union;

import android.net.Network;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the carrier auth requests one at a time off the calling thread; each answer body goes to
 * its StringResultCallback.
 */
public class RequestManager {
    /**
     * Built eagerly when the class loads, so every caller shares one queue and one OkHttp client.
     */
    private static final RequestManager INSTANCE = new RequestManager();
    /**
     * A single worker thread runs queued tasks strictly in submission order, so a slow request
     * delays every later one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Package-visible so the queued tasks, which are given this manager, can reach the blocking
     * calls.
     */
    final Client client = new Client();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /** GET with the params as query, over the given network (null: the default one). */
    public void request(String url, HashMap params, Network network, StringResultCallback callback) {
        executor.execute(new NetworkRequestTask2(this, url, params, network, callback));
    }

    /** POST of a form body, with the params as headers. */
    public void post(String url, String body, HashMap params, StringResultCallback callback) {
        executor.execute(new FormRequestTask(this, url, body, params, callback));
    }

    static class Client {
        private final OkHttpClient okHttpClient = new OkHttpClient();

        String request(String url, HashMap<String, String> params, Network network) throws IOException {
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
            // newBuilder() derives a client that shares the base client's pool and dispatcher.
            // Only the socket factory changes, so the sockets open on that network, for example
            // mobile data while Wi-Fi is up.
            OkHttpClient httpClient = network == null ? okHttpClient
                    : okHttpClient.newBuilder().socketFactory(network.getSocketFactory()).build();
            return execute(httpClient, new Request.Builder().url(builder.build()).build());
        }

        String request(String url, String body, HashMap<String, String> params) throws IOException {
            Request.Builder builder = new Request.Builder().url(url)
                    .post(RequestBody.create(body, MediaType.get("application/x-www-form-urlencoded")));
            for (Map.Entry<String, String> e : params.entrySet()) {
                // header() replaces any earlier value of the same name, so each key ends up as one
                // header.
                builder.header(e.getKey(), e.getValue());
            }
            return execute(okHttpClient, builder.build());
        }

        private String execute(OkHttpClient httpClient, Request request) throws IOException {
            // execute() blocks, which is why this only runs on the executor thread.
            // Try-with-resources closes the response. Non-2xx statuses still return their body,
            // and an IOException passes up to the task.
            try (Response response = httpClient.newCall(request).execute()) {
                return response.body() == null ? "" : response.body().string();
            }
        }
    }
}
