/*
 * When the scheduler shows a window, starts WebPopupActivity from the application context and
 * passes the window id and popup type as extras.
 */
package g.channel.union

import android.content.Intent
import com.bytedance.ugame.module.popup.web.ui.WebPopupActivity
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData

class PopupWindowCallback(val type: Int) : WindowScheduler.WindowCallback {
    override fun onWindowShown(windowId: Int) {
            val intent = Intent(SdkCoreData.appContext, WebPopupActivity::class.java)
            // Required because the activity is started from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("popup_window_id", windowId)
            intent.putExtra("popup_type", type)
            SdkCoreData.appContext.startActivity(intent)
    }

}
