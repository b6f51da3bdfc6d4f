/*
 * Listens to the application's activity lifecycle and keeps two lists: activities created and not
 * yet destroyed, and activities started and not yet stopped. Each start and resume tells
 * HealthManager which activity is current. A resume while HealthManager is initialised but stopped
 * clears the stop flag and schedules a new start. A stop that empties the started list stops
 * HealthManager. HealthManager reads the lists through getCreatedActivities and
 * getCurrentActivity.
 */
package g.channel.union;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.SdkConfigManager;

import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Kept free of duplicates by the contains checks before each add, and kept in insertion order.
     */
    private List<Activity> startedActivities = new LinkedList<>();
    private List<Activity> createdActivities = new LinkedList<>();
    /**
     * Set only in the constructor, and only when SdkCoreData's home object is an Activity;
     * otherwise it stays null.
     */
    private Activity homeActivity;

    /**
     * Seeds the created list with the home activity, because its onActivityCreated may have run
     * before this tracker was registered, and earlier events are not replayed.
     */
    public ActivityTracker() {
        if (SdkCoreData.homeActivity instanceof Activity) {
            createdActivities.add((Activity) SdkCoreData.homeActivity);
            homeActivity = (Activity) SdkCoreData.homeActivity;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Timber.tag("dev_health").d(activity.toString() + " created");
        if (!createdActivities.contains(activity)) {
            createdActivities.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Timber.tag("dev_health").d(activity.toString() + " started");
        if (!startedActivities.contains(activity)) {
            startedActivities.add(activity);
        }

        HealthManager.getInstance().setCurrentActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Timber.tag("dev_health").d(activity.toString() + " resumed");
        // Resume adds the activity too, so it is tracked even if its start event was missed.
        if (!startedActivities.contains(activity)) {
            startedActivities.add(activity);
        }

        HealthManager.getInstance().setCurrentActivity(activity);

        // stop() sets the stopped flag when the app leaves the foreground, so the first resume
        // afterwards clears the flag and schedules with the configured delay.
        if (HealthManager.getInstance().isInit() && HealthManager.getInstance().isStopped()) {
            HealthManager.getInstance().setStopped(false);
            HealthManager.getInstance().scheduleStart(SdkConfigManager.getInstance().getAntiAddiction());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        Timber.tag("dev_health").d(activity.toString() + " stoped");
        startedActivities.remove(activity);

        // When no started activity is left, every pending scheduled start is cancelled.
        if (startedActivities.isEmpty()) {
            HealthManager.getInstance().stop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Timber.tag("dev_health").d(activity.toString() + " destroyed");
        createdActivities.remove(activity);
    }

    /**
     * Returns the live list, not a copy, so callers see later create and destroy events.
     */
    public List<Activity> getCreatedActivities() {
        return createdActivities;
    }

    /**
     * Returns the earliest-started activity still in the list, or null when the list is empty.
     */
    public Activity getCurrentActivity() {
        if (startedActivities.size() <= 0) return null;
        return startedActivities.get(0);
    }

    public Activity getHomeActivity() {
        return homeActivity;
    }
}
