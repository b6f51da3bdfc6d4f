/*
 * Receives a JSON result on success and a JSON object on failure.
 */
package g.channel.union;

import org.json.JSONObject;

/**
 * 请求处理结果回调
 */
public interface JsonCallback {

    void onSuccess(JSONObject jsonObject);

    void onFailure(JSONObject jsonObject);

}
