/*
 * Runs one blocking request through the sender's client on whatever thread executes it, then hands
 * the response string to the callback.
 */
package g.channel.union;

import java.util.HashMap;

final class FormRequestTask implements Runnable {

    private RequestManager sender;
    private String url;
    private String body;
    private HashMap headers;
    private StringResultCallback callback;

    FormRequestTask(RequestManager sender, String url, String body, HashMap headers, StringResultCallback callback) {
        this.sender = sender;
        this.url = url;
        this.body = body;
        this.headers = headers;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String result = null;
        // Any exception is logged and swallowed, so a failed request reaches the callback as a
        // null result.
        try {
            result = sender.client.request(url, body, headers);
        } catch (Exception e) {
            LogUtil.logDebugError(e.getMessage());
        }
        // The callback runs exactly once per run, with either the response or null.
        callback.onResult(result);
    }
}
