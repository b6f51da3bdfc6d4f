/*
 * Turns a string into an encoded token. The input is hashed twice with PayUtils.md5 (signParams
 * also appends a password and hashes once more), and the digest string is Base64-encoded. That
 * text goes with AppUtils.key through Tfcc.a, and the result is rewritten into the URL-safe
 * alphabet without padding. Any step that yields an empty string shows a network-exception toast
 * when a context is given, and the method returns an empty string.
 */
package g.channel.union;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.bdcaijing.tfccsdk.Tfcc;

public class ParamEncryptor {

    public static String encryptParam(Context context, String param) {
        // Empty input returns an empty string at once, with no toast.
        if (TextUtils.isEmpty(param)) {
            return "";
        } else {
            int[] result = {-1};
            String paramJsonMd5 = PayUtils.md5(param);
            paramJsonMd5 = PayUtils.md5(paramJsonMd5);

            if (TextUtils.isEmpty(paramJsonMd5)) {
                if (context != null) {
                    UiUtils.showToast(context, context.getResources().getString(R.string.tt_cj_pay_network_exception));
                }
                return "";
            } else {
                // Flag 10 is Base64.URL_SAFE | Base64.NO_WRAP, so the text has no line breaks.
                String dataBase64 = Base64.encodeToString(paramJsonMd5.getBytes(), 10);
                if (TextUtils.isEmpty(dataBase64)) {
                    if (context != null) {
                        UiUtils.showToast(context, context.getResources().getString(R.string.tt_cj_pay_network_exception));
                    }
                    return "";
                } else {
                    // 使用Tfcc加密base64字符串
                    Tfcc tfcc = new Tfcc();
                    String encryptedData = tfcc.a(new String(AppUtils.key), dataBase64, result);
                    if (TextUtils.isEmpty(encryptedData)) {
                        if (context != null) {
                            UiUtils.showToast(context, context.getResources().getString(R.string.tt_cj_pay_network_exception));
                        }
                        return "";
                    } else {
                        // Maps '+' to '-' and '/' to '_' and drops every '=', so "ab+/c==" becomes
                        // "ab-_c".
                        return encryptedData.replace('+', '-').replace('/', '_').replaceAll("=", "");
                    }
                }
            }
        }
    }

    public static String signParams(Context context, String paramJsonStr, String pwd) {
        // Both inputs must be non-empty, or an empty string comes back with no toast.
        if (!TextUtils.isEmpty(paramJsonStr) && !TextUtils.isEmpty(pwd)) {
            int[] result = {-1};
            String tempMd5 = PayUtils.md5(paramJsonStr);
            tempMd5 = PayUtils.md5(tempMd5);
            // The password is appended to the double digest and the whole is hashed again:
            // md5(md5(md5(paramJsonStr)) + pwd).
            tempMd5 += pwd;

            tempMd5 = PayUtils.md5(tempMd5);

            if (TextUtils.isEmpty(tempMd5)) {
                if (context != null) {
                    UiUtils.showToast(context, context.getResources().getString(R.string.tt_cj_pay_network_exception));
                }

                return "";
            } else {
                String dataBase64 = Base64.encodeToString(tempMd5.getBytes(), 10);
                if (TextUtils.isEmpty(dataBase64)) {
                    if (context != null) {
                        UiUtils.showToast(context, context.getResources().getString(R.string.tt_cj_pay_network_exception));
                    }
                    return "";
                } else {
                    // 使用Tfcc加密base64字符串
                    Tfcc tfcc = new Tfcc();
                    String encryptedData = tfcc.a(new String(AppUtils.key), dataBase64, result);
                    if (TextUtils.isEmpty(encryptedData)) {
                        if (context != null) {
                            UiUtils.showToast(context, context.getResources().getString(R.string.tt_cj_pay_network_exception));
                        }
                        return "";
                    } else {
                        encryptedData = encryptedData.replace('+', '-').replace('/', '_').replaceAll("=", "");
                        return encryptedData;
                    }
                }
            }
        } else {
            return "";
        }
    }
}
