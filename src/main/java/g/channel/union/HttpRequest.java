/*
 * Describes one HTTP call: its URL, its query, form, JSON and header parameters, the callback for
 * the result, and the Call it produced. The three build methods turn the stored values into a GET,
 * a form POST or a JSON POST, and setCall links the running call so that cancel can stop it.
 */
package g.channel.union;

import okhttp3.Call;
import okhttp3.Request;

import java.util.Map;

import org.json.JSONObject;

public interface HttpRequest {

    String getUrl();

    void setUrl(String url);

    void setParams(Map<String, String> params);

    Map<String, String> getParams();

    void setHeaderParams(Map<String, String> params);

    Map<String, String> getHeaderParams();

    Map<String, String> getFormParams();

    void setFormParams(Map<String, String> params);

    ResponseCallback getCallback();

    void setCallback(ResponseCallback callback);

    /**
     * 同步或异步请求。
     * json can not use GET
     *
     * @param json 明确需要json请求
     */
    void sendRequest(boolean sync, boolean json);

    /**
     * 同步或异步请求。
     */
    void sendRequest(boolean sync);

    Request buildFormRequest();

    Request buildJsonRequest();

    Request buildGetRequest();

    /**
     * 取消当前请求
     */
    void cancel();

    JSONObject getJsonParams();

    void setJsonParams(JSONObject params);

    /**
     * 设置请求call
     */
    void setCall(Call call);

    /**
     * 获取请求call
     */
    Call getCall();

}
