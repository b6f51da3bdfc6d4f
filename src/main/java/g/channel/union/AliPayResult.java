/*
 * The whole answer is parsed once in the constructor, and the getters only return the stored
 * parts; null or empty input leaves all three null.
 */
package g.channel.union;

import android.text.TextUtils;

/**
 * Alipay's pay answer "resultStatus={9000};memo={...};result={...}" split into its parts; a part
 * that is missing stays null.
 */
public class AliPayResult {
    private String resultStatus;
    private String memo;
    private String result;

    public AliPayResult(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return;
        }
        for (String part : raw.split(";")) {
            // resultStatus must be tested before result because it also starts with "result". In
            // the other order it would reach valueOf with key result and come back null.
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        if (!part.startsWith(prefix) || !part.endsWith("}")) {
            return null;
        }
        // For memo={abc}, the prefix memo={ is 6 characters long, so substring(6, 9) gives abc.
        return part.substring(prefix.length(), part.length() - 1);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
