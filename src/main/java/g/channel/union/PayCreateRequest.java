/*
 * Builds the JSON body of a pay-create call: method always, service and cd_raw_url only when
 * non-null, and params always present, holding the map as a nested object or an empty string when
 * the map is null or cannot be converted.
 */
package g.channel.union;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCreateRequest {

    public String method = "cashdesk.sdk.pay.create";
    public Map<String, String> params;
    public String service;
    public String cdRawUrl;

    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", method);

            if (params != null) {
                JSONObject paramsJson = toParamsJson(params);
                if (paramsJson != null) {
                    jsonObject.put("params", paramsJson);
                } else {
                    jsonObject.put("params", "");
                }
            } else {
                jsonObject.put("params", "");
            }
            if (service != null) {
                jsonObject.put("service", service);
            }
            if (cdRawUrl != null) {
                jsonObject.put("cd_raw_url", cdRawUrl);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies each entry as a string member; a null value removes that key, and a JSONException,
     * such as for a null key, makes it return null so the caller writes the empty-string form.
     */
    private JSONObject toParamsJson(Map<String, String> paramsMap) {
        if(paramsMap == null)return null;
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry: paramsMap.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
