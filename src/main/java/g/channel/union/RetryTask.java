/*
 * Base for periodic work that chooses its own next wake-up delay. getNextDelay runs the task when
 * it is due, resets the backoff on success, and otherwise steps through the subclass's retry
 * delays. It returns the number of milliseconds to wait before it is called again.
 */
package g.channel.union;

import com.bytedance.common.utility.Logger;

import android.content.Context;

import org.json.JSONException;

abstract class RetryTask {
    private int retryIndex = 0;
    final Context context;
    private boolean finished;

    RetryTask(Context context) {
        this.context = context;
    }

    void setFinished() {
        finished = true;
    }

    boolean isFinished() {
        return finished;
    }

    /**
     * When the task is enabled and the network is down, it waits one minute without running. If
     * the next run is more than a second away, the remaining time is returned. Otherwise tryRun
     * runs, and an exception counts as a failure. On failure the delays cycle through
     * getRetryDelays: with {5000, 30000}, successive failures give 5000, 30000, 5000. On success
     * the cycle resets and the result is the time until getNextTime, read after the run.
     */
    final long getNextDelay() {
        long delay;
        final boolean netAvailable = !isEnabled() || UiUtils.isNetworkAvailable(context);
        if (!netAvailable) {
            delay = 60 * 1000L; // 1分钟之后
        } else {
            long time = getNextTime();
            long currentTime = System.currentTimeMillis();
            if (time > currentTime + 1000) {
                delay = time - currentTime;
            } else {
                boolean worked;
                try {
                    worked = tryRun();
                } catch (Exception e) {
                    LogUtil.logException(e);
                    worked = false;
                }
                if (worked) {
                    retryIndex = 0;
                    delay = getNextTime() - System.currentTimeMillis();
                } else {
                    long retryDelays[] = getRetryDelays();
                    delay = retryDelays[(retryIndex++) % retryDelays.length];
                }
                LogUtil.d(getTag() + " worked:" + worked + " " + delay);
            }
        }
        return delay;
    }

    abstract boolean isEnabled();

    abstract long getNextTime();

    abstract String getTag();

    abstract long[] getRetryDelays();

    abstract boolean tryRun() throws JSONException;
}
