/*
 * Parses a comparison result; unlike the other responses, it reads compare_result from the
 * top-level object, not from the nested response.
 */
package g.channel.union;

import org.json.JSONObject;

public class CompareResponse extends BaseResponse2 {
    public String compareResult;

    public CompareResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            compareResult = jsonObject.optString("compare_result");
        }
    }
}
