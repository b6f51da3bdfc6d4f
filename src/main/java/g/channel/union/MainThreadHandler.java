/*
 * Singleton that receives CallbackResult messages on the main looper, hands each result's response
 * to its ResponseCallback2, and then signals that callback's optional MainThreadCallback. The path
 * runs when a MSG_PROCESS message whose obj is a CallbackResult is posted to getHandler():
 * handleMsg calls onResult, which calls dispatchResult.
 */
package g.channel.union;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;

class MainThreadHandler implements WeakHandler.IHandler, LegacyResultCallback {
    static final int MSG_PROCESS = 100;
    private static MainThreadHandler sInstance;
    private final WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);

    /**
     * The context argument is not used, so every caller shares the one instance.
     */
    static MainThreadHandler getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MainThreadHandler.class) {
                if (sInstance == null) {
                    sInstance = new MainThreadHandler();
                }
            }
        }
        return sInstance;
    }

    private void dispatchResult(CallbackResult result) {
        if (null == result.callback) {
            return;
        }

        final ResponseCallback2 callback = result.callback;
        callback.dispatchResult(result.response);
        // 在主线程中回调一次。
        final MainThreadCallback mainThreadCallback = callback.mainThreadCallback;
        if (mainThreadCallback != null) {
            mainThreadCallback.onSuccess();
        }
    }

    @Override
    public void onResult(CallbackResult result) {
        // Results with a null response are dropped, so neither callback fires.
        if (result.response != null) {
            dispatchResult(result);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
        case MSG_PROCESS:
            // Messages with another what code, or with an obj of another type, are ignored.
            if (msg.obj instanceof CallbackResult) {
                onResult((CallbackResult) msg.obj);
            }
            break;
        }
    }

    Handler getHandler() {
        return mHandler;
    }
}
