/*
 * Base of the JSON responses: parse reads code and msg from the nested response object, and
 * subclasses extend parse to read their own fields. Static helpers pick parts out of a code
 * string.
 */
package g.channel.union;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseResponse2 implements Serializable {
    public String code;
    public String msg;

    /**
     * Transient because JSONObject is not Serializable, so it is null after deserialization.
     */
    public transient JSONObject response;

    public BaseResponse2(JSONObject jsonObject) {
        // This runs the subclass's overridden parse before the subclass's field initializers. A
        // subclass field set in parse must have no initializer, or the initializer overwrites the
        // parsed value.
        parse(jsonObject);
    }

    public void parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            response = jsonObject.optJSONObject("response");
            if (response != null) {
                code = response.optString("code");
                msg = response.optString("msg");
            }
        }
    }

    public boolean isCode(String c) {
        return TextUtils.equals(code, c);
    }

    public static boolean hasCode4009(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }

        // Compares characters 2 to 5; for "AB400912" that is "4009", so the result is true. A
        // non-empty code shorter than six characters makes substring throw.
        return TextUtils.equals("4009", code.substring(2, 6));
    }

    public static int parseTrailingNumber(String code) {
        if (TextUtils.isEmpty(code)) {
            return 0;
        } else {
            // Takes everything from index 6 on: "AB400912" gives 12, "AB4009" gives an empty
            // string and so 0, and non-digits reach the catch and give 0.
            String num = code.substring(6);
            if (!TextUtils.isEmpty(num)) {
                try {
                    return Integer.parseInt(num);
                } catch (Exception e) {
                    return 0;
                }
            }
        }

        return 0;
    }
}
