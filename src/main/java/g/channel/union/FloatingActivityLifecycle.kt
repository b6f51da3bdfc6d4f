package g.channel.union

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Removes the floating icon with the activity whose window holds it, so no window is leaked.
 */
class FloatingActivityLifecycle : Application.ActivityLifecycleCallbacks {
    override fun onActivityDestroyed(activity: Activity) {
        FloatingRedDotManager.getInstance().dismissFloatingView(activity, false)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
