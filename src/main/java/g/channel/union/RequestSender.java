/*
 * Posts a wallet request and turns the answer into callback calls. Each send builds a fresh
 * Retrofit instance whose base is the URL's scheme, host and port, and passes the full URL to the
 * call. With a JSON string it posts that as the body; without one it posts the params as a form. A
 * body that does not parse as a JSON object and a transport failure both reach onFailure, as a
 * JSON object with error_code -99. The returned RequestCall lets the caller cancel.
 */
package g.channel.union;

import com.android.ttcjpaysdk.network.TTCJPayTTNetApi;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the wallet's form requests through TTCJPayTTNetApi and hands the JSON answer to the
 * callback on the main thread.
 */
public class RequestSender {

    public static RequestCall send(String url, Map<String, String> params, Map<String, String> headers, final RequestCallback callback) {
        return send(url, params, headers, null, callback);
    }

    /** With a json body the request posts it as is (params then go in the query). */
    public static RequestCall send(String url, Map<String, String> params, Map<String, String> headers, String json, final RequestCallback callback) {
        // HttpUrl.get throws on a malformed URL, before anything is queued.
        HttpUrl httpUrl = HttpUrl.get(url);
        TTCJPayTTNetApi api = new Retrofit.Builder()
                .baseUrl(httpUrl.scheme() + "://" + httpUrl.host() + ":" + httpUrl.port() + "/")
                .addInterceptor(new LastModifiedInterceptor())
                .build().create(TTCJPayTTNetApi.class);
        List<Header> headerList = new ArrayList<>();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // Headers with a null value are dropped rather than sent empty.
                if (e.getValue() != null) {
                    headerList.add(new Header(e.getKey(), e.getValue()));
                }
            }
        }
        // Null params become an empty map, so both calls always get a non-null map.
        Call<String> call = json != null
                ? api.postBody(-1, url, params == null ? new HashMap<String, String>() : params,
                        okhttp3.RequestBody.create(json, okhttp3.MediaType.get("application/json; charset=utf-8")), headerList)
                : api.doPost(-1, url, new HashMap<String, String>(),
                params == null ? new HashMap<String, String>() : params, headerList);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, SsResponse<String> response) {
                try {
                    // Parsing runs inside the try, so a body that is not a JSON object calls
                    // onFailure instead of onSuccess.
                    callback.onSuccess(new JSONObject(response.body()));
                } catch (JSONException | RuntimeException e) {
                    callback.onFailure(error(e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFailure(error(t.getMessage()));
            }
        });
        // The wrapper only exposes cancel(), keeping the Retrofit call out of callers' hands.
        return new RequestCall(call);
    }

    /**
     * The same as send without a JSON body, so params go as form fields.
     */
    public static RequestCall post(String url, Map<String, String> params, Map<String, String> headers, RequestCallback callback) {
        return send(url, params, headers, callback);
    }

    /**
     * Builds {"error_code": -99, "error_msg": msg}. A null message, common for some exceptions,
     * falls back to the fixed text.
     */
    private static JSONObject error(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("error_code", -99);
            json.put("error_msg", msg == null ? "Network error, please try again" : msg);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
