/*
 * Delivers pay results to a callback on the main thread. Each notify method posts a task to the
 * main-thread executor, and the task calls the callback only if one is held when it runs.
 */
package g.channel.union;

import com.bytedance.ugame.framework.module.network.AppExecutors;
import com.bytedance.ugame.rocketapi.pay.IPayCallback;
import com.bytedance.ugame.rocketapi.pay.RocketPayResult;

public class PayResultDispatcher {
    private AppExecutors appExecutors;
    private IPayCallback<RocketPayResult> callback;

    /**
     * A null callback is accepted; results are then posted to the main thread and dropped there.
     */
    public PayResultDispatcher(AppExecutors appExecutors, IPayCallback<RocketPayResult> callback) {
        this.appExecutors = appExecutors;
        this.callback = callback;
    }

    /**
     * Returns before the callback runs, because the call is only scheduled on the main-thread
     * executor. Results reach the callback in the order that executor runs the posted tasks.
     */
    protected void notifySuccess(RocketPayResult result) {
        appExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    protected void notifyFailure(RocketPayResult result) {
        appExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(result);
                }
            }
        });
    }
}
