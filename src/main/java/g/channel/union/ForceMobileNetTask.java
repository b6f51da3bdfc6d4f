package g.channel.union;

import android.content.Context;

/**
 * Runnable that asks NetworkRequestHelper to force a mobile network; ForceMobileNetCallback reads
 * this task's fields for the follow-up request.
 */
final class ForceMobileNetTask implements Runnable {
    final AuthManager owner;
    final Context context;
    final String appId;
    final AuthListener listener;

    ForceMobileNetTask(AuthManager owner, Context context, String appId, AuthListener listener) {
        this.owner = owner;
        this.context = context;
        this.appId = appId;
        this.listener = listener;
    }

    @Override
    public final void run() {
        NetworkRequestHelper.getInstance().forceMobileNetwork(context, appId, new ForceMobileNetCallback(this));
    }
}
