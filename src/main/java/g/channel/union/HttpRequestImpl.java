/*
 * Holds the parameters of a single request and turns them into an OkHttp request for the shared
 * network client. sendRequest hands the object to the NetworkClient singleton, which picks
 * buildJsonRequest or buildFormRequest, creates the Call and stores it back through setCall, so
 * cancel has an effect only after sending. The form and JSON builders tag the request with this
 * object, which lets the response callback find it again, while the GET builder adds no such tag.
 */
package g.channel.union;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Request;
import okhttp3.HttpUrl;
import okhttp3.MediaType;

import java.util.Map;

import org.json.JSONObject;

/**
 * http 请求实现类
 */
public class HttpRequestImpl implements HttpRequest {

    /**
     * Stored through setCall, returned by getCall and cancelled by cancel.
     */
    private Call call;
    /**
     * URL 地址
     */
    private String url;
    /**
     * URL 请求参数(Get请求)
     */
    private Map<String, String> params;

    /**
     * URL 请求参数(Post请求，表单数据)
     */
    private Map<String, String> formParams;

    /**
     * HEADER请求参数
     */
    private Map<String, String> headerParams;

    /**
     * JSON 请求参数
     */
    private JSONObject jsonParams;

    /**
     * 请求回调
     */
    private ResponseCallback callback;

    @Override
    public Request buildFormRequest() {
        // A null formParams map yields an empty form body, and the POST is still sent.
        FormBody.Builder builder = new FormBody.Builder();

        if (formParams != null) {
            for (String key : formParams.keySet()) {
                builder.add(key, formParams.get(key));
            }
        }
        FormBody formBody = builder.build();

        // this is passed to tag(); ResponseCallback.findRequest expects to get an HttpRequest back
        // from tag() on the request.
        Request.Builder requestBuilder = new Request.Builder()
                .url(url).post(formBody).tag(this);

        // addHeader appends, so a header name that is already present gets a second value instead
        // of being replaced.
        if (headerParams != null && headerParams.size() > 0) {
            for (Map.Entry<String, String> entry : headerParams.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        return requestBuilder.build();
    }

    @Override
    public Request buildJsonRequest() {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // With null jsonParams the body is an empty string sent with the JSON media type, not an
        // empty object.
        String jsonString = "";

        if (jsonParams != null) {
            jsonString = jsonParams.toString();
        }
        RequestBody body = RequestBody.create(mediaType, jsonString);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url).post(body).tag(this);

        if (headerParams != null && headerParams.size() > 0) {
            for (Map.Entry<String, String> entry : headerParams.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        return requestBuilder.build();
    }

    @Override
    public Request buildGetRequest() {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        // Unlike the form and JSON builders, there is no body and no tag(this) here.
        Request.Builder requestBuilder = new Request.Builder()
                .url(urlBuilder.build());
        if (headerParams != null && headerParams.size() > 0) {
            for (Map.Entry<String, String> entry : headerParams.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        return requestBuilder.build();
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public void setHeaderParams(Map<String, String> params) {
        this.headerParams = params;
    }

    @Override
    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    @Override
    public Map<String, String> getFormParams() {
        return formParams;
    }

    @Override
    public void setFormParams(Map<String, String> formParams) {
        this.formParams = formParams;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public ResponseCallback getCallback() {
        return callback;
    }

    @Override
    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * Always goes through NetworkClient.getInstance(). With sync true the callback runs on the
     * calling thread, which blocks that thread until the response arrives.
     */
    @Override
    public void sendRequest(boolean sync, boolean json) {
        NetworkClient.getInstance().send(this, sync, json);
    }

    @Override
    public void sendRequest(boolean sync) {
        // Defaults to a form POST; a GET is sent only through NetworkClient.enqueueGet.
        sendRequest(sync, false);
    }

    @Override
    public void cancel() {
        // Before setCall has run there is no call, so this does nothing.
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public JSONObject getJsonParams() {
        return jsonParams;
    }

    public void setJsonParams(JSONObject jsonParams) {
        this.jsonParams = jsonParams;
    }

    @Override
    public void setCall(Call call) {
        this.call = call;
    }

    @Override
    public Call getCall() {
        return call;
    }
}
