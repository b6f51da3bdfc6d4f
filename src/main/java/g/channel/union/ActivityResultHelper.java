/*
 * Starts activities for a result through a headless fragment attached to the given activity, so
 * the result goes to a ResultCallback rather than the activity's own onActivityResult. The
 * constructor finds or adds that fragment once, and startForResult hands each intent and callback
 * to it.
 */
package g.channel.union;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class ActivityResultHelper {

    private OnActResultEventDispatcher dispatcher;

    public ActivityResultHelper(FragmentActivity activity) {
        dispatcher = obtainDispatcher(activity);
    }

    /**
     * Reuses the fragment already registered under the tag, so every helper built on one activity
     * shares one dispatcher; a new one is added only when none is found.
     */
    private OnActResultEventDispatcher obtainDispatcher(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        OnActResultEventDispatcher dispatcher = findDispatcher(fragmentManager);
        if (dispatcher == null) {
            dispatcher = new OnActResultEventDispatcher();
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, and executePendingTransactions runs it at once, so the fragment is
            // attached before startForResult can reach it.
            fragmentManager.beginTransaction().add(dispatcher, "on_act_result_event_dispatcher").commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return dispatcher;
    }

    private OnActResultEventDispatcher findDispatcher(FragmentManager fragmentManager) {
        return (OnActResultEventDispatcher) fragmentManager.findFragmentByTag("on_act_result_event_dispatcher");
    }

    public void startForResult(Intent intent, ResultCallback callback) {
        dispatcher.startForResult(intent, callback);
    }

    public interface ResultCallback {
        void onResult(int requestCode, Intent data);
    }
}
