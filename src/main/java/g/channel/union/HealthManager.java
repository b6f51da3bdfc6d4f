/*
 * Process-wide singleton that schedules HealthService starts on the main thread and opens health
 * pages on the current activity. Creating it registers an ActivityTracker. The tracker feeds
 * setCurrentActivity, stops this manager when no activity is started, and reschedules on resume.
 * The stopped flag gates every scheduled start. Each launch method does nothing when no current
 * activity is known. finishAllActivities walks the tracker's created list for the exit buttons.
 */
package g.channel.union;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.bytedance.ugame.sdk.module.account.health.HealthService;
import com.bytedance.ugame.sdk.module.account.health.ui.HealthActivity;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.SdkConfigManager;

import timber.log.Timber;

public class HealthManager {
    /**
     * Changed only through setInit. ActivityTracker checks it before restarting after a stop.
     */
    private volatile boolean isInit = false;
    /**
     * Once true, scheduleStart and startService both return early until setStopped(false) is
     * called.
     */
    private boolean stopped = false;

    private static volatile HealthManager instance;
    private ActivityTracker activityTracker;
    private Handler mHandler;
    /**
     * Seeded with the tracker's home activity, which may be null. After that, every activity start
     * and resume replaces it.
     */
    @Nullable
    private Activity currentActivity;

    /**
     * SdkCoreData's app context must be set before the first getInstance call, because its
     * application context is cast to Application here. The main-looper Handler makes every delayed
     * start run on the main thread.
     */
    private HealthManager() {
        mHandler = new Handler(Looper.getMainLooper());
        Timber.tag("dev_health").d("Init health service");
        Application application = (Application) SdkCoreData.getInstance().getAppContext().getApplicationContext();
        activityTracker = new ActivityTracker();
        currentActivity = activityTracker.getHomeActivity();
        application.registerActivityLifecycleCallbacks(activityTracker);
    }

    /**
     * Double-checked locking; the volatile instance field lets other threads see the object fully
     * built.
     */
    public static HealthManager getInstance() {
        if (instance == null) {
            synchronized (HealthManager.class) {
                if (instance == null) {
                    instance = new HealthManager();
                }
            }
        }
        return instance;
    }

    /**
     * A delay of 0 is read as 30 seconds, so 0 becomes 30000 ms and 60 becomes 60000 ms. The
     * multiplication is int arithmetic before the value is widened for postDelayed.
     */
    public void scheduleStart(int delaySeconds) {
        if (stopped) {
            return;
        }
        if (delaySeconds == 0) {
            delaySeconds = 30;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startService();
            }
        }, delaySeconds * 1000);
    }

    /**
     * Without a current activity, it reschedules itself with the configured delay. The retries
     * continue until an activity is known or stop() drops the pending posts.
     */
    public void startService() {
        if (stopped) {
            return;
        }
        Timber.tag("dev_health").d("Starting health service");
        if (currentActivity == null) {
            scheduleStart(SdkConfigManager.getInstance().getAntiAddiction());
            return;
        }

        Intent intent = new Intent(currentActivity, HealthService.class);
        currentActivity.startService(intent);
    }

    public void stop() {
        Timber.tag("dev_health").d("Stopping health service");
        stopped = true;
        // A null token removes every pending callback and message on this handler, so all
        // scheduled starts are dropped.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * SINGLE_TOP with CLEAR_TOP makes a HealthActivity already in the task come forward with the
     * activities above it cleared, instead of a second page stacking up.
     */
    public void launchExitPage(boolean allowClose, String msg) {
        if (currentActivity == null) return;

        Intent intent = new Intent(currentActivity, HealthActivity.class);
        intent.putExtra("exit", true);
        intent.putExtra("allow_close", allowClose);
        intent.putExtra("hint", msg);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        currentActivity.startActivity(intent);
    }

    /**
     * The times are forwarded unchanged, and CurfewFragment reads them as epoch seconds.
     */
    public void launchCurfewPage(boolean allowClose, long beginTime, long endTime) {
        if (currentActivity == null) return;

        Intent intent = new Intent(currentActivity, HealthActivity.class);
        intent.putExtra("curfew", true);
        intent.putExtra("allow_close", allowClose);
        intent.putExtra("curfew_begin_time", beginTime);
        intent.putExtra("curfew_end_time", endTime);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        currentActivity.startActivity(intent);
    }

    /**
     * allowCancel travels under the same allow_close key as the other pages. allow_back is always
     * false for this prompt.
     */
    public void launchRealNameAuth(boolean allowCancel, String hint) {
        if (currentActivity == null) return;
        // 登陆页上不弹出
        if (!(currentActivity instanceof LoginActivity)) {
            Intent intent = new Intent(currentActivity, HealthActivity.class);
            intent.putExtra("real_name_auth", true);
            intent.putExtra("allow_close", allowCancel);
            intent.putExtra("allow_back", false);
            intent.putExtra("hint", hint);
            intent.putExtra("enter_from", "tips");
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            currentActivity.startActivity(intent);
        }
    }

    /**
     * 实名验证
     */
    public void launchVerifyName(int source) {
        if (currentActivity == null) return;
        // Not shown while a HealthActivity is current, so verification never opens over a health
        // page.
        if (!(currentActivity instanceof HealthActivity)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("verify_name", true);
            bundle.putInt("verify_type", source);
            LoginPopupLauncher.show(currentActivity, bundle, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    /**
     * Unlike launchVerifyName, this checks only that a current activity exists, not its type.
     */
    public void launchVisitorUpgrade() {
        if (currentActivity == null) return;
        Bundle bundle = new Bundle();
        bundle.putInt("visitor_upgrade_scene", 2);
        bundle.putBoolean("force_not_close", true);
        bundle.putBoolean("is_visitor_upgrade", true);
        bundle.putString("enter_from", "tips");

        LoginPopupLauncher.show(currentActivity, bundle, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Returns the tracker's earliest-started activity. This can differ from currentActivity, which
     * holds the latest started or resumed one.
     */
    public Activity getTopActivity() {
        return activityTracker.getCurrentActivity();
    }

    /**
     * Requests finish on each created activity that is not already finishing. Null entries are
     * skipped. Destroy callbacks remove entries later, not during this loop.
     */
    public void finishAllActivities() {
        if (activityTracker != null) {
            for (Activity activity : activityTracker.getCreatedActivities()) {
                if (activity == null || activity.isFinishing()) continue;
                Timber.tag("dev_health").d(activity.getLocalClassName() + " finished");
                activity.finish();
            }
        }
    }
}
