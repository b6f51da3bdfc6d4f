package g.channel.union;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The risk info each wallet request carries: the user's id type and the host's device params.
 */
public class RiskInfo {
    public String uidType;
    public Device device;

    public static class Device {
        public Map<String, String> mergedParams;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid_type", uidType);
            if (device != null && device.mergedParams != null) {
                json.put("device_info", new JSONObject(device.mergedParams));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
