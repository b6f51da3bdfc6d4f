/*
 * Alipay processor: doPay builds the order string and calls AlipayHelper inside a BackgroundTask,
 * then posts the raw result to a main-looper Handler. That handler feeds BasePayment.onResult,
 * which calls handleResult to pull out the resultStatus value and map it to callback code 0, 1 or
 * 2. initialize must run before doPay, because both the handler and the weak activity reference
 * are set there.
 */
package g.channel.union;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

class AlipayPayment extends BasePayment {

    private Handler resultHandler;
    private WeakReference<Activity> activityRef;

    AlipayPayment(Activity activity, PayParams payParams, PayCallback callback) {
        super(payParams, callback);

        initialize(activity);
    }

    void initialize(Activity activity) {
        // Bound to the main looper, so onResult and the callback run on the UI thread whichever
        // thread posts the message.
        resultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String result = (String) msg.obj;
                // A null result is dropped; the exception path posts an empty string instead, so
                // it still reaches onResult.
                if (result != null) {
                    onResult(result);
                }
            }
        };
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    protected void doPay() {
        new BackgroundTask() {
            @Override
            public void run() {
                // If the activity was collected, no message is posted, so neither handleResult nor
                // the callback runs.
                if (activityRef.get() == null) {
                    return;
                }
                try {
                    String paramsString = payParams.url;
                    // PayParams.parse fills url with optString, so a missing url arrives as empty;
                    // the string is then built from orderInfo, sign and signType, with each value
                    // wrapped in double quotes.
                    if (TextUtils.isEmpty(paramsString)) {
                        paramsString = String.format("%s&sign=\"%s\"&sign_type=\"%s\"",
                                payParams.orderInfo,
                                payParams.sign,
                                payParams.signType);
                    }
                    String result = AlipayHelper.pay2(activityRef.get(), paramsString);
                    Message.obtain(resultHandler, 0, result).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    Message.obtain(resultHandler, 0, "").sendToTarget();
                }
            }
        }.execute();
    }

    @Override
    protected void handleResult(final String result, final PayCallback callback) {
        String resultStatus = getResultStatus(result);
        // The default of 1 covers an empty status. Example: for an empty result, the end index is
        // -1, so substring throws, getApHttpResult returns the empty input, and the callback gets
        // (1, "").
        int resultCode = 1;
        if (!TextUtils.isEmpty(resultStatus)) {
            // 9000 maps to 0 and 6001 maps to 2; PayLauncher reports 0, 1 and 2 as succeed, failed
            // and canceled.
            if ("9000".equals(resultStatus)) {
                resultCode = 0;
            } else if ("6001".equals(resultStatus)) {
                resultCode = 2;
            } else {
                resultCode = 1;
            }
        }
        callback.onPayResult(resultCode, resultStatus);
    }

    private String getResultStatus(final String result) {
        String resultStatus = "";
        try {
            // Example: "resultStatus={9000};memo={}" gives a start of 0 + 14 = 14, and the first
            // "}" after that is at 18, so substring(14, 18) yields "9000".
            resultStatus = getApHttpResult(result, "resultStatus={", "}");
        } catch (Throwable e) {
        }
        return resultStatus;
    }

    private String getApHttpResult(String originStr, String split_a, String splint_b) {
        int split_a_idx = originStr.indexOf(split_a);
        String retStr = originStr;
        split_a_idx = split_a_idx + split_a.length();
        // Any substring failure is swallowed and the whole original string is returned; a null end
        // marker takes everything after the start marker.
        try {
            if (splint_b != null) {
                int split_b_idx = originStr.indexOf(splint_b, split_a_idx);
                retStr = originStr.substring(split_a_idx, split_b_idx);
            } else {
                retStr = originStr.substring(split_a_idx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retStr;
    }
}
