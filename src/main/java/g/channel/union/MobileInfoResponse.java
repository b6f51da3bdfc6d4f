/*
 * Parses a mobile-number response, reading the full number, a masked form and a description from
 * the nested response object; the fields stay null when that object is missing.
 */
package g.channel.union;

import org.json.JSONObject;

public class MobileInfoResponse extends BaseResponse2 {
    public String mobileMask;
    public String mobile;
    public String desc;

    public MobileInfoResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (response != null) {
            mobile = response.optString("mobile");
            desc = response.optString("desc");
            mobileMask = response.optString("mobile_mask");
        }
    }
}
