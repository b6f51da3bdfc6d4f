/*
 * Parses response text into a JSONObject and hands it to handleJson. Empty text or unparsable JSON
 * goes to deliverError, which passes the standard error object instead, so subclasses see both
 * success and failure through handleJson alone.
 */
package g.channel.union;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseHandler extends ResponseCallback {

    @Override
    protected void parseResponse(String response, HttpRequest request) {
        if (TextUtils.isEmpty(response)) {
            deliverError(request);
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            deliverError(request);
        } else {
            handleJson(request, jsonObject);
        }
    }

    public abstract void handleJson(HttpRequest request, JSONObject jsonObject);

    @Override
    protected void deliverError(HttpRequest request) {
        handleJson(request, buildErrorJson());
    }

}
