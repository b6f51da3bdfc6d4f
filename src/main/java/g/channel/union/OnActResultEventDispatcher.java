/*
 * Starts activities for a result and routes each result back to the callback registered under its
 * request code. startForResult reads the code from the intent's "requestCode" extra, stores the
 * callback, then launches; onActivityResult looks the callback up, removes it and invokes it.
 */
package g.channel.union;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;

public class OnActResultEventDispatcher extends Fragment
{
    public static final String TAG="on_act_result_event_dispatcher";

    // Pending callbacks keyed by request code
    private SparseArray<ActivityResultHelper.ResultCallback> requestCallbacks = new SparseArray<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the callback map alive across configuration changes, so a
        // result arriving after rotation still finds its callback.
        setRetainInstance(true);
    }

    public void startForResult(Intent intent, final ActivityResultHelper.ResultCallback callback)
    {
        // A missing extra yields -1; reusing a pending code replaces the earlier callback.
        int requestCode = intent.getIntExtra("requestCode", -1);
        Log.e("OnActResultEvent", "startForResult: "+requestCode);
        requestCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode,null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        ActivityResultHelper.ResultCallback callback = requestCallbacks.get(requestCode);
        // Removing the entry makes each callback fire at most once; unknown codes are ignored.
        requestCallbacks.remove(requestCode);
        if(callback != null)
        {
            callback.onResult(resultCode, data);
        }
    }
}
