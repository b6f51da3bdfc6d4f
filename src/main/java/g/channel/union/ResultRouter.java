/*
 * Starts an activity and routes its result to a per-call callback. The router finds or adds one
 * headless RouterFragment under a fixed tag on the host. That fragment gives each call a fresh
 * request code and keeps a map from codes to callbacks. When a result comes back, the fragment
 * looks up the callback for its code, removes it and invokes it.
 */
package g.channel.union;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

/**
 * Starts an activity for a result and hands the result to a callback instead of the host
 * activity's onActivityResult, through a headless fragment added to the host.
 */
public class ResultRouter {

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private static final String TAG = "ResultRouter";
    private final FragmentActivity activity;

    public ResultRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void startForResult(Intent intent, Callback callback) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // Reusing the tagged fragment keeps one request-code counter and one callback map per
        // host.
        RouterFragment fragment = (RouterFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RouterFragment();
            // commitNow attaches the fragment at once; a fragment that is not attached cannot
            // start an activity for a result.
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        fragment.start(intent, callback);
    }

    public static class RouterFragment extends Fragment {
        private final SparseArray<Callback> callbacks = new SparseArray<>();
        private int nextRequestCode = 1;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A retained instance survives a configuration change such as rotation, so pending
            // callbacks are not lost.
            setRetainInstance(true);
        }

        void start(Intent intent, Callback callback) {
            // Codes start at 1 and increase with each call, so concurrent calls never share a key.
            int requestCode = nextRequestCode++;
            callbacks.put(requestCode, callback);
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Callback callback = callbacks.get(requestCode);
            // The entry is removed before the callback runs, so each code fires at most once. A
            // result for an unknown code is ignored.
            callbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(resultCode, data);
            }
        }
    }
}
