/*
 * Activity lifecycle listener whose only effect is that, when any activity is destroyed, it asks
 * the shared FloatingRedDotManager instance to dismiss the floating view for that activity; every
 * other callback does nothing. It acts only once registered on the Application.
 */
package g.channel.union

import android.app.Activity
import android.app.Application
import android.os.Bundle

class FloatingRedDotLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

  override fun onActivityPaused(activity: Activity) {
  }

  override fun onActivityResumed(activity: Activity) {
  }

  override fun onActivityStarted(activity: Activity) {

  }

  override fun onActivityDestroyed(activity: Activity) {
    FloatingRedDotManager.getInstance().dismissFloatingView(activity, false)
  }

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
  }

  override fun onActivityStopped(activity: Activity) {

  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

  }
}
