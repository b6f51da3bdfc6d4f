package g.channel.union;

import java.util.HashMap;

final class FormRequestTask implements Runnable {

    private RequestManager sender;
    private String url;
    private String body;
    private HashMap params;
    private StringResultCallback callback;

    FormRequestTask(RequestManager sender, String url, String body, HashMap params, StringResultCallback callback) {
        this.sender = sender;
        this.url = url;
        this.body = body;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String result = null;
        try {
            result = sender.client.request(url, body, params);
        } catch (Exception e) {
            LogUtil.logDebugError(e.getMessage());
        }
        callback.onResult(result);
    }
}
