/*
 * Queues a login popup with the popup manager. When the manager reports the window shown, it
 * starts LoginActivity with the caller's extras and the window id. The context is held weakly, so
 * a queued entry does not keep it alive. If the context is gone by then, nothing starts.
 */
package g.channel.union

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.module.popup.api.IPopupService
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity

import java.lang.ref.WeakReference

class LoginPopupLauncher(context: Context, private val extras: Bundle?, private val flags: Int) :
    WindowScheduler.WindowCallback {

    private val contextRef: WeakReference<Context> = WeakReference(context)

    companion object {
        @JvmStatic
        fun show(context: Context, bundle: Bundle?, flags: Int) {
            // 4 is the priority passed to the popup manager
            ServiceManager.get().getService(IPopupService::class.java)?.getPopupManager()
                ?.enqueue(4, LoginPopupLauncher(context, bundle, flags));
        }
    }

    override fun onWindowShown(windowId: Int) {
        contextRef.get()?.apply {
            val intent = Intent(this, LoginActivity::class.java)
            extras?.let { intent.putExtras(it) }
            intent.putExtra("popup_window_id", windowId)
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. The
            // caller's flags are added only on this path, so an Activity context ignores them.
            if (this !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or flags)
            }
            startActivity(intent)
        }
    }
}
