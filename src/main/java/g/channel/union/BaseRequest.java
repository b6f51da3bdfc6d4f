/*
 * start moves execute onto a shared cached pool, then posts the built response to the main looper.
 * There, handleResponse runs before the callback goes to MainThreadHandler. execute decides
 * success, lets the subclass parse and asks it for the response. It then fills the transport
 * fields and a fallback error on every outcome.
 */
package g.channel.union;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * A passport request: start() posts the request's fields through the config's NetworkExecutor off
 * the main thread, hands the answer's data to the parse methods (message "success" or the error
 * fields), and delivers the built response on the main thread to handleResponse and then to the
 * callback.
 */
public abstract class BaseRequest {
    /** Error code of a request that got no answer (no network, server unreachable). */
    public static final int ERROR_NETWORK = -1005;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Context context;
    protected final Request2 request;
    protected final ResponseCallback2 apiCall;

    protected BaseRequest(Context context, Request2 request, ResponseCallback2 apiCall) {
        this.context = context;
        this.request = request;
        this.apiCall = apiCall;
    }

    protected abstract BaseResponse3 createResponse(boolean success, RequestOptions2 options);

    public abstract void handleResponse(BaseResponse3 response);

    protected abstract void parseErrorResponse(JSONObject data, JSONObject rawData);

    protected abstract void parseSuccessResponse(JSONObject rawData, JSONObject data) throws Exception;

    public void start() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final BaseResponse3 response = execute();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // handleResponse runs first, so reporting happens before the caller's
                        // callback sees the result.
                        handleResponse(response);
                        MainThreadHandler.getInstance(context).onResult(new CallbackResult(apiCall, response));
                    }
                });
            }
        });
    }

    private BaseResponse3 execute() {
        RequestOptions2 options = new RequestOptions2();
        boolean success = false;
        String body = null;
        JSONObject raw = null;
        NetworkExecutor executor = AccountSdk.getConfig().getNetworkExecutor();
        try {
            // The header list starts empty; the form fields come only from the request.
            HttpResponse http = executor.executePost(0, request.url, request.params, new ArrayList<HttpHeader>());
            options.httpStatus = http.getStatus();
            body = http.getBody();
            // A failed status or a null body skips parsing and is reported as ERROR_NETWORK.
            if (!http.isSuccessful() || body == null) {
                options.errorCode = ERROR_NETWORK;
            } else {
                // Invalid JSON throws here and ends in the catch block, so raw stays null while
                // body keeps the text.
                raw = new JSONObject(body);
                JSONObject data = raw.optJSONObject("data");
                if ("success".equals(raw.optString("message"))) {
                    parseSuccessResponse(raw, data);
                    // Set only after the parser returns, so a parser that throws leaves the
                    // request failed.
                    success = true;
                } else {
                    // The error data fills the code and message first, so parseErrorResponse and
                    // createResponse can read them.
                    RequestBuilder2.fillErrorInfo(options, data);
                    parseErrorResponse(data, raw);
                }
            }
        } catch (Exception e) {
            int code = executor.getErrorCode(context, e);
            // When the executor returns 0 for the exception, ERROR_NETWORK is used instead.
            options.errorCode = code != 0 ? code : ERROR_NETWORK;
            success = false;
        }
        BaseResponse3 response = createResponse(success, options);
        response.httpStatus = options.httpStatus;
        response.body = body;
        response.json = raw;
        // Fills the error only when the subclass left errorCode at 0, so a code the subclass set
        // itself is kept.
        if (!success && response.errorCode == 0) {
            response.errorCode = options.errorCode;
            response.errorMsg = options.errorMsg;
        }
        return response;
    }
}
