/*
 * Handles the outcome of forcing a mobile network connection. On success it sends the auth request
 * over that network, using the owning task's fields. On failure it reports code 2 and releases the
 * shared network helper.
 */
package g.channel.union;

import android.net.Network;

final class ForceMobileNetCallback implements NetworkResultListener {

    private ForceMobileNetTask task;

    ForceMobileNetCallback(ForceMobileNetTask task) {
        this.task = task;
    }

    @Override
    public final void onNetworkResult(boolean success, Network network) {
        LogUtil.logInfo("ForceMobileNet result:" + success);
        if (success) {
            AuthManager.requestWithNetwork(task.owner, task.context, task.appId, network, task.listener);
        } else {
            task.listener.onResult(2, "获取鉴权信息失败");
            // Release runs only on this failure path; on success the later request flow takes over
            // the helper.
            NetworkRequestHelper.getInstance().release();
        }
    }
}
