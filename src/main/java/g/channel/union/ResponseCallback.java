/*
 * Adapts OkHttp callbacks for the request classes: a response has its whole body read as a string,
 * and a failure calls deliverError. Subclasses implement parseResponse and deliverError, and
 * buildErrorJson gives them a fixed error object with error_code -99.
 */
package g.channel.union;

import android.support.annotation.Nullable;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Request;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns Callback callbacks into parseResponse and deliverError, passing along the HttpRequest
 * recovered from the request.
 */
public abstract class ResponseCallback implements Callback {

    public static final int ERROR_CODE = -99;

    public static final String ERROR_MESSAGE = "Network error, please try again";

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read fully and only once. A non-2xx status still arrives here and is parsed
        // like a success.
        String httpRes = response.body().string();
        HttpRequest request = findRequest(response.request());
        parseResponse(httpRes, request);
    }

    /**
     * Returns null when the tag is not an HttpRequest, as for requests whose builder did not call
     * tag(this).
     */
    protected HttpRequest findRequest(Request request) {
        HttpRequest req = null;
        if (request != null) {
            Object o = request.tag();
            if (o instanceof HttpRequest) {
                req = (HttpRequest) o;
            }
        }
        return req;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        deliverError(findRequest(call.request()));
    }

    protected abstract void parseResponse(@Nullable String response, HttpRequest httpRequest);

    protected abstract void deliverError(HttpRequest request);

    /**
     * 错误回调的标准json
     */
    protected JSONObject buildErrorJson() {
        JSONObject errorJson = new JSONObject();

        try {
            errorJson.put("error_code", ERROR_CODE);
            errorJson.put("error_msg", ERROR_MESSAGE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorJson;
    }

}
