/*
 * Wraps a JSON reply in an AuthUrlResponse and copies its auth_url string into payValue; a null
 * reply gives null.
 */
package g.channel.union;

import org.json.JSONObject;

public class AuthUrlParser {
    public static AuthUrlResponse parse(JSONObject payResponse) {
        if(payResponse == null) {
            return null;
        }

        AuthUrlResponse result = new AuthUrlResponse(payResponse);

        if (result.response != null) {
            result.payValue = result.response.optString("auth_url");
        }

        return result;
    }
}
