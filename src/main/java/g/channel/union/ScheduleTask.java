package g.channel.union;

import android.os.Handler;

/**
 * A task run on the work handler: first after its delay, then again each time run() schedules
 * the next check.
 */
public abstract class ScheduleTask implements Runnable {
    private final Handler workHandler;
    private final long delayInMillis;
    private final long periodInMillis;

    ScheduleTask(Handler workHandler, long delayInMillis, long periodInMillis) {
        this.workHandler = workHandler;
        this.delayInMillis = delayInMillis;
        this.periodInMillis = periodInMillis;
    }

    public void start() {
        workHandler.postDelayed(this, delayInMillis);
    }

    protected void scheduleNext(long delayInMillis) {
        workHandler.postDelayed(this, delayInMillis);
    }

    protected long getIntervalMillis() {
        return periodInMillis;
    }
}
