/*
 * Reports real-name authentication outcomes to LoginMonitor. setStartTime must be called before
 * reportAllStatus, which sends status 0 with the milliseconds elapsed since that start.
 * reportError sends status 1 with the error code and message under both the all-status event and
 * the error event, then clears the start time.
 */
package g.channel.union;

import org.json.JSONObject;

public class AuthStatusReporter {

    public static final String EVENT_ALL = "realname_auth_status_all";
    public static final String EVENT_ERROR = "realname_auth_status_error";
    private long startTime;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void reportAllStatus(long initialUid) {
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        LoginMonitor.monitorEvent(EVENT_ALL, LoginMonitor.buildStatusJson(0),
                                  LoginMonitor.buildDurationJson(duration),
                                  LoginMonitor.buildUserJson(initialUid));
    }

    public void reportError(long initialUid, int errCode, String errorMsg) {
        try {
            // The user id is added to the error JSON, and that same object is sent with both
            // events.
            JSONObject user = LoginMonitor.buildErrorJson(errCode, errorMsg, "");
            user.put("user_id", initialUid);
            LoginMonitor.monitorEvent(EVENT_ALL, LoginMonitor.buildStatusErrorJson(1, errCode), null, user);
            LoginMonitor.monitorEvent(EVENT_ERROR, LoginMonitor.buildStatusErrorJson(1, errCode), null, user);
            startTime = 0;//置空
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
