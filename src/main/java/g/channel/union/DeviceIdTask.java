/*
 * Polls the device-info provider for a device id. Once one is present, it hands the id to the
 * receiver; until then it reschedules itself at its own interval.
 */
package g.channel.union;

import android.os.Handler;
import android.text.TextUtils;

public class DeviceIdTask extends ScheduleTask {

    /**
     * @param workHandler used to schedule run task
     */
    DeviceIdTask(Handler workHandler, long delayInMillis, long periodInMillis) {
        super(workHandler, delayInMillis, periodInMillis);
    }

    @Override
    public void run() {
        String did = DeviceInfoManager.getProvider().getDeviceId();

        // An empty id and the literal "0" both count as not yet available.
        if (TextUtils.isEmpty(did) || "0".equals(did)) {
            // did not ready, continue check
            scheduleNext(getIntervalMillis());
            LogUtil.d("[DeviceIdTask] did is null, continue check.");
        } else {
            DeviceInfoManager.getReceiver().onDeviceIdReady(did);
            LogUtil.d("[DeviceIdTask] did is " + did);
        }
    }
}
