/*
 * Builds the JSON body for a user-follow call. The constructor sets the method name and a follow
 * reason of 1. Callers fill in the merchant, app, service, followed user, device and extra fields,
 * plus an optional process part, and then call toJsonString.
 */
package g.channel.union;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowRequest {
    public String method;
    public String merchant_id;
    public String appId;
    public String service;
    public String followedUid;
    public String followerDeviceId;
    public int followReason;
    public String extra;
    public ProcessInfo processInfo;

    public UserFollowRequest() {
        method = "cashdesk.sdk.user.userfollow";
        // followReason is an int and cannot be null, so it is always written; it stays 1 unless a
        // caller changes it.
        followReason  = 1;
    }

    /**
     * Each string field and processInfo is written only when non-null, while method and
     * follow_reason are always present. Example: with only followedUid "u1" set, the output is
     * {"method":"cashdesk.sdk.user.userfollow","followed_uid":"u1","follow_reason":1}. Returns
     * null when a put throws JSONException.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", method);
            if (merchant_id != null) {
                jsonObject.put("merchant_id", merchant_id);
            }
            if (appId != null) {
                jsonObject.put("app_id", appId);
            }
            if (service != null) {
                jsonObject.put("service", service);
            }
            if (followedUid != null) {
                jsonObject.put("followed_uid", followedUid);
            }
            if (followerDeviceId != null) {
                jsonObject.put("follower_device_id", followerDeviceId);
            }
            jsonObject.put("follow_reason", followReason);

            if (extra != null) {
                jsonObject.put("extra", extra);
            }

            if (processInfo != null) {
                jsonObject.put("process_info", processInfo.toJson());
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
