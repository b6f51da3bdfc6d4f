/*
 * Hands payment outcomes to one ICallback by posting each of them to the main-thread executor, so
 * callers may report from any thread. Success passes the given PayResult through unchanged. Both
 * failure paths build a PayResult from a code and a message, and one of them also attaches an
 * extra-info map.
 */
package g.channel.union;

import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.framework.module.network.AppExecutors;
import com.bytedance.ugame.module.pay.api.PayResult;

import java.util.HashMap;

public class PayCallbackDispatcher {

    private AppExecutors executors;
    private ICallback<PayResult> callback;

    public PayCallbackDispatcher( AppExecutors executors, ICallback<PayResult> callback) {
        this.executors = executors;
        this.callback = callback;
    }

    void notifySuccess(final PayResult result) {

        executors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // The null check runs on the main thread when the result is delivered, so a null
                // callback drops the result after it has been posted.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    void onFailed(final int errorCode, final String errorMsg) {
        executors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                final PayResult result = new PayResult(errorCode, errorMsg);
                if (callback != null) {
                    callback.onFailed(result);
                }
            }
        });
    }

    void notifyFailedWithExtra(final int errorCode, final String errorMsg, final HashMap<String, String> extraInfo) {
        executors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                final PayResult result = new PayResult(errorCode, errorMsg);
                result.setExtraInfo(extraInfo);
                if (callback != null) {
                    callback.onFailed(result);
                }
            }
        });
    }
}
