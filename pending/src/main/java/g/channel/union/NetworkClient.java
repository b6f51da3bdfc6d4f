package g.channel.union;

import com.ralrino.adgj;
import com.ralrino.adgk;
import com.ralrino.adjp;
import com.ralrino.adjq;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求
 */
public class NetworkClient implements HttpClient {

    /**
     * Used whenever a request has no callback, so send and enqueueGet never pass a null callback.
     */
    private adgj defaultCallback = new NoopCallback();

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static class Holder {
        private static NetworkClient INSTANCE = new NetworkClient();
    }

    public static NetworkClient getInstance() {
        return Holder.INSTANCE;
    }


    private adjp client;

    /**
     * Built once and shared by every request sent through this class.
     */
    private NetworkClient() {
        client = new adjp.ab()
                .a(10L, TimeUnit.SECONDS)
                .a(new LoggingInterceptor())
                .kS();
    }

    public adjp getClient() {
        return client;
    }

    @Override
    public void enqueue(HttpRequest httpRequest, boolean sync) {
        send(httpRequest, sync, false);
    }

    @Override
    public void send(HttpRequest httpRequest, boolean sync, boolean json) {
        adgj callback = httpRequest.getCallback();
        if (callback == null) {
            callback = defaultCallback;
        }
        // Only JSON or form; GET requests must go through enqueueGet.
        adjq request = json ? httpRequest.buildJsonRequest() : httpRequest.buildFormRequest();
        adgk call = client.e(request);
        if (sync) {
            try {
                // The sync path blocks the calling thread. An IOException from executing or from
                // onResponse is routed to onFailure.
                callback.onResponse(call, call.ET());
            } catch (IOException e) {
                e.printStackTrace();
                callback.onFailure(call, e);
            }
        } else {
            call.a(callback);
        }
    }

    @Override
    public void enqueue(HttpRequest httpRequest) {
        enqueue(httpRequest, false);
    }

    @Override
    public void enqueueGet(HttpRequest httpRequest) {
        adgj callback = httpRequest.getCallback();
        if (callback == null) {
            callback = defaultCallback;
        }
        adjq request = httpRequest.buildGetRequest();
        client.e(request).a(callback);
    }

    @Override
    public void cancelByTag(Object tag) {
        try {
            // Matching is a substring test of tag.toString() against the string form of each
            // request's GV() value, so one short tag can cancel several calls.
            for (adgk call : (List<adgk>) (List) client.GK().Fz()) {
                if (call.request().GV().toString().contains(tag.toString())) {
                    call.cancel();
                }
            }
            for (adgk call : (List<adgk>) (List) client.GK().FA()) {
                if (call.request().GV().toString().contains(tag.toString())) {
                    call.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelAll2() {
        // Does nothing when client or GK() is null.
        if (client != null && client.GK() != null) {
            client.GK().cancelAll();
        }
    }
}
