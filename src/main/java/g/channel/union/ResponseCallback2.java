/*
 * Callback that passes a result to onResult only if cancel has not been called. cancel sets the
 * flag and then calls onCancel. parseExtra returns null unless overridden.
 */
package g.channel.union;

import org.json.JSONObject;

public abstract class ResponseCallback2<T extends BaseResponse3> extends CancelableTask {

    private boolean canceled;
    public MainThreadCallback mainThreadCallback;

    public boolean isCancel() {
        return this.canceled;
    }

    public void cancel() {
        this.canceled = true;
        onCancel();
    }

    public final void dispatchResult(T result) {
        if (!isCancel()) {
            onResult(result);
        }
    }

    public abstract void onResult(T result);

    public JSONObject parseExtra(String json) {
        return null;
    }
}
