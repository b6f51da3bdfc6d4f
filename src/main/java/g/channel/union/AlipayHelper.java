/*
 * Runs an Alipay PayTask for the given order string and returns its result text, or an empty
 * string when the activity or the string is missing.
 */
package g.channel.union;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

public class AlipayHelper {

    public static String pay2(Activity activity, String paramsString) {
        if (activity == null || TextUtils.isEmpty(paramsString)) {
            return "";
        }

        PayTask payTask = new PayTask(activity);
        final String result = payTask.pay(paramsString, true);
        return result;
    }
}
