/*
 * Builds the list of periodic tasks for a work handler: one DeviceIdTask with no delay and a
 * 15-second period. runAll starts each task.
 */
package g.channel.union;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public final class ScheduleTaskManager  {

    private List<ScheduleTask> tasks;

    private ScheduleTaskManager(Handler workHandler, Context context) {
        tasks = new ArrayList<>(3);

        // first task
        tasks.add(new DeviceIdTask(workHandler, 0, 15 * 1000L));
    }

    public static ScheduleTaskManager create(Handler workHandler, Context context) {
        return new ScheduleTaskManager(workHandler, context);
    }

    public void runAll() {
        LogUtil.d("[ScheduleTaskManager] execute, task size=" + tasks.size());

        for (ScheduleTask task : tasks) {
            try {
                // A task that throws on start is skipped, so the remaining tasks still start.
                task.start();
            } catch (Throwable ignored) {
            }
        }
    }
}
