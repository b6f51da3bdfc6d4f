/*
 * A Runnable that sends one request with the given params over a specific network through the
 * sender's client, then hands the response string to the callback. Any exception is logged and the
 * callback gets null. The callback runs on whatever thread runs this task.
 */
package g.channel.union;

import android.net.Network;

import java.util.HashMap;

final class NetworkRequestTask2 implements Runnable {

    private RequestManager sender;
    private String url;
    private HashMap params;
    private Network network;
    private StringResultCallback callback;

    NetworkRequestTask2(RequestManager sender, String url, HashMap params, Network network, StringResultCallback callback) {
        this.sender = sender;
        this.url = url;
        this.params = params;
        this.network = network;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String result = null;
        try {
            result = sender.client.request(url, params, network);
        } catch (Exception e) {
            LogUtil.logDebugError(e.getMessage());
        }
        callback.onResult(result);
    }
}
